package com.pelsalio.ra.nms.backend;

import com.pelsalio.ra.nms.util.LEVector;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A file of PortMaster commands, one a line. Mode 0 reads it: every line that is not blank and
 * does not start with "#". Mode 1 writes it in sections, each "# name", its commands and a blank
 * line; a null name writes to standard output.
 */
public class LEDSSFlatFile
{
    String m_name;
    int m_mode;
    LEVector m_commands = new LEVector();
    PrintWriter m_out;

    LEDSSFlatFile(String name, int mode)
    {
        m_name = name;
        m_mode = mode;
    }

    public void connect() throws IOException
    {
        if (m_mode == 1)
        {
            m_out = (m_name == null) ? new PrintWriter(System.out) : new PrintWriter(new FileWriter(m_name));
            return;
        }
        BufferedReader in = new BufferedReader(new FileReader(m_name));
        try
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#"))
                {
                    m_commands.addElement(line);
                }
            }
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Standard output is flushed but never closed.
     */
    public void disconnect() throws IOException
    {
        if (m_out != null)
        {
            m_out.flush();
            if (m_name != null)
            {
                m_out.close();
            }
        }
    }

    public LEVector getCommands()
    {
        return m_commands;
    }

    public void writeSection(String name, LEVector cmds) throws IOException
    {
        m_out.println("# " + name);
        for (int i = 0; i < cmds.size(); i++)
        {
            m_out.println(cmds.elementAt(i));
        }
        m_out.println();
        if (m_out.checkError())
        {
            throw new IOException("Could not write " + m_name);
        }
    }
}
