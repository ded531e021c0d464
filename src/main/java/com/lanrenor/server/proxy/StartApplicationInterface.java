package com.lanrenor.server.proxy;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.global.ApplicationStartAPI;

/**
 * Implemented by an application's class that runs when the application is
 * deployed or updated.
 */
public interface StartApplicationInterface
{
	/**
	 * Called when the application starts, before any call reaches it.
	 *
	 * @param applicationStartAPI Access to the application's data.
	 * @throws LanrenorException If the class fails.
	 */
	void onStartApplication(ApplicationStartAPI applicationStartAPI) throws LanrenorException;
}
