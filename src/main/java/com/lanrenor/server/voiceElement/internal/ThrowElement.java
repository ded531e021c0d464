package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.ThrowableException;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.ThrowElementData;
import com.lanrenor.server.voiceElement.LanrenorElement;
import com.lanrenor.server.voiceElement.ThrowElementBase;
import com.lanrenor.server.xml.ThrowElementConfig;

/**
 * This element will cause an application to throw an event, built from the
 * configured event type, code, message and custom fields.
 */
public class ThrowElement extends ThrowElementBase implements LanrenorElement {
	
	/**
	 * Throws the configured event.
	 * @param elementID - The name of the element, used in the error message.
	 * @param throwElementData -  The required ThrowElementData. 
	 */
	public void throwEvent(String elementID,
						ThrowElementData throwElementData) throws Exception {
		
		// Retrieve the configuration data
		ThrowElementConfig config = throwElementData.getThrowElementConfig();
		
		// Check the required configuration element
		if (config == null) throw new LanrenorException("Configuration not found for throw element " + elementID);
		
		// The config getters take the element API, so they resolve values against this element's
		// data.
		ElementAPI elementAPI = throwElementData;
		
		// Throw the ThrowableException with the appropriate settings
		ThrowableException exception = new ThrowableException(config.getEventType(elementAPI), config.getCode(elementAPI), config.getMessage(elementAPI),null);
		exception.setCustomField1(config.getCustomField1(elementAPI));
		exception.setCustomField2(config.getCustomField2(elementAPI));
		exception.setCustomField3(config.getCustomField3(elementAPI));
		// Always ends by throwing, so a null-config check failure and a successful run both leave
		// by an exception.
		throw exception;
	}
}
