/*
 * Sends commands to a PortMaster from the command line. main sets a default flag and the debug
 * log, then processArgs uses the flags and the argument count to choose one of three paths: send
 * one command, send each line of a file, or run an interactive prompt. sendCommand and
 * interactiveCommands both call connectToPortMaster first and run commands through m_pm, printing
 * each result. Before a file switches its view to a named board, checkBoardPresent waits for that
 * board to finish powering up. getBoardError builds the message printed when the board is not
 * ready.
 */
import com.pelsalio.ra.nms.backend.LEDSSFlatFile;
import com.pelsalio.ra.nms.backend.LEPMCommand;
import com.pelsalio.ra.nms.model.LEBoard;
import com.pelsalio.ra.nms.model.LEBoards;
import com.pelsalio.ra.nms.model.LEPortMaster;
import com.pelsalio.ra.nms.util.LEAppInfo;
import com.pelsalio.ra.nms.util.LEDebug;
import com.pelsalio.ra.nms.util.LEDebugLog;
import com.pelsalio.ra.nms.util.LEVector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/*****************************************************************************/
/**
 ** PMCommand extends PMUtil to provide generic commands to the PortMaster.
 ** <P>
 ** This class allows a user to execute any number of commands
 ** on the PortMaster.  Commands can be entered singularly
 ** or as a list of commands in a file.
 **
 **
 ** @see         PMUtil
 ** @see         LEPortMaster
 **/
/*****************************************************************************/
public class PMCommand extends PMUtil {

  /*****************************************************************************
   ** The only thing the main function really does is to create
   ** an instance of PMCommand.  Once created, the instance does processing
   ** based on command-line parameters.  
   **/
  public static void main(String[] args){
    // The -g default is set before setFlags(args), so the parsed command-line flags are applied
    // after it.
    LEAppInfo.setFlag("-g", "20");
    LEAppInfo.setFlags(args);
	  LEAppInfo.setAppName("pmcommand");
	  LEAppInfo.setAppVersion("4.4");
    LEAppInfo.setIsApplet(false);
    try {
      // Debug output goes to debuglog.txt in the user's application directory. If that file cannot
      // be opened, logging falls back to standard output and the exception itself is logged there.
      String logfile = LEAppInfo.getUserAppDirPath("debuglog.txt");
      File fp = new File(logfile);
      LEDebug.initialize(new FileOutputStream(fp));
    } catch (IOException e) {
      LEDebug.initialize(System.out);
      LEDebug.getLog().logln(20,e);
    }
    LEDebug.getLog().logln(20, LEAppInfo.getAppTitle());
    LEDebug.getLog().loglnTime(20);
    LEDebug.getLog().logln(20);
    PMCommand command = new PMCommand();
    command.processArgs(args);
    // Exit explicitly once processArgs returns, whichever path it took.
    System.exit(0);
  }

  /*****************************************************************************
   ** This initializes the PMCommand instance.  The main work is done
   ** by initialize() in the base class.
   **/
  public PMCommand(){
    super();
    // initialize() comes from PMUtil and runs only after the base constructor has finished.
    initialize();
  }
  
