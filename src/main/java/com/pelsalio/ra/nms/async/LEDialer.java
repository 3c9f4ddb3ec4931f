package com.pelsalio.ra.nms.async;

import com.pelsalio.ra.nms.amf.LEAMFactory;
import com.pelsalio.ra.nms.amf.LEAMManager_RI;
import com.pelsalio.ra.nms.amf.LEAMObserver;
import com.pelsalio.ra.nms.amf.LEAMRouter_RI;
import com.pelsalio.ra.nms.backend.LEAsyncCmdFactory;
import com.pelsalio.ra.nms.backend.LEAsyncCmdMessage;
import com.pelsalio.ra.nms.backend.LECmdFailedFactory;
import com.pelsalio.ra.nms.backend.LEConnectionManager;
import com.pelsalio.ra.nms.backend.LEDSSException;
import com.pelsalio.ra.nms.backend.LEDSSFlatFile;
import com.pelsalio.ra.nms.backend.LEDSSPortMaster;
import com.pelsalio.ra.nms.backend.LEDebugFactory;
import com.pelsalio.ra.nms.backend.LEDebugMessage;
import com.pelsalio.ra.nms.backend.LEMonSessionsMessage;
import com.pelsalio.ra.nms.backend.LEMonitorFactory;
import com.pelsalio.ra.nms.backend.LEPMCommand;
import com.pelsalio.ra.nms.backend.LEPortIOMessage;
import com.pelsalio.ra.nms.backend.LEStatusFactory;
import com.pelsalio.ra.nms.model.LEConfig;
import com.pelsalio.ra.nms.model.LEConnectionFacade;
import com.pelsalio.ra.nms.model.LELocation;
import com.pelsalio.ra.nms.model.LELocationFileParser;
import com.pelsalio.ra.nms.model.LELocations;
import com.pelsalio.ra.nms.model.LEPMConnectionFacade;
import com.pelsalio.ra.nms.model.LEPMFactory;
import com.pelsalio.ra.nms.model.LEPortIODecoder;
import com.pelsalio.ra.nms.model.LEPortMaster;
import com.pelsalio.ra.nms.util.LEAppInfo;
import com.pelsalio.ra.nms.util.LEDebug;
import com.pelsalio.ra.nms.util.LEObservable;
import com.pelsalio.ra.nms.util.LEVector;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/** General Dialer class designed to dial jobs any PM based on the
 *  connection it is given.  It can dial with or without debugging
 *  and automatically adds itself as an observer to the correct
 *  MonitorSession or MonitorPorts instance.  Once a dial is finished,
 *  a message is sent to any observers indicating that the dial has
 *  occurred or that is has failed.
 */


public class LEDialer extends LEObservable implements LEAMObserver
{
    // Possible error messages from dialing.
    public static final String PM4_NOASYNC =  "Cannot perform a dial operation on this PortMaster.";

    // States during dialing
    private static final String IDLE = "IDLE";
    /**
     * These state names are compared verbatim against the status strings in monitor messages.
     */
    private static final String CONNECTING = "CONNECTING";
    private static final String ESTABLISHED = "ESTABLISHED";
    private static final String DISCONNECTING = "DISCONNECTING";

    private static final String CONN_SUCCESS = "connection succeeded";
    private static final String CONN_FAILED = "connection failed";
    private static final String NO_PORTS = "No available dialout ports";

    private static final int SESSION_MONITOR = 65536;

    /**
     * The dial-count limits in update() are derived from these intervals: 10 x 3 s = 30 s for
     * sessions, and 60 x 2 s = 2 minutes for port IO.
     */
    private static final int MONITOR_TIME = 3000; // 3 seconds
    private static final int PORTIO_TIME = 2000; // 2 seconds

    private static final int DIAL_DEBUG = 17;

    /** Location to be dialed */
    String m_location;

    /** Whether or not the location is currently in the config */
    boolean m_locexists;

