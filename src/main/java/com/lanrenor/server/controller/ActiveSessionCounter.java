package com.lanrenor.server.controller;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Tracks the active session count.
 * This is done by counting bindings and unbindings of an instance of this class
 * under the attribute name KEY.
 */
public class ActiveSessionCounter implements HttpSessionBindingListener, Serializable
{
    public static final long serialVersionUID = 949787964917182168L;
    /**
     * Guarded by this instance's lock: the getter and both listener methods synchronize on it.
     */
    private int    count = 0;
    /** attribute name under which bindings are counted */
    protected static final String KEY = "ACTIVE_SESSION_COUNT";

    /**
     * constructor for the ActiveSessionCounter
     */
    public ActiveSessionCounter()
    {
        count = 0;
    }

    /**
     * gets the active session count
     */
    public synchronized int getActiveSessionCount()
    {
        return count;
    }

    /* HttpSessionBindingListener Methods */
    public void valueBound(HttpSessionBindingEvent aEvent)
    {
        // Only bindings under KEY count. The same instance stored under any other attribute name
        // leaves the total unchanged.
        if (KEY.equals(aEvent.getName()))
        {
            synchronized (this)
            {
                count++;
            }
        }
    }

    public void valueUnbound(HttpSessionBindingEvent aEvent)
    {
        if (KEY.equals(aEvent.getName()))
        {
            synchronized (this)
            {
                // Each unbind under KEY, including the one the container performs on session
                // invalidation, undoes one earlier increment.
                count--;
            }
        }
    }
}
