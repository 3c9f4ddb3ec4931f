package com.pelsalio.ra.nms.model;

import com.pelsalio.ra.nms.util.LEVector;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads locations from the lines of a file: "add location name" adds one, and
 * "set location name attribute value..." sets one of its attributes. Other lines are skipped.
 */
public class LELocationFileParser
{
    Pattern m_add;
    Pattern m_set;
    LELocations m_locations;

    public void createPatterns()
    {
        m_add = Pattern.compile("add\\s+location\\s+(\\S+)");
        m_set = Pattern.compile("set\\s+location\\s+(\\S+)\\s+(\\S+)\\s*(.*)");
    }

    public void readLocations(LEVector lines) throws IOException
    {
        LELocations locations = new LELocations(null, LEDataSpecFactory.GetPortMasterSpec().getSpecFor("1703936"));
        for (int i = 0; i < lines.size(); i++)
        {
            String line = ((String)lines.elementAt(i)).trim();
            Matcher add = m_add.matcher(line);
            Matcher set = m_set.matcher(line);
            if (add.matches())
            {
                getLocation(locations, add.group(1));
            }
            else if (set.matches())
            {
                getLocation(locations, set.group(1)).put(set.group(2), set.group(3).trim());
            }
        }
        m_locations = locations.getKeys().isEmpty() ? null : locations;
    }

    static LEConfig getLocation(LELocations locations, String name)
    {
        LEConfig location = (LEConfig)locations.get(name);
        if (location == null)
        {
            location = locations.newEntry(name);
            locations.put(name, location);
        }
        return location;
    }

    /**
     * Null when the lines held no location.
     */
    public LELocations getLocations()
    {
        return m_locations;
    }
}
