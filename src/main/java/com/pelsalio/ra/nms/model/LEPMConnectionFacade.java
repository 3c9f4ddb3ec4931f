/*
 * Wraps one LEDSSPortMaster and the ComOS version string from the login reply. Plain commands go
 * straight to that connection, and monitor, debug and stop-asynchronous requests become named
 * requests whose arguments are space-separated text. The version string is used only by
 * supportsEntities, and disconnect closes the same connection the other methods use.
 */
package com.pelsalio.ra.nms.model;

import com.pelsalio.ra.nms.backend.LEDSSPortMaster;
import com.pelsalio.ra.nms.backend.LEPMCommand;

/**
 * The requests a PortMaster connection serves beside plain commands: monitors, debug output and
 * stopping asynchronous commands.
 */
public class LEPMConnectionFacade implements LEConnectionFacade
{
    /**
     * When passed as the group argument, this value appears as "-1" in the monitor arguments.
     */
    public static final int NO_GROUP = -1;

    LEDSSPortMaster m_dss;
    String m_comos;

    LEPMConnectionFacade(LEDSSPortMaster dss, String comos)
    {
        m_dss = dss;
        m_comos = comos;
    }

    public LEDSSPortMaster getDSS()
    {
        return m_dss;
    }

    public LEPMCommand execute(String command)
    {
        return m_dss.execute(command);
    }

    /**
     * ComOS 3.9 and later give output that can be read as entities.
     */
    public boolean supportsEntities()
    {
        // Parts are compared as numbers, not text: "3.9.1" passes through 3 and 9, "3.10" passes
        // with minor 10, and "4" alone counts minor as 0.
        String[] parts = m_comos.split("\\.");
        try
        {
            int major = Integer.parseInt(parts[0]);
            int minor = (parts.length > 1) ? Integer.parseInt(parts[1]) : 0;
            return major > 3 || (major == 3 && minor >= 9);
        }
        catch (NumberFormatException e)
        {
            // A part that is not a number, as in "beta", reports no entity support instead of
            // throwing.
            return false;
        }
    }

    public LEPMCommand startMonitor(int type, int slot, int group, int time)
    {
        return startMonitor(type, slot, group, "", "", time);
    }

    /**
     * Watches instances inst to endInst-1 of the slot; reports come every time ms.
     */
    public LEPMCommand startMonitor(int type, int slot, int group, String inst, String endInst, int time)
    {
        return m_dss.request("monitor", monitorArguments(type, slot, group, inst, endInst, time));
    }

    public LEPMCommand stopMonitor(int type, int slot, int group, int time)
    {
        return stopMonitor(type, slot, group, "", "", time);
    }

    public LEPMCommand stopMonitor(int type, int slot, int group, String inst, String endInst, int time)
    {
        return m_dss.request("unmonitor", monitorArguments(type, slot, group, inst, endInst, time));
    }

    static String monitorArguments(int type, int slot, int group, String inst, String endInst, int time)
    {
        // Empty instance bounds are sent as "-", so startMonitor(1, 2, NO_GROUP, 5000) sends "1 2
        // -1 - - 5000".
        return type + " " + slot + " " + group + " " + (inst.length() > 0 ? inst : "-") + " "
            + (endInst.length() > 0 ? endInst : "-") + " " + time;
    }

    public LEPMCommand startDebug(int type, int level, int slot)
    {
        return m_dss.request("debug", type + " " + level + " " + slot);
    }

    public LEPMCommand stopAsync(int type, int slot, String command)
    {
        return m_dss.request("stopasync", type + " " + slot + " " + command);
    }

    public void disconnect()
    {
        m_dss.disconnect();
    }
}
