package com.lanrenor.server.substitution;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.user.CallRecordQuery;
import com.lanrenor.server.session.user.Query;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This is a collection of methods that is used by the Historical Date related
 * classes.
 */
public class HistoricalDataUtil
{
	public static final String CALLER = "caller";
	public static final String START = "start";
	public static final String END = "end";
	public static final String FLAG = "flag";
	public static final String ANI = "ani";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String NO_ARGUMENTS =
		"At least one argument for historical data is needed.";
	public static final String NO_FLAG_NAME =
		"Flag argument must have a name.";
	public static final String NO_ADAPTER_FOR_CONSTANT_DATE_TIME =
		"Couldnt find adapter for constant date time.";
	public static final String DATE_TIME_RANGE_ERROR = 
		"Date time ranges must have two dates to indicate start and range.";

	/**
	 * Builds a call record query and its options from the historical-data
	 * arguments of the given element.
	 */
	public static Map getCallRecordQuery( Element e )
		throws LanrenorException
	{
		// The returned map always holds "crq" with the query and "setUid" and "ani" as Booleans.
		// HistoricalDataSubstituteMethod reads them by these names.
		Map argMap = new HashMap();
		/*
		 * keep a list of arguments, there is not necessarily just one.
		 */
		ArrayList clist = XmlAccessUtil.getAllElementChildTags( e );
		// Children with other tag names are skipped. No children at all gives a query with no
		// constraints and both switches false.
		Iterator ii = clist.iterator(); // loop through all elements
		// make a place to hold a CallRecordQuery;
		CallRecordQuery crq = new CallRecordQuery();
		boolean setUID = false;
		boolean currentANI = false;
		// loop through all of the historical-arguments
		while ( ii.hasNext() )
		{
			Element child = (Element) ii.next();
			// The tag checks are independent, but each child can match only one name. A repeated
			// flag tag adds one more name constraint each time.
			if ( child.getTagName().equals( CALLER ) )
			{
				// we only need to match on user identity
				setUID = true;
			}
			if ( child.getTagName().equals( FLAG ) )
			{
				String flagName = child.getAttribute( NAME );
				if ( ( flagName == null
					|| flagName.equals( "" ) ) )
				{
					throw new LanrenorException(
						NO_FLAG_NAME );
				}
				crq.addFlagNameConstraint(
					flagName );
			}
			if ( child.getTagName().equals( ANI ) )
			{
				// An empty or absent value leaves the ANI unset in the query and raises the
				// current-ANI switch instead.
				String ani = child.getAttribute( VALUE );
				if ( ani == null
					||  ani.equals( "" ) )
				{
					currentANI = true; // this will go get the current ANI
					// from the CallRecordQuery at a later time
				}
				else
				{
					crq.setAniConstraint( ani );
				}
			}
			if ( child.getTagName().equals( START ) )
			{
				// Exactly two child elements are required: the first is the range start and the
				// second its end. This range applies to when calls started.
				List dates = XmlAccessUtil.getAllElementChildTags( child );
				if ( dates.size () != 2 )
				{
					throw new LanrenorException(
						child.getTagName() + ":"
						+ DATE_TIME_RANGE_ERROR
					);
				}
				// get our Date range
				Calendar startcal =
					getConstantDateTime( (Element)dates.get(0) );
				Calendar endcal =
					getConstantDateTime( (Element)dates.get( 1 ) );

				crq.setCallStartTimeRangeConstraint(
					new Query.TimeRange(
					  	startcal.getTime(), endcal.getTime() ) );
			}
			if ( child.getTagName().equals( END ) )
			{
				// Same two-date rule as for start, but this range applies to when calls ended.
				List dates = XmlAccessUtil.getAllElementChildTags( child );
				if ( dates.size () != 2 )
				{
					throw new LanrenorException(
						child.getTagName() + ":"
						+ DATE_TIME_RANGE_ERROR
					);
				}
				// get our Date range
				Calendar startcal =
					getConstantDateTime( (Element)dates.get(0) );
				Calendar endcal =
					getConstantDateTime( (Element)dates.get( 1 ) );

				crq.setCallEndTimeRangeConstraint(
					new Query.TimeRange(
					  	startcal.getTime(), endcal.getTime() ) );
			}
		}
		argMap.put( "crq", crq );
		argMap.put( "setUid", new Boolean( setUID ) );
		argMap.put( "ani", new Boolean( currentANI ) );
		return argMap;
	}

	/*
	 * Builds a calendar from the date-time attributes of the given element,
	 * starting from the current time.
	 */
	private static Calendar getConstantDateTime( Element e )
	{
		// Any attribute not given keeps the current time's value. E.g. only hour="9" gives today
		// at 09, current minute, 00 seconds. Milliseconds are left as they are.
		Calendar cal = Calendar.getInstance();
		if ( e.hasAttribute(DateTimeConstants.MONTH) )
		{
			// The xml month is 1-based and Calendar's is 0-based, so month="3" sets 2, which is
			// March.
			cal.set( Calendar.MONTH,
				(Integer.parseInt(e.getAttribute(DateTimeConstants.MONTH))
				- 1 ) );
		}
		if ( e.hasAttribute(DateTimeConstants.DAY_OF_MONTH) )
		{
			// parseInt throws an unchecked NumberFormatException on non-numeric text. It is not
			// turned into a LanrenorException.
			cal.set( Calendar.DAY_OF_MONTH,
				Integer.parseInt(e.getAttribute(DateTimeConstants.DAY_OF_MONTH)) );
		}
		if ( e.hasAttribute(DateTimeConstants.YEAR) )
		{
			cal.set( Calendar.YEAR,
				Integer.parseInt(e.getAttribute(DateTimeConstants.YEAR)) );
		}
		if ( e.hasAttribute(DateTimeConstants.HOUR) )
		{
			cal.set( Calendar.HOUR_OF_DAY,
				Integer.parseInt(e.getAttribute(DateTimeConstants.HOUR)) );
		}
		if ( e.hasAttribute(DateTimeConstants.MINUTE) )
		{
			cal.set( Calendar.MINUTE,
				Integer.parseInt(e.getAttribute(DateTimeConstants.MINUTE)) );
		}
		// just reset the seconds all the time
		// just to make sure when comparing to call record
		// this down to the second value is not added.
		cal.set( Calendar.SECOND,  0 ); 

		return cal;
	}
}
