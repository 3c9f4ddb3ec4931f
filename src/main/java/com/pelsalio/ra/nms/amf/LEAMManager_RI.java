package com.pelsalio.ra.nms.amf;

import com.pelsalio.ra.nms.util.LEDebug;

import java.util.LinkedList;

/**
 * Queues the unsolicited messages that the connections read and passes them to the router on its
 * own thread, so observers may send requests and wait for their replies.
 */
public class LEAMManager_RI implements Runnable
{
    static LEAMManager_RI s_manager;

    /** Pairs of resource and message. */
    LinkedList m_queue = new LinkedList();

    public static synchronized LEAMManager_RI Initialize()
    {
        if (s_manager == null)
        {
            s_manager = new LEAMManager_RI();
            Thread t = new Thread(s_manager, "LEAMManager");
            t.setDaemon(true);
            t.start();
        }
        return s_manager;
    }

    public synchronized void post(String resource, String message)
    {
        m_queue.addLast(new String[] { resource, message });
        notifyAll();
    }

    public void run()
    {
        while (true)
        {
            String[] item;
            synchronized (this)
            {
                while (m_queue.isEmpty())
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
                item = (String[])m_queue.removeFirst();
            }
            try
            {
                LEAMRouter_RI.GetAMRouter().route(item[0], item[1]);
            }
            catch (Exception e)
            {
                LEDebug.getLog().logln(20, e);
            }
        }
    }
}
