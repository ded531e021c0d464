package com.lanrenor.server.proxy;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.global.ApplicationEndAPI;

/**
 * Implemented by an application's class that runs when the application is
 * released, or updated, once the last call of that version has ended.
 */
public interface EndApplicationInterface
{
	/**
	 * Called when the application ends.
	 *
	 * @param applicationEndAPI Access to the application's data.
	 * @throws LanrenorException If the class fails.
	 */
	void onEndApplication(ApplicationEndAPI applicationEndAPI) throws LanrenorException;
}