  /**
   * Debug log fetched when the instance is created, before the constructor body runs.
   */
  LEDebugLog m_log = LEDebug.getLog();
  /*****************************************************************************
   ** Parses the command-line flags and then sends a single command,
   ** the commands of a file, or starts the interactive shell.
   **/
  public void processArgs(String args[]){
    super.processArgs(args);
    boolean host_flag = false;
    boolean password_flag = false;
    boolean filename_flag = false;
    int valid_flags = 0;
    // With fewer than two arguments no command path is chosen; checkArgs handles the input and
    // processing stops.
    if( args.length < 2){
      checkArgs();
      return;
    }
    // Host and password given as -h and -p, in either order, count 2 each; given by position,
    // 1 each.
    if(LEAppInfo.getFlag("-h") != null){
      host_flag = true;
      if(Arrays.asList(args).contains("-h"))
        valid_flags += 2;
      else
        valid_flags++;
    }
    if(LEAppInfo.getFlag("-p") != null){
      password_flag = true;
      if(Arrays.asList(args).contains("-p"))
        valid_flags += 2;
      else
        valid_flags++;
    }
    // -u and -f are each counted as a flag plus its value.
    if(LEAppInfo.getFlag("-u") != null){
      valid_flags += 2;
    }
    if(LEAppInfo.getFlag("-f") != null){
      filename_flag = true;
      valid_flags += 2;
    }
    // -version and -v take no value, so each counts as one argument.
    if(LEAppInfo.getFlag("-version") != null)
      valid_flags++;
    if(LEAppInfo.getFlag("-v") != null)
      valid_flags++;

    // Two arguments that supply both host and password can only be positional, which leaves
    // nothing to send, so the interactive shell starts.
    if( args.length == 2 && host_flag == true && password_flag == true){
      interactiveCommands();
      return;
    }
    // The four file-only options are rejected when -f is absent; each check prints a message and
    // returns before anything is connected or sent.
    if( LEAppInfo.getFlag("-v") != null && filename_flag == false){
      System.out.println("The -v flag is only valid when using a file.");
      return;
    } else {
    }
    if( LEAppInfo.getFlag("-nostop") != null && filename_flag == false){
      System.out.println("The -nostop flag is only valid when using a file.");
      return;
    } else {
    }
    if( LEAppInfo.getFlag("-noreboot") != null && filename_flag == false){
      System.out.println("The -noreboot flag is only valid when using a file.");
      return;
    } else {
    }
    if( LEAppInfo.getFlag("-prompt") != null && filename_flag == false){
      System.out.println("The -prompt flag is only valid when using a file.");
      return;
    } else {
    }
    if(LEAppInfo.getFlag("-version") != null)
      printAppInfo();
    // With three arguments, the last one is sent as the single command unless -version was given,
    // in which case the shell starts after the app info printed above.
    if( args.length == 3){
      if(LEAppInfo.getFlag("-version") != null)
        interactiveCommands();
      else
        sendCommand(args[args.length-1]);
      return;
    } else {
      StringBuffer cmd_buf = new StringBuffer(100);
      // With -f the command text is ignored, and sendCommand reads its commands from the file
      // named by the flag.
      if( filename_flag == true){
        sendCommand("");
        return;
      }
      // valid_flags counts the arguments used by options, and the loop below assumes they come
      // first. Example: "-h host -p pw show ports" counts 4 of 6 arguments, so words 4 and 5
      // become the command "show ports". Equality means no command words are left.
      if( valid_flags == args.length){
        interactiveCommands();
        return;
      } else {
        // Remaining words are joined with single spaces, so an unquoted multi-word command is
        // rebuilt into one string.
        for(int idx=valid_flags; idx < args.length; idx++){
          if(idx != valid_flags)
            cmd_buf.append(" ");
          cmd_buf.append(args[idx]);
        }
      }
      sendCommand(cmd_buf.toString());
      return;
    }
  }

