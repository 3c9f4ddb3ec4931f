package com.pelsalio.ra.nms.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * A debug log: a line is written when its level is at most the log level, which starts at 20.
 */
public class LEDebugLog
{
    PrintStream m_out;
    int m_level = 20;

    public LEDebugLog(OutputStream out)
    {
        m_out = new PrintStream(out, true);
    }

    public void setLogLevel(int level)
    {
        m_level = level;
    }

    /**
     * An exception is written with its stack trace, anything else as its text.
     */
    public synchronized void logln(int level, Object obj)
    {
        if (level <= m_level)
        {
            if (obj instanceof Throwable)
            {
                ((Throwable)obj).printStackTrace(m_out);
            }
            else
            {
                m_out.println(obj);
            }
        }
    }

    public void logln(int level)
    {
        logln(level, "");
    }

    public void loglnTime(int level)
    {
        logln(level, new Date());
    }
}
