package com.pelsalio.ra.nms.model;

import com.pelsalio.ra.nms.util.LEVector;

/**
 * The PortMaster's location table.
 */
public class LELocations extends LEConfig
{
    LELocations(LEPortMaster pm, LEDataSpec spec)
    {
        super(pm, spec, null);
    }

    LEConfig newEntry(String name)
    {
        return new LELocation(m_pm, m_spec.getSpecFor("entry"), name);
    }

    /**
     * Deletes the location from the PortMaster and gives the commands that failed.
     */
    public LEVector delete(String name)
    {
        LEVector cmds = new LEVector();
        cmds.addElement("delete " + m_spec.getKeyword() + " " + name);
        LEVector failed = send(cmds);
        if (failed.isEmpty())
        {
            m_keys.removeElement(name);
            m_values.remove(name);
        }
        return failed;
    }
}
