package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.event.DebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of all debug events.  It takes no action in response
 * to an event.
 */
public class DebugEventObserver implements Observer<DebugEvent> {

	/**
	 * {@inheritDoc}
	 * Does nothing.
	 */
	@Override
	public void update(Observable<? super DebugEvent> observable, DebugEvent event) {
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// This ID covers every debug event, but update does nothing, so registering this observer
		// records no activity.
		return DebugEvent.class.getName();
	}
}