    /** PortMaster to be dialed */
    LEPortMaster m_pm;

    /** Underlying LEPMConnectionFacade from LEPortMaster */
    LEPMConnectionFacade m_facade;

    /** Underlying LEDSSPortMaster from LEPortMaster */
    LEDSSPortMaster m_dss;

    /** Port if specified in a dial message */
    String m_port;

    /** Slot if specified in a dial message */
    String m_slot;

    /** Last state of port during dial */
    String m_previous_state;

    /** Last dial command sent */
    String m_dialcmd;

    /** Previous state */
    String m_prevState;

    /** Number of times that the port status has been queried */
    int m_dial_count;

    /** Monitor ID associated with the monitor for this dial attempt */
    long m_monitorID;

    /** Whether or not debugging messages should be displayed */
    boolean m_debug;

    /** Whether we are dialing asynchronously or not */
    boolean m_async;

    /** For Amm connections */
    LEConnectionManager m_cm;
    LEAMRouter_RI m_router;
    LEAMManager_RI m_amm;

    /** Mapping of ports to locations */
    Hashtable m_portToLoc;

    /** Mapping of asyncIDS to locations */
    Hashtable m_asyncToLoc;

    /**
     * Uses an existing LEPortMaster. The other constructor builds one from an address and
     * credentials.
     */
    public LEDialer( LEPortMaster pm)
    {
        initialize(pm);
    }

    // Used by API.
    public LEDialer(String pmip, String loginpw, String snmpcomm) throws IOException
    {
        m_amm = LEAMManager_RI.Initialize();
        m_cm = LEConnectionManager.Initialize();
        m_router = LEAMRouter_RI.GetAMRouter();

        // register the factories that the LEPMFactory.GetFromPM() needs to function
        LECmdFailedFactory.Register();
        LEMonitorFactory.Register();
        LEDebugFactory.Register();
        LEStatusFactory.Register();
        LEAsyncCmdFactory.Register();

        try
        {
            LEPortMaster pm = LEPMFactory.GetFromPM(m_cm, pmip, "!root", loginpw);
            initialize(pm);
        }
        catch (LEDSSException lede)
        {
            throw new IOException(lede.getMessage()); // convert so we don't bubble an unknown exception to the api client
        }
    }


    public void setDebug( boolean state)
    {
        this.m_debug = state;
    }

    public LEVector setLocation( LELocation loc)
    {
        LEVector results = new LEVector();
        // work on a copy of the location
        LELocation locCopy = (LELocation)(loc.clone());

        // Get the location manager from the port master
        LEConfig config_mgr = m_pm.get("1703936");

        // See if the location already exists on the PM
        if( config_mgr.getKeys().contains( locCopy.getName() ) )
        {   // The location already exists.
            // Set the flag so it will not be removed after the dial.
            m_locexists = true;
        }
        else // It does not exist.
        {   // Set the location in the PM
            config_mgr.set( locCopy.getName(), locCopy );
            // Save the new location to the config
            results = config_mgr.saveChanges();
        }

        // This is empty when the location already existed, because nothing was saved.
        return results;
    }

