package com.pelsalio.ra.nms.model;

import com.pelsalio.ra.nms.backend.LEDSSPortMaster;
import com.pelsalio.ra.nms.backend.LEPMCommand;
import com.pelsalio.ra.nms.util.LEDebug;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A PortMaster the tools are logged in to, with its secondary manager where it has one, and the
 * configuration sections read from it.
 */
public class LEPortMaster
{
    String m_host;
    String m_hardware;
    LEPMConnectionFacade m_facade;
    /** The secondary manager's slot and connection, null where there is none. */
    String m_secondary;
    LEDSSPortMaster m_smm;
    /** Tag to the LEConfig read for it. */
    Hashtable m_configs = new Hashtable();

    LEPortMaster(String host, String hardware, LEPMConnectionFacade facade, String secondary, LEDSSPortMaster smm)
    {
        m_host = host;
        m_hardware = hardware;
        m_facade = facade;
        m_secondary = secondary;
        m_smm = smm;
    }

    /**
     * The section the spec gives the tag, read with "show keyword" the first time; null where the
     * tag is not in the spec or the PortMaster answers an error.
     */
    public synchronized LEConfig get(String tag)
    {
        LEConfig config = (LEConfig)m_configs.get(tag);
        if (config != null)
        {
            return config;
        }
        LEDataSpec spec;
        try
        {
            spec = LEDataSpecFactory.GetPortMasterSpec().getSpecFor(tag);
        }
        catch (IOException e)
        {
            LEDebug.getLog().logln(20, e);
            return null;
        }
        if (spec == null)
        {
            return null;
        }
        if (tag.equals("2555904"))
        {
            config = new LEBoards(this, spec);
        }
        else if (tag.equals("1703936"))
        {
            config = new LELocations(this, spec);
        }
        else
        {
            config = new LEConfig(this, spec, null);
        }
        if (!config.refresh())
        {
            return null;
        }
        m_configs.put(tag, config);
        return config;
    }

    public LEPMCommand execute(String command)
    {
        return m_facade.execute(command);
    }

    public LEPMCommand executeSMM(String command)
    {
        return m_smm.execute(command);
    }

    public String getSecondary()
    {
        return m_secondary;
    }

    public boolean hasSMM()
    {
        return m_smm != null;
    }

    public LEDSSPortMaster getDSS()
    {
        return m_facade.getDSS();
    }

    public LEDSSPortMaster getSecondaryDSS()
    {
        return m_smm;
    }

    public LEPMConnectionFacade getFacade()
    {
        return m_facade;
    }

    public LEConnectionFacade getConnectionFacade()
    {
        return m_facade;
    }

    /**
     * The host string; observers of the message factories are keyed by it.
     */
    public String getResourceID()
    {
        return m_host;
    }

    public String getHardwareType()
    {
        return m_hardware;
    }

    public boolean isConnected()
    {
        return getDSS().isConnected();
    }

    public void disconnect()
    {
        m_facade.disconnect();
        if (m_smm != null)
        {
            m_smm.disconnect();
        }
    }
}
