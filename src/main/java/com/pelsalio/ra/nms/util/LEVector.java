package com.pelsalio.ra.nms.util;

import java.util.Vector;

/**
 * A Vector that can also add an element only when it is not already held.
 */
public class LEVector extends Vector
{
    public void addElementUnique(Object obj)
    {
        if (!contains(obj))
        {
            addElement(obj);
        }
    }
}