    /**
     * Every failure surfaces as an IOException: missing file, unreadable file, no text, no
     * locations, or no location with the given name.
     */
    public LEVector setLocation(String filepath, String filename, String locationName) throws IOException
    {
        LEVector results = new LEVector(); // assume the best until we find differently

        LELocation loc = null;

        File f = new File(filepath, filename);
        if (!f.exists())  throw new IOException("Specified file does not exist!");

        String fn =  LEAppInfo.createFullPath(filepath, filename);
        // first open the connection to the location file
        LEDSSFlatFile file = null;
        try // to open the file containing the location(s)
        {
            // Converting the exception here means API callers only handle IOException.
            file = m_cm.connectToFile(fn, 0);
            file.connect();
        }
        catch (Exception e) // if there was a problem connecting to the file, throw an exception containing the info
        {
            throw new IOException(e.getMessage());
        }

        // set up the LELocationFileParser to parse the text
        LELocationFileParser lp = new LELocationFileParser();
        lp.createPatterns(); // creates the regex pattern matchers

        // get the text from the file
        LEVector text = file.getCommands();
        if (text != null)
        {
            // now readLocations() to actually extract the location(s)
            lp.readLocations(text);
            // get the LELocations object containing the location(s)
            LEConfig con = lp.getLocations();
            if (con != null)
            {
                // now get the specific location that we're looking for
                loc = (LELocation)(con.get(locationName));
                if (loc != null)
                {
                    results = setLocation(loc);
                    file.disconnect();
                }
                else
                {
                    throw new IOException("Specified location does not exist!");
                }
            }
            else
            {
                throw new IOException("Specified file did not contain any locations!");
            }
        }
        else
        {
            throw new IOException("Specified file was empty!");
        }

        return results;
    }

    /**
     * A location that was already on the PM before the dial is left in place.
     */
    public LEVector removeLocation(String loc_name)
    {
        LEVector results = new LEVector();

        // Only delete the location if it was not originally in the PM
        if( !m_locexists )
        {
            // Get the location manager from the port master
            LELocations loc_mgr =
                (LELocations)(m_pm.get("1703936"));

            // Delete the location
            results = loc_mgr.delete( loc_name );
        }

        return results;
    }

    /**
     * Tries an async dial first. If the async call throws, it falls back to executing the command
     * directly and watching the session monitor, except on PM-4.
     */
    public void dialLocation( String locName )
    {
        // Set the dial command including debug if necessary
        if( m_debug )
        {
            m_dialcmd = new StringBuffer("dial ").append(locName).append(" -x").toString();
        }
        else
        {
            m_dialcmd = new StringBuffer("dial ").append(locName).toString();
        }

        // Add self as an observer -- same observer for either case
        LEMonitorFactory.GetFactory().addObserver( m_pm.getResourceID(), this );
        LEAsyncCmdFactory.GetFactory().addObserver( m_pm.getResourceID(), this );

        String hardwareType = m_pm.getHardwareType();

        // Observers are registered before the command is sent, so replies that arrive immediately
        // still reach update().
        try
        {
            long managerID = m_dss.async(4194305, -1, m_dialcmd);
            m_async = true;
            if (managerID > 0)
            {
                // Only a positive ID is recorded, so that a later NO_PORTS reply can be tied back
                // to its location.
                m_asyncToLoc.put(new Long(managerID), locName);
            }
        }
        catch (LEDSSException dsse)
        {
            // if this is PM4, then we cannot perform a dial
            if (hardwareType.equals( "PM-4" ) )
            {
                // The empty board, port and location produce a failure status with no port
                // information.
                sendFailMessage("", "", "", PM4_NOASYNC);
            }
            else
            {
                // add self as an observer of debug messages if need be
                if (m_debug)
                {
                    LEDebugFactory.GetFactory().addObserver(m_pm.getResourceID(), this);
                    if (m_facade != null)
                    {
                        m_facade.startDebug( 393216,
                        DIAL_DEBUG, -1);
                    }
                }

                // Dial the location
                LEPMCommand cmd = m_pm.execute( m_dialcmd );

                // See if dialing was successful
                String result = cmd.getResult();
                // With no session monitor started, a failed status means update() will never see
                // monitor messages for this dial.
                if( !cmd.getStatus() ) // The location couldn't be dialed.
                {
                    sendFailMessage("", "", "", result);
                }
                else // Everything is going along okay.
                {
                    // Get information about the dial
                    parseResult( result );

                    try // to start a monitor on the sessions
                    {
                        if (m_facade != null)
                        {
                            m_facade.startMonitor( SESSION_MONITOR,
                                                    -1,
                                                    LEPMConnectionFacade.NO_GROUP,
                                                    MONITOR_TIME);
                        }
                    }
                    catch (Exception e)
                    {
                        // The update message below is still sent after this failure.
                        LEDebug.getLog().logln( 20, e );
                        sendFailMessage("", "", "", e.getMessage());
                        shutdown();
                    }
                    // Notify any observers with the result
                    LEDialerUpdateMessage dmsg = new LEDialerUpdateMessage();
                    dmsg.setMessage(result);
                    notifyObservers(dmsg);
                }
            }
        }

    }

