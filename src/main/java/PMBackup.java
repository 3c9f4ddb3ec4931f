/*
 * Reads a network device's configuration over a connection and writes selected parts of it to a
 * flat file as named sections of commands. main configures the flags, the debug log and its level,
 * then builds a PMBackup and passes it the arguments. processArgs checks them and calls backupPM,
 * which connects and then has getCommands fill the paired m_tags and m_sections lists. Those come
 * from the section flags or, when none is given, from the data spec. For each tag, backupPM
 * fetches the top-level config and the matching config on every board, trims the commands and
 * writes one section, in list order.
 */
import com.pelsalio.ra.nms.backend.LEDSSFlatFile;
import com.pelsalio.ra.nms.model.LEBoard;
import com.pelsalio.ra.nms.model.LEComOpt;
import com.pelsalio.ra.nms.model.LEConfig;
import com.pelsalio.ra.nms.model.LEDataSpec;
import com.pelsalio.ra.nms.model.LEDataSpecFactory;
import com.pelsalio.ra.nms.util.LEAppInfo;
import com.pelsalio.ra.nms.util.LEDebug;
import com.pelsalio.ra.nms.util.LEDebugLog;
import com.pelsalio.ra.nms.util.LEVector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Extends PMUtil and calls its processArgs, printHelpInfo and printUsage first, then adds its own
 * section flags and the backup routine.
 */
public class PMBackup extends PMUtil
{
    
    /**
     * Each flag present on the command line adds one section to the backup, or two for -ospf and
     * -bgp. Giving none of them backs up every section the data spec lists.
     */
    private final static String BGP_FLAG         = "-bgp";
    private final static String CHOICENET_FLAG   = "-choicenet";
    private final static String ETHERS_FLAG      = "-ethernets";
    private final static String FILTERS_FLAG     = "-filters";
    private final static String GLOBAL_FLAG      = "-global";
    private final static String HOSTS_FLAG       = "-hosts";
    private final static String IMT_FLAG         = "-imt";
    private final static String IPPOOL_FLAG      = "-ippool";
    private final static String LINES_FLAG       = "-lines";
    private final static String LOCALIP_FLAG     = "-localip";
    private final static String LOCATIONS_FLAG   = "-locations";     
    private final static String L2TP_FLAG        = "-l2tp";
    private final static String MAPS_FLAG        = "-maps";
    private final static String OSPF_FLAG        = "-ospf";
    private final static String PORTS_FLAG       = "-ports";
    private final static String RADIUS_FLAG      = "-radius";
    private final static String SA_FLAG          = "-sa";
    private final static String SECPROF_FLAG     = "-secprof";
    private final static String SNMP_FLAG        = "-snmp";
    private final static String SUBS_FLAG        = "-subinterfaces";
    private final static String USERS_FLAG       = "-users";
    
    public static void main(String[] args)
    {

        // check for the flags
        LEAppInfo.setFlag("-g","40");

        // -g gets a default of 40 before setFlags(args) runs, so the log-level step below always
        // has a value to parse unless the arguments replace it.
        LEAppInfo.setFlags(args);
        LEAppInfo.setAppName("pmbackup");
        LEAppInfo.setAppVersion("4.4");
        LEAppInfo.setIsApplet(false);
                
        try
        {
            // The debug log goes to debuglog.txt in the user's application directory. If that file
            // can't be opened, the log falls back to standard output and the IOException is logged
            // there at level 20.
            String filename = LEAppInfo.getUserAppDirPath("debuglog.txt");
            File debugFile = new File(filename);
            
            LEDebug.initialize(new FileOutputStream(debugFile));
        }      
        catch (IOException ioe)
        {
            LEDebug.initialize(System.out);
            LEDebug.getLog().logln(20,ioe);
        }
       
        try
        {  
            // A non-numeric -g makes parseInt throw NumberFormatException, which is caught and
            // logged, and the log level is left unchanged.
            String logLevel = LEAppInfo.getFlag("-g");
            if (logLevel != null)
            {
                LEDebug.getLog().setLogLevel(Integer.parseInt(logLevel));
            }
        }
        catch (Exception e)
        {
            LEDebug.getLog().logln(20,e);
        }
        
        // Start-of-run banner at level 20: the app title, a timestamp, then a blank line.
        LEDebug.getLog().logln(20, LEAppInfo.getAppTitle());
        LEDebug.getLog().loglnTime(20);
        LEDebug.getLog().logln(20);
        
        PMBackup pm = new PMBackup();
                
        pm.processArgs(args);      
        // The exit status is 0 whatever happened in the backup, including a lost connection or a
        // caught exception.
        System.exit(0);
    }
    
    public PMBackup()
    {
        // Field initializers run before this constructor body, so m_log, m_sections and m_tags are
        // already set when initialize is called.
        this.initialize();
    }

