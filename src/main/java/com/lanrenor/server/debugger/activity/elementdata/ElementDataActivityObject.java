/*
 * Wraps an element data debug event so the element data activity can read the current element name
 * and the data names, values and types. Each getter casts the held event and forwards to the
 * matching event getter, so nothing is copied or cached here.
 */
package com.lanrenor.server.debugger.activity.elementdata;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.ElementDataDebugEvent;

import java.util.List;

/**
 * Acts as a data holder for events of type 'elementdata'
 * 
 */
public class ElementDataActivityObject extends ActivityObject {

    private static final long serialVersionUID = -2081027080211818001L;

    public ElementDataActivityObject(ElementDataDebugEvent elementDataDebugEvent) {
        super(elementDataDebugEvent);
    }
    
    /**
     * Gets the Activity Debug Event associated with this Activity Object
     * 
     * @return ElementDataDebugEvent
     */
    private ElementDataDebugEvent getElementDataDebugEvent() {
        // Fails with a ClassCastException if the inherited event field holds some other event
        // type.
        return (ElementDataDebugEvent) activityDebugEvent;
    }
    
    public String getCurrentElement() {
        return getElementDataDebugEvent().getCurrentElement();
    }
    
    public List<String> getDataNames() {
        return getElementDataDebugEvent().getDataNames();
    }
    
    public List<String> getDataValues() {
        return getElementDataDebugEvent().getDataValues();
    }
    
    public List<Integer> getDataTypes() {
        return getElementDataDebugEvent().getDataTypes();
    }

}
