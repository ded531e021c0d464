package com.lanrenor.server.proxy;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.CallStartAPI;

/**
 * Implemented by an application's class that runs at the start of every call.
 */
public interface StartCallInterface
{
	/**
	 * Called when a call to the application starts.
	 *
	 * @param callStartAPI Access to the new call's data.
	 * @throws LanrenorException If the class fails.
	 */
	void onStartCall(CallStartAPI callStartAPI) throws LanrenorException;
}
