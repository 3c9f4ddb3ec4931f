/*
 * Dials a named location on a PortMaster from the command line. main sets up logging, processArgs
 * reads the idle timeout and takes the last argument as the location name, and dial starts a
 * thread whose run calls dialLocation. run then waits in half-second steps until update,
 * registered as observer of the LEDialer, sees a message starting with SUCCESS: or FAIL:. The
 * location comes from a file given with -f, or else from the PortMaster's location list. With -t,
 * setLocationTimeout changes the location's idle time for the dial and then restores it from
 * m_old_time.
 */
import com.pelsalio.ra.nms.async.LEDialer;
import com.pelsalio.ra.nms.async.LEDialerMessage;
import com.pelsalio.ra.nms.backend.LEDSSFlatFile;
import com.pelsalio.ra.nms.backend.LEPMCommand;
import com.pelsalio.ra.nms.model.LEConfig;
import com.pelsalio.ra.nms.model.LELocation;
import com.pelsalio.ra.nms.model.LELocationFileParser;
import com.pelsalio.ra.nms.model.LELocations;
import com.pelsalio.ra.nms.util.LEAppInfo;
import com.pelsalio.ra.nms.util.LEDebug;
import com.pelsalio.ra.nms.util.LEDebugLog;
import com.pelsalio.ra.nms.util.LEObservable;
import com.pelsalio.ra.nms.util.LEObserver;
import com.pelsalio.ra.nms.util.LEVector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*****************************************************************************
 **
 ** PMDial extends PMUtil to dial location objects on the PortMaster.
 ** <P>
 ** PMDial allows a user to dial a location.
 **
 **
 ** @see         PMUtil
 ** @see         LELocationFileParser
 ** @see         LELocations
 ** @see         LEConfig
 **/
/*****************************************************************************/
public class PMDial extends PMUtil implements LEObserver, Runnable
{
    /**
     * Flag names shared by argument reading, dialLocation, and the usage and help text.
     */
    private static final String IDLE_FLAG = "-t";
    private static final String VERBOSE_FLAG = "-x";
    private static final String FILE_FLAG = "-f";

  /*****************************************************************************
   ** Creates a PMDial instance, processes the command-line parameters
   ** and starts dialing.
   **/
  public static void main(String[] args){
    LEAppInfo.setFlag("-g", "40");
    LEAppInfo.setFlags(args);
	  LEAppInfo.setAppName("pmdial");
	  LEAppInfo.setAppVersion("4.4");
    LEAppInfo.setIsApplet(false);
    try {
      String logfile = LEAppInfo.getUserAppDirPath("debuglog.txt");
      File fp = new File(logfile);
      LEDebug.initialize(new FileOutputStream(fp));
    } catch (IOException e) {
      LEDebug.initialize(System.out);
      LEDebug.getLog().logln(20,e);
    }
    // The log level is fixed at 20, the level used by every logln call in this class.
    LEDebug.getLog().setLogLevel(20);
    LEDebug.getLog().logln(20, LEAppInfo.getAppTitle());
    LEDebug.getLog().loglnTime(20);
    LEDebug.getLog().logln(20);
    PMDial dial = new PMDial();
    dial.processArgs(args);
    // main returns once the thread has started; dialing and the final disconnect happen in run.
    dial.dial();
  }

  /*****************************************************************************
   ** Initializes the PMDial object.  The main work is performed
   ** by initialize() in the base class.
   **/
  public PMDial(){
    super();
    // The thread is created before initialize() and is started only by dial().
    m_thread = new Thread(this, "PMDial");
    initialize();
  }

  /**
   * Raw -t value in minutes; null when -t is absent.
   */
  String m_session_time = null;
  /**
   * Idle value read from the location before it is changed, used to restore it after dialing.
   */
  String m_old_time;
  String m_locname;
  LEDebugLog m_log = LEDebug.getLog();
  /**
   * Cleared by update or by a failed dialLocation; run keeps waiting while it is true.
   */
  boolean m_continue = true;
  Thread m_thread;
  /**
   * Set only by a FAIL: message; run then calls disconnect(-1) before the plain disconnect.
   */
  boolean m_fail = false;
  boolean m_verbose;
  /*****************************************************************************
   ** Dials the location and waits until the dialer reports success
   ** or failure.
   **/
  public void run(){
    // In this class m_done is set false only by processArgs once a location name is read;
    // otherwise run goes straight to disconnect.
    if( m_done == false){
      // update() may already have cleared m_continue, so only a false result is stored.
      if( dialLocation(m_locname) == false)
        m_continue = false;
      System.out.println("");
      // Each half second without a result prints a dot, unless verbose output was requested with
      // -x.
      while( m_continue == true){
        try {
          Thread.sleep(500);
        } catch(Exception e) {
          LEDebug.getLog().logln(20,e);
        }
        if( m_verbose == false)
          System.out.print(".");
      }
      if(m_fail)
        disconnect(-1);
    }
    disconnect();
  }

  /*****************************************************************************
   ** Starts the dialing thread.
   **/
  public void dial(){
    m_thread.start();
  }

  /*****************************************************************************
   ** Reads the idle timeout flag and the location name from the
   ** command line.
   **/
  public void processArgs(String args[]){
    super.processArgs(args);
    // With fewer than three arguments, checkArgs handles the input and no location is read, so
    // m_done is not cleared here.
    if( args.length < 3){
      checkArgs();
      return;
    }
    if(LEAppInfo.getFlag("-version") != null)
      printAppInfo();
    String timeout = LEAppInfo.getFlag(IDLE_FLAG);
    if(timeout != null){
      m_session_time = timeout;
    }
      // The location name is always the last argument. If that argument is -version, only the app
      // info is printed and no dial is attempted.
      m_locname = args[args.length - 1];
      if(m_locname.equals("-version")){
      } else
        m_done = false;
  }

