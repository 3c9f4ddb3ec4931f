package com.pelsalio.ra.nms.util;

/**
 * Sent through an LEStatusManager each time a long-running job has done another step.
 */
public class LEThreadStatus
{
}
