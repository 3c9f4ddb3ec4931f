package com.pelsalio.ra.nms.util;

/**
 * Receives what an LEObservable sends to its observers.
 */
public interface LEObserver
{
    public void update(LEObservable o, Object arg);
}
