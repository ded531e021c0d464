package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.warning.ApplicationWarningActivity;
import com.lanrenor.server.debugger.activity.warning.ApplicationWarningActivityObject;
import com.lanrenor.server.debugger.event.ApplicationWarningDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link ApplicationWarningDebugEvent} event.  This event 
 * occurs when an <code>Application</code> warning occurs. When it matches
 * processes the data associated with that event.
 */
public class ApplicationWarningDebugEventObserver implements Observer<ApplicationWarningDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super ApplicationWarningDebugEvent> observable, ApplicationWarningDebugEvent event) {
		// Warnings are kept apart from errors in a separate activity. It is fetched from the agent
		// singleton on every event, so no reference is held between calls.
		ApplicationWarningActivity activity = DebuggerAgent.getInstance().getApplicationWarningActivity();
		ApplicationWarningActivityObject warnActivityObj = new ApplicationWarningActivityObject(event);
    	activity.addActivityObject(warnActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The ID is the event's fully qualified class name. A rename or package move of the event
		// class changes the value matched here.
		return ApplicationWarningDebugEvent.class.getName();
	}
}
