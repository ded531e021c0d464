package com.lanrenor.server.debugger.listener;

import com.lanrenor.server.debugger.DebuggerAgent;
import com.lanrenor.server.debugger.activity.httpresponse.HttpResponseActivity;
import com.lanrenor.server.debugger.activity.httpresponse.HttpResponseActivityObject;
import com.lanrenor.server.debugger.event.HttpResponseDebugEvent;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;

/**
 * An observer of debug events concerning the {@link HttpResponseDebugEvent} event.  This event 
 * occurs when an HTTP response is produced.  When it matches
 * processes the data associated with that event.
 */
public final class HttpResponseDebugEventObserver implements Observer<HttpResponseDebugEvent> {

	/**
	 * {@inheritDoc}
	 * Process the data associated with this debug event.
	 */
	@Override
	public void update(Observable<? super HttpResponseDebugEvent> observable, HttpResponseDebugEvent event) {
		// Responses are recorded apart from requests, in their own activity. It is obtained from
		// the agent singleton each time, so no reference persists between events.
		HttpResponseActivity activity = DebuggerAgent.getInstance().getHttpResponseActivity();
		HttpResponseActivityObject hoteventActivityObj = new HttpResponseActivityObject(event);
    	activity.addActivityObject(hoteventActivityObj);
	}

	/**
	 * {@inheritDoc}
	 * This is the ID associated to the most abstract debug event that this
	 * observer will handle.
	 */
	@Override
	public String getID() {
		// The fully qualified class name serves as the ID, so a rename or package move of the
		// event class changes it.
		return HttpResponseDebugEvent.class.getName();
	}
}
