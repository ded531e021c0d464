package com.lanrenor.server.proxy;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.CallEndAPI;

/**
 * Implemented by an application's class that runs at the end of every call.
 */
public interface EndCallInterface
{
	/**
	 * Called when a call to the application ends.
	 *
	 * @param callEndAPI Access to the ending call's data.
	 * @throws LanrenorException If the class fails.
	 */
	void onEndCall(CallEndAPI callEndAPI) throws LanrenorException;
}
