package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.callend.CallEndActivity;
import com.lanrenor.server.debugger.activity.callend.CallEndActivityObject;
import com.lanrenor.server.debugger.event.CallEndDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link CallEndDebugEvent} event.  This event
 * occurs when a call ends.  When it matches
 * processes the data associated with that event.
 */
public class CallEndDebugEventObserver implements Observer<CallEndDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super CallEndDebugEvent> observable, CallEndDebugEvent event) {
		// Call-end events are recorded in their own activity. It is taken from the agent singleton
		// on each call, so this observer keeps no state.
		CallEndActivity activity = DebuggerAgent.getInstance().getCallEndActivity();
		CallEndActivityObject endActivityObj = new CallEndActivityObject(event);
		activity.addActivityObject(endActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The ID comes from the fully qualified class name, so it changes if the event class is
		// renamed or moved.
		return CallEndDebugEvent.class.getName();
	}
}
