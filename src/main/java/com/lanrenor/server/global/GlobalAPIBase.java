package com.lanrenor.server.global;

import com.lanrenor.server.controller.LanrenorServerConfiguration;

/**
 * This is an abstract class that represents the extent of the callers knowledge of 
 * global methods.
 */
public abstract class GlobalAPIBase {

	/**
	 * Gets global data.
	 *
	 * @param name The name of the global data to get.
	 * @return The global data.
	 */
	public Object getGlobalData(String name) {
		// Server-wide data, identical whichever subclass or application it is read through.
		return LanrenorServerConfiguration.getGlobalData(name);
	}

	/**
	 * Gets all of the global data names.
	 * 
	 * @return A list of global data names.
	 */
	public String[] getGlobalDataNames() {
		// Server-wide names, not limited to any application.
		return LanrenorServerConfiguration.getGlobalDataNames();
	}

}
