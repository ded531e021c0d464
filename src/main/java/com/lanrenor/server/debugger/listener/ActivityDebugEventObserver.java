package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.Activity;
import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.ActivityDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events that are the superclass of all
 * activity events.  When it matches processes the data associated with
 * that event.
 */
public class ActivityDebugEventObserver implements Observer<ActivityDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super ActivityDebugEvent> observable, ActivityDebugEvent event) {
		// Every activity event goes to the one general activity, whatever its subtype. The agent
		// singleton is asked again on each event, so this observer holds no state.
		Activity activity = DebuggerAgent.getInstance().getActivity();
		
		// Wrap the event in a generic ActivityObject
    	activity.addActivityObject(new ActivityObject(event));
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// Built from the fully qualified class name, so renaming or moving the event class changes
		// the ID.
		return ActivityDebugEvent.class.getName();
	}
}