    /**
     * Fills m_location, m_port and m_slot from the dial reply. A field whose keyword is absent
     * becomes "".
     */
    protected void parseResult( String msg )
    {
        String location = "";
        String port = "";
        String slot = "";

        int index = msg.indexOf( "location" );
        if( index > -1 )
        {
            // The +9 skips "location" and one following character, so "location home using" yields
            // "home".
            location = msg.substring( index+9 );
            index = location.indexOf( " " );
            if( index > -1 )
            {
                location = location.substring( 0, index ).trim();
            }
            else
            {
                location = location.trim();
            }
        }
        m_location = location;

        index = msg.indexOf( "using" );
        if( index > -1 )
        {
            port = msg.substring( index+6 );
            index = port.indexOf( " " );
            if( index > -1 )
            {
                port = port.substring( 0, index ).trim();
            }
            else
            {
                port = port.trim();
            }
        }
        m_port = port;

        index = msg.indexOf( "Slot" );
        if( index > -1 )
        {
            // Everything after "Slot" is kept and trimmed.
            slot = msg.substring( index+4 ).trim();
        }
        m_slot = slot;
    }

    /**
     * Resets the port of the last dial, when a reply has named one, then always shuts down.
     */
    public void cancelDial()
    {
            if( m_port != null && m_port.length() > 0 )
            {
                StringBuffer cmd = new StringBuffer();
                cmd.append("reset ");
            cmd.append(m_port);
                LEPMCommand resp = m_pm.execute( cmd.toString() );
                if( !resp.getStatus() ) // Reset failed.
                {
                    StringBuffer outmsg = new StringBuffer();
                    outmsg.append("Could not reset port ");
                    outmsg.append(m_port);
                    // A failed reset is reported as a plain String, not an LEDialerMessage, so
                    // DialAPI ignores it.
                    notifyObservers( outmsg.toString() );
                }
                else
                {
                    StringBuffer outmsg = new StringBuffer();
                    outmsg.append("Reset port ");
                    outmsg.append(m_port);
                    LEDialerUpdateMessage dmsg = new LEDialerUpdateMessage();
                    dmsg.setMessage(outmsg.toString());
                    notifyObservers( dmsg );
                }
            }

        shutdown();
    }

    /** Stops dialing and disconnects from the PM */
    public void disconnect()
    {
        // This runs before the facade disconnects, so monitors are stopped while the connection is
        // still open.
        shutdown();
        m_facade.disconnect();
    }