  /*****************************************************************************
   ** This routine is actually responsible for sending commands to the
   ** configuration master.  Commands read from a file are sent
   ** one at a time.
   **
   ** If no filename is given, then the given single command is sent.
   **
   **/
  public void sendCommand(String command){
    LEVector vec = null;
    boolean file = true;
    boolean bStop = true;
    // -nostop suppresses the disconnect that otherwise follows a failed command in file mode.
    if( LEAppInfo.getFlag("-nostop") != null){
      bStop = false;
    }

    String filename = LEAppInfo.getFlag("-f");
    // Without -f the command argument is used; a null command prints an error and returns before
    // connecting.
    if( filename == null){
      if( command == null){
        System.out.println("Error: No command to send");
        return;
      } else
        file = false;
    } else {
      LEDSSFlatFile ff;
      try {
        // The file is read once into vec through the connection manager and then closed. A read
        // failure returns before any PortMaster connection is made, while a close failure is
        // reported and disconnect is called.
        ff = m_cm.connectToFile( filename, 0);
        ff.connect();
      } catch (Exception e) {
        System.out.println("Error reading file: " + e.getMessage());
        LEDebug.getLog().logln(20,e);
        return;
      }
      vec = ff.getCommands();
      try {
        ff.disconnect();
      } catch (Exception e) {
        System.out.println("Error closing file: " + e.getMessage());
        LEDebug.getLog().logln(20,e);
        disconnect();
      }
    }
    connectToPortMaster();
    // redcom becomes the exact "set view" line that selects the secondary manager, or stays null
    // when none is reported. File lines that match it route the following commands to the
    // secondary.
    String redcom = m_pm.getSecondary();
    if( redcom != null)
      redcom = "set view " + redcom;
    // boolRedCom carries over from one file line to the next until another set view line or a
    // reboot line changes it.
    boolean boolRedCom = false;
    int counter = 0;
    BufferedReader console = null;
    String response = null;
    try {
      // The console reader is used only to answer -prompt questions about reboot lines.
      console = new BufferedReader( new InputStreamReader( System.in));
    } catch (Exception e) {
      LEDebug.getLog().logln(20,e);
    }

    if( file == true){
      int size = vec.size();
      for( ; counter < size; counter++){
        String tmpstr = (String)vec.elementAt(counter);
        if (LEAppInfo.getFlag("-v") != null)
          System.out.println(tmpstr);
        // A reboot line clears secondary routing. With -noreboot it is skipped. With -prompt it
        // runs only when the reply starts with y, or when response is still null because no reply
        // was read.
        if( LEPMCommand.IsReboot(tmpstr)){
          boolRedCom = false;
          if(LEAppInfo.getFlag("-noreboot") != null){
            continue;
          } else if(LEAppInfo.getFlag("-prompt") != null){
            if(console instanceof BufferedReader){
              System.out.println("");
              System.out.print("A reboot has been encountered.");
              System.out.println("  Do you wish to reboot your PortMaster?");
              try {
                response = console.readLine().toLowerCase();
              } catch (Exception e) {
                LEDebug.getLog().logln(20,e);
              }
              if(response == null || response.startsWith("y")){
              } else {
                continue;
              }
            } else {
              continue;
            }
          }
        }
        // A set view to a named board waits for that board first, and if it is not powered up,
        // prints the board error and calls disconnect. "set view global" skips the check.
        if( LEPMCommand.IsSetView(tmpstr)){
          if( tmpstr.equals("set view global")){
          } else {
            String boardname = LEPMCommand.GetView(tmpstr);
            if( boardname != null){
              if(checkBoardPresent(m_pm, boardname)){
              } else {
                String error = getBoardError(m_pm, boardname);
                System.out.println(error);
                disconnect();
              }
            }
          }

          // Only an exact match with redcom routes the following commands to the secondary
          // manager; any other view line sends them to the primary.
          if( tmpstr.equals(redcom))
            boolRedCom = true;
          else
            boolRedCom = false;
        }
        LEPMCommand lepmc = null;
        if( boolRedCom == true){
          // Secondary routing needs an SMM whose secondary connection is up; otherwise the line is
          // reported as failed and lepmc stays null.
          if( m_pm.hasSMM() && m_pm.getSecondaryDSS().isConnected())
            lepmc = m_pm.executeSMM(tmpstr);
          else{
            System.out.println("Error in executing command - " + tmpstr + " : no redundant manager found");
            if( bStop == true)
              disconnect();
          }
        } else {
          lepmc = m_pm.execute(tmpstr);
        }
        if( lepmc != null){
          // A failed command prints an error line and, with bStop set, calls disconnect. The
          // result is printed again afterwards either way.
          if(lepmc.getStatus() == false){
            System.out.println("Error in executing command - " + tmpstr + " : " + lepmc.getResult());
            if( bStop == true)
              disconnect();
          }
          System.out.println(lepmc.getResult());
        }
      }
    } else {
      LEPMCommand lepmc = null;
      if( boolRedCom == true){
        if( m_pm.hasSMM() && m_pm.getSecondaryDSS().isConnected())
          lepmc = m_pm.executeSMM(command);
        else{
          System.out.println("Error in executing command - " + command + " : no redundant manager found");
        }
      } else {
        lepmc = m_pm.execute(command);
      }
      // Unlike file mode, a failure here prints only the error line, and a success prints only the
      // result.
      if( lepmc != null){
        if(lepmc.getStatus() == false)
          System.out.println("Error in executing command - " + command + " : " + lepmc.getResult());
        else
          System.out.println(lepmc.getResult());
      }
    }
    // Disconnect once all commands have been sent, in both modes.
    disconnect();
  }

