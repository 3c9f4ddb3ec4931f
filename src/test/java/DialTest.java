/*
 * Checks dialing two ways: the PMDial tool run as a process against PM-3 and PM-4 StandIn servers,
 * and the DialAPI and LEDialer classes used in-process with this test registered as their
 * observer. update appends each message to m_messages under the object's lock and wakes any
 * waiter. The asynchronous API test waits on that same lock for the first message.
 * dialApiStatusCodes feeds hand-built status messages straight into DialAPI.update to check how
 * each outcome maps to a status code.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsalio.ra.nms.async.DialAPI;
import com.pelsalio.ra.nms.async.DialStatusMessage;
import com.pelsalio.ra.nms.async.LEDialer;
import com.pelsalio.ra.nms.async.LEDialerStatusMessage;
import com.pelsalio.ra.nms.async.LEDialerUpdateMessage;
import com.pelsalio.ra.nms.util.LEObservable;
import com.pelsalio.ra.nms.util.LEObserver;
import com.pelsalio.ra.nms.util.LEVector;

import java.io.File;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * pmdial and the DialAPI against the stand-in, and the API's status codes.
 */
public class DialTest implements LEObserver
{
    static StandIn s_pm3;
    /**
     * A location file that adds a location named remote with a telephone number. It is shared by
     * the PMDial -f test and the DialAPI test.
     */
    static File s_locations;

    /**
     * Every message received from an observed dialer or API, in arrival order. It is guarded by
     * this object's monitor.
     */
    LEVector m_messages = new LEVector();

    @BeforeClass
    public static void start() throws Exception
    {
        s_pm3 = new StandIn("stubs/pm3.conf", 0);
        s_locations = StandIn.Write("# dialed from a file\nadd location remote\nset location remote telephone 5559876\n");
    }

    @AfterClass
    public static void stop()
    {
        s_pm3.stop();
    }

    /**
     * Observer callback: records the message, then wakes the waiting loop in
     * dialApiDialsALocationFromAFile.
     */
    public synchronized void update(LEObservable o, Object arg)
    {
        m_messages.addElement(arg);
        notifyAll();
    }

    @Test
    public void dialOnAPortMaster3() throws Exception
    {
        // Resetting all ports clears the stub's dial records left on the shared server. That way
        // home gets S0, and office gets the next free port, S1.
        StandIn.Run("", "PMReset", s_pm3.m_host, "secret", "all");
        String out = StandIn.Run("", "PMDial", s_pm3.m_host, "secret", "home");
        // In the stub, a port dialed for a location with a telephone reports IDLE, CONNECTING,
        // then ESTABLISHED, and the tool reports SUCCESS. Office has no telephone, so its port
        // drops back to IDLE with code 3, and the tool is expected to exit non-zero.
        assertTrue(out, out.contains("Dialing location home using S0") && out.contains("\nSUCCESS: connected on ."));
        assertEquals(0, StandIn.s_exit);
        out = StandIn.Run("", "PMDial", s_pm3.m_host, "secret", "office");
        assertTrue(out, out.contains("Dialing location office using S1") && out.contains("\nFAIL: failed to connect on ."));
        assertTrue(StandIn.s_exit != 0);
        // An unknown location makes the stub's dial throw. The tool is expected to print its own
        // message instead of the server's.
        assertEquals("Location nowhere was not found.\n\n", StandIn.Run("", "PMDial", s_pm3.m_host, "secret", "nowhere"));
    }

    @Test
    public void dialOnAPortMaster4() throws Exception
    {
        StandIn pm4 = new StandIn("stubs/pm4.conf", 0);
        try
        {
            // On a PM-4 the stub handles dial as an async request. With -x, the stub puts a "Dial
            // debug" line ahead of the "Starting dial" line in the same send.
            String out = StandIn.Run("", "PMDial", pm4.m_host, "secret", "-x", "home");
            assertTrue(out, out.contains("\nSUCCESS:home connected on 0 on slot1.\n"));
            // (?s) lets .* cross line breaks, so the pattern requires the debug line to come
            // before the SUCCESS line.
            assertTrue(out, out.matches("(?s).*\nDial debug: location home, slot 1, port S0\n.*\nSUCCESS:home.*"));
            out = StandIn.Run("", "PMDial", pm4.m_host, "secret", "office");
            // "No answer" is the text for the stub's termination code 3, matching
            // LEPortIODecoder's translation checked in ModelRulesTest.
            assertTrue(out, out.contains("\nFAIL:office failed to connect on 1 on slot1.  Reason: No answer\n"));
            // remote is defined only in the -f file. home's dial still holds port 0. office's
            // failed dial freed port 1 when the stub removed its record after code 3, so remote
            // gets port 1.
            out = StandIn.Run("", "PMDial", pm4.m_host, "secret", "-f", s_locations.getPath(), "remote");
            assertTrue(out, out.contains("\nSUCCESS:remote connected on 1 on slot1.\n"));
            out = StandIn.Run("", "PMCommand", pm4.m_host, "secret", "show location");
            // The location from the file is expected not to remain in the server's configuration
            // after dialing.
            assertFalse(out, out.contains("remote"));
        }
        finally
        {
            pm4.stop();
        }
    }

