/*
 * An example of the DialAPI: connects to a PortMaster, dials a location read from a file, prints
 * each DialStatusMessage and disconnects. Run it after the build with
 *
 * java -cp target/classes examples/DialExample.java <host> <password> <folder> <file> <location>
 */
import com.pelsalio.ra.nms.async.DialAPI;
import com.pelsalio.ra.nms.async.DialStatusMessage;
import com.pelsalio.ra.nms.util.LEObservable;
import com.pelsalio.ra.nms.util.LEObserver;

import java.io.IOException;

/**
 * Dials one location through the DialAPI and waits up to two minutes for its outcome.
 */
public class DialExample implements LEObserver
{
    boolean m_done = false;

    public static void main(String[] args) throws InterruptedException
    {
        DialExample example = new DialExample();
        DialAPI api = new DialAPI();
        try
        {
            api.connectToPM(args[0], args[1], "public");
        }
        catch (IOException e)
        {
            System.out.println(e.getMessage());
            return;
        }
        api.addObserver(example);
        try
        {
            api.dialLocation(args[2], args[3], args[4]);
            example.waitForStatus(120000);
        }
        catch (IOException e)
        {
            System.out.println(e.getMessage());
        }
        api.disconnectFromPM();
    }

    public synchronized void update(LEObservable o, Object arg)
    {
        if (arg instanceof DialStatusMessage)
        {
            DialStatusMessage msg = (DialStatusMessage)arg;
            System.out.println("status " + msg.getStatus() + ", port " + msg.getPort() + ", board "
                + msg.getBoard() + ", message " + msg.getMessage());
            m_done = true;
            notifyAll();
        }
    }

    synchronized void waitForStatus(long ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        while (!m_done && System.currentTimeMillis() < end)
        {
            wait(end - System.currentTimeMillis());
        }
    }
}
