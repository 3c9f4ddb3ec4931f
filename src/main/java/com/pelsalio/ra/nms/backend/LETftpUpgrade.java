package com.pelsalio.ra.nms.backend;

import com.pelsalio.ra.nms.util.LEStatusManager;
import com.pelsalio.ra.nms.util.LEThreadStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Upgrades a PortMaster by sending the "tftp server file" commands of a TFTP file, reporting an
 * LEThreadStatus after each.
 */
public class LETftpUpgrade
{
    LEDSSPortMaster m_dss;
    BufferedReader m_in;
    LEStatusManager m_status;

    public LETftpUpgrade(LEDSSPortMaster dss, BufferedReader in, LEStatusManager status)
    {
        m_dss = dss;
        m_in = in;
        m_status = status;
    }

    /**
     * A TFTP file's first line starts with "tftp ".
     */
    public static boolean IsTftpFile(File f) throws IOException
    {
        BufferedReader in = new BufferedReader(new FileReader(f));
        try
        {
            String line = in.readLine();
            return (line != null) && line.startsWith("tftp ");
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Sends each line that is not blank or a "#" comment; throws with the reply of the first one
     * that fails.
     */
    public void doUpgrade() throws IOException, LEDSSException
    {
        String line;
        while ((line = m_in.readLine()) != null)
        {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
            {
                continue;
            }
            LEDSSPMUpgrade.check(m_dss.execute(line));
            m_status.notifyObservers(new LEThreadStatus());
        }
    }
}
