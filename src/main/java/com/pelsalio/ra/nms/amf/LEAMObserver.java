package com.pelsalio.ra.nms.amf;

/**
 * Receives the messages that an LEAMFactory makes for one resource.
 */
public interface LEAMObserver
{
    public void update(LEAMFactory factory, String resource, Object msg);
}
