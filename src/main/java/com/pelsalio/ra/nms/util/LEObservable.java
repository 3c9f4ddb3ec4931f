package com.pelsalio.ra.nms.util;

/**
 * Keeps a list of LEObservers and hands each of them every object it is told to send.
 */
public class LEObservable
{
    LEVector m_observers = new LEVector();

    public void addObserver(LEObserver o)
    {
        m_observers.addElementUnique(o);
    }

    public void deleteObserver(LEObserver o)
    {
        m_observers.removeElement(o);
    }

    /**
     * Works on a copy of the list, so an observer may add or delete observers while it is called.
     */
    public void notifyObservers(Object arg)
    {
        Object[] observers = m_observers.toArray();
        for (int i = 0; i < observers.length; i++)
        {
            ((LEObserver)observers[i]).update(this, arg);
        }
    }
}
