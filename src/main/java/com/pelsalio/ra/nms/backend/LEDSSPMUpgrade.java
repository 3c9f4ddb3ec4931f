package com.pelsalio.ra.nms.backend;

import com.pelsalio.ra.nms.util.LEStatusManager;
import com.pelsalio.ra.nms.util.LEThreadStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/**
 * Sends a ComOS image to a PortMaster in 4 KiB base64 chunks, reporting an LEThreadStatus after
 * each chunk.
 */
public class LEDSSPMUpgrade
{
    static final int CHUNK = 4096;

    File m_file;
    LEDSSPortMaster m_dss;
    LEStatusManager m_status = new LEStatusManager();

    public LEDSSPMUpgrade(File file, LEDSSPortMaster dss)
    {
        m_file = file;
        m_dss = dss;
    }

    public LEStatusManager getStatusManager()
    {
        return m_status;
    }

    /**
     * Throws with the PortMaster's reply when it refuses a step or did not receive every byte.
     */
    public void doUpgrade() throws IOException, LEDSSException
    {
        check(m_dss.request("upgrade", "begin " + m_file.length()));
        InputStream in = new FileInputStream(m_file);
        try
        {
            byte[] buf = new byte[CHUNK];
            int n;
            while ((n = in.read(buf)) > 0)
            {
                byte[] chunk = new byte[n];
                System.arraycopy(buf, 0, chunk, 0, n);
                check(m_dss.request("upgrade", "data " + Base64.getEncoder().encodeToString(chunk)));
                m_status.notifyObservers(new LEThreadStatus());
            }
        }
        finally
        {
            in.close();
        }
        check(m_dss.request("upgrade", "end"));
    }

    static void check(LEPMCommand reply) throws LEDSSException
    {
        if (!reply.getStatus())
        {
            throw new LEDSSException(reply.getResult());
        }
    }
}
