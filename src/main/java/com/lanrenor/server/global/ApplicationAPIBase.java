package com.lanrenor.server.global;

import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.session.ControllerData;

/**
 * Base class that represents the extent of the callers knowledge
 * of application level methods.
 */
public class ApplicationAPIBase extends GlobalAPIBase {

	/** The application name */
	protected String appName = null;

	/** The controller data associated with the request. */
	protected ControllerData contData = null;
	
	
	/** The configuration this is a part of. */
	protected LanrenorServerConfiguration config = null;
	
	/**
	 * Constructor.
	 * 
	 * @param applicationName
	 *            The application name.
	 */
	public ApplicationAPIBase(String applicationName) {
		// Only the name is set, so data calls resolve the configuration by this name.
		appName = applicationName;
	}

	/**
	 * Constructor.
	 * 
	 * @param serverConfig The server configuration.
	 */
	public ApplicationAPIBase(LanrenorServerConfiguration serverConfig) {
		// The application name stays null here, so getApplicationName returns null for instances
		// built this way.
		config = serverConfig;
	}

	/**
	 * Constructor.  Controller data will be used
	 * to determine what configuration is being used.
	 * 
	 * @param controllerData The controller data associated with this request.
	 */
	public ApplicationAPIBase (ControllerData controllerData) {
		// The application name stays null here, so getApplicationName returns null for instances
		// built this way.
		contData = controllerData;
	}
	
	/**
	 * Gets application data.
	 * 
	 * @param name
	 *            The name of the application data to get.
	 * @return The application data.
	 */
	public Object getApplicationData(String name) {
		// Controller data takes precedence over the configuration, and the configuration over the
		// name lookup.
		if (contData == null) {
			if (config == null) {
				return LanrenorServerConfiguration.get(appName).getApplicationData(name);
			}
			else {
				return config.getApplicationData(name);
			}
		}
		else {
			return LanrenorServerConfiguration.get(contData).getApplicationData(name);
		}
	}

	/**
	 * Gets all of the application data names.
	 * 
	 * @return A list of application data names.
	 */
	public String[] getApplicationDataNames() {
		// Same resolution order as getApplicationData.
		if (contData == null) {
			if (config == null) {
				return LanrenorServerConfiguration.get(appName).getApplicationDataNames();
			}
			else {
				return config.getApplicationDataNames();
			}
		}
		else {
			return LanrenorServerConfiguration.get(contData).getApplicationDataNames();
		}
	}

	/**
	 * Gets the application name.
	 * 
	 * @return The application name.
	 */
	public String getApplicationName() {
		// Non-null only for instances built from an application name.
		return this.appName;
	}
}
