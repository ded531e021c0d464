package com.lanrenor.server.debugger.activity.customdata;

import com.lanrenor.server.debugger.activity.Activity;

/**
 * Activity injected into the debugger to handle custom data debug events.
 * 
 */
public class CustomDataActivity extends Activity implements CustomDataActivityMBean {

    /**
     * Allows easy access to the appropriate <code>ActivityObject</code>
     *
     */
    private CustomDataActivityObject getCustomDataActivityObject() {
        // Throws ClassCastException if the injected activity object is not a
        // CustomDataActivityObject, and yields null while none has been set.
        return (CustomDataActivityObject) activityObject;
    }
    
    /**
     * Returns the name of the custom data.
     * 
     * @return The name of the custom data.
     */
    public String getName() {
        // Fails with NullPointerException while no activity object is set.
        return getCustomDataActivityObject().getName();
    }
    
    /**
     * Returns the value of the custom data.
     * 
     * @return The value of the custom data.
     */
    public String getValue() {
        return getCustomDataActivityObject().getValue();
    }

}
