package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

/**
 * This is used to return information from the call record log for the current
 * ANI.
 */
public class CurrentANIDateTimeSubstituteMethod
	extends DateTimeDataSubstituteMethod
{
	public static final String DATE_TIME_DATA = "ani_date_time";
	private static final String LAST_CALL = "last_call";
	private static final String NO_SUCH_TYPE =
		"No such ani date-time type. Please double check the type attribute "
	+"and see the documentation" ;

	public String getTagName()
	{
		return DATE_TIME_DATA;
	}

	/**
	 * Only "last_call" is accepted. An absent type attribute arrives as the empty string and
	 * throws like any other unknown type, with the type quoted.
	 */
	public CalendarType getCalendarType( String type )
		throws LanrenorException
	{
		if ( LAST_CALL.equals( type ) )
		{
			return CalendarType.CURRENT_ANI_LAST_CALL;
		}
		else
		{
			throw new LanrenorException(
				"Type: " + type + ", "
				+ NO_SUCH_TYPE );
		}
	}

	/**
	 * This gets a text description of what this method does
	 */
	public String getDescription()
	{
		return super.getDescription()
			+ " the last call was made from this ANI";
	}
}
