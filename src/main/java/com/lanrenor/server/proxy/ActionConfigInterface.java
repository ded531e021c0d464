package com.lanrenor.server.proxy;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ActionAPI;
import com.lanrenor.server.xml.ActionElementConfig;

/**
 * Implemented by an application's class that builds the configuration of an
 * action element when the element is reached.
 */
public interface ActionConfigInterface
{
	/**
	 * Returns the configuration of an action element for the current call.
	 *
	 * @param name The name of the element.
	 * @param actionAPI Access to the call's data.
	 * @param defaults A copy of the element's static configuration, or null if it has none.
	 * @return The configuration to use.
	 * @throws LanrenorException If the configuration cannot be built.
	 */
	ActionElementConfig getConfig(String name, ActionAPI actionAPI, ActionElementConfig defaults)
		throws LanrenorException;
}
