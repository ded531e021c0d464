package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.callstart.CallStartActivity;
import com.lanrenor.server.debugger.activity.callstart.CallStartActivityObject;
import com.lanrenor.server.debugger.event.CallStartDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link CallStartDebugEvent} event.  This event
 * occurs when an <code>Application</code> starts a call.  When it matches
 * processes the data associated with that event.
 */
public class CallStartDebugEventObserver implements Observer<CallStartDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super CallStartDebugEvent> observable, CallStartDebugEvent event) {
		// Call-start events go to an activity separate from call-end. It is looked up on the agent
		// singleton each time an event arrives, not stored in the observer.
		CallStartActivity activity = DebuggerAgent.getInstance().getCallStartActivity();
		CallStartActivityObject startActivityObj = new CallStartActivityObject(event);
		activity.addActivityObject(startActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The fully qualified class name serves as the ID. Renaming or moving the event class
		// changes it.
		return CallStartDebugEvent.class.getName();
	}
}
