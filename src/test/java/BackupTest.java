import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsalio.ra.nms.async.LEDialer;
import com.pelsalio.ra.nms.backend.LEConnectionManager;
import com.pelsalio.ra.nms.backend.LEPMCommand;
import com.pelsalio.ra.nms.model.LEPMFactory;
import com.pelsalio.ra.nms.model.LEPortMaster;
import com.pelsalio.ra.nms.util.LEVector;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * pmbackup against the stand-in, restoring its file with pmcommand -f, and the dialer's
 * temporary locations.
 */
public class BackupTest
{
    /**
     * Reads a whole file as UTF-8 text so that backups compare as strings.
     */
    static String Read(File f) throws Exception
    {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void sectionFlagsWriteThoseSectionsInOrder() throws Exception
    {
        StandIn pm3 = new StandIn("stubs/pm3.conf", 0);
        try
        {
            File f = StandIn.Write("");
            // The flags come as users, locations, global, yet the file holds Global, Locations,
            // then Users. Each section ends with a blank line, and the program prints nothing when
            // writing to a file.
            String out = StandIn.Run("", "PMBackup", pm3.m_host, "secret", "-f", f.getPath(), "-users", "-locations", "-global");
            assertEquals("", out);
            assertEquals("# Global\nset global sysname pm3\nset global loghost loghost\n\n"
                + "# Locations\nadd location home\nset location home telephone 5551234\nset location home idle 10 minutes\n"
                + "add location office\nset location office idle 5 minutes\n\n"
                + "# Users\nadd user alice\nset user alice password alice1\nset user alice service ppp\n\n", Read(f));
        }
        finally
        {
            pm3.stop();
        }
    }

    @Test
    public void fullBackupOfAPortMaster4AddsTheBoards() throws Exception
    {
        StandIn pm4 = new StandIn("stubs/pm4.conf", 0);
        try
        {
            String out = StandIn.Run("", "PMBackup", pm4.m_host, "secret");
            // Without -f the backup is printed. Board-specific lines sit inside their section
            // between "set view 1" and "set view global".
            assertTrue(out, out.startsWith("# Global\nset global sysname pm4\nset view 1\nset global sysname board1\n"
                + "set view global\n\n# SNMP\n"));
            assertTrue(out, out.endsWith("# Ports\nset view 1\nadd port S0\nset port S0 type dialout\n"
                + "add port S1\nset port S1 type dialout\nadd port S2\nadd port S3\nset view global\n\n"));
            assertFalse(out, out.contains("# Lines") || out.contains("# Boards"));
        }
        finally
        {
            pm4.stop();
        }
    }

    @Test
    public void backupRestoresOnAnEmptyPortMaster() throws Exception
    {
        // Each empty configuration gives only hardware, ComOS version and login, and the PM-4 one
        // also lists boards in several states. The expected Ports text differs by the "set view 1"
        // line that PM-4 board ports carry.
        Restore("stubs/pm3.conf", "hardware PM-3\ncomos 3.9.1\nlogin !root secret\n", "# Ports\nadd port S0\n");
        Restore("stubs/pm4.conf", "hardware PM-4\ncomos 4.1\nlogin !root secret\nboard 1 up\nboard 2 poweringup\n"
            + "board 3 off\nboard 9 up\n", "# Ports\nset view 1\nadd port S0\n");
    }

    /**
     * Backs up conf, sends the file to a stand-in of emptyConf and checks that a second backup
     * equals the first.
     */
    static void Restore(String conf, String emptyConf, String ports) throws Exception
    {
        StandIn pm = new StandIn(conf, 0);
        StandIn empty = new StandIn(StandIn.Write(emptyConf).getPath(), 0);
        try
        {
            File first = StandIn.Write("");
            File second = StandIn.Write("");
            StandIn.Run("", "PMBackup", pm.m_host, "secret", "-f", first.getPath());
            // The backup file is sent as commands with -nostop, and any "Error" in the output
            // fails the test.
            String out = StandIn.Run("", "PMCommand", empty.m_host, "secret", "-nostop", "-f", first.getPath());
            assertFalse(out, out.contains("Error"));
            StandIn.Run("", "PMBackup", empty.m_host, "secret", "-f", second.getPath());
            assertTrue(Read(first).contains(ports));
            // Equal backups show that restoring reproduced every section, not only the ports text.
            assertEquals(Read(first), Read(second));
        }
        finally
        {
            pm.stop();
            empty.stop();
        }
    }

    @Test
    public void dialerAddsAndRemovesALocation() throws Exception
    {
        StandIn pm3 = new StandIn("stubs/pm3.conf", 0);
        try
        {
            LEPortMaster pm = LEPMFactory.GetFromPM(LEConnectionManager.Initialize(), pm3.m_host, "!root", "secret");
            File f = StandIn.Write("add location remote\nset location remote telephone 5559876\nadd location bad\nset location bad idle\n");
            LEDialer dialer = new LEDialer(pm3.m_host, "secret", "public");
            // An empty result means no command failed. The dialer takes the file's folder and name
            // separately and applies only the named location from it.
            assertTrue(dialer.setLocation(f.getParent(), f.getName(), "remote").isEmpty());
            assertTrue(pm.execute("show location").getResult().contains("remote telephone 5559876"));
            assertTrue(dialer.removeLocation("remote").isEmpty());
            assertFalse(pm.execute("show location").getResult().contains("remote"));
            // Removing the location a second time must report a failure, since it is already gone.
            assertFalse(dialer.removeLocation("remote").isEmpty());

            LEVector failed = dialer.setLocation(f.getParent(), f.getName(), "bad");
            // The file's "set location bad idle" line carries no value. The dialer reports one
            // failed command, whose reply starts with "No location bad".
            assertEquals(1, failed.size());
            assertTrue(((LEPMCommand)failed.elementAt(0)).getResult().startsWith("No location bad"));
            dialer.disconnect();
            pm.disconnect();
        }
        finally
        {
            pm3.stop();
        }
    }
}
