/*
 * Upgrades a PortMaster's software from a file, either at once or at a time given with "-at".
 * processArgs checks the arguments and turns that time into a delay, then starts a worker thread.
 * The thread's run method sleeps for the delay, connects, and uploads the file to the secondary
 * manager and then the primary, or to the primary alone. While an upload runs, this object
 * observes its status manager and update prints progress dots. run ends with disconnect, which
 * exits the process, so main returns without calling exit.
 */
import com.pelsalio.ra.nms.backend.LEDSSPMUpgrade;
import com.pelsalio.ra.nms.backend.LEDSSPortMaster;
import com.pelsalio.ra.nms.backend.LETftpUpgrade;
import com.pelsalio.ra.nms.model.LEPortMaster;
import com.pelsalio.ra.nms.util.LEAppInfo;
import com.pelsalio.ra.nms.util.LEDebug;
import com.pelsalio.ra.nms.util.LEDebugLog;
import com.pelsalio.ra.nms.util.LEObservable;
import com.pelsalio.ra.nms.util.LEObserver;
import com.pelsalio.ra.nms.util.LEStatusManager;
import com.pelsalio.ra.nms.util.LEThreadStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class PMUpgrade
	extends PMUtil
	implements Runnable, LEObserver
{
	/**
	 * A dot is printed out every DOT_MAX times update is called.
	 */
	private static final int DOT_MAX = 10;
	
	public static void
	main(String[] args)
	{
		LEAppInfo.setFlag("-g", "20");
		LEAppInfo.setFlags(args);
		LEAppInfo.setAppName("PMUpgrade");
		LEAppInfo.setAppVersion("4.4");
		LEAppInfo.setIsApplet(false);
		
		try {
            
            String logfile = LEAppInfo.getUserAppDirPath("debuglog.txt");
            File f = new File(logfile);
            LEDebug.initialize(new FileOutputStream(f));
        } catch (IOException ie) {
            
            LEDebug.initialize(System.out);
            LEDebug.getLog().logln(20, ie);
        }
		
		LEDebug.getLog().logln(20, LEAppInfo.getAppTitle());
		LEDebug.getLog().loglnTime(20);
		LEDebug.getLog().logln(20);
		
		new PMUpgrade().processArgs(args);
	}

    public PMUpgrade()
    {
		initialize();
    }
    
	/** The thread used to schedule an upgrade. */
	Thread m_thread = new Thread(this, "PMUpgrade");
	
	/** The number of milliseconds until upgrade time. */
	long m_wait_time;
	
	/** The number of update calls since the last dot was printed. */
	int m_dotcount;
	
    LEDebugLog m_log = LEDebug.getLog();

    public void
	processArgs(String args[])
    {
    	super.processArgs(args);
    	
		boolean startThread = true;
    	
    	// Four arguments is the fewest that can hold host, password, "-f" and a file name. Shorter
    	// lists print version, help or usage, each of which sets m_done, so the process then
    	// exits.
    	if (args.length < 4) {
			checkArgs();
			if (m_done) {
				disconnect();
				return;
			}
    	}
    	else {
    		
    		// Printing version information here does not stop the upgrade.
    		if (LEAppInfo.getFlag(BUILD_FLAG) != null) {
    			printAppInfo();
    		}
	    	
			// Everything after "-at" is joined with spaces, since a time like "3/4/7 12:00 AM"
			// arrives as three arguments; "-at" and its time must therefore come last. A "-at" in
			// the first position is treated as having no time.
			if (LEAppInfo.getFlag("-at") != null) {
				int startIndex = -1;
				for (int i=0; i<args.length; i++) {
					if (args[i].equals("-at")) {
						startIndex = i;
						break;
					}
				}
				
				if (startIndex > 0) {
					
					StringBuffer timeStr = new StringBuffer(50);
					for (int i=startIndex+1; i<args.length; i++) {
						
						if (i > startIndex+1) {
							//add space before each new token.
							timeStr.append(" ");
						}
						timeStr.append(args[i]);
					}
					
					if (timeStr.length() > 1) {
						startThread = processTime(timeStr.toString());
					}
					else {
						printBadTimeMsg();
						startThread = false;
					}
				}
				else {
					printBadTimeMsg();
					startThread = false;
				}
			}
			
			// Without "-at", m_wait_time stays 0, so the thread upgrades at once.
			if (startThread)
				startUpgrade();
    	}
    }
    
	public void
	startUpgrade()
	{
		m_thread.start();
	}
    
    public boolean
    processTime(String timeStr)
    {
		// Parsing uses the default locale's short date and time pattern. A time already past is
		// rejected, and returning false keeps the thread from starting.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		Date displayDate = null;
		
		try {
			displayDate = df.parse(timeStr);
		} catch (Exception e) {
			System.out.println("Error in parsing upgrade time. (Example: \"3/4/7 12:00 AM\")");
			LEDebug.getLog().logln(20, e);
			return false;
		}
		
		long currTime = new Date().getTime();
		long startTime = displayDate.getTime();
		
		if (startTime < currTime) {
			System.out.println("Upgrade time is earlier than the current time");
			return false;
		}
		
		m_wait_time = startTime - currTime;
		return true;
    }
    
	private void
	upgradePM()
	{
		// A missing file returns before any connection is made, and run then disconnects.
		String filename = LEAppInfo.getFlag("-f");

		File f = new File(filename);
		if (!f.exists()) {
			System.out.println("File not found: " + filename);
			return;
		}

		connectToPortMaster();
		
		// With a connected secondary manager, the secondary is upgraded first and the primary only
		// if that succeeded.
		if ((m_pm.hasSMM()) && (m_pm.getSecondaryDSS().isConnected())) {
			if (upgradePM(m_pm, false, f)) {
				upgradePM(m_pm, true, f);
			}
		}
		else {
			upgradePM(m_pm, true, f);
		}
	}
	
	private boolean
	upgradePM(LEPortMaster pm, boolean primary, File f)
	{		
		LEDSSPortMaster dss = primary ? pm.getDSS() :
							pm.getSecondaryDSS();

		// Both upload paths observe the status manager only while doUpgrade runs, so update can
		// print dots. An exception prints a warning not to reboot and returns false, which also
		// skips the primary after a failed secondary.
		try {		
			if (LETftpUpgrade.IsTftpFile(f)) {
				FileReader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				LEStatusManager status = new LEStatusManager();
				status.addObserver(this);
				
				LETftpUpgrade upgrade = new LETftpUpgrade(dss, br, status);
				upgrade.doUpgrade();
				status.deleteObserver(this);
			}
			else {
				LEDSSPMUpgrade upgrade = new LEDSSPMUpgrade(f, dss);
				LEObservable oo = upgrade.getStatusManager();
				oo.addObserver(this);
				upgrade.doUpgrade();
				System.out.println("");
				oo.deleteObserver(this);
			}
		} catch (Exception e) {
			System.out.println("Error in upgrading, DO NOT REBOOT: " + e.getMessage());
			LEDebug.getLog().logln(20, e);
			return false;
		}
		
		// Only the primary is rebooted, and only with "-r"; the secondary's message never asks for
		// a reboot.
		if (primary && (LEAppInfo.getFlag("-r") != null)) {
			
			System.out.println("Rebooting PM, this may take up to a minute.");
			dss.execute("reboot");
			System.out.println("Upgrade successful.");
		}
		else {
			if (primary) {
				System.out.println("Upgrade successful, you need to reboot.");
			}
			else {
				System.out.println("Upgrade of secondary manager successful.");
			}
		}
		
		return true;
	}
    
    public void
    printUsage()
    {
    	super.printUsage();
		System.out.println("[-r] -f <filename> [-at \"mon/day/year hour:min AM/PM\"] ");
    }
    
    public void
    printHelpInfo()
    {
    	super.printHelpInfo();
		System.out.println("[-r] : reboots the PortMaster after a sucessful upgrade.");
		System.out.println("-f <filename> : specifies the upgrade file.");
		System.out.println("[-at \"mon/day/year hour:min AM/PM\"] : specifies the time to start the upgrade.");
    }
    
	/**
	 * Puts the thread into sleep until upgrade time, then upgrades.
	 */
	   
	public void
	run()
	{
		try {
			// Exceptions from sleeping or upgrading are discarded; disconnect still runs and ends
			// the process.
			Thread.sleep(m_wait_time);
			upgradePM();
		} catch (Exception e) {
		}
		disconnect();
	}
	
	public void
	update(LEObservable o, Object arg)
	{
		if (arg instanceof LEThreadStatus) {
			
			// The counter must pass DOT_MAX, so with 10 the dot appears on the 11th status call
			// and counting restarts at 0. Other notification types are ignored.
			m_dotcount++;
			if (m_dotcount > DOT_MAX) {
				m_dotcount = 0;
				System.out.print(".");
			}
		}
	}
    
	public void
	printBadTimeMsg()
	{
		System.out.println("The -at flag exists without an associated time. ");
		// On systems other than Unix, the extra hint is printed because a missing time may come
		// from the command prompt's argument limit.
		if (!LEAppInfo.isUnix()) {
			
			System.out.print("It is possible that the number of entered arguments ");
			System.out.print("exceeds the limit of your command prompt.");
			System.out.println("");
		}
	}	
}