    /**
     * Handles four message types: session monitor, debug, port IO and async command replies. The
     * first two come from the fallback dial and the last two from the async dial.
     */
    public void update(LEAMFactory observable, String resource, Object obj)
    {
        if( obj instanceof LEMonSessionsMessage ) // Message from monitor
        {
            LEMonSessionsMessage msg = (LEMonSessionsMessage)obj;

            // If we have no slot OR the current slot that we are working on
            // equals the slot of this message AND the message corresponds to
            // the port that we are working on, then it is the correct message.
            if( ( m_slot.equals("") ||
                msg.getBoard().equals(m_slot) )
                &&
                msg.getPortName().equals(m_port) )
            {
                // Take care of any corner case dialing
                String state = msg.getStatus();

                // Increase the dial count -- prevents an endless loop for dialing
                if( m_dial_count < 10 ) // 10 -> 30 seconds currently
                {
                    // Each matching session message counts once. Past 10, a failure is reported,
                    // but the state checks below still run.
                    m_dial_count++;
                }
                else // Guess that the attempt failed
                {
                    sendFailMessage("", "", "", (String)null);
                    stopMonitor(SESSION_MONITOR, -1, "", "", MONITOR_TIME);
                }

                if( state.equals(IDLE) )
                {
                    if( m_previous_state.equals(CONNECTING) )
                    {
                        // This means that we tried to dial and the connection
                        // failed.
                        sendFailMessage("", "", "", (String)null);
                        stopMonitor(SESSION_MONITOR, -1, "", "", MONITOR_TIME);
                    }
                    m_previous_state = state;
                }
                else if( state.equals(CONNECTING) )
                {   // we are in the process of connecting.
                    m_previous_state = state;
                }
                else if( state.equals(ESTABLISHED) )
                {
                    sendSuccessMessage("", "", "");
                    stopMonitor(SESSION_MONITOR, -1, "", "", MONITOR_TIME);
                }
            }
        }
        else if ( obj instanceof LEDebugMessage )
        {
            LEDebugMessage msg = (LEDebugMessage)obj;
            // send the update message
            LEDialerUpdateMessage dmsg = new LEDialerUpdateMessage();
            dmsg.setMessage(msg.getData());
            notifyObservers(dmsg);
        }
        else if ( obj instanceof LEPortIOMessage )
        {
            LEPortIOMessage msg = (LEPortIOMessage)obj;
            String board = msg.getBoard();
            // Strips the one-letter prefix, so "S0" becomes "0". The key must match the
            // "slot:port" form stored when the async dial started.
            String port = msg.getName().substring(1); // do this since
            // the port name returned from the portIO message is "S0" or
            // "P2" and we are only interested in the number
            StringBuffer key = new StringBuffer();
            key.append(board);
            key.append(":");
            key.append(port);
            String loc = (String)m_portToLoc.get(key.toString());

            String state = msg.getState();

            // An empty board becomes slot -1 for stopMonitor.
            int bnum = -1;
            if (board.length() > 0)
                bnum = Integer.parseInt(board);

            // Increase the dial count -- prevents an endless loop for dialing
            if( m_dial_count < 60 ) // 60 -> attempting for 2 minutes
            {
                // At 2 seconds per message, 60 messages is about two minutes.
                m_dial_count++;
            }
            else // Guess that the attempt failed
            {
                sendFailMessage(board, port, loc, (String)null);
                // The monitored range is one port wide: port "5" stops the range "5" to "6".
                stopMonitor(262144, bnum, port, Integer.toString(Integer.parseInt(port)+1), PORTIO_TIME);
            }

            if( state.equals(IDLE) )
            {
                if( !m_previous_state.equals(IDLE) &&
                    !m_previous_state.equals("") ) // Since we automatically start
                    // the monitor, we will get a message that the state is IDLE
                    // even though we are dialing.  During subsequent checks it
                    // will briefly be IDLE, so that will set above to the correct
                    // case, but we will ignore the message until it changes to
                    // CONNECTING or we find out it failed.
                {
                    // This means that we tried to dial and the connection
                    // failed.
                    sendFailMessage(board, port, loc, msg.getSessionTermination());
                    stopMonitor(262144, bnum, port, Integer.toString(Integer.parseInt(port)+1), PORTIO_TIME);
                }
                m_previous_state = state;
            }
            else if( state.equals(CONNECTING) )
            {   // we are in the process of connecting.
                m_previous_state = state;
            }
            else if( state.equals(ESTABLISHED) )
            {
                sendSuccessMessage(board, port, loc);
                stopMonitor(262144, bnum, port, Integer.toString(Integer.parseInt(port)+1), PORTIO_TIME);
            }
            else
            {
                m_previous_state = state;
            }
        }
        else if ( obj instanceof LEAsyncCmdMessage )
        {
            LEAsyncCmdMessage msg = (LEAsyncCmdMessage)obj;
            String text = msg.getMessage();
            // A start message maps the port to its location and starts a port-IO monitor. The
            // async request is then killed, because further state comes from that monitor.
            if (text.indexOf("Starting dial to location") > -1) // a message stating that the dial has started
            {
                String loc = "";
                String port = "";
                String slot = "";

                int index = text.indexOf( "location" );
                if( index > -1 )
                {
                    // +9 skips "location" plus one character. +7 below skips "using" plus two
                    // characters.
                    loc = text.substring( index+9 );
                    index = loc.indexOf( " " );
                    if( index > -1 )
                    {
                        loc = loc.substring( 0, index ).trim();
                    }
                    else
                    {
                        loc = loc.trim();
                    }
                }

                index = text.indexOf( "using" );
                if( index > -1 )
                {
                    port = text.substring( index+7 );
                    index = port.indexOf( " " );
                    if( index > -1 )
                    {
                        port = port.substring( 0, index ).trim();
                    }
                    else
                    {
                        port = port.trim();
                    }
                }

                index = text.indexOf( "Slot" );
                if( index > -1 )
                {
                    slot = text.substring( index+4 ).trim();
                }

                // The monitor is started only when the reply names a slot. Otherwise no port-IO
                // messages follow for this dial.
                if (m_facade != null) // may be null if the PM has no LEPMConnectionFacade
                {
                    if (slot.length() > 0)
                    {
                        // map the board & port of the async dial to the location so
                        // messages from the port monitor can be tied to that location
                        StringBuffer key = new StringBuffer();
                        key.append(slot);
                        key.append(":");
                        key.append(port);
                        m_portToLoc.put(key.toString(), loc);
                        // kept for cancelDial() and shutdown(), in the "S0" form of a dial reply
                        m_slot = slot;
                        m_port = text.charAt(text.indexOf("using") + 6) + port;
                        int bnum = Integer.parseInt(slot);
                        int pnum = Integer.parseInt(port);
                        m_facade.startMonitor(262144,
                        bnum,
                        LEPMConnectionFacade.NO_GROUP,
                        port,
                        Integer.toString(pnum+1),
                        PORTIO_TIME);
                    }
                }
                killAsync(msg.getRequestID() );
            }
            else // some other async message, e.g. the connection failed
            {
                int index = -1;

                // an error occurred during the dialing
                index = text.indexOf(CONN_FAILED);
                // index stays -1 unless this text matched. The debug forwarding below depends on
                // that.
                if (index > -1)
                {
                    sendFailMessage("", "", "", msg.getMessage());
                    // remove this command from the async manager
                    killAsync(msg.getRequestID() );
                }

                // could not find an available dialout port
                if (text.indexOf(NO_PORTS) > -1)
                {
                    // send the failure message and remove the request from the async manager
                    String locName = (String)m_asyncToLoc.get(new Long(msg.getRequestID()));
                    // locName is null when the async call returned no positive ID.
                    sendFailMessage("", "", locName, text);
                    // remove this command from the async manager
                    killAsync(msg.getRequestID() );
                }

                // NO_PORTS messages are also forwarded when debugging, because only CONN_FAILED
                // sets index.
                if (m_debug && (index == -1))
                {
                    LEDialerUpdateMessage dmsg = new LEDialerUpdateMessage();
                    dmsg.setMessage(msg.getMessage());
                    notifyObservers(dmsg);
                }
            }
        }
    }

