package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import org.w3c.dom.Element;

/**
 * This {@link SubstituteMethod} gets xml from {@link SubstituteParser} 
 * of the form:
 *    &lt;xml version="1.0" encoding="UTF-8"/&gt;
 *    &lt;substitution type="constant_number" value="22.4"/&gt;
 * etc. 
 * See the {@link SubstituteParser} class for more info
 */
public class ConstantNumberSubstituteMethod implements SubstituteMethod
{
	private static final String CONSTANT_NUMBER = "constant_number";
	private static final String VALUE = "value";
	private static final String IMPROPER_INIT =
		"A constant_number type must have a decimal of integer value. ";

	private Double value;

	public String getTagName()
	{
		return CONSTANT_NUMBER;
	}

	public void init( Element e ) throws LanrenorException
	{
		String valueStr = e.getAttribute( VALUE );
		// A missing attribute comes back as the empty string, so it is rejected here before any
		// parse is tried.
		if ( valueStr.equals( "" ) )
		{
			throw new LanrenorException( IMPROPER_INIT );
		}
		try
		{
			// Integer or decimal text is accepted, e.g. "22" becomes 22.0. A failed parse is
			// rethrown with the same message as a missing value.
			value = new Double( valueStr );
		}
		catch ( NumberFormatException ex )
		{
			throw new LanrenorException( IMPROPER_INIT );
		}
	}

	/**
	 * Returns the Double fixed at init, whatever the facades hold.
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

	public Double getCurrentValue()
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
		return "a constant number \"" +  value + "\"";
	}
}
