/*
 * Runs the PMCommand and PMReset tools as separate Java processes against StandIn servers and
 * checks what they print. One PM-3 server is shared by every test; it is started once before them
 * and destroyed after them. setViewChecksTheBoard also starts its own PM-4 and secondary-manager
 * servers and stops them in a finally block. Each assertion passes the whole output as its
 * message, so a failure shows what the tool printed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * pmcommand and pmreset run against the PortMaster stand-in.
 */
public class CommandTest
{
    /**
     * Shared by every test in the class. The server keeps its state in memory across connections,
     * so what one test leaves behind (such as dialed or reset ports) is seen by the next.
     */
    static StandIn s_pm3;

    @BeforeClass
    public static void start() throws Exception
    {
        // Port 0 makes StandIn pick a free local port. The constructor returns only once the
        // server has printed its listening line, so the tests can connect at once.
        s_pm3 = new StandIn("stubs/pm3.conf", 0);
    }

    @AfterClass
    public static void stop()
    {
        s_pm3.stop();
    }

    @Test
    public void singleCommand() throws Exception
    {
        // Host and password are given by position here and by -h/-p flags in the third call. The
        // command may be one argument or split over several, as the first two calls show.
        String out = StandIn.Run("", "PMCommand", s_pm3.m_host, "secret", "show location");
        assertTrue(out, out.contains("home telephone 5551234\nhome idle 10 minutes\noffice\n"));
        out = StandIn.Run("", "PMCommand", s_pm3.m_host, "secret", "show", "nothing");
        // For an unknown section the stub throws "No nothing section in view global". The tool is
        // expected to prefix that text with the command it ran.
        assertTrue(out, out.startsWith("Error in executing command - show nothing : No nothing section"));
        out = StandIn.Run("", "PMCommand", "-p", "secret", "-h", s_pm3.m_host, "show", "location");
        assertTrue(out, out.startsWith("home\n"));
    }

    @Test
    public void commandFile() throws Exception
    {
        // The file mixes a comment, an indented line, a blank line, a reboot and an invalid
        // command. This makes each flag's effect on those lines visible in the output.
        String file = StandIn.Write("# a comment\n  show snmp\n\nreboot\nbogus\nshow user\n").getPath();
        // The expected output shows -v echoing each command before its result, -nostop carrying on
        // past bogus so show user still runs, and -noreboot keeping the server from ever answering
        // Rebooting.
        String out = StandIn.Run("", "PMCommand", s_pm3.m_host, "secret", "-v", "-nostop", "-noreboot", "-f", file);
        assertTrue(out, out.startsWith("show snmp\nreadcommunity public\n"));
        assertTrue(out, out.contains("Error in executing command - bogus : Invalid command") && out.contains("alice service ppp"));
        assertFalse(out, out.contains("Rebooting"));

        // Without flags, the reboot reaches the server, which answers Rebooting, and processing
        // stops at bogus. The assertion after this checks that show user never ran.
        out = StandIn.Run("", "PMCommand", s_pm3.m_host, "secret", "-f", file);
        assertTrue(out, out.contains("Rebooting") && out.contains("bogus : Invalid command"));
        assertFalse("stops at the failed line", out.contains("alice"));

        // -prompt asks before rebooting and reads the answer from standard input: "no" skips the
        // reboot and "yes" sends it.
        out = StandIn.Run("no\n", "PMCommand", s_pm3.m_host, "secret", "-prompt", "-nostop", "-f", file);
        assertTrue(out, out.contains("Do you wish to reboot your PortMaster?") && !out.contains("Rebooting"));
        out = StandIn.Run("yes\n", "PMCommand", s_pm3.m_host, "secret", "-prompt", "-nostop", "-f", file);
        assertTrue(out, out.contains("Rebooting"));

        out = StandIn.Run("", "PMCommand", s_pm3.m_host, "secret", "-v", "show snmp");
        assertTrue(out, out.startsWith("The -v flag is only valid when using a file."));
        // Only -f is given, with no host or password, and the file read error is expected at the
        // start of the output.
        out = StandIn.Run("", "PMCommand", "-f", file + ".missing");
        assertTrue(out, out.startsWith("Error reading file: "));
    }

