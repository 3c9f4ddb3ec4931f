package com.pelsalio.ra.nms.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Loads the PortMaster's data specification from the resource portmaster.spec: one spec a line,
 * "tag type keyword description...", nesting shown by two spaces of indent, "#" lines comments.
 */
public class LEDataSpecFactory
{
    static LEDataSpec s_portMaster;

    public static synchronized LEDataSpec GetPortMasterSpec() throws IOException
    {
        if (s_portMaster == null)
        {
            InputStream in = LEDataSpecFactory.class.getResourceAsStream("portmaster.spec");
            if (in == null)
            {
                throw new IOException("portmaster.spec not found");
            }
            s_portMaster = Read(new BufferedReader(new InputStreamReader(in, "UTF-8")));
            in.close();
        }
        return s_portMaster;
    }

    static LEDataSpec Read(BufferedReader in) throws IOException
    {
        LEDataSpec root = new LEDataSpec("", "Root", "", null);
        // parents.elementAt(d) is the spec that holds the specs indented by d levels
        Vector parents = new Vector();
        parents.addElement(root);
        String line;
        while ((line = in.readLine()) != null)
        {
            String text = line.trim();
            if (text.length() == 0 || text.startsWith("#"))
            {
                continue;
            }
            int depth = line.indexOf(text) / 2;
            String[] words = text.split(" +", 4);
            if (words.length < 3 || depth >= parents.size())
            {
                throw new IOException("Bad spec line: " + line);
            }
            LEDataSpec spec = new LEDataSpec(words[0], words[1], words[2], (words.length > 3) ? words[3] : null);
            ((LEDataSpec)parents.elementAt(depth)).m_specs.addElement(spec);
            parents.setSize(depth + 1);
            parents.addElement(spec);
        }
        return root;
    }
}