    protected void sendFailMessage(String board, String port,
    String location, String msg)
    {
        LEDialerStatusMessage dmsg = new LEDialerStatusMessage();
        dmsg.setSuccess(false);
        dmsg.setPortName(port);
        dmsg.setBoard(board);
        dmsg.setLocation(location);
        dmsg.setMessage(msg);
        notifyObservers( dmsg );
    }

    /**
     * A termination of 0 leaves the status at 0. Any other code is stored negated, so DialAPI can
     * tell it apart from non-negative values.
     */
    protected void sendFailMessage(String board, String port,
    String location, int termination)
    {
        LEDialerStatusMessage dmsg = new LEDialerStatusMessage();
        dmsg.setSuccess(false);
        dmsg.setPortName(port);
        dmsg.setBoard(board);
        dmsg.setLocation(location);
        dmsg.setMessage(LEPortIODecoder.TranslateTerminationCode(termination));
        if (termination != 0)
        {
           dmsg.setTermination(-termination);
        }
        notifyObservers(dmsg );
    }

    protected void sendSuccessMessage(String board, String port,
    String location)
    {
        LEDialerStatusMessage dmsg = new LEDialerStatusMessage();
        dmsg.setSuccess(true);
        dmsg.setPortName(port);
        dmsg.setBoard(board);
        dmsg.setLocation(location);
        notifyObservers( dmsg );
    }



