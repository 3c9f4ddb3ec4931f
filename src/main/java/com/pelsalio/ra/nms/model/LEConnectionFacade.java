package com.pelsalio.ra.nms.model;

/**
 * The connection behind a managed device; LEPMConnectionFacade is the one for a PortMaster.
 */
public interface LEConnectionFacade
{
}
