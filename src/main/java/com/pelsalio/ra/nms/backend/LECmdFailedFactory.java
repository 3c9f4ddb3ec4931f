package com.pelsalio.ra.nms.backend;

import com.pelsalio.ra.nms.amf.LEAMFactory;

/**
 * Hands the PortMaster's "cmdfailed" messages on as their text.
 */
public class LECmdFailedFactory extends LEAMFactory
{
    static LECmdFailedFactory s_factory;

    LECmdFailedFactory()
    {
        super("cmdfailed");
    }

    public static synchronized void Register()
    {
        if (s_factory == null)
        {
            s_factory = new LECmdFailedFactory();
        }
    }
}
