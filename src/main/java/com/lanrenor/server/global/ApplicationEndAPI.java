package com.lanrenor.server.global;

import com.lanrenor.server.controller.LanrenorServerConfiguration;

/**
 *  This class has no function in the Global.ecmascript.  This class is used
 * to make getApplicationName and getAppName work at the end of the
 * application
 *
 * @visible
 */
public class ApplicationEndAPI extends ApplicationAPI {

	/**
	 * Constructor for the application end API.
	 * @param serverConfig The server configuration for this application scope.
	 */
	public ApplicationEndAPI(LanrenorServerConfiguration serverConfig) {
		// Built from the configuration, so data calls go to it directly without a name lookup.
		super(serverConfig);
	}
}
