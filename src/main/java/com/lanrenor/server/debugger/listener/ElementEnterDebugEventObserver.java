package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivity;
import com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityObject;
import com.lanrenor.server.debugger.event.ElementEnterDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link ElementEnterDebugEvent} event.  This event 
 * occurs when an element is entered.  When it matches
 * processes the data associated with that event.
 */
public class ElementEnterDebugEventObserver implements Observer<ElementEnterDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super ElementEnterDebugEvent> observable, ElementEnterDebugEvent event) {
		// Element entries are recorded apart from exits. The activity is obtained from the agent
		// singleton on every event and is not cached in the observer.
		ElementEnterActivity activity = DebuggerAgent.getInstance().getElementEnterActivity();
		ElementEnterActivityObject elementActivityObj = new ElementEnterActivityObject(event);
    	activity.addActivityObject(elementActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The ID is the fully qualified class name of the event. A rename or move of that class
		// changes it.
		return ElementEnterDebugEvent.class.getName();
	}
}
