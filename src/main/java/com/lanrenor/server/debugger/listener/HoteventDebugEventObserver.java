package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.hotevent.HoteventActivity;
import com.lanrenor.server.debugger.activity.hotevent.HoteventActivityObject;
import com.lanrenor.server.debugger.event.HoteventDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link HoteventDebugEvent} event.  This event 
 * occurs when a hotevent is triggered. When it matches
 * processes the data associated with that event.
 */
public final class HoteventDebugEventObserver implements Observer<HoteventDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super HoteventDebugEvent> observable, HoteventDebugEvent event) {
		// Hotevents are recorded in their own activity, apart from hotlinks. It is fetched from
		// the agent singleton on each event and not cached.
		HoteventActivity activity = DebuggerAgent.getInstance().getHoteventActivity();
		HoteventActivityObject hoteventActivityObj = new HoteventActivityObject(event);
    	activity.addActivityObject(hoteventActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The ID is the event's fully qualified class name, so renaming or moving that class
		// changes it.
		return HoteventDebugEvent.class.getName();
	}
}
