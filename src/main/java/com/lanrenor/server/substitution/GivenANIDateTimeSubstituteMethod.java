package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import org.w3c.dom.Element;

/**
 * This is used to return information from the call record log for a given
 * ANI.
 */
public class GivenANIDateTimeSubstituteMethod
	extends DateTimeDataWithArgSubstituteMethod
{
	public static final String DATE_TIME_DATA = "given_ani_date_time";
	private static final String LAST_CALL = "last_call";
	private static final String ANI = "ani";
	private static final String NO_SUCH_TYPE =
		"No such ani date-time type. Please double check the type attribute "
		+ "and see the documentation" ;

	public String getTagName()
	{
		return DATE_TIME_DATA;
	}

	public CalendarType getCalendarType( String type )
		throws LanrenorException
	{
		if ( LAST_CALL.equals( type ) )
		{
			// The ANI for this lookup is the argument read by getArgument, not the current call's
			// ANI.
			return CalendarType.GIVEN_ANI_LAST_CALL;
		}
		else
		{
			throw new LanrenorException(
				"Type: " + type + ", "
				+ NO_SUCH_TYPE );
		}
	}

	/**
	 * this return the ANI argument
	 */
	public Object getArgument( Element e )
	{
		// An absent attribute gives the empty string, not null. It is returned as a String without
		// any check.
		String ani = e.getAttribute( ANI );
		return ani;
	}

	/**
	 * This gets a text description of what this method does
	 */
	public String getDescription()
	{
		return super.getDescription()
			+ " a call was received from this ANI";
	}
}
