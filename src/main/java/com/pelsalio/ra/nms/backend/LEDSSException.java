package com.pelsalio.ra.nms.backend;

/**
 * A PortMaster request that failed, with the PortMaster's reason as its message.
 */
public class LEDSSException extends Exception
{
    public LEDSSException(String reason)
    {
        super(reason);
    }
}
