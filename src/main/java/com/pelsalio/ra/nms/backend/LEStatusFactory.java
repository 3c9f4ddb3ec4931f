package com.pelsalio.ra.nms.backend;

import com.pelsalio.ra.nms.amf.LEAMFactory;

/**
 * Hands the PortMaster's "status" messages on as their text.
 */
public class LEStatusFactory extends LEAMFactory
{
    static LEStatusFactory s_factory;

    LEStatusFactory()
    {
        super("status");
    }

    public static synchronized void Register()
    {
        if (s_factory == null)
        {
            s_factory = new LEStatusFactory();
        }
    }
}
