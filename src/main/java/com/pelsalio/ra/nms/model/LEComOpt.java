package com.pelsalio.ra.nms.model;

import com.pelsalio.ra.nms.backend.LEPMCommand;
import com.pelsalio.ra.nms.util.LEVector;

/**
 * Tidies lists of commands before they are written or sent. The option arguments are not used.
 */
public class LEComOpt
{
    public static void RemoveReboots(LEVector cmds, int options)
    {
        for (int i = cmds.size() - 1; i >= 0; i--)
        {
            if (LEPMCommand.IsReboot((String)cmds.elementAt(i)))
            {
                cmds.removeElementAt(i);
            }
        }
    }

    /**
     * Drops a command equal to the one just before it, and a "set view" line directly followed by
     * another "set view" line.
     */
    public static void RemoveRedundancies(LEVector cmds, int options)
    {
        for (int i = cmds.size() - 1; i >= 0; i--)
        {
            String cmd = (String)cmds.elementAt(i);
            if ((i > 0 && cmd.equals(cmds.elementAt(i - 1)))
                || (LEPMCommand.IsSetView(cmd) && i < cmds.size() - 1 && LEPMCommand.IsSetView((String)cmds.elementAt(i + 1))))
            {
                cmds.removeElementAt(i);
            }
        }
    }
}
