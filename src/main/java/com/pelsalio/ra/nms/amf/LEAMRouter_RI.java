package com.pelsalio.ra.nms.amf;

import java.util.Hashtable;

/**
 * Gives each unsolicited message to the factory registered for its kind (the first word).
 */
public class LEAMRouter_RI
{
    static LEAMRouter_RI s_router;

    Hashtable m_factories = new Hashtable();

    public static synchronized LEAMRouter_RI GetAMRouter()
    {
        if (s_router == null)
        {
            s_router = new LEAMRouter_RI();
        }
        return s_router;
    }

    public void register(String kind, LEAMFactory factory)
    {
        m_factories.put(kind, factory);
    }

    /**
     * Routes a message such as "portio 1 S0 IDLE 0" from the resource that sent it.
     */
    public void route(String resource, String message)
    {
        int space = message.indexOf(' ');
        String kind = (space < 0) ? message : message.substring(0, space);
        LEAMFactory factory = (LEAMFactory)m_factories.get(kind);
        if (factory != null)
        {
            factory.route(resource, kind, message.substring(space + 1));
        }
    }
}
