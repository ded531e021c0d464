package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.error.ApplicationErrorActivity;
import com.lanrenor.server.debugger.activity.error.ApplicationErrorActivityObject;
import com.lanrenor.server.debugger.event.ApplicationErrorDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link ApplicationErrorDebugEvent} event.  This event 
 * occurs when an <code>Application</code> error occurs. When it matches
 * processes the data associated with that event.
 */
public class ApplicationErrorDebugEventObserver implements Observer<ApplicationErrorDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super ApplicationErrorDebugEvent> observable, ApplicationErrorDebugEvent event) {
		// Error events go to their own activity rather than the general one. That activity is
		// fetched from the agent singleton on each event and never cached.
		ApplicationErrorActivity activity = DebuggerAgent.getInstance().getApplicationErrorActivity();
		ApplicationErrorActivityObject errorActivityObj = new ApplicationErrorActivityObject(event);
    	activity.addActivityObject(errorActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The ID is the fully qualified class name. Moving or renaming the event class changes
		// which events this observer is matched to.
		return ApplicationErrorDebugEvent.class.getName();
	}
}
