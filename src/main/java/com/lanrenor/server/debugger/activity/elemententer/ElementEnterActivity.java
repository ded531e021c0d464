/*
 * Exposes, as the element enter MBean, the element enter event the debugger currently holds: the
 * current element name, plus lists of names, values and types for element data and for session
 * data. Every getter casts the inherited activity object to the element enter holder and forwards
 * to it. Results therefore reflect whatever object is set when the call arrives, not a snapshot
 * taken earlier.
 */
package com.lanrenor.server.debugger.activity.elemententer;

import com.lanrenor.server.debugger.activity.Activity;

import java.util.List;

/**
 * Activity injected into the debugger to handle element enter debug events.
 * 
 */
public class ElementEnterActivity extends Activity implements ElementEnterActivityMBean {
    
    /**
     * Allows easy access to the appropriate <code>ActivityObject</code>
     */
    private ElementEnterActivityObject getElementEnterActivityObject() {
        // Throws ClassCastException if the inherited activity object belongs to another event
        // type, and every getter below then fails the same way.
        return (ElementEnterActivityObject) activityObject;
    }
    
    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getCurrentElement()
     */
    public String getCurrentElement() {
        return getElementEnterActivityObject().getCurrentElement();
    }
    
    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getElementDataNames()
     */
    public List<String> getElementDataNames() {
        return getElementEnterActivityObject().getElementDataNames();
    }
    
    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getElementDataValues()
     */
    public List<String> getElementDataValues() {
        return getElementEnterActivityObject().getElementDataValues();
    }
    
    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getElementDataTypes()
     */
    public List<Integer> getElementDataTypes() {
        return getElementEnterActivityObject().getElementDataTypes();
    }
    
    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getSessionDataNames()
     */
    public List<String> getSessionDataNames() {
        return getElementEnterActivityObject().getSessionDataNames();
    }
    
    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getSessionDataValues()
     */
    public List<String> getSessionDataValues() {
        return getElementEnterActivityObject().getSessionDataValues();
    }
    
    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getSessionDataTypes()
     */
    public List<String> getSessionDataTypes() {
        // Session data types come back as strings, unlike the integer element data types, because
        // both the holder and the interface declare them that way.
        return getElementEnterActivityObject().getSessionDataTypes();
    }
}
