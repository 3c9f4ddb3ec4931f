package com.pelsalio.ra.nms.backend;

/**
 * A session monitor's report of one port: "sessions board port state", board "-" for none.
 */
public class LEMonSessionsMessage
{
    String m_board;
    String m_port;
    String m_status;

    LEMonSessionsMessage(String[] words)
    {
        m_board = words[0].equals("-") ? "" : words[0];
        m_port = words[1];
        m_status = words[2];
    }

    public String getBoard()
    {
        return m_board;
    }

    public String getPortName()
    {
        return m_port;
    }

    public String getStatus()
    {
        return m_status;
    }
}
