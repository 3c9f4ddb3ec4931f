package com.pelsalio.ra.nms.model;

import com.pelsalio.ra.nms.util.LEVector;

/**
 * A board in a slot of the chassis. Its state is "up", "poweringup" or "off"; the sections its
 * spec names are read from the board's own view.
 */
public class LEBoard extends LEConfig
{
    LEBoard(LEPortMaster pm, LEDataSpec spec, String name)
    {
        super(pm, spec, name);
    }

    public boolean isPoweringUp()
    {
        return "poweringup".equals(get("state"));
    }

    public boolean isPoweredUp()
    {
        return "up".equals(get("state"));
    }

    /**
     * A section of the board is read with "set view slot", "show keyword", "set view global"; it
     * is null where the board's view can't be set or the board lacks the section.
     */
    public Object get(String key)
    {
        LEDataSpec spec = m_spec.getSpecFor(key);
        if (spec == null || spec.getType().equals("Attr"))
        {
            return super.get(key);
        }
        if (!m_pm.execute("set view " + m_name).getStatus())
        {
            return null;
        }
        LEConfig section = new LEConfig(m_pm, spec, null);
        section.m_view = m_name;
        boolean read = section.refresh();
        m_pm.execute("set view global");
        return read ? section : null;
    }

    public void getGlobalCommands(LEVector cmds)
    {
        LEConfig global = (LEConfig)get("2162688");
        if (global != null)
        {
            global.getCommands(cmds);
        }
    }
}
