package com.lanrenor.server.global;

/**
 * This class has no function in the Global.ecmascript.  This class is used
 * to make getApplicationName and getAppName work at the start of the
 * application.
 *
 * @visible
 */
public class ApplicationStartAPI extends ApplicationAPI {

	/**
	 * Constructor for the application start API.
	 * @param applicationName The application name for which data is requested.
	 */
	public ApplicationStartAPI(String applicationName) {
		// Built from the name only, so each data call looks up the configuration by that name.
		super(applicationName);
	}
}
