/*
 * Handles a historical_data substitution according to its type attribute. For "num", init builds a
 * call record query map once through HistoricalDataUtil, and invoke runs that query through the
 * UserAPIFacade to count matching calls. For "last_date_time", init hands the element to a
 * CallRecordDateTimeSubstituteMethod delegate, and invoke forwards to it. init must run before the
 * other methods, since they read the type it stores.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.user.CallRecordQuery;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * This is just a delegate
 */
public class HistoricalDataSubstituteMethod implements SubstituteMethod
{
	private static final String HISTORICAL_DATA = "historical_data";
	private static final String TYPE_NUM = "num";
	private static final String TYPE_DATE_TIME = "last_date_time";
	private static final String TYPE = "type";
	private static final String NO_SUCH_TYPE =
		"Invalid history type specified."
		+" Please double check the type attribute and see the documentation";
	private static final String IMPROPER_INIT =
		"A historical data substitution was improperly initialized. ";
	private String typeOfData;
	private Map argMap;
	private SubstituteMethod sm;

	public String getTagName()
	{
		return HISTORICAL_DATA;
	}

	public void init( Element e ) throws LanrenorException
	{
		// Resetting all fields first keeps no argument map or delegate from an earlier element.
		typeOfData = null;
		argMap = null;
		sm = null;

		// A missing attribute reads as an empty string, which matches neither type and throws.
		typeOfData = e.getAttribute( TYPE );
		if ( TYPE_NUM.equals( typeOfData ) )
		{
			argMap = HistoricalDataUtil.getCallRecordQuery( e );
		} 
		else if ( TYPE_DATE_TIME.equals ( typeOfData ) )
		{
			sm = new CallRecordDateTimeSubstituteMethod();
			sm.init( e );
		}
		else
		{
			throw new LanrenorException( NO_SUCH_TYPE );
		}
	}

	public Object invoke(
			SessionAPIFacade eaf,
			UserAPIFacade uaf,
			CalendarFacade cf )
		throws LanrenorException
	{
		if ( typeOfData == null )
		{
			throw new LanrenorException( IMPROPER_INIT + " : " + NO_SUCH_TYPE );
		}
		if ( typeOfData.equals( TYPE_NUM ) )
		{
			// These keys are the ones getCallRecordQuery fills. The ani flag is true when an ani
			// argument had no value.
			CallRecordQuery crq = (CallRecordQuery) argMap.get( "crq" );
			Boolean setUID = (Boolean) argMap.get( "setUid" );
			Boolean setCurrentAni = (Boolean) argMap.get( "ani" );
			return new Integer( uaf.runNumHistoryQuery(
				 crq, setUID.booleanValue(), setCurrentAni.booleanValue() ) );
		}
		else if ( TYPE_DATE_TIME.equals( typeOfData ) )
		{
			return sm.invoke( eaf, uaf, cf );
		}
		else
		{
			// Reached if an earlier init stored an unknown type before throwing.
			throw new LanrenorException( IMPROPER_INIT );
		}
	}

	public String getCurrentTypeOfData()
	{
		return typeOfData;
	}

	public Map getCurrentArgMap()
	{
		// last date time keeps its arguments in the delegate
		if ( typeOfData.equals( TYPE_DATE_TIME ) )
		{
			// On this path argMap stays null, so the map is read from the delegate's argument
			// instead.
			return (Map)
			((CallRecordDateTimeSubstituteMethod)sm).getCurrentArgument();
		}
		else
		{
			return argMap;
		}
	}

	/**
	 * This gets a text description of what this method does
	 */
	public String getDescription()
	{
		// Any type other than num is described as the last-call lookup.
		if ( typeOfData.equals( TYPE_NUM ) )
		{
			return "the number of times a call was received conforming to a "
				+ "certain criteria";
		}
		// assume latest time
		return "the last time a call was received conforming to a "
			+ "certain criteria";
	}
}
