package com.pelsalio.ra.nms.model;

import com.pelsalio.ra.nms.backend.LEPMCommand;
import com.pelsalio.ra.nms.util.LEVector;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A piece of PortMaster configuration as its spec describes it: a Config section holds attribute
 * values, a Table holds named entries, and an entry holds attribute values. It is read from the
 * PortMaster's "show" output and turned back into the commands that recreate it.
 */
public class LEConfig implements Cloneable
{
    LEPortMaster m_pm;
    LEDataSpec m_spec;
    /** The entry's name, null for a section. */
    String m_name;
    /** The board slot a section was read from, null for the chassis. */
    String m_view;
    LEVector m_keys = new LEVector();
    /** Key to a String value, or to the LEConfig of an entry. */
    Hashtable m_values = new Hashtable();
    /** Entries set since the last saveChanges(), and which of them are new. */
    LEVector m_changed = new LEVector();
    LEVector m_added = new LEVector();

    LEConfig(LEPortMaster pm, LEDataSpec spec, String name)
    {
        m_pm = pm;
        m_spec = spec;
        m_name = name;
    }

    /**
     * Makes the object for an entry of this table.
     */
    LEConfig newEntry(String name)
    {
        return new LEConfig(m_pm, m_spec.getSpecFor("entry"), name);
    }

    boolean isTable()
    {
        return m_spec.getType().equals("Table");
    }

    /**
     * An entry's name, an attribute's keyword or an attribute's tag from the spec; null when
     * there is none.
     */
    public Object get(String key)
    {
        Object value = m_values.get(key);
        if (value == null)
        {
            LEDataSpec spec = m_spec.getSpecFor(key);
            if (spec != null)
            {
                value = m_values.get(spec.getKeyword());
            }
        }
        return value;
    }

    public LEVector getKeys()
    {
        return m_keys;
    }

    void put(String key, Object value)
    {
        m_keys.addElementUnique(key);
        m_values.put(key, value);
    }

    /**
     * Puts an entry into this table; saveChanges() sends it to the PortMaster.
     */
    public void set(String name, LEConfig entry)
    {
        if (!m_keys.contains(name))
        {
            m_added.addElementUnique(name);
        }
        m_changed.addElementUnique(name);
        put(name, entry);
    }

    /**
     * Sends the commands of the entries set since the last call and gives the commands that
     * failed, empty when all went well.
     */
    public LEVector saveChanges()
    {
        LEVector cmds = new LEVector();
        for (int i = 0; i < m_changed.size(); i++)
        {
            String name = (String)m_changed.elementAt(i);
            getEntryCommands(name, m_added.contains(name), cmds);
        }
        m_changed.clear();
        m_added.clear();
        return send(cmds);
    }

    LEVector send(LEVector cmds)
    {
        LEVector failed = new LEVector();
        for (int i = 0; i < cmds.size(); i++)
        {
            LEPMCommand cmd = m_pm.execute((String)cmds.elementAt(i));
            if (!cmd.getStatus())
            {
                failed.addElement(cmd);
            }
        }
        return failed;
    }

    /**
     * Appends the commands that recreate this section, framed by "set view" lines when it was
     * read from a board and has any.
     */
    public void getCommands(LEVector cmds)
    {
        LEVector own = new LEVector();
        for (int i = 0; i < m_keys.size(); i++)
        {
            String key = (String)m_keys.elementAt(i);
            if (isTable())
            {
                getEntryCommands(key, true, own);
            }
            else
            {
                own.addElement("set " + m_spec.getKeyword() + " " + key + " " + m_values.get(key));
            }
        }
        if (m_view != null && own.size() > 0)
        {
            own.insertElementAt("set view " + m_view, 0);
            own.addElement("set view global");
        }
        cmds.addAll(own);
    }

    void getEntryCommands(String name, boolean add, LEVector cmds)
    {
        String prefix = m_spec.getKeyword() + " " + name;
        if (add)
        {
            cmds.addElement("add " + prefix);
        }
        LEConfig entry = (LEConfig)m_values.get(name);
        for (int i = 0; i < entry.m_keys.size(); i++)
        {
            String key = (String)entry.m_keys.elementAt(i);
            cmds.addElement("set " + prefix + " " + key + " " + entry.m_values.get(key));
        }
    }

    /**
     * Reads the section again with "show keyword"; false when the PortMaster answers an error.
     */
    public boolean refresh()
    {
        LEPMCommand cmd = m_pm.execute("show " + m_spec.getKeyword());
        if (!cmd.getStatus())
        {
            return false;
        }
        m_keys.clear();
        m_values.clear();
        StringTokenizer lines = new StringTokenizer(cmd.getResult(), "\n");
        while (lines.hasMoreTokens())
        {
            String line = lines.nextToken().trim();
            if (!isTable())
            {
                putAttribute(line);
                continue;
            }
            int space = line.indexOf(' ');
            String name = (space < 0) ? line : line.substring(0, space);
            LEConfig entry = (LEConfig)m_values.get(name);
            if (entry == null)
            {
                entry = newEntry(name);
                put(name, entry);
            }
            if (space > 0)
            {
                entry.putAttribute(line.substring(space + 1).trim());
            }
        }
        return true;
    }

    /**
     * Takes a line "attribute value...".
     */
    void putAttribute(String line)
    {
        int space = line.indexOf(' ');
        if (space < 0)
        {
            put(line, "");
        }
        else
        {
            put(line.substring(0, space), line.substring(space + 1).trim());
        }
    }

    /**
     * A copy with its own keys and values; entries are shared.
     */
    public Object clone()
    {
        try
        {
            LEConfig copy = (LEConfig)super.clone();
            copy.m_keys = (LEVector)m_keys.clone();
            copy.m_values = (Hashtable)m_values.clone();
            copy.m_changed = new LEVector();
            copy.m_added = new LEVector();
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }
}
