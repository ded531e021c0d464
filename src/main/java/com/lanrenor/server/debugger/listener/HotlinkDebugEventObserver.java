package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.hotlink.HotlinkActivity;
import com.lanrenor.server.debugger.activity.hotlink.HotlinkActivityObject;
import com.lanrenor.server.debugger.event.HotlinkDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link HotlinkDebugEvent} event.  This event 
 * occurs when a hotlink is activated. When it matches
 * processes the data associated with that event.
 */
public final class HotlinkDebugEventObserver implements Observer<HotlinkDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super HotlinkDebugEvent> observable, HotlinkDebugEvent event) {
		// Hotlinks go to their own activity, apart from hotevents. It is looked up on the agent
		// singleton per event, so the observer holds no state.
		HotlinkActivity activity = DebuggerAgent.getInstance().getHotlinkActivity();
		HotlinkActivityObject hotlinkActivityObj = new HotlinkActivityObject(event);
    	activity.addActivityObject(hotlinkActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The fully qualified class name is used as the ID. It changes if the event class is
		// renamed or moved.
		return HotlinkDebugEvent.class.getName();
	}
}
