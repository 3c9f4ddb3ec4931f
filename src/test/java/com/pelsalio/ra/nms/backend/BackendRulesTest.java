package com.pelsalio.ra.nms.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsalio.ra.nms.util.LEVector;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;

/**
 * The command rules, the flat command file and the TFTP file test.
 */
public class BackendRulesTest
{
    static File Write(String text) throws Exception
    {
        File f = File.createTempFile("cmds", ".txt");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test
    public void rebootAndSetViewCommands()
    {
        assertTrue(LEPMCommand.IsReboot("reboot"));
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
        File f = Write("");
        LEDSSFlatFile out = LEConnectionManager.Initialize().connectToFile(f.getPath(), 1);
        out.connect();
        LEVector cmds = new LEVector();
        cmds.addElement("add location home");
        cmds.addElement("set location home idle 5 minutes");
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
        File f = Write("# header\n\n   show all  \n\t\n#show x\nreboot");
        LEDSSFlatFile in = LEConnectionManager.Initialize().connectToFile(f.getPath(), 0);
        in.connect();
        assertEquals(Arrays.asList(new String[] { "show all", "reboot" }), in.getCommands());
    }

    @Test
    public void tftpFileIsKnownByItsFirstLine() throws Exception
    {
        assertTrue(LETftpUpgrade.IsTftpFile(Write("tftp server comos.img\n")));
        assertFalse(LETftpUpgrade.IsTftpFile(Write("# tftp server comos.img\ntftp server comos.img\n")));
    }
}
