package com.pelsalio.ra.nms.model;

import com.pelsalio.ra.nms.backend.LEConnectionManager;
import com.pelsalio.ra.nms.backend.LEDSSException;
import com.pelsalio.ra.nms.backend.LEDSSPortMaster;
import com.pelsalio.ra.nms.util.LEDebug;

/**
 * Logs in to a PortMaster and builds its LEPortMaster.
 */
public class LEPMFactory
{
    /**
     * The host is "name" or "name:port" (port 1643 when none is given). Where the login reply
     * names a secondary manager, it is logged in to as well with the same user and password;
     * when that fails its connection is left unconnected.
     */
    public static LEPortMaster GetFromPM(LEConnectionManager cm, String host, String user, String password)
        throws LEDSSException
    {
        LEDSSPortMaster dss = new LEDSSPortMaster(host);
        // hardware, ComOS version, and optionally the secondary's slot and host
        String[] reply = dss.connect(user, password).trim().split(" +");
        String secondary = null;
        LEDSSPortMaster smm = null;
        if (reply.length > 3)
        {
            secondary = reply[2];
            smm = new LEDSSPortMaster(reply[3]);
            try
            {
                smm.connect(user, password);
            }
            catch (LEDSSException e)
            {
                LEDebug.getLog().logln(20, e);
            }
        }
        return new LEPortMaster(host, reply[0], new LEPMConnectionFacade(dss, reply[1]), secondary, smm);
    }
}
