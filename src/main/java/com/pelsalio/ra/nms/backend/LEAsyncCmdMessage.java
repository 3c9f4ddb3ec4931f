/*
 * Holds one asynchronous command's output with the request ID that LEDSSPortMaster.async returned,
 * so observers can match output to commands.
 */
package com.pelsalio.ra.nms.backend;

/**
 * Output of an asynchronous command: "async requestID text".
 */
public class LEAsyncCmdMessage
{
    long m_requestID;
    String m_message;

    LEAsyncCmdMessage(long requestID, String message)
    {
        m_requestID = requestID;
        m_message = message;
    }

    public long getRequestID()
    {
        return m_requestID;
    }

    public String getMessage()
    {
        return m_message;
    }
}