    @Test
    public void setViewChecksTheBoard() throws Exception
    {
        // board 2 powers up five seconds after pm4 starts, so pm4 starts last
        StandIn smm = new StandIn("stubs/smm.conf", 1644);
        StandIn pm4 = new StandIn("stubs/pm4.conf", 0);
        try
        {
            // Trace of the file: set view 2 must wait for board 2, set view 9 reaches the
            // secondary manager so show global prints its sysname, and set view 3 fails on an
            // unpowered board. The run then stops, so show user never runs.
            String file = StandIn.Write("set view 2\nset view global\nset view 9\nshow global\nset view 3\nshow user\n").getPath();
            long start = System.currentTimeMillis();
            String out = StandIn.Run("", "PMCommand", pm4.m_host, "secret", "-f", file);
            // In the stub, a "poweringup" board reports "up" only 5000 ms after its server
            // started. Taking over 4000 ms therefore shows that the tool retried set view 2
            // instead of failing.
            assertTrue("waits for board 2", System.currentTimeMillis() - start > 4000);
            assertTrue(out, out.contains("sysname smm-slot9\nBoard 3 is not powered on"));
            assertFalse(out, out.contains("alice"));
            out = StandIn.Run("", "PMCommand", pm4.m_host, "secret", "-f", StandIn.Write("set view 7\n").getPath());
            assertEquals("Could not detect board 7\n", out);
            // With the secondary-manager server gone, set view 9 is expected to fail with "no
            // redundant manager found".
            smm.stop();
            out = StandIn.Run("", "PMCommand", pm4.m_host, "secret", "-f", StandIn.Write("set view 9\nshow global\n").getPath());
            assertTrue(out, out.contains("set view 9 : no redundant manager found"));
        }
        finally
        {
            pm4.stop();
            // smm may already have been stopped above. Process.destroy on a process that has ended
            // has no effect.
            smm.stop();
        }
        // On a PM-3 the stub answers "show board" with "Invalid command". The tool is expected to
        // report that it has no board information at all.
        String out = StandIn.Run("", "PMCommand", s_pm3.m_host, "secret", "-f", StandIn.Write("set view 1\n").getPath());
        assertEquals("Could not retrieve any board information\n", out);
    }

    @Test
    public void interactiveShell() throws Exception
    {
        // With neither a command argument nor -f, the tool reads commands from standard input.
        // EXIT ends the loop, so the show user line after it is never run.
        String out = StandIn.Run("show snmp\nEXIT\nshow user\n", "PMCommand", s_pm3.m_host, "secret");
        assertTrue(out, out.startsWith("Interactive mode:\nCommand> readcommunity public\nwritecommunity private\nCommand> "));
        assertTrue(out, out.contains("Command Processor Exiting") && !out.contains("alice"));
        out = StandIn.Run("show snmp\n", "PMCommand", s_pm3.m_host, "secret");
        // Standard input ends without EXIT. The tool is expected to print an error at the next
        // prompt and quit.
        assertTrue(out, out.endsWith("Command> Error in reading command, exiting.\n"));
    }

    @Test
    public void resetPortsListsAndRanges() throws Exception
    {
        // A successful reset prints nothing. A single port, "all", and the -h/-p form are each
        // accepted.
        assertEquals("", StandIn.Run("", "PMReset", s_pm3.m_host, "secret", "s1"));
        assertEquals("", StandIn.Run("", "PMReset", "-p", "secret", "-h", s_pm3.m_host, "s1"));
        assertEquals("", StandIn.Run("", "PMReset", s_pm3.m_host, "secret", "all"));
        // s2-s5 expands to s2, s3, s4 and s5. s4 and s5 are unknown to the server, so each gives
        // one error line, while s2 and s3 reset silently.
        String out = StandIn.Run("", "PMReset", s_pm3.m_host, "secret", "s2-s5");
        assertEquals("Error in resetting port: No such port s4\nError in resetting port: No such port s5\n", out);
        // Ports may be split across arguments and commas. The trailing comma adds no empty port
        // name, s0-s1 gives two ports, and only s7 is unknown.
        out = StandIn.Run("", "PMReset", s_pm3.m_host, "secret", "s7,", "s0-s1,s3");
        assertEquals("Error in resetting port: No such port s7\n", out);
        // -slot makes the tool set a view before resetting. On the PM-3 server, setting view 1 is
        // expected to fail.
        out = StandIn.Run("", "PMReset", s_pm3.m_host, "secret", "-slot", "1", "s0");
        assertTrue(out, out.startsWith("Error in setting view: "));
    }

    @Test
    public void connectFailures() throws Exception
    {
        // The stub rejects a wrong password with "Login incorrect". The tool prints that text,
        // then its own line naming the host.
        String out = StandIn.Run("", "PMCommand", s_pm3.m_host, "wrong", "show snmp");
        assertEquals("Connect failed: Login incorrect\nCould not connect to " + s_pm3.m_host + "\n", out);
        // Nothing listens on loopback port 1, so the connection is expected to be refused. The
        // socket error text follows "Connect failed: ".
        out = StandIn.Run("", "PMReset", "127.0.0.1:1", "secret", "s1");
        assertTrue(out, out.startsWith("Connect failed: ") && out.endsWith("Could not connect to 127.0.0.1:1\n"));
    }
}
