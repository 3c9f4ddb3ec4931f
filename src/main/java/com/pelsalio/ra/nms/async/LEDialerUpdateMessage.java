/*
 * Wraps one free-text progress or debug line from the dialer; the text defaults to empty.
 */
package com.pelsalio.ra.nms.async;

public class LEDialerUpdateMessage implements LEDialerMessage
{
    String m_msg = "";

    public LEDialerUpdateMessage()
    {
    }

    public void setMessage(String msg)
    {
        m_msg = msg;
    }

    public String getMessage()
    {
        return m_msg;
    }
}
