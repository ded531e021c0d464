package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivity;
import com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityObject;
import com.lanrenor.server.debugger.event.HttpRequestDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link HttpRequestDebugEvent} event.  This event 
 * occurs when an HTTP request is received. When it matches
 * processes the data associated with that event.
 */
public final class HttpRequestDebugEventObserver implements Observer<HttpRequestDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super HttpRequestDebugEvent> observable, HttpRequestDebugEvent event) {
		// Requests are recorded apart from responses, in their own activity. That activity is
		// fetched from the agent singleton on every event rather than kept in the observer.
		HttpRequestActivity activity = DebuggerAgent.getInstance().getHttpRequestActivity();
		HttpRequestActivityObject hoteventActivityObj = new HttpRequestActivityObject(event);
    	activity.addActivityObject(hoteventActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The ID is the event's fully qualified class name. Renaming or moving the event class
		// changes which events match.
		return HttpRequestDebugEvent.class.getName();
	}
}
