package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.elementinteraction.ElementInteractionActivity;
import com.lanrenor.server.debugger.activity.elementinteraction.ElementInteractionActivityObject;
import com.lanrenor.server.debugger.event.ElementInteractionDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link ElementInteractionDebugEvent} event.  This event 
 * occurs when an element receives user 
 * interaction.  When it matches processes the data associated with that event.
 */
public final class ElementInteractionDebugEventObserver implements Observer<ElementInteractionDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super ElementInteractionDebugEvent> observable, ElementInteractionDebugEvent event) {
		// User interaction with an element is recorded in an activity separate from the other
		// element events. That activity is obtained from the agent singleton on every event, never
		// stored here.
		ElementInteractionActivity activity = DebuggerAgent.getInstance().getElementInteractionActivity();
		ElementInteractionActivityObject elementActivityObj = new ElementInteractionActivityObject(event);
    	activity.addActivityObject(elementActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The fully qualified name of the event class is the ID. A rename or package move of that
		// class changes what this observer is matched to.
		return ElementInteractionDebugEvent.class.getName();
	}
}
