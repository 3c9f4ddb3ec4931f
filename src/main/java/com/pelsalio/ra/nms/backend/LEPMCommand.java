package com.pelsalio.ra.nms.backend;

/**
 * A command sent to the PortMaster with its outcome and the text it answered.
 */
public class LEPMCommand
{
    String m_command;
    boolean m_status;
    String m_result;

    public LEPMCommand(String command, boolean status, String result)
    {
        m_command = command;
        m_status = status;
        m_result = result;
    }

    public static boolean IsReboot(String command)
    {
        return command.trim().equals("reboot");
    }

    public static boolean IsSetView(String command)
    {
        return command.startsWith("set view ");
    }

    /**
     * The word after "set view", or null when the command does not set the view.
     */
    public static String GetView(String command)
    {
        if (!IsSetView(command))
        {
            return null;
        }
        String view = command.substring(9).trim();
        int space = view.indexOf(' ');
        if (space > 0)
        {
            view = view.substring(0, space);
        }
        return (view.length() > 0) ? view : null;
    }

    public boolean getStatus()
    {
        return m_status;
    }

    public String getResult()
    {
        return m_result;
    }
}
