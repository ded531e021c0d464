package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import java.util.Calendar;

import org.w3c.dom.Element;

/**
 * This class generically gets date-time data.  It gets calendar information
 * from the {@link CalendarFacade} and delegates the right type of Calendar
 * to use to the derived classes which implement the getCalendarType() method.
 * It gets invoked from a {@link Substitutor} according to a type attribute
 * from the parsed xml the {@link SubstituteParser} gathers.  An example
 * of the xml it does (delegates) work to is:
 *    &lt;xml version="1.0" encoding="UTF-8"/&gt;
 *    &lt;substitution type="x" field="y"/&gt;
 *    where x is a type understood by a subclass, i.e. "current"
 *    and y is the name of a field on the Calendar object i.e.
 *    "minute"
 * etc.  See the {@link SubstituteParser} class for more info
 */
public abstract class DateTimeDataSubstituteMethod
	implements SubstituteMethod
{
	private static final String FIELD = "field";
	private static final String TYPE = "type";
	private static final String NO_SUCH_FIELD = "No such date-time field."
		+" Please double check the type attribute and see the documentation";
	private static final String IMPROPER_INIT =
		"A general date-time substitution was improperly initialized. ";

	private int calField; // this is the field i.e. minute or time
	private CalendarType calType; // this tells us which date to read the
	// field from, i.e. the current date or the start date of the session.

	public abstract String getTagName();

	public abstract CalendarType getCalendarType( String type )
		throws LanrenorException;

	public void init( Element e ) throws LanrenorException
	{
		String field = e.getAttribute( FIELD );
		String type = e.getAttribute( TYPE );
		// determine if the field attribute is valid
		calField = -1;
		// Together with the -1 above, this clears any earlier init, so a failed init leaves the
		// unset state that invoke() rejects.
		calType = null;
		// The names are distinct, so at most one branch sets calField. Names not listed here,
		// including "second", leave it at -1.
		if ( DateTimeConstants.MINUTE.equals( field ) )
		{
			calField = Calendar.MINUTE;
		}
		if ( DateTimeConstants.HOUR.equals( field ) )
		{
			calField = Calendar.HOUR_OF_DAY;
		}
		if ( DateTimeConstants.DAY_OF_WEEK.equals( field ) )
		{
			calField = Calendar.DAY_OF_WEEK;
		}
		if ( DateTimeConstants.DAY_OF_MONTH.equals( field ) )
		{
			calField = Calendar.DAY_OF_MONTH;
		}
		if ( DateTimeConstants.YEAR.equals( field ) )
		{
			calField = Calendar.YEAR;
		}
		if ( DateTimeConstants.MONTH.equals( field ) )
		{
			calField = Calendar.MONTH;
		}

		// -1 means no known field name matched, including an absent field attribute.
		if ( calField == -1 )
		{
			throw new LanrenorException(
				"Field: "+ field +", " + NO_SUCH_FIELD );
		} 

		// The field is checked before the type, so a bad field is reported even when the type is
		// bad too. The subclass throws for an unknown type.
		calType = getCalendarType( type );
	}

	public Object invoke(
			SessionAPIFacade eaf,
			UserAPIFacade uaf,
			CalendarFacade cf )
		throws LanrenorException
	{
		// ignore eaf and uaf
		if ( calField < 0 )
		{
			// calField is still negative when init was never run or threw.
			throw new LanrenorException(
				IMPROPER_INIT + "- a valid field needs tp be specified." );
		}
		if ( calType == null )
		{ 
			throw new LanrenorException(
				IMPROPER_INIT + "- a valid type needs to be specified." );
		}
		// The field is passed as the Calendar constant, e.g. Calendar.MINUTE, and calType tells
		// the facade which date to read it from.
		return new Integer( cf.getField( calType, calField ) );
	}

	public int getCurrentField()
	{
		return calField;
	}

	public CalendarType getCurrentType()
	{
		return calType;
	}

	/**
	 * This gets a text description of what this method does
	 */
	public String getDescription()
	{
		// handle minute
		if ( calField == Calendar.MINUTE )
		{
			return "the minute";
		}
		if ( calField == Calendar.HOUR_OF_DAY )
		{
			return "the hour";
		}
		if ( calField == Calendar.DAY_OF_WEEK )
		{
			return "the day of the week";
		}
		if ( calField == Calendar.DAY_OF_MONTH )
		{
			return "the day of the month";
		}
		if ( calField == Calendar.YEAR )
		{
			return "the year";
		}
		// Every other field falls through to "the month". After a successful init that can only be
		// Calendar.MONTH.
		return "the month";
	}
}
