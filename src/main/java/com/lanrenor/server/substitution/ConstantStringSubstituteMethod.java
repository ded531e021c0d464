package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import org.w3c.dom.Element;

/**
 * This {@link SubstituteMethod} gets xml from {@link SubstituteParser} 
 * of the form:
 *    &lt;xml version="1.0" encoding="UTF-8"/&gt;
 *    &lt;substitution type="constant_string" value="xxxxx"/&gt;
 * etc. 
 * See the {@link SubstituteParser} class for more info
 */
public class ConstantStringSubstituteMethod implements SubstituteMethod
{
	private static final String CONSTANT_STRING = "constant_string";
	private static final String VALUE = "value";

	private String value;

	public String getTagName()
	{
		return CONSTANT_STRING;
	}

	public void init( Element e ) throws LanrenorException
	{
		// No check is made here. A missing attribute gives the empty string, which then becomes
		// the substituted value.
		value = e.getAttribute( VALUE );
	}

	/**
	 * Returns the string fixed at init, whatever the facades hold.
	 */
	public Object invoke(
			SessionAPIFacade eaf,
			UserAPIFacade uaf,
			CalendarFacade cf )
		throws LanrenorException
	{
		// ignore SessionAPIFacade, UserAPIFacade and CalendarFacade
		return value;
	}

	public String getCurrentValue()
	{
		return value;
	}

	/**
	 * A nice little toString()
	 */
	public String toString()
	{
		return this.getClass().getName() + ":" + value;
	}

	/**
	 * This gets a text description of what this method does
	 */
	public String getDescription()
	{
		return "a constant string \"" + value + "\"";
	}
}
