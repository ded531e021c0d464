/*
 * Handles the call_record_date_time substitution tag. It maps the type "last_date_time" to
 * CalendarType.CALL_RECORD_DATE and builds the argument map that CalendarFacade's two-argument
 * lookup unpacks into a call-history query.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

import java.util.Map;

public class CallRecordDateTimeSubstituteMethod extends DateTimeDataWithArgSubstituteMethod 
{
	private static final String DATE_TIME_DATA = "call_record_date_time";
	private static final String LAST_CALL_DATE = "last_date_time";
	/**
	 * This is the message displayed if  we encounter an invalid historical data date-time
	 * substitution type
	 */
	private static final String NO_SUCH_TYPE = "No such historical data date-time type. " +
												"Please double check the type attribute and see the documentation";
	
	public String getTagName() 
	{
		return DATE_TIME_DATA;
	}
	
	public CalendarType getCalendarType(String type) throws LanrenorException 
	{
		// Only "last_date_time" is accepted; any other value, including an empty type attribute,
		// raises an exception naming the given type.
		if (LAST_CALL_DATE.equals(type))
		{
			return CalendarType.CALL_RECORD_DATE;
		}
		else
		{
			throw new LanrenorException("Type: " + type + ", " + NO_SUCH_TYPE);
		}
	}
	
	public Object getArgument(org.w3c.dom.Element e) throws LanrenorException 
	{
		Map argMap = HistoricalDataUtil.getCallRecordQuery(e);
		Boolean setUID = new Boolean(false);
		// Stores false under CalendarFacade.FIRST, despite the local being named setUID. The
		// SET_UID, ANI and CALL_RECORD_QUERY entries the facade also reads are not added here; if
		// they are missing from the map, the lookup yields -1.
		argMap.put(CalendarFacade.FIRST, setUID);
		return argMap;		
	}
	
	public String getDescription() 
	{
		return super.getDescription() + " a call was received with a certain criteria";
	}
}