    @Test
    public void idleTimeAndDebugOutput() throws Exception
    {
        StandIn.Run("", "PMReset", s_pm3.m_host, "secret", "all");
        // -t 20 is passed for this dial. The show location check below expects home's stored idle
        // of 10 minutes to be unchanged afterwards.
        String out = StandIn.Run("", "PMDial", s_pm3.m_host, "secret", "-x", "-t", "20", "home");
        // In the global view, the stub's session report prints "-" in place of the view name,
        // giving "sessions - S0 CONNECTING".
        assertTrue(out, out.contains("\nsessions - S0 CONNECTING\n") && out.contains("\nSUCCESS: connected on .\n"));
        out = StandIn.Run("", "PMCommand", s_pm3.m_host, "secret", "show location");
        assertTrue(out, out.contains("home idle 10 minutes"));
    }

    @Test
    public void cancelWithNoPortSendsNoReset() throws Exception
    {
        // This dialer never dialed, so it holds no port. Cancelling and disconnecting are expected
        // to notify no observer at all.
        LEDialer dialer = new LEDialer(s_pm3.m_host, "secret", "public");
        dialer.addObserver(this);
        dialer.cancelDial();
        dialer.disconnect();
        assertTrue(m_messages.toString(), m_messages.isEmpty());
    }

    @Test
    public void dialApiDialsALocationFromAFile() throws Exception
    {
        StandIn pm4 = new StandIn("stubs/pm4.conf", 0);
        DialAPI api = new DialAPI();
        try
        {
            api.connectToPM(pm4.m_host, "secret", "public");
            // The observer is registered before dialing, so the asynchronous result cannot arrive
            // unobserved.
            api.addObserver(this);
            api.dialLocation(s_locations.getParent(), s_locations.getName(), "remote");
            synchronized (this)
            {
                // Waits for the first message, at most 60 times for one second each. wait releases
                // the lock so update can add the message meanwhile.
                for (int i = 0; i < 60 && m_messages.isEmpty(); i++)
                {
                    wait(1000);
                }
            }
            DialStatusMessage msg = (DialStatusMessage)m_messages.firstElement();
            assertEquals(DialAPI.SUCCESS, msg.getStatus());
            // This PM-4 server was freshly started and has no earlier dials, so the first up
            // board's first port, 0 on board 1, is free.
            assertEquals(0, msg.getPort());
            assertEquals(1, msg.getBoard());
            try
            {
                // A location that is not in the file is expected to throw IOException with this
                // message. Reaching the next line fails the test.
                api.dialLocation(s_locations.getParent(), s_locations.getName(), "elsewhere");
                assertTrue("no such location", false);
            }
            catch (IOException e)
            {
                assertEquals("Specified location does not exist!", e.getMessage());
            }
        }
        finally
        {
            // Runs even when an assertion fails, so neither the connection nor the server process
            // outlives the test.
            api.disconnectFromPM();
            pm4.stop();
        }
    }

    /**
     * Builds a status message by hand: port "2" on board "1" on success, and empty port and board
     * on failure.
     */
    static LEDialerStatusMessage Status(boolean success, String msg, int termination)
    {
        LEDialerStatusMessage status = new LEDialerStatusMessage();
        status.setSuccess(success);
        status.setPortName(success ? "2" : "");
        status.setBoard(success ? "1" : "");
        status.setMessage(msg);
        status.setTermination(termination);
        return status;
    }

    @Test
    public void dialApiStatusCodes()
    {
        DialAPI api = new DialAPI();
        api.addObserver(this);
        api.update(null, Status(true, null, 0));
        api.update(null, Status(false, "No available dialout ports", 0));
        api.update(null, Status(false, LEDialer.PM4_NOASYNC, 0));
        api.update(null, Status(false, "No answer", -3));
        api.update(null, Status(false, null, 0));
        LEDialerUpdateMessage debug = new LEDialerUpdateMessage();
        debug.setMessage("debug text");
        // The first debug update, sent before setDebug(true), is expected to add nothing. Only the
        // second adds "debug text", as message 5, so there are six messages in all.
        api.update(null, debug);
        api.setDebug(true);
        api.update(null, debug);

        // Expected mapping, in order: success gives SUCCESS, "No available dialout ports" gives
        // NOPORT_FAILURE, PM4_NOASYNC gives DIALNOP_FAILURE, a termination of -3 is passed through
        // as the status, and a failure with no message and termination 0 gives GENERAL_FAILURE.
        int[] codes = { DialAPI.SUCCESS, DialAPI.NOPORT_FAILURE, DialAPI.DIALNOP_FAILURE, -3, DialAPI.GENERAL_FAILURE };
        for (int i = 0; i < codes.length; i++)
        {
            assertEquals(codes[i], ((DialStatusMessage)m_messages.elementAt(i)).getStatus());
        }
        DialStatusMessage success = (DialStatusMessage)m_messages.elementAt(0);
        assertEquals(2, success.getPort());
        assertEquals(1, success.getBoard());
        // A failure carries an empty port name, and its port is expected to read as -1.
        assertEquals(-1, ((DialStatusMessage)m_messages.elementAt(1)).getPort());
        assertEquals("debug text", m_messages.elementAt(5));
        assertEquals(6, m_messages.size());
    }
}