    /** A silent version of stopMonitor() */
    protected void shutdown()
    {
        // Remove the observers
        LEMonitorFactory.GetFactory().deleteObserver( m_pm.getResourceID(), this );
        LEDebugFactory.GetFactory().deleteObserver( m_pm.getResourceID(), this );
        LEAsyncCmdFactory.GetFactory().deleteObserver( m_pm.getResourceID(), this );

        // if we are not connected to a PM, then we don't have copies of the
        // connections to the DSS, therefore we don't have to shutdown any
        // requests
        try // to stop the monitor -- may not have been started -- may be on a PM4
        {
            if (m_facade == null)
            {
                return;
            }

            if(m_async) // we were performing an asynchronus dial
            {
                m_facade.stopAsync(4194305,
                        -1,
                        m_dialcmd);
                int port = Integer.parseInt(m_port.substring(1));
                m_facade.stopMonitor(  262144,
                            Integer.parseInt(m_slot),
                            LEPMConnectionFacade.NO_GROUP,
                            m_port.substring(1),
                            Integer.toString(port+1),
                            PORTIO_TIME);
            }
            else
            {
                m_facade.stopMonitor(   SESSION_MONITOR,
                                        -1,
                                        LEPMConnectionFacade.NO_GROUP,
                                        30000);
            }
        }
        catch (Exception e)
        {
            // catch the monitor not started exception and ignore it --
            // not really a problem at this point
            LEDebug.getLog().logln( 20, e );
        }
    }

    /**
     * Failures are logged and ignored, so a request that has already ended does not stop message
     * handling.
     */
    protected void killAsync(long reqID)
    {
        try
        {
            m_dss.killAsync(reqID);
        }
        catch (Exception e)
        {
            LEDebug.getLog().logln( 20, e );
        }
    }

    /**
     * Assumes m_facade is set. Only shutdown() checks it for null.
     */
    protected void stopMonitor( int type, int slot, String inst, String endInst, int time )
    {
        m_facade.stopMonitor(   type,
                                slot,
                                LEPMConnectionFacade.NO_GROUP,
                                inst,
                                endInst,
                                time);
    }


    /** Initialize any local variables and connections -- called by both constructors */
    protected void initialize(LEPortMaster pm)
    {
        // Initialize the member variables.
        m_locexists = false;
        // An empty previous state tells the port-IO handler to ignore the first IDLE after the
        // monitor starts.
        m_previous_state = "";
        m_pm = pm;
        m_dial_count = 0;
        m_port = "";
        m_slot = "";
        m_debug = false;

        // now initialize the maps
        m_portToLoc = new Hashtable();
        m_asyncToLoc = new Hashtable();


        // Get the PM's connection facade for easier access
        LEConnectionFacade con = m_pm.getConnectionFacade();
        // Without an LEPMConnectionFacade, m_facade and m_dss stay null. Several paths check
        // m_facade before using it.
        if( con instanceof LEPMConnectionFacade )
        {
            m_facade = (LEPMConnectionFacade) con;
            // Get the PM's DSS for easier access
            m_dss = m_facade.getDSS();
        }
    }
}
