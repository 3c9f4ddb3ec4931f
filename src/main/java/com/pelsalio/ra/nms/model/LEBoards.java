package com.pelsalio.ra.nms.model;

/**
 * The boards of a PortMaster chassis, by slot; refresh() reads them again.
 */
public class LEBoards extends LEConfig
{
    LEBoards(LEPortMaster pm, LEDataSpec spec)
    {
        super(pm, spec, null);
    }

    LEConfig newEntry(String name)
    {
        return new LEBoard(m_pm, m_spec.getSpecFor("entry"), name);
    }
}
