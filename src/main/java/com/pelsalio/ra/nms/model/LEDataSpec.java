package com.pelsalio.ra.nms.model;

import com.pelsalio.ra.nms.util.LEVector;

/**
 * One node of the PortMaster's data specification: a tag, a type (Config, Table, Entry or Attr),
 * the keyword the PortMaster's commands use for it, a description and the specs nested in it.
 */
public class LEDataSpec
{
    String m_tag;
    String m_type;
    String m_keyword;
    String m_description;
    LEVector m_specs = new LEVector();

    LEDataSpec(String tag, String type, String keyword, String description)
    {
        m_tag = tag;
        m_type = type;
        m_keyword = keyword;
        m_description = description;
    }

    public LEVector getAllSpecs()
    {
        return m_specs;
    }

    /**
     * The nested spec with the given tag, or null.
     */
    public LEDataSpec getSpecFor(String tag)
    {
        for (int i = 0; i < m_specs.size(); i++)
        {
            LEDataSpec spec = (LEDataSpec)m_specs.elementAt(i);
            if (spec.m_tag.equals(tag))
            {
                return spec;
            }
        }
        return null;
    }

    public String getTag()
    {
        return m_tag;
    }

    public String getType()
    {
        return m_type;
    }

    public String getKeyword()
    {
        return m_keyword;
    }

    /**
     * Null when the spec has none.
     */
    public String getDescription()
    {
        return m_description;
    }
}
