package com.pelsalio.ra.nms.amf;

import com.pelsalio.ra.nms.util.LEVector;

import java.util.Hashtable;

/**
 * Makes message objects from one kind of unsolicited message and hands them to the observers of
 * the resource (the PortMaster) that sent it. A factory registers itself with the router for its
 * kind when it is created.
 */
public class LEAMFactory
{
    /** Resource to LEVector of LEAMObservers. */
    Hashtable m_observers = new Hashtable();

    protected LEAMFactory(String kind)
    {
        LEAMRouter_RI.GetAMRouter().register(kind, this);
    }

    public synchronized void addObserver(String resource, LEAMObserver o)
    {
        LEVector v = (LEVector)m_observers.get(resource);
        if (v == null)
        {
            v = new LEVector();
            m_observers.put(resource, v);
        }
        v.addElementUnique(o);
    }

    public synchronized void deleteObserver(String resource, LEAMObserver o)
    {
        LEVector v = (LEVector)m_observers.get(resource);
        if (v != null)
        {
            v.removeElement(o);
        }
    }

    /**
     * Makes the message object from the text that follows the kind; by default the text itself.
     */
    protected Object createMessage(String kind, String text)
    {
        return text;
    }

    void route(String resource, String kind, String text)
    {
        Object[] observers;
        synchronized (this)
        {
            LEVector v = (LEVector)m_observers.get(resource);
            if (v == null)
            {
                return;
            }
            observers = v.toArray();
        }
        Object msg = createMessage(kind, text);
        for (int i = 0; i < observers.length; i++)
        {
            ((LEAMObserver)observers[i]).update(this, resource, msg);
        }
    }
}
