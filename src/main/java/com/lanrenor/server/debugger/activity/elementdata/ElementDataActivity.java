package com.lanrenor.server.debugger.activity.elementdata;

import com.lanrenor.server.debugger.activity.Activity;

import java.util.List;

/**
 * Activity injected into the debugger to handle element data debug events.
 * 
 */
public class ElementDataActivity extends Activity implements ElementDataActivityMBean {

    /**
     * Allows easy access to the appropriate <code>ActivityObject</code>
     *
     */
    private ElementDataActivityObject getElementDataActivityObject() {
        // Throws ClassCastException if the injected activity object is not an
        // ElementDataActivityObject, and yields null while none is set.
        return (ElementDataActivityObject) activityObject;
    }
    
    /**
     * Returns the name of the current element
     * 
     * @return The name of the current element.
     */
    public String getCurrentElement() {
        return getElementDataActivityObject().getCurrentElement();
    }
    
    /**
     * Returns the names of the data available at the current element
     * 
     * @return The names of the data available at the current element.
     */
    public List<String> getDataNames() {
        // Each getter reads the activity object afresh, so names, values and types fetched by
        // separate calls can come from different events if it is replaced between them.
        return getElementDataActivityObject().getDataNames();
    }
    
    /**
     * Returns the values of the data available at the current element
     * 
     * @return The values of the data available at the current element.
     */
    public List<String> getDataValues() {
        return getElementDataActivityObject().getDataValues();
    }
    
    /**
     * Returns the data types of the data available at the current element
     * 
     * @return The data types of the data available at the current element.
     */
    public List<Integer> getDataTypes() {
        return getElementDataActivityObject().getDataTypes();
    }

}
