package com.lanrenor.server.debugger.activity.hotevent;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.HoteventDebugEvent;

/**
 * Activity object for a Hotevent call.
 */
public class HoteventActivityObject extends ActivityObject {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 6773130976389915368L;
	
	/**
	 * Construct with a debug event.
	 * @param hoteventDebugEvent The debug event.
	 */	
	public HoteventActivityObject(HoteventDebugEvent hoteventDebugEvent) {
		// Only a HoteventDebugEvent is accepted here, which is what the cast in
		// getHoteventDebugEvent relies on.
		super(hoteventDebugEvent);
	}

	/**
	 * Get the activity debug event.
	 * @return The activity debug event.
	 */	
	private HoteventDebugEvent getHoteventDebugEvent() {
		return (HoteventDebugEvent) activityDebugEvent;
	}
		
	/**
	 * Get the name of the hotevent.
	 * @return the name of the hotevent.
	 */
	public String getName() {
		return getHoteventDebugEvent().getName();
	}	
}
