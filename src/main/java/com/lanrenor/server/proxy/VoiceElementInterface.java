package com.lanrenor.server.proxy;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.xml.VoiceElementConfig;

/**
 * Implemented by an application's class that builds the configuration of a
 * voice element when the element is reached.
 */
public interface VoiceElementInterface
{
	/**
	 * Returns the configuration of a voice element for the current call.
	 *
	 * @param name The name of the element.
	 * @param elementAPI Access to the call's data.
	 * @param defaults A copy of the element's static configuration, or null if it has none.
	 * @return The configuration to use.
	 * @throws LanrenorException If the configuration cannot be built.
	 */
	VoiceElementConfig getConfig(String name, ElementAPI elementAPI, VoiceElementConfig defaults)
		throws LanrenorException;
}
