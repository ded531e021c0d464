package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.elementdata.ElementDataActivity;
import com.lanrenor.server.debugger.activity.elementdata.ElementDataActivityObject;
import com.lanrenor.server.debugger.event.ElementDataDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link ElementDataDebugEvent} event.  This event 
 * occurs when data is received from an element.  When it matches
 * processes the data associated with that event.
 */
public class ElementDataDebugEventObserver implements Observer<ElementDataDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super ElementDataDebugEvent> observable, ElementDataDebugEvent event) {
		// Element data goes to its own activity, separate from enter, exit and flag events. It is
		// fetched from the agent singleton on each event.
		ElementDataActivity activity = DebuggerAgent.getInstance().getElementDataActivity();
		ElementDataActivityObject elementActivityObj = new ElementDataActivityObject(event);
    	activity.addActivityObject(elementActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The fully qualified class name is the ID, so renaming or moving the event class changes
		// what this observer matches.
		return ElementDataDebugEvent.class.getName();
	}
}
