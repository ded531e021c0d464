package com.lanrenor.server.global;

import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.session.ControllerData;

/**
 * Provides application-level query of existing data and the ability to create
 * and edit application data
 */
public class ApplicationAPI extends ApplicationAPIBase {

	/**
	 * Constructor for the application API.
	 * 
	 * @param applicationName
	 *            The application name for which data is requested.
	 */
	public ApplicationAPI(String applicationName) {
		// Data calls made through this instance look up the configuration by this name each time.
		super(applicationName);
	}

	/**
	 * Constructor for the application API 
	 * 
	 * @param contData The controller data associated with the running request.
	 */
	public ApplicationAPI (ControllerData contData) {
		// Data calls made through this instance resolve the configuration from this controller
		// data each time.
		super(contData);
	}

	/**
	 * Constructor for the application API.
	 * 
	 * @param serverConfig
	 *            The server configuration for this application scope.
	 */
	public ApplicationAPI (LanrenorServerConfiguration serverConfig) {
		// Data calls made through this instance go straight to this configuration, with no lookup.
		super (serverConfig);
	}
	
	/**
	 * Sets application data for the duration of the life of the application.
	 * 
	 * @param name
	 *            The name of the application data to set.
	 * @param value
	 *            The value of the application data.
	 */
	public void setApplicationData(String name, Object value) {
		// Resolution order is controller data first, then the configuration passed in, then a
		// lookup by application name. Each constructor sets only one of these. If it was given
		// null, the call falls through to the name lookup with a null name.
		if (contData == null) {
			if (config == null) {
				LanrenorServerConfiguration.get(appName).setApplicationData(name, value);
			}
			else {
				config.setApplicationData(name, value);
			}
		}
		else {
			LanrenorServerConfiguration.get(contData).setApplicationData(name, value);
		}
	}

	/**
	 * Removes application data by name.
	 * 
	 * @param name
	 *            The name of the application data to remove.
	 */
	public void removeApplicationData(String name) {
		// Same resolution order as setApplicationData.
		if (contData == null) {
			if (config == null) {
				LanrenorServerConfiguration.get(appName).removeApplicationData(name);
			}
			else {
				config.removeApplicationData(name);
			}
		}
		else {
			LanrenorServerConfiguration.get(contData).removeApplicationData(name);
		}
	}

	/**
	 * Removes all application data.
	 */
	public void removeAllApplicationData() {
		// Same resolution order as setApplicationData; this clears every entry for the resolved
		// application.
		if (contData == null) {
			if (config == null) {
				LanrenorServerConfiguration.get(appName).removeAllApplicationData();
			}
			else {
				config.removeAllApplicationData();
			}
		}
		else {
			LanrenorServerConfiguration.get(contData).removeAllApplicationData();
		}
	}

    /**
     * Sets global data for the duration of the life of the server.
     * 
     * @param name
     *            The name of the global data to set.
     * @param value
     *            The value of the global data.
     */
    public void setGlobalData(String name, Object value) {
        // Global data is server-wide, so which application this instance was built for has no
        // effect.
        LanrenorServerConfiguration.setGlobalData(name, value);
    }

    /**
     * Removes global data by name.
     * 
     * @param name
     *            The name of the global data to remove.
     */
    public void removeGlobalData(String name) {
        LanrenorServerConfiguration.removeGlobalData(name);
    }

    /**
     * Removes all global data.
     */
    public void removeAllGlobalData() {
        LanrenorServerConfiguration.removeAllGlobalData();
    }
}
