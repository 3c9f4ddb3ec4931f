/*
 * Wraps the text after "debug " of each debug message in an LEDebugMessage for the observers of
 * the sending PortMaster; the one instance registers under "debug" when made.
 */
package com.pelsalio.ra.nms.backend;

import com.pelsalio.ra.nms.amf.LEAMFactory;

/**
 * Makes LEDebugMessage objects from the PortMaster's debug output.
 */
public class LEDebugFactory extends LEAMFactory
{
    static LEDebugFactory s_factory;

    LEDebugFactory()
    {
        super("debug");
    }

    public static synchronized LEDebugFactory GetFactory()
    {
        if (s_factory == null)
        {
            s_factory = new LEDebugFactory();
        }
        return s_factory;
    }

    /**
     * Forces that creation, so debug messages aren't dropped by the router for lack of a factory.
     */
    public static void Register()
    {
        GetFactory();
    }

    protected Object createMessage(String kind, String text)
    {
        return new LEDebugMessage(text);
    }
}
