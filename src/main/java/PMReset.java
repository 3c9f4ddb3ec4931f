/*
 * Resets ports on a PortMaster from the command line. main sets up application flags and a debug
 * log, and processArgs finds where the port list starts among the arguments. resetPort then
 * expands that list, connects, and sends one "reset" command per port. When a slot is given, a
 * "set view" command goes first so the resets apply to that slot. Each path through resetPort ends
 * in disconnect, so main's own exit runs only when resetPort was never called.
 */
import com.pelsalio.ra.nms.backend.LEPMCommand;
import com.pelsalio.ra.nms.util.LEAppInfo;
import com.pelsalio.ra.nms.util.LEDebug;
import com.pelsalio.ra.nms.util.LEDebugLog;
import com.pelsalio.ra.nms.util.LEVector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Resets ports. Argument handling, the connection, and disconnect(), which ends the process, live
 * in PMUtil, the base class it shares with PMUpgrade.
 */
public class PMReset
	extends PMUtil
{
	// Flag giving the slot number on a PortMaster 4.
	public static final String SLOT_FLAG = "-slot";
	
	public static void
	main(String[] args)
	{

		LEAppInfo.setFlag("-g", "20");
		LEAppInfo.setFlags(args);
		LEAppInfo.setAppName("pmreset");
		LEAppInfo.setAppVersion("4.4");
		LEAppInfo.setIsApplet(false);
		
		try {
            
            // The debug log goes to a file in the user's application directory; if that cannot be
            // opened, it falls back to standard output and records the failure there.
            String logfile = LEAppInfo.getUserAppDirPath("debuglog.txt");
            File f = new File(logfile);
            LEDebug.initialize(new FileOutputStream(f));
        } catch (IOException ie) {
            
            LEDebug.initialize(System.out);
            LEDebug.getLog().logln(20, ie);
        }

		LEDebug.getLog().setLogLevel(20);
		LEDebug.getLog().logln(20, LEAppInfo.getAppTitle());
		LEDebug.getLog().loglnTime(20);
		LEDebug.getLog().logln(20);

		new PMReset().processArgs(args);
		System.exit(0);
	}
	
	public PMReset()
	{
		initialize();
	}
	
    LEDebugLog m_log = LEDebug.getLog();

    public void
	processArgs(String args[])
	{
		super.processArgs(args);
		
		// startIndex counts the arguments used by flags and by a positional host and password, and
		// everything from it onward is the port list, so flags must precede the ports. Example:
		// "-h pm1 -p secret -slot 2 s1-s4" counts 2+2+2=6 and leaves "s1-s4".
		int startIndex = 0;
		
		// Three arguments is the fewest that can hold host, password and ports; shorter lists only
		// print version, help or usage.
		if (args.length < 3) {
			checkArgs();
		}
		else {
			if (LEAppInfo.getFlag(BUILD_FLAG) != null) {
				printAppInfo();
				startIndex++;
			}
			
			if (LEAppInfo.getFlag("-h") != null) {
				// "-h" among the arguments means the flag and its value take two slots.
				// Otherwise the host was given by position and takes one.
				if (Arrays.asList(args).contains("-h")) {
					startIndex+=2;
				}
				else {
					startIndex++;
				}
			}
				
			if (LEAppInfo.getFlag("-p") != null) {
				// Likewise "-p", before or after "-h". A password given by position takes one
				// slot.
				if (Arrays.asList(args).contains("-p")) {
					startIndex+=2;
				}
				else {
					startIndex++;
				}
			}
				
			if (LEAppInfo.getFlag("-u") != null) {
				startIndex+=2;
			}
			
			if (LEAppInfo.getFlag(SLOT_FLAG) != null) {
				startIndex+=2;
			}
			
			// Ports spread over several arguments are joined with spaces; processPorts trims
			// around commas, so "s1, s2" still yields s1 and s2.
			StringBuffer ports = new StringBuffer(50);
			for (int i=startIndex; i<args.length; i++) {
				if (i != startIndex) {
					ports.append(' ');
				}
				ports.append(args[i]);
			}

			resetPort(ports.toString());
		}	
	}
	
	public void
	resetPort(String portString)
	{
		// The list is expanded before connecting; a bad range only prints a message and adds no
		// ports, and the other ports are still reset.
		LEVector portTokens = processPorts(portString);
		
		connectToPortMaster();
		
		try {
			int i, length = portTokens.size();
			String slotValue = LEAppInfo.getFlag(SLOT_FLAG);
			
			if (slotValue != null) {
				String command = new String("set view " + slotValue);
				LEPMCommand response = m_pm.execute(command);
				if (!response.getStatus()) {
					System.out.println("Error in setting view: " +
						response.getResult());
					disconnect();
					return;
				}
			}

			String port;
			for (i=0; i<length; i++) {
				port = (String)portTokens.elementAt(i);
				String command = new String("reset " + port);
				LEPMCommand response = m_pm.execute(command);
				// A failed reset is reported and the loop goes on to the next port.
				if (!response.getStatus()) {
					System.out.println("Error in resetting port: " +
						response.getResult());
				}
			}
		} catch (Exception e) {
			System.out.println("Error in resetting port: " + e.getMessage());
			LEDebug.getLog().logln(20, e);
			disconnect();
		}
		disconnect();
	}
	
	public void
	printUsage()
	{
		super.printUsage();
		System.out.println("-slot <0-9>");
		System.out.println("<\"ports\">");
	}
	
	public void
	printHelpInfo()
	{
		super.printHelpInfo();
        System.out.println("-slot <0-9> : specifies the slot on a PortMaster 4.");
        System.out.println("<\"ports\"> : specifies the ports to reset.  Ports can be specified ");
        System.out.println("on an individual basis (\"s1\"), as a comma separated list (\"s1,s2,s4\"), ");
        System.out.println("as a group (\"s1-s4\"), or any combination of above (\"s1,s4,s6-s10\").");  
        System.out.println("You can also specify \"all\" and all ports will be reset.");
	}
	
	private LEVector
	processPorts(String ports)
	{
		LEVector portTokens = new LEVector();
		int tokenIndex;
		
		// Example: "s1,s4,s6-s8" splits into s1, s4 and s6-s8, and the last expands to s6, s7, s8.
		// A string without a comma, such as "all", is a single token unless it has a dash after
		// its first character.
		if (ports.indexOf(',') > 0)
		{
			StringTokenizer st = new StringTokenizer(ports, ",");
			while (st.hasMoreTokens()) {
				String p = st.nextToken().trim();
				tokenIndex = p.indexOf('-');
				if (tokenIndex > 0) {
					processDashPorts(portTokens, p, tokenIndex);
				}
				else {
					portTokens.add(p);
				}
			}
		}
		else {
			tokenIndex = ports.indexOf('-');
			if (tokenIndex > 0) {
				processDashPorts(portTokens, ports, tokenIndex);
			}
			else {
				portTokens.add(ports);
			}
		}

		return portTokens;
	}
	
	private void
	processDashPorts(LEVector v, String portString, int dashIndex)
	{
		String startString = portString.substring(0, dashIndex);
		String endString = portString.substring(dashIndex + 1);
		
		try {
			
			// The start's first character is the port prefix and the rest is its number; the end's
			// first character is skipped unchecked. An end below the start adds nothing, and a
			// non-numeric part throws before anything is added.
			int startValue = Integer.parseInt(startString.substring(1));
			int endValue = Integer.parseInt(endString.substring(1));
		
			for (int i=startValue; i<=endValue; i++) {
				v.add(new String(startString.substring(0,1) + i));
			}
		} catch (Exception e) {
			System.out.println("Invalid port range: " + portString);
			LEDebug.getLog().logln(20, e);
		}
	}
}
