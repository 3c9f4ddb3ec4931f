package com.pelsalio.ra.nms.util;

import java.io.OutputStream;

/**
 * Holds the one debug log of the program. Until initialize() is called it writes to standard
 * error.
 */
public class LEDebug
{
    static LEDebugLog s_log;

    public static synchronized void initialize(OutputStream out)
    {
        s_log = new LEDebugLog(out);
    }

    public static synchronized LEDebugLog getLog()
    {
        if (s_log == null)
        {
            s_log = new LEDebugLog(System.err);
        }
        return s_log;
    }
}
