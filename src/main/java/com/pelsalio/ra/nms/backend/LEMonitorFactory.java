/*
 * One instance serves two kinds: the router maps both "sessions" and "portio" to it, so an
 * observer added here gets both message classes for a resource and must tell them apart.
 */
package com.pelsalio.ra.nms.backend;

import com.pelsalio.ra.nms.amf.LEAMFactory;
import com.pelsalio.ra.nms.amf.LEAMRouter_RI;

/**
 * Makes LEMonSessionsMessage and LEPortIOMessage objects from the monitors' reports.
 */
public class LEMonitorFactory extends LEAMFactory
{
    static LEMonitorFactory s_factory;

    LEMonitorFactory()
    {
        super("sessions");
        // Second registration after super registers "sessions"; route passes the matched kind on
        // to createMessage.
        LEAMRouter_RI.GetAMRouter().register("portio", this);
    }

    public static synchronized LEMonitorFactory GetFactory()
    {
        if (s_factory == null)
        {
            s_factory = new LEMonitorFactory();
        }
        return s_factory;
    }

    public static void Register()
    {
        GetFactory();
    }

    protected Object createMessage(String kind, String text)
    {
        // Split on single spaces: "1 S0 IDLE 0" gives four words; any kind but "portio" becomes a
        // session report.
        String[] words = text.split(" ");
        if (kind.equals("portio"))
        {
            return new LEPortIOMessage(words);
        }
        return new LEMonSessionsMessage(words);
    }
}
