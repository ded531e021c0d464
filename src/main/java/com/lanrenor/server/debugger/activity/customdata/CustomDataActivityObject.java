package com.lanrenor.server.debugger.activity.customdata;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.CustomDataDebugEvent;

/**
 * Acts as a data holder for events of type 'customdata'
 * 
 */
public class CustomDataActivityObject extends ActivityObject {

    /**
     * Keep this value fixed; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -8379410416408468093L;

    public CustomDataActivityObject(CustomDataDebugEvent customDataDebugEvent) {
        super(customDataDebugEvent);
    }
    
    /**
     * Gets the Activity Debug Event associated with
     * this Activity Object
     * 
     * @return CustomDataDebugEvent
     */
    private CustomDataDebugEvent getCustomDataDebugEvent() {
        // The constructor accepts only a CustomDataDebugEvent, which is what this cast relies on.
        return (CustomDataDebugEvent) activityDebugEvent;
    }
    
    public String getName() {
        return getCustomDataDebugEvent().getName();
    }
    
    public String getValue() {
        return getCustomDataDebugEvent().getValue();
    }

}
