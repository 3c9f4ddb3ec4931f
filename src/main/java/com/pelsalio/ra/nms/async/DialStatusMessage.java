/*
 * Carries the outcome of one dial to API clients. DialAPI.update fills it through the
 * package-private setters and passes it to its observers, while clients only read it. Status is
 * zero on success, else a negative DialAPI constant or termination code.
 */
package com.pelsalio.ra.nms.async;

/** Contains information regarding the success or failure of a dial operation
 *  via API.
 */

public class DialStatusMessage
{
    int m_status;
    int m_port;
    int m_board;
    String m_location;

    public DialStatusMessage()
    {
        // Board and port stay -1 unless the dialer reply named them.
        m_board = -1;
        m_port = -1;
        m_location = "";
        m_status = DialAPI.SUCCESS;
    }

    String m_msg = "";

    public String getMessage()
    {
        return m_msg;
    }

    public int getPort()
    {
        return m_port;
    }

    public int getBoard()
    {
        return m_board;
    }

    public String getLocation()
    {
        return m_location;
    }

    public int getStatus()
    {
        return m_status;
    }

    void setMessage(String val)
    {
        m_msg = val;
    }

    void setLocation(String val)
    {
        m_location = val;
    }

    void setPort(int val)
    {
        m_port = val;
    }

    void setBoard(int val)
    {
        m_board = val;
    }

    void setStatus(int val)
    {
        m_status = val;
    }
}
