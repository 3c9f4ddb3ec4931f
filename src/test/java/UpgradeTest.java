/*
 * Runs PMUpgrade as a process against StandIn servers. It covers uploading a zero-filled image,
 * upgrading a secondary manager before the PM-4 itself, sending tftp commands from a file,
 * scheduling with -at, and rejecting bad times and missing files. The image file and the PM-3
 * server are created once and shared by all tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PMUpgrade against the stand-in: an image, a TFTP file, a secondary manager and a set time.
 */
public class UpgradeTest
{
    static StandIn s_pm3;
    static String s_image;

    @BeforeClass
    public static void start() throws Exception
    {
        s_pm3 = new StandIn("stubs/pm3.conf", 0);
        File image = File.createTempFile("comos", ".img");
        image.deleteOnExit();
        FileOutputStream out = new FileOutputStream(image);
        // The contents do not matter. The stub only sums the decoded length of each data chunk and
        // compares the total with the count from "begin".
        out.write(new byte[100000]);
        out.close();
        s_image = image.getPath();
    }

    @AfterClass
    public static void stop()
    {
        s_pm3.stop();
    }

    @Test
    public void imageIsSentInChunks() throws Exception
    {
        assertEquals("..\nUpgrade successful, you need to reboot.\n", StandIn.Run("", "PMUpgrade", s_pm3.m_host, "secret", "-f", s_image));
        // -r makes the tool reboot after the upload, so the output ends with the reboot message
        // instead of the reminder to reboot.
        String out = StandIn.Run("", "PMUpgrade", s_pm3.m_host, "secret", "-r", "-f", s_image);
        assertTrue(out, out.endsWith("Rebooting PM, this may take up to a minute.\nUpgrade successful.\n"));
    }

    @Test
    public void secondaryManagerIsUpgradedFirst() throws Exception
    {
        StandIn pm4 = new StandIn("stubs/pm4.conf", 0);
        // The secondary manager runs on the fixed port 1644. The stub's login reply appends the
        // conf's secondary entry, which is how the tool learns of it.
        StandIn smm = new StandIn("stubs/smm.conf", 1644);
        try
        {
            String out = StandIn.Run("", "PMUpgrade", pm4.m_host, "secret", "-f", s_image);
            // Two uploads are expected, the secondary manager's first, each followed by its own
            // result line.
            assertEquals("..\nUpgrade of secondary manager successful.\n..\nUpgrade successful, you need to reboot.\n", out);
        }
        finally
        {
            pm4.stop();
            smm.stop();
        }
    }

    @Test
    public void tftpFileCommandsAreSent() throws Exception
    {
        // Blank and # lines between the tftp lines are expected to be skipped. No dots appear in
        // the expected output for a tftp file.
        File ok = StandIn.Write("tftp localhost " + s_image + "\n\n# next\ntftp localhost " + s_image + "\n");
        assertEquals("Upgrade successful, you need to reboot.\n", StandIn.Run("", "PMUpgrade", s_pm3.m_host, "secret", "-f", ok.getPath()));
        File missing = StandIn.Write("tftp localhost " + s_image + "\ntftp localhost /no/such/comos.img\n");
        String out = StandIn.Run("", "PMUpgrade", s_pm3.m_host, "secret", "-f", missing.getPath());
        // The stub checks each tftp path with File.isFile, so the second line fails. The tool is
        // expected to warn not to reboot.
        assertEquals("Error in upgrading, DO NOT REBOOT: File not found: /no/such/comos.img\n", out);
    }

    @Test
    public void upgradeAtTheNextMinute() throws Exception
    {
        // Example: 56500 ms into the current minute is past 55000, so 120000 ms is added to the
        // minute's start, giving the minute after next. At 30000 ms in, 60000 ms is added, giving
        // the next minute.
        long now = System.currentTimeMillis();
        // the minute after next when the next one is too close to start the tool in time
        Date next = new Date(now - now % 60000 + ((now % 60000 > 55000) ? 120000 : 60000));
        // the help's form, "mon/day/year hour:min AM/PM", with the README's older locale data
        String at = new SimpleDateFormat("M/d/yy h:mm a", Locale.US).format(next);
        // The -D option comes before the class name, so Run hands it to the tool's JVM rather than
        // to the tool.
        String out = StandIn.Run("", "-Djava.locale.providers=COMPAT", "PMUpgrade", s_pm3.m_host, "secret", "-f", s_image, "-at", at);
        // The tool is expected to wait until the requested minute before uploading.
        assertTrue("waited", System.currentTimeMillis() >= next.getTime());
        assertEquals("..\nUpgrade successful, you need to reboot.\n", out);
    }

    @Test
    public void badTimesAndMissingImage() throws Exception
    {
        assertEquals("Upgrade time is earlier than the current time\n",
            StandIn.Run("", "-Djava.locale.providers=COMPAT", "PMUpgrade", s_pm3.m_host, "secret", "-f", s_image, "-at", "3/4/7 12:00 AM"));
        // -at is the last argument, so it has no value.
        String out = StandIn.Run("", "PMUpgrade", s_pm3.m_host, "secret", "-f", s_image, "-at");
        assertTrue(out, out.startsWith("The -at flag exists without an associated time."));
        assertEquals("File not found: /no/such/comos.img\n", StandIn.Run("", "PMUpgrade", s_pm3.m_host, "secret", "-f", "/no/such/comos.img"));
    }
}
