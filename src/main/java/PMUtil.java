/*
 * Base for the command-line tools. It resolves host, password and user name from flags, connects
 * to a PortMaster, and prints version, usage and help text. Subclass constructors call initialize,
 * which creates the connection manager that connectToPortMaster passes on. The print methods set
 * m_done so subclasses can tell that only information was requested. disconnect closes any
 * connection and exits the process.
 */
import com.pelsalio.ra.nms.amf.LEAMManager_RI;
import com.pelsalio.ra.nms.amf.LEAMRouter_RI;
import com.pelsalio.ra.nms.backend.LEConnectionManager;
import com.pelsalio.ra.nms.model.LEPMFactory;
import com.pelsalio.ra.nms.model.LEPortMaster;
import com.pelsalio.ra.nms.util.LEAppInfo;
import com.pelsalio.ra.nms.util.LEDebug;

public abstract class
PMUtil
{
	static final String HELP_FLAG = "-help";
	static final String BUILD_FLAG = "-version";
    
    LEPortMaster m_pm;
    LEConnectionManager m_cm;
    LEAMManager_RI m_amm;
    LEAMRouter_RI m_router;
    
    boolean m_done = false;
    
    void
    printAppInfo()
    {
		System.out.print(LEAppInfo.getAppName());
		System.out.print(" version: " + LEAppInfo.getAppVersion());
		System.out.println("  build date: " + LEAppInfo.GetBuildDate());
        m_done = true;
    }
    
    void
    printUsage()
    {
		System.out.println("");
		// The usage line ends without a newline so a subclass override can finish it with its own
		// arguments.
		System.out.print("usage: " + LEAppInfo.getAppName());
		System.out.print(" <host> <password> [-u <username>] [-version] [-help] ");
        m_done = true;
    }
    
    void
    printHelpInfo()
    {
		// printUsage dispatches to the subclass, so help starts with the subclass's full usage
		// line.
		printUsage();
		System.out.println("");
		System.out.println("<hostname> : specifies the PortMaster.");
		System.out.println("<password> : specifies the administrator password for the PortMaster.");
		System.out.println("[-u <username>] : specifies a username other than !root.");
		System.out.println("[-version] : prints out the version number and build date.");
        System.out.println("[-help] : prints out this help message.");
        m_done = true;
    }
    
    void
    processArgs(String[] args)
    {
    	// Without -h/-p flags, the first two arguments are taken as host and password.
    	if (args.length > 1) {
    		
			String host = LEAppInfo.getFlag("-h");
			String password = LEAppInfo.getFlag("-p");
	    	
			// Giving only one of "-h" and "-p" exits the process with status 0.
			if ((host != null) || (password != null)) {
		    	
				if ((host == null) || (password == null)) {
					System.out.print("The host and password arguments must either ");
		    		System.out.print("have both the -h and -p flags or not have ");
		    		System.out.println("either of them.");
		    		System.exit(0);
		    	}
			}
			else if (!args[0].startsWith("-")) {
				LEAppInfo.setFlag("-h", args[0]);
				LEAppInfo.setFlag("-p", args[1]);
			}		
    	}
    }
    
	void
    checkArgs()
    {
		if (LEAppInfo.getFlag(BUILD_FLAG) != null) {
			printAppInfo();
	    }
	    	
		else if (LEAppInfo.getFlag(HELP_FLAG) != null) {
			printHelpInfo();
		}
	    else {			
	    	printUsage();
		}
    }

    String
    getHost()
    {
    	return LEAppInfo.getFlag("-h");
    }
	
    String
    getPassword()
    {
        String password = LEAppInfo.getFlag("-p");
        if (password == null)
            password = "";
        return password;
    }
    
	String
	getUsername()
	{
		String username = LEAppInfo.getFlag("-u");
		if (username == null) 
			username = new String("!root");
		return username;
	}
    
    void
    connectToPortMaster()
    {
    	try {
			m_pm = LEPMFactory.GetFromPM(m_cm, getHost(), getUsername(),
				getPassword());
		} catch (Exception e) {
			System.out.println("Connect failed: " + e.getMessage());
            LEDebug.getLog().logln(20, e);
		}
		
		// When no PortMaster object was obtained, the process exits here, so callers can use m_pm
		// after this returns.
		if (m_pm == null) {
			System.out.println("Could not connect to " + getHost());
			disconnect();
		}
    }
    
    void
    initialize()
    {
		m_cm = LEConnectionManager.Initialize();
	    m_amm = LEAMManager_RI.Initialize();
	    m_router = LEAMRouter_RI.GetAMRouter();
    }
    
    void
    disconnect()
    {
    	disconnect(0);
    }
    
    void
    disconnect(int status)
    {
    	// disconnect is reached on paths where no connection was made, so m_pm may still be null.
    	if (m_pm != null)
    		m_pm.disconnect();

        System.exit(status);
    }
}
