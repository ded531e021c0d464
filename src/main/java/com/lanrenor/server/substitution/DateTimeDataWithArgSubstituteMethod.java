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
 *    where x is a type understood by a subclass, i.e. "last_call"
 *    and y is the name of a field on the Calendar object i.e.
 *    "minute".
 * This is like {@link DateTimeDataSubstituteMethod} but adds an argument
 * to the invocation of the {@link CalendarFacade}.  At the time of this
 * writing, this is only used when the current type is on the last time a
 * call came from this particular ANI.
 */
public abstract class DateTimeDataWithArgSubstituteMethod
	implements SubstituteMethod
{
	private static final String FIELD = "field";
	private static final String TYPE = "type";
	private static final String MINUTE = "minute";
	private static final String HOUR = "hour";
	private static final String SECOND = "second";
	private static final String MONTH = "month";
	private static final String DAY_OF_WEEK = "day_of_week";
	private static final String DAY_OF_MONTH = "day_of_month";
	private static final String YEAR = "year";
	private static final String NO_SUCH_FIELD = "No such date-time field."
		+" Please double check the type attribute and see the documentation";
	private static final String IMPROPER_INIT =
		"A date-time substitution was improperly initialized. ";

	private int calField; // this is the field i.e. minute or time
	private CalendarType calType; // this tells us which date to read the
	// field from.
	private Object argument;

	public abstract String getTagName();

	public abstract CalendarType getCalendarType( String type )
		throws LanrenorException;

	/*
	 * this allows a derived class to determine the argument type
	 */
	public abstract Object getArgument( Element e )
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
		// The names are distinct, so at most one branch sets calField. Names not listed, including
		// "second", leave it at -1.
		if ( MINUTE.equals( field ) )
		{
			calField = Calendar.MINUTE;
		}
		// The hour is matched as "hour_of_day" from DateTimeConstants, the same spelling
		// DateTimeDataSubstituteMethod accepts.
		if ( DateTimeConstants.HOUR.equals( field ) )
		{
			calField = Calendar.HOUR_OF_DAY;
		}
		if ( DAY_OF_WEEK.equals( field ) )
		{
			calField = Calendar.DAY_OF_WEEK;
		}
		if ( DAY_OF_MONTH.equals( field ) )
		{
			calField = Calendar.DAY_OF_MONTH;
		}
		if ( YEAR.equals( field ) )
		{
			calField = Calendar.YEAR;
		}
		if ( MONTH.equals( field ) )
		{
			calField = Calendar.MONTH;
		}
		// -1 means no known field name matched, including an absent field attribute.
		if ( calField == -1 )
		{
			throw new LanrenorException(
				"Field: "+ field +", " + NO_SUCH_FIELD );
		} 

		// The type is resolved before the argument, so an unknown type throws before the subclass
		// reads anything further.
		calType = getCalendarType( type );
		// The argument is kept as the subclass returns it and handed back unchanged on every
		// invoke.
		argument =  getArgument( e );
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
			throw new LanrenorException(
				IMPROPER_INIT + "- a valid field needs tp be specified." );
		}
		if ( calType == null )
		{ 
			throw new LanrenorException(
				IMPROPER_INIT + "- a valid type needs to be specified." );
		}
		// Like the plain date-time method, but the stored argument goes along as a third
		// parameter, e.g. the ANI string for a given-ANI lookup.
		return new Integer( cf.getField( calType, calField, argument ) );
	}

	public int getCurrentField()
	{
		return calField;
	}

	public CalendarType getCurrentType()
	{
		return calType;
	}

	public Object getCurrentArgument()
	{
		return argument;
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
