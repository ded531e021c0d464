/*
 * Holds one element enter debug event and reads its fields on demand: the current element and call
 * flow names, and names, values and types for element data and session data. Every getter casts
 * the stored event and delegates, so the lists returned are whatever the event returns, with no
 * copying here.
 */
package com.lanrenor.server.debugger.activity.elemententer;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.ElementEnterDebugEvent;

import java.util.List;

/**
 * Acts as a data holder for events of type 'elemententer'
 * 
 */
public class ElementEnterActivityObject extends ActivityObject {

    /**
     * Keeps the serialized form compatible while this value stays the same; changing it makes
     * previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 7016641936401408621L;

    public ElementEnterActivityObject(ElementEnterDebugEvent elementEnterDebugEvent) {
        super(elementEnterDebugEvent);
    }
    
    /**
     * Gets the Activity Debug Event associated with this Activity Object
     * 
     * @return ElementEnterDebugEvent
     */
    private ElementEnterDebugEvent getElementEnterDebugEvent() {
        // A ClassCastException results if the inherited event field holds a different event type.
        return (ElementEnterDebugEvent) activityDebugEvent;
    }
    
    public String getCurrentElement() {
        return getElementEnterDebugEvent().getCurrentElement();
    }
    
    public String getCurrentCallflow() {
        return getElementEnterDebugEvent().getCurrentCallflow();
    }
    
    public List<String> getElementDataNames() {
        return getElementEnterDebugEvent().getElementDataNames();
    }
    
    public List<String> getElementDataValues() {
        return getElementEnterDebugEvent().getElementDataValues();
    }
    
    public List<Integer> getElementDataTypes() {
        return getElementEnterDebugEvent().getElementDataTypes();
    }
    
    public List<String> getSessionDataNames() {
        return getElementEnterDebugEvent().getSessionDataNames();
    }
    
    public List<String> getSessionDataValues() {
        return getElementEnterDebugEvent().getSessionDataValues();
    }
    
    public List<String> getSessionDataTypes() {
        return getElementEnterDebugEvent().getSessionDataTypes();
    }

}
