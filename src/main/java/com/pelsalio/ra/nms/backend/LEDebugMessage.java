package com.pelsalio.ra.nms.backend;

/**
 * A line of the PortMaster's debug output: "debug text".
 */
public class LEDebugMessage
{
    String m_data;

    LEDebugMessage(String data)
    {
        m_data = data;
    }

    public String getData()
    {
        return m_data;
    }
}
