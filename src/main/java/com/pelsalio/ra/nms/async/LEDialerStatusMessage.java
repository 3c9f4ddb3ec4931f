/*
 * Records whether one dial succeeded, with its board, port and location, an optional reason and a
 * termination code. LEDialer fills it through the setters before notifying observers. DialAPI
 * reads it back and turns it into a DialStatusMessage.
 */
package com.pelsalio.ra.nms.async;

/** Contains information regarding the success or failure of a dial operation.
 *
 */

public class LEDialerStatusMessage implements LEDialerMessage
{
    public static final String SUCCESS = "SUCCESS:";
    public static final String FAIL = "FAIL:";
    boolean m_success;
    String m_port_name;
    String m_board;
    String m_location;

    public LEDialerStatusMessage()
    {
        m_board = "";
        // Zero means no termination code was set; LEDialer stores nonzero codes negated.
        m_termination = 0;
    }

    String m_msg = null;
    int m_termination;

    public String getMessage()
    {
        // Builds one line of text. With location "home", port "S1" and no board, a success gives
        // "SUCCESS:home connected on S1.". Board "2" gives "on S1 on slot2." with no space before
        // the number. A set reason adds "  Reason: " and its text.
        StringBuffer msg = new StringBuffer(30);
        if( m_success )
        {
            msg.append( SUCCESS );
        }
        else
        {
            msg.append( FAIL );
        }
        msg.append( m_location );
        if( m_success )
        {
            msg.append( " connected on " );
        }
        else
        {
            msg.append( " failed to connect on " );
        }

        msg.append( m_port_name );

        if( m_board.equals( "" ) )
        {
            msg.append( "." );
        }
        else
        {
            msg.append( " on slot" );
            msg.append( m_board );
            msg.append( "." );
        }
        if( m_msg != null )
        {
            msg.append( "  Reason: " );
            msg.append( m_msg );
        }

        return msg.toString();
    }

    public void setMessage( String m )
    {
        m_msg = m;
    }

    public void setLocation( String loc )
    {
        m_location = loc;
    }

    public void setPortName( String val )
    {
        m_port_name = val;
    }

    public void setBoard( String val )
    {
        m_board = val;
    }

    public void setSuccess( boolean val )
    {
        m_success = val;
    }

    public void setTermination(int val)
    {
        m_termination = val;
    }

    public String getPortName()
    {
        return m_port_name;
    }

    public String getLocation()
    {
        return m_location;
    }

    public String getBoard()
    {
        return m_board;
    }

    public boolean dialSucceeded()
    {
        return m_success;
    }

    public int getTermination()
    {
        return m_termination;
    }
}