  /*****************************************************************************
   ** Looks up the location, either in the given file or on the
   ** PortMaster, and dials it.
   **/
  public boolean dialLocation(String lname){
    m_verbose = false;
    LEDSSFlatFile ff;
    LEConfig obj;
    LELocation loc = null;

    if(LEAppInfo.getFlag(VERBOSE_FLAG) != null)
      m_verbose = true;
    m_locname = lname;
    connectToPortMaster();
    {
      String filename = LEAppInfo.getFlag(FILE_FLAG);
      // The -f value is split at its last separator into a directory and a file name, which
      // createFullPath joins again; a bare name gets an empty directory. Example: conf/locs.txt
      // gives path conf and name locs.txt.
      if( filename != null){
        String path = "";
        String ff_filename = null;
        int separator = filename.lastIndexOf(File.separatorChar);
        if( separator > -1){
          path = filename.substring(0, separator);
          ff_filename = filename.substring(separator+1);
        } else {
          ff_filename = filename;
        }
        try {
          String where = LEAppInfo.createFullPath(path, ff_filename);
          ff = m_cm.connectToFile( where, 0);
          ff.connect();
          // The file's lines are parsed into location objects and the named location is looked up.
          // Any error while reading is only logged and leaves loc null.
          LELocationFileParser parser = new LELocationFileParser();
          parser.createPatterns();
          LEVector vec = ff.getCommands();
          if( vec != null){
            parser.readLocations(vec);
            obj = parser.getLocations();
            if( obj != null)
              loc = (LELocation)obj.get(lname);
          }
          ff.disconnect();
        } catch(Exception e){
          LEDebug.getLog().logln(20,e);
        }
      } else {
        // Without -f, the location comes from the list the PortMaster returns for this key.
        LELocations locs = (LELocations)m_pm.get("1703936");
        loc = (LELocation)locs.get(lname);
      }
    }
    if( loc == null){
      System.out.println("Location " + lname + " was not found.");
      return false;
    }
    LEDialer dialer = new LEDialer( m_pm);
    dialer.setDebug(m_verbose);
    dialer.addObserver( this);
    dialer.setLocation(loc);
    // With -t, the idle time is changed on the PortMaster before dialing and set back to the saved
    // value right after dialLocation returns.
    if(LEAppInfo.getFlag(IDLE_FLAG) != null){
      setLocationTimeout(m_session_time + " minutes");
    }
    dialer.dialLocation(lname);
    if(LEAppInfo.getFlag(IDLE_FLAG) != null){
      setLocationTimeout(m_old_time);
    }
    dialer.removeLocation(lname);
    return m_continue;
  }

  /*****************************************************************************
   ** Prints out usage information.
   **/
  public void printUsage()
  {
    super.printUsage();
    System.out.println("[" + VERBOSE_FLAG + "] [" + IDLE_FLAG + " <minutes>] [" + FILE_FLAG + " <filename>] <location_name>");
  }

  /*****************************************************************************
   ** Prints out help information.
   **/
  public void printHelpInfo()
  {
    super.printHelpInfo();
    System.out.println("[" + VERBOSE_FLAG + "] : specifies verbose output.");
    System.out.println("[" + IDLE_FLAG + " <minutes>] : specifies the number of minutes for idle timeout.");
    System.out.println("[" + FILE_FLAG + " <filename>] : specifies a configuration file to read.");
    System.out.println("<location_name> : specifies the location to dial.");
  }

  /*****************************************************************************
   ** Prints dialer messages and stops waiting once the dialer
   ** reports success or failure.
   **/
  public void update( LEObservable o, Object arg){
    // Only dialer messages are handled. Each is printed on its own line, and the SUCCESS: and
    // FAIL: prefixes end the wait loop in run.
    if( arg instanceof LEDialerMessage){
      String message = ((LEDialerMessage)arg).getMessage();
      System.out.println("");
      System.out.println(message);
      if( message.startsWith("FAIL:")){
        m_fail = true;
        m_continue = false;
      } else if( message.startsWith("SUCCESS:"))
        m_continue = false;
    }
  }

  /**
   * Saves the location's current idle value into m_old_time, then sends "set <location> idle
   * <timeout>" through the facade and runs "save all" on success. Example: -t 15 sends "set NAME
   * idle 15 minutes". A failed set prints the old and new values and the reason; any exception is
   * only logged.
   */
  private void setLocationTimeout(String timeout)
  {
    try{
      LELocations locs = (LELocations)m_pm.get("1703936");
      LELocation loc = (LELocation)locs.get(m_locname);
      m_old_time = (String)loc.get("297");
      StringBuffer sb = new StringBuffer(100);
      sb.append("set ");
      sb.append(m_locname);
      sb.append(" idle ");
      sb.append(timeout);
      LEPMCommand cmd = m_pm.getFacade().execute(sb.toString());
      if(!cmd.getStatus()){
        System.out.println("Could not set the timeout from " + m_old_time + " to " + timeout);
        System.out.println("Reason: " + cmd.getResult());
        return;
      } else {
        m_pm.getFacade().execute("save all");
      }
    } catch(Exception e){
      LEDebug.getLog().logln(20,e);
    }
  }
}