    /**
     * Read when the object is built; main initializes LEDebug before constructing PMBackup, so
     * this is the configured log.
     */
    LEDebugLog m_log = LEDebug.getLog();
    
    /**
     * Parallel lists where index i of m_sections names the file section for the tag at index i of
     * m_tags. Every add must go to both lists together, because backupPM reads them by the same
     * index.
     */
    LEVector m_sections = new LEVector();
    LEVector m_tags     = new LEVector();

    public void processArgs(String[] args)
    {
        super.processArgs(args);
        
        // With fewer than two arguments, checkArgs runs and no backup is attempted.
        if (args.length < 2)
        {
            checkArgs();
            return;
        }

        // -version prints the app info but does not stop the backup that follows.
        if (LEAppInfo.getFlag("-version") != null)
        {
            printAppInfo();
        }
        backupPM();
    }

    public void backupPM()
    {
        // This is null when -f is absent, and it is passed to connectToFile unchanged.
        String filename = LEAppInfo.getFlag("-f");
		connectToPortMaster();
        // getCommands appends to the lists and never clears them, so a second backupPM call on the
        // same instance would list every section twice.
        getCommands();
        try
        {
           	LEDSSFlatFile flatFile = m_cm.connectToFile(filename,1);
            flatFile.connect();
            // Sections are fetched and written in list order, one section per tag.
            int size = m_sections.size();
           	for (int i=0;i< size;i++)
            {
                LEVector cmds = new LEVector();
                String t = (String)m_tags.elementAt(i);
                String s = (String)m_sections.elementAt(i);
                                
               	// The top-level config for this tag may be null, in which case only board-level
               	// commands are collected.
               	LEConfig c = m_pm.get(t);

                // Checked after every fetch, so a connection lost mid-run stops at the current
                // section. A message goes to stdout, the device is disconnected and the method
                // returns.
                if (!m_pm.isConnected())
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append("Lost connection to ");
                    sb.append(this.getHost());
                    sb.append(" while retrieving configuration data. ");
                    sb.append("Exiting pmbackup. ");
                    System.out.println(sb.toString());
                    this.disconnect();
                    return;
                }
                
                if (c!= null)
                {
                   	c.getCommands(cmds);
                }
                // The boards config is fetched again on every pass. Each value under it is cast to
                // LEBoard, so any other type throws ClassCastException, which the catch below
                // handles.
                LEConfig cBoards = m_pm.get("2555904");
                if (cBoards != null)
                {
                    LEVector keys = cBoards.getKeys();
                    int allBoardsSize = keys.size();
                    for (int j=0;j< allBoardsSize;j++)
                    {
                        LEBoard board = (LEBoard)cBoards.get((String)keys.elementAt(j));
                        if (board != null)
                        {
                            // For the tag that getCommands pairs with Global, each board adds its
                            // global commands. For any other tag, the board's own config under the
                            // same tag is appended if it has one. Example: with -lines and two
                            // boards, cmds holds the top-level lines commands, then board 1's,
                            // then board 2's.
                            if (t.equals("2162688"))
                            {
                                board.getGlobalCommands(cmds);
                            }
                            else
                            {             
                                LEConfig config = (LEConfig)board.get(t);
                                if (config != null)
                                {
                                    config.getCommands(cmds);
                                }
                            }                                
                        }
                    }
                }

                // For the tags paired with L2TP and Ethernets, reboot commands are stripped out
                // before redundancies are removed.
                if (t.equals("3473408") || 
                    t.equals("720896"))
                {
                    
                    LEComOpt.RemoveReboots(cmds,0x00);
                }
                // A section with no commands from either source is left out of the file.
                if (cmds.size() > 0)
                {
                    LEComOpt.RemoveRedundancies(cmds,0x00);
                    flatFile.writeSection(s,cmds);
                }
            }
            flatFile.disconnect();
        }
        catch (Exception e)
        {
            // Any exception in the file work ends the loop. The message goes to stdout, the stack
            // trace goes to the log at level 20, and the device is disconnected.
            System.out.println("Error while backup up: "+e.getMessage());
            LEDebug.getLog().logln(20, e);
            this.disconnect();
        }
        // Reached on the normal path and after the catch block.
        this.disconnect();
    }
    
    public void printHelpInfo()
    {
        // Prints PMUtil's help first, then this tool's flags. Keep this list in step with the flag
        // constants and getCommands.
        super.printHelpInfo();
        System.out.println("[-f <filename>] : specifies a backup file, otherwise stdout.");
        System.out.println("[-bgp] : saves the BGP configurations. Requres ComOS 3.9 or later");
        System.out.println("[-choicenet] : saves ChoiceNet servers.");
        System.out.println("[-ethernets] : saves the ethernets.");
        System.out.println("[-filters] : saves the filter table.");
        System.out.println("[-global] : saves the global information.");
        System.out.println("[-hosts] : saves the host table.");
        System.out.println("[-imt] : saves the IMT information.");
        System.out.println("[-ippool] : saves the IP pool table.");
        System.out.println("[-lines] : saves lines.");
        System.out.println("[-localip] : saves local IP addresses.");
        System.out.println("[-locations] : saves the location table.");
        System.out.println("[-l2tp] : saves the L2TP information.");
        System.out.println("[-maps] : saves NAT maps.");
        System.out.println("[-ospf] : saves OSPF.");
        System.out.println("[-ports] : saves the ports.");
        System.out.println("[-radius] : saves RADIUS servers.");
        System.out.println("[-sa] : saves security associations.");
        System.out.println("[-secprof] : saves security profiles.");
        System.out.println("[-snmp] : saves SNMP.");
        System.out.println("[-subinterfaces] : saves subinterfaces.");
        System.out.println("[-users] : saves the user table.");
    }
    
    public void printUsage()
    {
        // Prints the usage on one line: each flag uses print, and only the last uses println to
        // end the line.
        super.printUsage();
        System.out.print("[-f <filename>] ");
        System.out.print("[-bgp] ");
        System.out.print("[-choicenet] ");
        System.out.print("[-ethernets] ");
        System.out.print("[-filters] ");
        System.out.print("[-global] ");
        System.out.print("[-hosts] ");
        System.out.print("[-imt] ");
        System.out.print("[-ippool] ");
        System.out.print("[-lines] ");
        System.out.print("[-localip] ");
        System.out.print("[-locations] ");
        System.out.print("[-l2tp] ");
        System.out.print("[-maps] ");
        System.out.print("[-ospf] ");
        System.out.print("[-ports] ");
        System.out.print("[-radius] ");
        System.out.print("[-sa] ");
        System.out.print("[-secprof] ");
        System.out.print("[-snmp] ");
        System.out.print("[-subinterfaces] ");
        System.out.println("[-users] ");
    }
    
   /**
    * Fills m_tags and m_sections from the section flags in a fixed order, which becomes the file
    * order. allSections stays true only when no section flag was given.
    */
   private void getCommands()
   {
        // Each flag branch appends its tag and section name within the same block. For -ospf and
        // -bgp, both tags are added and then both names in matching order, so the indexes stay
        // aligned.
        boolean allSections = true;
        if (LEAppInfo.getFlag(GLOBAL_FLAG) != null)
        {
            m_tags.addElement("2162688");
            m_sections.addElement("Global");
            allSections = false;
        }
        if (LEAppInfo.getFlag(IMT_FLAG) != null)
        {
            m_tags.addElement("3670022");
            m_sections.addElement("IMT");
            allSections = false;
        }
        if (LEAppInfo.getFlag(L2TP_FLAG) != null)
        {
      
            m_tags.addElement("3473408");
            m_sections.addElement("L2TP");
            allSections = false;
        }        
        if (LEAppInfo.getFlag(RADIUS_FLAG) != null)
        {
            m_tags.addElement("2228224");
            m_sections.addElement("RADIUS");
            allSections = false;
        }
        if (LEAppInfo.getFlag(CHOICENET_FLAG) != null)
        {
            m_tags.addElement("1507328");
            m_sections.addElement("ChoiceNet");
            allSections = false;
        }
        if (LEAppInfo.getFlag(SNMP_FLAG) != null)
        {
            allSections = false;
            m_tags.addElement("1376256");
            m_sections.addElement("SNMP");
        }          
        if (LEAppInfo.getFlag(OSPF_FLAG) != null)
        {
            m_tags.addElement("1048576");
            m_tags.addElement("524288");
            m_sections.addElement("OSPF");
            m_sections.addElement("OSPF Areas");
            allSections = false;
        }
        if (LEAppInfo.getFlag(BGP_FLAG) != null)
        {
            m_tags.addElement("589824");
            m_tags.addElement("1441792");
            m_sections.addElement("BGP");
            m_sections.addElement("BGP Peers");
            allSections = false;
        }
        if (LEAppInfo.getFlag(FILTERS_FLAG) != null)
        {
            m_tags.addElement("filter");
            m_sections.addElement("Filters");
            allSections = false;
        }    
        if (LEAppInfo.getFlag(MAPS_FLAG) != null)
        {
            allSections = false;
            // Here the name is added before the tag, but pairing still holds because both are
            // appended in the same branch.
            m_sections.addElement("NAT Maps");
            m_tags.addElement("2686976");
        }
        if (LEAppInfo.getFlag(SA_FLAG) != null)
        {
            m_tags.addElement("2424832");
            m_sections.addElement("Security Associations");
            allSections = false;
        }
        if (LEAppInfo.getFlag(SECPROF_FLAG) != null)
        {
            m_tags.addElement("3735552");
            m_sections.addElement("Security Profiles");
            allSections = false;
        }
        if (LEAppInfo.getFlag(LOCATIONS_FLAG) != null)
        {
            m_tags.addElement("1703936");
            m_sections.addElement("Locations");
            allSections = false;
        }
        if (LEAppInfo.getFlag(USERS_FLAG) != null)
        {
            m_tags.addElement("1835008");
            m_sections.addElement("Users");
            allSections = false;
        }
        if (LEAppInfo.getFlag(HOSTS_FLAG) != null)
        {
            m_tags.addElement("1245184");
            m_sections.addElement("Hosts");
            allSections = false;
        }
        if (LEAppInfo.getFlag(LINES_FLAG) != null)
        {
            m_tags.addElement("131072");
            m_sections.addElement("Lines");
            allSections = false;
        }
        if (LEAppInfo.getFlag(PORTS_FLAG) != null)
        {              
            allSections = false;
            m_tags.addElement("262144");
            m_sections.addElement("Ports");
        }
        if (LEAppInfo.getFlag(ETHERS_FLAG) != null)
        {
            m_tags.addElement("720896");
            m_sections.addElement("Ethernets");
            allSections = false;
        }
        if (LEAppInfo.getFlag(SUBS_FLAG) != null)
        {
            m_tags.addElement("2490368");
            m_sections.addElement("Subinterfaces");
            allSections = false;
        }
        if (LEAppInfo.getFlag(IPPOOL_FLAG) != null)
        {
       
            m_tags.addElement("3670021");
            m_sections.addElement("IP Pool");
            allSections = false;
        }            
        if (LEAppInfo.getFlag(LOCALIP_FLAG) != null)
        {      
            m_tags.addElement("3670023");
            m_sections.addElement("Local IP Addresses");
            allSections = false;
        } 
        
        // no section flag given: back up every section of the PortMaster spec
        if (allSections)
        {
            try
            {
                // If this throws IOException before anything is added, the error is logged, the
                // lists stay empty and backupPM writes no sections.
                LEDataSpec specs = LEDataSpecFactory.GetPortMasterSpec();
                if (specs != null)
                {
                    LEVector allSpecs = specs.getAllSpecs();
                    if (allSpecs != null)
                    {
                        int size = allSpecs.size();
                        for (int i=0;i< size;i++)
                        {
                            LEDataSpec spec = (LEDataSpec)allSpecs.elementAt(i);
                            // The boards spec is not listed as a section itself. Instead its entry
                            // sub-specs of type Config or Table become sections, and backupPM
                            // collects those board by board. Example: if the entry spec lists a
                            // Config, a Table and one of another type, only the first two are
                            // added.
                            if (spec.getTag().equals("2555904"))
                            {
                                // The boards spec is looked up again by tag from the root spec
                                // rather than taken from the loop's spec.
                                LEDataSpec bSpec = specs.getSpecFor("2555904");
                                if (bSpec != null)
                                {
                                    LEDataSpec eSpec = bSpec.getSpecFor("entry");
                                    if (eSpec != null)
                                    {

                                        LEVector vSpecs = eSpec.getAllSpecs();
                                        if (vSpecs != null)
                                        {
                                            int vSize = vSpecs.size();
                                            for (int j=0;j< vSize;j++)
                                            {
                                                LEDataSpec vspec = (LEDataSpec)vSpecs.elementAt(j);
                                                String type = vspec.getType();
                                                if (type.equals("Config") ||
                                                    type.equals("Table") )
                                                {
                                                    
                                                    // A sub-spec without a description is named by its
                                                    // tag string.
                                                    String description = vspec.getDescription();
                                                    if (description == null)
                                                    {
                                                        description = vspec.getTag();
                                                    }
                                                    // A tag already listed (a boards sub-spec that is
                                                    // also a top-level spec) is skipped, name and tag
                                                    // together, so the two lists stay paired.
                                                    if (!this.m_tags.contains(vspec.getTag()))
                                                    {
                                                        this.m_sections.addElement(description);
                                                        this.m_tags.addElement(vspec.getTag());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // Every other top-level spec becomes one section, whatever its
                                // type.
                                String description = spec.getDescription();
                                if (description == null)
                                {
                                    description = spec.getTag();
                                }
                                // Same duplicate check as for board sub-specs, so whichever spec
                                // comes first sets the section name for a shared tag.
                                if (!this.m_tags.contains(spec.getTag()))
                                {
                                    this.m_sections.addElement(description);
                                    this.m_tags.addElement(spec.getTag());
                                }
                            }
                        }
                    }
                }
            }
            catch (IOException ioe)
            {
                LEDebug.getLog().logln(20,ioe);
            }
        }
   }
    
}// PMBackup
