/*
 * Checks the static command rules of LEPMCommand, a round trip through the flat command file, and
 * how LETftpUpgrade recognises a TFTP file. Each file test writes its input with StandIn.Write and
 * opens it through connectToFile. The test that writes sections opens it with 1, and the reading
 * side opens it with 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsalio.ra.nms.backend.LEConnectionManager;
import com.pelsalio.ra.nms.backend.LEDSSFlatFile;
import com.pelsalio.ra.nms.backend.LEPMCommand;
import com.pelsalio.ra.nms.backend.LETftpUpgrade;
import com.pelsalio.ra.nms.util.LEVector;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * The command rules, the flat command file and the TFTP file test.
 */
public class BackendRulesTest
{
    @Test
    public void rebootAndSetViewCommands()
    {
        assertTrue(LEPMCommand.IsReboot("reboot"));
        // Only the bare word counts as a reboot, and "set viewer" is not a view change. GetView
        // gives the word after "set view" and null for any other command.
        assertFalse(LEPMCommand.IsReboot("reboot now"));
        assertTrue(LEPMCommand.IsSetView("set view 2"));
        assertFalse(LEPMCommand.IsSetView("set viewer 2"));
        assertEquals("2", LEPMCommand.GetView("set view 2"));
        assertEquals("global", LEPMCommand.GetView("set view global"));
        assertNull(LEPMCommand.GetView("set location home idle 5"));
    }

    @Test
    public void flatFileWritesSectionsThatReadBackAsCommands() throws Exception
    {
        File f = StandIn.Write("");
        LEDSSFlatFile out = LEConnectionManager.Initialize().connectToFile(f.getPath(), 1);
        out.connect();
        LEVector cmds = new LEVector();
        cmds.addElement("add location home");
        cmds.addElement("set location home idle 5 minutes");
        // The empty Global section adds no commands, so reading back must give exactly the two
        // location lines; the section headers are not returned as commands.
        out.writeSection("Locations", cmds);
        out.writeSection("Global", new LEVector());
        out.disconnect();

        LEDSSFlatFile in = LEConnectionManager.Initialize().connectToFile(f.getPath(), 0);
        in.connect();
        in.disconnect();
        assertEquals(cmds, in.getCommands());
    }

    @Test
    public void flatFileSkipsBlankAndCommentLines() throws Exception
    {
        // Lines are trimmed, so "   show all  " reads back as "show all". Whitespace-only lines
        // and lines starting with "#" are dropped.
        File f = StandIn.Write("# header\n\n   show all  \n\t\n#show x\nreboot");
        LEDSSFlatFile in = LEConnectionManager.Initialize().connectToFile(f.getPath(), 0);
        in.connect();
        assertEquals(Arrays.asList(new String[] { "show all", "reboot" }), in.getCommands());
    }

    @Test
    public void tftpFileIsKnownByItsFirstLine() throws Exception
    {
        assertTrue(LETftpUpgrade.IsTftpFile(StandIn.Write("tftp server comos.img\n")));
        // The tftp line counts only when it is the first line: a leading comment makes the file
        // not a TFTP file, even though the next line matches.
        assertFalse(LETftpUpgrade.IsTftpFile(StandIn.Write("# tftp server comos.img\ntftp server comos.img\n")));
    }
}
