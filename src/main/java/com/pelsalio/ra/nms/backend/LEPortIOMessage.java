/*
 * Holds one "portio" report split into words by LEMonitorFactory: "1 S0 IDLE 0" gives board "1",
 * name "S0", state "IDLE", termination 0.
 */
package com.pelsalio.ra.nms.backend;

/**
 * A port monitor's report of one port: "portio board port state termination".
 */
public class LEPortIOMessage
{
    String m_board;
    String m_name;
    String m_state;
    int m_termination;

    LEPortIOMessage(String[] words)
    {
        m_board = words[0];
        m_name = words[1];
        m_state = words[2];
        // A fourth word that is not an integer throws here; LEAMManager_RI logs it and no observer
        // is told.
        m_termination = Integer.parseInt(words[3]);
    }

    public String getBoard()
    {
        return m_board;
    }

    public String getName()
    {
        return m_name;
    }

    public String getState()
    {
        return m_state;
    }

    public int getSessionTermination()
    {
        return m_termination;
    }
}
