/*
 * Turns each "async" message into an LEAsyncCmdMessage for the observers of the PortMaster that
 * sent it; the single instance registers itself under "async" when first made.
 */
package com.pelsalio.ra.nms.backend;

import com.pelsalio.ra.nms.amf.LEAMFactory;

/**
 * Makes LEAsyncCmdMessage objects from the output of asynchronous commands.
 */
public class LEAsyncCmdFactory extends LEAMFactory
{
    static LEAsyncCmdFactory s_factory;

    LEAsyncCmdFactory()
    {
        super("async");
    }

    public static synchronized LEAsyncCmdFactory GetFactory()
    {
        if (s_factory == null)
        {
            s_factory = new LEAsyncCmdFactory();
        }
        return s_factory;
    }

    /**
     * Forces that creation so the router knows the kind, since it drops messages of unregistered
     * kinds.
     */
    public static void Register()
    {
        GetFactory();
    }

    protected Object createMessage(String kind, String text)
    {
        int space = text.indexOf(' ');
        // Splits at the first space: "42 line done" gives request ID 42 and message "line done".
        return new LEAsyncCmdMessage(Long.parseLong(text.substring(0, space)), text.substring(space + 1));
    }
}
