package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.elementexit.ElementExitActivity;
import com.lanrenor.server.debugger.activity.elementexit.ElementExitActivityObject;
import com.lanrenor.server.debugger.event.ElementExitDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link ElementExitDebugEvent} event.  This event 
 * occurs when an element is exited.  When it matches
 * processes the data associated with that event.
 */
public class ElementExitDebugEventObserver implements Observer<ElementExitDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super ElementExitDebugEvent> observable, ElementExitDebugEvent event) {
		// Element exits are recorded apart from entries. The activity is taken from the agent
		// singleton on each event, so no reference is kept between calls.
		ElementExitActivity activity = DebuggerAgent.getInstance().getElementExitActivity();
		ElementExitActivityObject elementActivityObj = new ElementExitActivityObject(event);
    	activity.addActivityObject(elementActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The event's fully qualified class name is the ID. Renaming or moving the class changes
		// which events reach this observer.
		return ElementExitDebugEvent.class.getName();
	}
}
