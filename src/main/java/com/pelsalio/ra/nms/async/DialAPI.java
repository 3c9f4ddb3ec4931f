package com.pelsalio.ra.nms.async;

import com.pelsalio.ra.nms.backend.LEPMCommand;
import com.pelsalio.ra.nms.util.LEObservable;
import com.pelsalio.ra.nms.util.LEObserver;
import com.pelsalio.ra.nms.util.LEVector;

import java.io.IOException;

/**
 * Turns LEDialer's text-based status messages into DialStatusMessage objects with integer status
 * codes for API clients. Debug text is forwarded as a plain String, and only when debugging is on.
 */
public class DialAPI extends LEObservable implements LEObserver  
{
    /**
     * SUCCESS is 0 and every failure is negative. A negated port termination code can also appear
     * as a status.
     */
    public static final int SUCCESS = 0;
    public static final int GENERAL_FAILURE = -1000;
    public static final int NOPORT_FAILURE = -1001;
    public static final int DIALNOP_FAILURE = -1002;

    LEDialer m_dialer;
    boolean m_debug = false; // whether to display debug messages

    public DialAPI()
    {

    }

    public void connectToPM(String ip, String password, String snmp_community) throws IOException
    {
        m_dialer = new LEDialer(ip, password, snmp_community);
        m_dialer.addObserver(this);
    }

    public void setDebug(boolean val)
    {
        m_debug = val;
    }

    /**
     * The dial is asynchronous: this returns once the command is sent, and the outcome arrives
     * later through update(). The location is removed right after sending, and only if this call
     * added it.
     */
    public void dialLocation(String filepath, String filename, String locationName) throws IOException
    {
        if (m_dialer == null) throw new IOException("Not connected to a PortMaster.");

        // set the location
        LEVector result = m_dialer.setLocation(filepath, filename, locationName);
        // if there was an error of any sort, throw an exception with the error message
        if ((result != null) && (result.size() > 0))
        {
             // A non-empty result counts as failure, and the first command's result text becomes
             // the exception message.
             LEPMCommand cmd = (LEPMCommand)result.elementAt(0);
             throw new IOException(cmd.getResult());
        }

        // now dial the location
        m_dialer.dialLocation(locationName);
        // remove the location used in the dial
        m_dialer.removeLocation(locationName);
    }

    /**
     * connectToPM() must have succeeded first, or m_dialer is null here.
     */
    public void disconnectFromPM()
    {
        m_dialer.deleteObserver(this);
        m_dialer.disconnect();
    }

    /** Implement the update() method defined in the LEObserver interface */
    public void update(LEObservable o, Object ob)
    {
        if (ob instanceof LEDialerStatusMessage)
        {
            LEDialerStatusMessage msg = (LEDialerStatusMessage)ob;

            String res = msg.m_msg;

            DialStatusMessage dsm = new DialStatusMessage();
            if (msg.dialSucceeded())
            {
                dsm.setStatus(SUCCESS);
            }
            else // see if we can find a reason we couldn't dial it
            {
                // This literal must stay identical to LEDialer's private NO_PORTS text, or port
                // shortages fall through to the termination check.
                if (res != null && res.indexOf("No available dialout ports") > -1)
                {
                    dsm.setStatus(NOPORT_FAILURE);
                }
                else if (res != null && res.indexOf(LEDialer.PM4_NOASYNC) > -1)
                {
                    dsm.setStatus(DIALNOP_FAILURE);
                }
                else
                {
                    // LEDialer negates nonzero termination codes, so a port code of 5 arrives as
                    // -5. A value of 0 means no code was recorded.
                    int term = msg.getTermination();

                    if (term < 0) // it's a real termination code
                    {
                        dsm.setStatus(term);
                    }
                    else // some other problem
                    {
                        dsm.setStatus(GENERAL_FAILURE);
                    }
                }
            }

            // LEDialer always sets port and board, using "" when unknown. Non-empty values must be
            // numeric, and empty ones leave the -1 defaults.
            String s = msg.getPortName();
            if (s.length() > 0)
            {
                dsm.setPort(Integer.parseInt(s));
            }

            s = msg.getBoard();
            if (s.length() > 0)
            {
                dsm.setBoard(Integer.parseInt(s));
            }

            dsm.setMessage(res);
            s = msg.getLocation();
            dsm.setLocation(s);

            notifyObservers(dsm);
        }
        else if (ob instanceof LEDialerUpdateMessage) // it's a debugging message
        {
            // if we're displaying debug messages, then send the message
            if (m_debug)
            {
                LEDialerUpdateMessage msg = (LEDialerUpdateMessage)ob;
                notifyObservers(msg.getMessage());
            }
        }
    }  
}
