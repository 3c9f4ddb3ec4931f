package com.pelsalio.ra.nms.model;

/**
 * A location: an entry of the location table, holding what the PortMaster needs to dial it.
 */
public class LELocation extends LEConfig
{
    LELocation(LEPortMaster pm, LEDataSpec spec, String name)
    {
        super(pm, spec, name);
    }

    public String getName()
    {
        return m_name;
    }
}
