/*
 * Checks the command-line front of the five tools: version, help and bare usage output from each
 * tool run as a process. In-process, it also checks how LEAppInfo reads flags and how PMUtil takes
 * host, password and username. Flags are set through a static LEAppInfo call, so each in-process
 * test calls setFlags before reading them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsalio.ra.nms.util.LEAppInfo;

import org.junit.Test;

/**
 * Help, version and usage of the five tools, and the way flags are read.
 */
public class ToolsTest
{
    /**
     * Pairs of class name and the name expected in that tool's output. PMUpgrade is the only pair
     * whose printed name keeps its capitals.
     */
    static final String[] TOOLS = { "PMCommand", "pmcommand", "PMBackup", "pmbackup", "PMReset", "pmreset",
        "PMUpgrade", "PMUpgrade", "PMDial", "pmdial" };

    @Test
    public void helpVersionAndUsage() throws Exception
    {
        for (int i = 0; i < TOOLS.length; i += 2)
        {
            String version = StandIn.Run("", TOOLS[i], "-version");
            // The name, version 4.4 and a build date and time must make up the whole output. The
            // trailing \s* allows the final newline.
            assertTrue(version, version.matches(TOOLS[i + 1] + " version: 4\\.4  build date: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\s*"));
            String help = StandIn.Run("", TOOLS[i], "-help");
            assertTrue(help, help.contains("usage: " + TOOLS[i + 1] + " <host> <password>")
                && help.contains("[-help] : prints out this help message."));
            String usage = StandIn.Run("", TOOLS[i]);
            // With no arguments, only the usage line is expected, without the per-flag help text.
            assertTrue(usage, usage.contains("usage: " + TOOLS[i + 1]) && !usage.contains("[-help] :"));
        }
    }

    @Test
    public void flagsTakeTheNextArgumentUnlessItIsAFlag()
    {
        // A flag takes the next argument as its value unless that argument is itself a flag. So -f
        // gets cmds.txt and -t gets 10, while -v and -nostop get an empty string, and the absent
        // -x gives null.
        LEAppInfo.setFlags(new String[] { "pm", "pw", "-f", "cmds.txt", "-v", "-nostop", "-t", "10", "home" });
        assertEquals("cmds.txt", LEAppInfo.getFlag("-f"));
        assertEquals("", LEAppInfo.getFlag("-v"));
        assertEquals("", LEAppInfo.getFlag("-nostop"));
        assertEquals("10", LEAppInfo.getFlag("-t"));
        assertEquals(null, LEAppInfo.getFlag("-x"));
    }

    @Test
    public void hostAndPasswordByPositionOrByFlags()
    {
        // An anonymous subclass with an empty body is enough to call processArgs and the getters.
        PMUtil util = new PMUtil()
        {
        };
        String[] byPosition = { "pm1", "pw1", "show all" };
        LEAppInfo.setFlags(byPosition);
        util.processArgs(byPosition);
        assertEquals("pm1", util.getHost());
        assertEquals("pw1", util.getPassword());
        // With flags, the order does not matter, and -u supplies the username.
        String[] byFlags = { "-u", "admin", "-h", "pm2", "-p", "pw2" };
        LEAppInfo.setFlags(byFlags);
        util.processArgs(byFlags);
        assertEquals("pm2", util.getHost());
        assertEquals("pw2", util.getPassword());
        assertEquals("admin", util.getUsername());
    }
}
