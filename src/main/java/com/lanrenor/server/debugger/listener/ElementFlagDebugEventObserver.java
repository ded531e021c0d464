package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.elementflag.ElementFlagActivity;
import com.lanrenor.server.debugger.activity.elementflag.ElementFlagActivityObject;
import com.lanrenor.server.debugger.event.ElementFlagDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link ElementFlagDebugEvent} event.  This event 
 * occurs when an element's flag is set.  When it matches
 * processes the data associated with that event.
 */
public class ElementFlagDebugEventObserver implements Observer<ElementFlagDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super ElementFlagDebugEvent> observable, ElementFlagDebugEvent event) {
		// Flag events go to their own activity. It is fetched from the agent singleton each time,
		// so the observer keeps nothing between events.
		ElementFlagActivity activity = DebuggerAgent.getInstance().getElementFlagActivity();
		ElementFlagActivityObject elementActivityObj = new ElementFlagActivityObject(event);
    	activity.addActivityObject(elementActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The ID is built from the fully qualified class name, so it changes if the event class is
		// renamed or moved.
		return ElementFlagDebugEvent.class.getName();
	}
}
