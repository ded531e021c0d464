package com.lanrenor.server.rules;

import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.voiceElement.ElementException;

/**
 * The base of the operands of the XML decision rules: each one reads a value from
 * the call.
 */
public abstract class ConditionBase
{

	/**
	 * Reads the value of the operand.
	 * 
	 * @param api
	 *            - the context under which this call data is requested
	 * @return the value
	 * @throws ElementException
	 *             if the value cannot be read
	 */
	public abstract String get(ElementAPI api)
		throws ElementException;

}
