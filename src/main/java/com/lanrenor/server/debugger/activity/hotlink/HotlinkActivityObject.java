package com.lanrenor.server.debugger.activity.hotlink;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.HotlinkDebugEvent;

/**
 * Activity object for a hotlink.
 */
public class HotlinkActivityObject extends ActivityObject {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 3805140072710783039L;
	
	/**
	 * Construct with a Hotlink debug event.
	 * @param hotlinkDebugEvent The debug event.
	 */	
	public HotlinkActivityObject(HotlinkDebugEvent hotlinkDebugEvent) {
		// Only a HotlinkDebugEvent is accepted here, which is what the cast in
		// getHotlinkDebugEvent relies on.
		super(hotlinkDebugEvent);
	}

	/**
	 * Get the activity debug event.
	 * @return The activity debug event.
	 */	
	private HotlinkDebugEvent getHotlinkDebugEvent() {
		return (HotlinkDebugEvent) activityDebugEvent;
	}
		
	/**
	 * Get the name of the hotlink.
	 * @return the name of the hotlink.
	 */
	public String getName() {
		return getHotlinkDebugEvent().getName();
	}	
}
