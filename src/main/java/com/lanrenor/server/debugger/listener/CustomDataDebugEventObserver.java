package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.customdata.CustomDataActivity;
import com.lanrenor.server.debugger.activity.customdata.CustomDataActivityObject;
import com.lanrenor.server.debugger.event.CustomDataDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link CustomDataDebugEvent} event.  This event
 * occurs when <code>Application</code> custom data needs to be sent to the debugger.  When it matches
 * processes the data associated with that event.
 */
public class CustomDataDebugEventObserver implements Observer<CustomDataDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super CustomDataDebugEvent> observable, CustomDataDebugEvent event) {
		// Custom data is recorded in its own activity. It is fetched from the agent singleton on
		// every event, so the observer itself stays stateless.
		CustomDataActivity activity = DebuggerAgent.getInstance().getCustomDataActivity();
		CustomDataActivityObject customDataObj = new CustomDataActivityObject(event);
		activity.addActivityObject(customDataObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The ID is the event's fully qualified class name. A rename or package move of that class
		// changes which events match here.
		return CustomDataDebugEvent.class.getName();
	}
}
