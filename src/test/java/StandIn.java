/*
 * Test helper that launches servers from stubs/PortMasterStandIn.java and runs the tools as child
 * Java processes, capturing everything they print. Each StandIn object owns one server process and
 * its host:port string. The static Run method runs one tool to completion and leaves its exit code
 * in s_exit, which callers read right after the call. Write makes temporary input files that are
 * deleted when the JVM exits.
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;

/**
 * Starts PortMaster stand-ins and runs the tools as processes, the way the README does.
 */
public class StandIn
{
    /** The exit status of the last tool run. */
    static int s_exit;

    Process m_process;
    String m_host;

    /**
     * Starts "java stubs/PortMasterStandIn.java conf port"; port 0 takes a free one.
     */
    StandIn(String conf, int port) throws Exception
    {
        if (port == 0)
        {
            // Binding port 0 makes the system choose a free port, whose number is kept after the
            // socket closes. The port is known to be free only at that moment.
            ServerSocket s = new ServerSocket(0);
            port = s.getLocalPort();
            s.close();
        }
        m_host = "127.0.0.1:" + port;
        // Passing a .java file to the java launcher runs it in source-file mode. Merging stderr
        // into stdout lets the listening line be found on a single stream.
        m_process = new ProcessBuilder(Java(), "stubs/PortMasterStandIn.java", conf, Integer.toString(port))
            .redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(m_process.getInputStream()));
        String line;
        // Blocks until the server prints a line containing "listening". If the process exits
        // first, readLine gives null and the constructor throws.
        while ((line = in.readLine()) != null && line.indexOf("listening") < 0)
        {
        }
        if (line == null)
        {
            throw new IOException("The stand-in did not start with " + conf);
        }
    }

    void stop()
    {
        m_process.destroy();
    }

    static String Java()
    {
        // Uses the same JVM that runs the tests, so servers and tools get the same Java version.
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }

    /**
     * Runs "java -cp target/classes args..." with the input on its standard input, and gives all
     * it printed.
     */
    static String Run(String input, String... args) throws Exception
    {
        // Arguments are placed after the classpath, so a -D option given before the class name
        // goes to the JVM, as UpgradeTest does.
        String[] cmd = new String[args.length + 3];
        cmd[0] = Java();
        cmd[1] = "-cp";
        cmd[2] = "target/classes";
        System.arraycopy(args, 0, cmd, 3, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        OutputStream out = p.getOutputStream();
        out.write(input.getBytes("UTF-8"));
        // Closing standard input after writing gives the tool end-of-file, which the
        // interactive-mode tests depend on.
        out.close();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until end of stream, which comes when the tool exits. Only then does waitFor
        // collect the exit status.
        while ((n = in.read(buf)) > 0)
        {
            printed.write(buf, 0, n);
        }
        s_exit = p.waitFor();
        return printed.toString("UTF-8");
    }

    static File Write(String text) throws IOException
    {
        File f = File.createTempFile("pmtest", ".txt");
        f.deleteOnExit();
        FileWriter out = new FileWriter(f);
        out.write(text);
        out.close();
        return f;
    }
}
