package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.sessiondata.SessionDataActivity;
import com.lanrenor.server.debugger.activity.sessiondata.SessionDataActivityObject;
import com.lanrenor.server.debugger.event.SessionDataDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link SessionDataDebugEvent} event.  This event 
 * occurs when data is set on the session. When it matches
 * processes the data associated with that event.
 */
public final class SessionDataDebugEventObserver implements Observer<SessionDataDebugEvent> {
	
	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super SessionDataDebugEvent> observable, SessionDataDebugEvent event) {
		// The event is handed over with its name, value and type lists, which are held by
		// reference, so the recorded data can change if the caller later changes those lists.
		SessionDataActivity activity = DebuggerAgent.getInstance().getSessionDataActivity();
		SessionDataActivityObject sessionDataActivityObj = new SessionDataActivityObject(event);
    	activity.addActivityObject(sessionDataActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The ID is the fully qualified class name of the event, so renaming or moving that class
		// changes which events reach here.
		return SessionDataDebugEvent.class.getName();
	}
}