  /*****************************************************************************
   ** An interactive command environment is provided for user
   ** interaction.
   **
   **
   **/
  public void interactiveCommands(){
    String commands = null;
    // Each line read from standard input is sent to the primary with execute. Typing exit or quit,
    // in any case, calls disconnect.
    connectToPortMaster();
    if( m_pm == null)
      disconnect();
    System.out.println("Interactive mode:");
    try {
      InputStreamReader ir = new InputStreamReader(System.in);
      BufferedReader br = new BufferedReader(ir);
      while(true){
        System.out.print("Command> ");
        // readLine returns null at end of input, which makes toLowerCase throw; the catch below
        // then reports the error and disconnects.
        commands = br.readLine();
        String tt = commands.toLowerCase();
        if(tt.equals("exit") || tt.equals("quit")){
          System.out.println("\n Command Processor Exiting\n");
          disconnect();
        }
        // Any other line, including an empty one, goes straight to execute, and its result is
        // printed.
        LEPMCommand lepmc = m_pm.execute(commands);
        System.out.println( lepmc.getResult());
      }
    } catch(Exception e){
      System.out.println("Error in reading command, exiting.");
      LEDebug.getLog().logln(20,e);
      disconnect();
    }
  }

  /*****************************************************************************
   ** Prints out help information for interactive use.
   **
   **/
  public void printHelpInfo()
  {
    // This tool's options are listed after the base class help text.
    super.printHelpInfo();
    System.out.println("[-f <filename>] : specifies a file listing commands to send to the PortMaster.");
    System.out.println("[-v] : specifies verbose output.  Valid only with -f.");
    System.out.println("[-nostop] : specifies that command errors do not stop execution.  Valid only with -f");
    System.out.println("[-noreboot] : specifies that reboot commands are ignored. Valid only with -f");
    System.out.println("[-prompt] : specifies that reboots will be prompted. Valid only with -f");
    System.out.println("[\"command\"] : specifies a single command to send to the PortMaster.");
    System.out.println("If neither a filename or command is specified, then an interactive shell is used.");
  }

  /*****************************************************************************
   ** Prints out usage information for interactive use.
   **
   **/
  public void printUsage()
  {
    super.printUsage();
    System.out.println("[[-f <filename>] [-v] [-nostop] [-noreboot] [-prompt]] [\"command\"]");
  }

  /*****************************************************************************
   ** Connects to the PortMaster and warns if its ComOS does not
   ** support entities.
   **/
  void connectToPortMaster()
  {
    super.connectToPortMaster();
    if(m_pm != null){
      // When entities are unsupported, only a warning is printed; the connection is left open and
      // the caller carries on.
      if(m_pm.getFacade().supportsEntities()){
      } else {
        System.out.println("This version of the ComOS does not provide suitable output.");
        return;
      }
    } else {
    }
  }

  /**
   * Polls the board list that pm returns for this key up to 60 times, two seconds apart,
   * refreshing it while the named board reports powering up. A missing list or board gives false.
   * Example: a board that is powering up for five seconds is polled at 0, 2, 4 and 6 seconds, then
   * waits four more seconds before returning isPoweredUp, about ten seconds in all. The worst case
   * is about two minutes.
   */
  boolean checkBoardPresent(LEPortMaster pm, String boardname)
  {
    //First we see if the board is present
    LEBoards boards = (LEBoards)pm.get("2555904");
    if(boards == null)
      return false;
    int ctr = 0;
    boolean checkAgain = true;
    final int ATTEMPTS = 60;
    LEBoard board = null;

    while(checkAgain && ctr < ATTEMPTS){
      ctr++;
      board = (LEBoard)boards.get(boardname);
      if(board != null && board.isPoweringUp()){
        //In this case, board should be powered on -- but isn't yet
        try{
          // Interrupted sleeps and refresh errors are ignored, and the loop simply makes its next
          // attempt.
          Thread.sleep(2000);
          boards.refresh();
        } catch(Exception e){
        }
      } else 
        checkAgain = false;
    }
    if(board == null)
        return false;
      // ctr above 1 means at least one two-second wait happened, so the board was seen powering up
      // before the extra pause.
      if(ctr > 1){
        try{
          Thread.sleep(4000);
        } catch(Exception e){
        }
      }
    return board.isPoweredUp();
  }
  /**
   * Looks the board up again to explain why checkBoardPresent failed: no board list, no board by
   * that name, or a board that is present but not powered on.
   */
  String getBoardError(LEPortMaster pm, String boardname)
  {
    StringBuffer sb = new StringBuffer();
    LEBoards boards = (LEBoards)pm.get("2555904");
    if(boards == null){
      sb.append("Could not retrieve any board information");
      return new String(sb);
    }
    LEBoard board = (LEBoard)boards.get(boardname);

    if(board == null){
      sb.append("Could not detect board ");
      sb.append(boardname);
      return new String(sb);
    } else {
      sb.append("Board ");
      sb.append(boardname);
      sb.append(" is not powered on");
      return new String(sb);
    }
  }
}
