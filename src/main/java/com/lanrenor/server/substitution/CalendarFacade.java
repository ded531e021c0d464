/*
 * Answers date and time questions for substitutions. Each public method resolves a CalendarType id
 * to a Calendar through one of two private lookups, then reads a single field from it, returning
 * -1 when no Calendar comes back. The current time is captured once, when the object is built;
 * call start, user creation, modification and last-call times are fetched from the
 * SessionAPIFacade and UserAPIFacade on every call. Both lookups catch every exception, print it
 * only in debug mode and return null, so callers see -1 instead of an error.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.session.user.CallRecordQuery;

import java.util.Calendar;
import java.util.Map;

public class CalendarFacade {

	/**
	 * Keys of the argument map read by the CALL_RECORD_DATE_ID lookup: SET_UID, FIRST and ANI must
	 * map to Boolean values, and CALL_RECORD_QUERY to a CallRecordQuery.
	 */
	public static final String SET_UID = "setUid";
	public static final String FIRST = "first";
	public static final String ANI = "ani";
	public static final String CALL_RECORD_QUERY = "crq";
	/**
	 * A handle to the facade for getting call data
	 */
	private SessionAPIFacade eaf;
	
	/**
	 * A handle to the facade for user data
	 */
	private UserAPIFacade uaf;
	
	/**
	 * The current time.  Retrieved once when constructed
	 */
	private Calendar currentTime = Calendar.getInstance();
			
	/**
	 * Constructor which sets the fields to null
	 */
	public CalendarFacade() {
		// With both facades null, only CalendarType.CURRENT resolves; any other type throws
		// NullPointerException inside the lookup, which is caught and becomes -1.
		this.eaf = null;
		this.uaf = null;
	
	}
	
	/**
	 * This constructor stores the facades used to look up the date/times
	 * 
	 * @param eaf the SessionAPI facade for getting the call start time
	 * @param uaf the UserAPI facade for getting the various user times
	 */
	public CalendarFacade(SessionAPIFacade eaf, UserAPIFacade uaf) {
		this.eaf = eaf;
		this.uaf = uaf;
	}
	
	/**
	 * Reads any Calendar field constant. MONTH is shifted from Calendar's zero-based range, so
	 * March (2) becomes 3; every other field is returned as Calendar reports it.
	 */
	public int getField(CalendarType ct, int field) throws LanrenorException {
		Calendar cal = getCalendar(ct.getTypeId());
		if (cal == null) return -1;
		// For months, add 1
		if (field == Calendar.MONTH)
			return cal.get(field) + 1;
		
		return cal.get(field);
	}
	
	/**
	 * Same as the one-argument form, but for types that need an argument: a String for
	 * GIVEN_ANI_LAST_CALL, or a Map for CALL_RECORD_DATE.
	 */
	public int getField(CalendarType ct, int field, Object arg) throws LanrenorException {
		Calendar cal = getCalendar(ct.getTypeId(), arg);
		if (cal == null) {
			if( Controller.inDebugMode() ) System.out.println("\nCalendar query didnt return anything\n");
			return -1;
		}
		// For months, add 1
		if (field == Calendar.MONTH)
			return cal.get(field) + 1;
		
		return cal.get(field);
	}
	
	public int getHourOfDay(CalendarType ct) throws LanrenorException {
		Calendar cal = getCalendar(ct.getTypeId());
		if (cal == null) return -1;
		
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	
	/**
	 * Calendar.HOUR is the 12-hour field (0-11), so at 15:30 this returns 3, while getHourOfDay
	 * returns 15.
	 */
	public int getHour(CalendarType ct) throws LanrenorException {
		Calendar cal = getCalendar(ct.getTypeId());
		if (cal == null) return -1;
		
		return cal.get(Calendar.HOUR);
	}
	public int getMinute(CalendarType ct) throws LanrenorException {
		Calendar cal = getCalendar(ct.getTypeId());
		if (cal == null) return -1;
		
		return cal.get(Calendar.MINUTE);
	}
	
	public int getMonthInt(CalendarType ct) throws LanrenorException {
		Calendar cal = getCalendar(ct.getTypeId());
		if (cal == null) return -1;
		
		// Month is zero based so add one
		return cal.get(Calendar.MONTH) + 1;
	}
	
	public int getDayOfMonth(CalendarType ct) throws LanrenorException {
		Calendar cal = getCalendar(ct.getTypeId());
		if (cal == null) return -1;
		
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Returned unadjusted, so Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7.
	 */
	public int getDayOfWeekInt(CalendarType ct) throws LanrenorException {
		Calendar cal = getCalendar(ct.getTypeId());
		if (cal == null) return -1;
		
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	public int getYear(CalendarType ct) throws LanrenorException {
		Calendar cal = getCalendar(ct.getTypeId());
		if (cal == null) return -1;
		
		return cal.get(Calendar.YEAR);
	}
	
	private Calendar getCalendar(int type) throws LanrenorException {
		try {
			switch  (type) {
				case CalendarType.CURRENT_ID:
					// Returns the shared Calendar captured at construction, so every CURRENT read
					// on this facade sees the same instant.
					return currentTime;
					
				case CalendarType.CALL_START_ID:
					return eaf.getStartDateTime();
				
				case CalendarType.CURRENT_ANI_LAST_CALL_ID:
					return uaf.getCurrentAniLastCallDateTime();
					
				case CalendarType.LAST_CALL_ID:
					// Runs the call-history query with all three flags false. USER_LAST_CALL_ID
					// below differs only in the second argument, which is the position the map
					// variant fills from SET_UID.
					return uaf.runCalHistoryQuery(new CallRecordQuery(), false, false, false);  
			
				case CalendarType.USER_CREATION_ID:
					return uaf.getCreationDateTime();
				
				case CalendarType.USER_LAST_CALL_ID:
					return uaf.runCalHistoryQuery(new CallRecordQuery(), true, false, false);
			
				case CalendarType.USER_LAST_MOD_ID:
					return uaf.getLastModifiedDateTime();
					
				default:
					// This exception is caught by the handler below, so an unknown id ends as a
					// null result and the caller's -1, not a thrown error.
					throw new LanrenorException("No such date/time");
			}
		}
		catch (Exception e) {	 			
			if( Controller.inDebugMode() ) {
				System.out.println("Exception occured while retrieving date" + e);				
				e.printStackTrace();				
			}		
			return null;
		}
	}
	
	private Calendar getCalendar(int type, Object arg) throws LanrenorException {
		try {
			switch (type) {
				case CalendarType.GIVEN_ANI_LAST_CALL_ID:
					// arg must be a String; any other type causes a ClassCastException, which is
					// caught below.
					return uaf.getAniLastCallDateTime((String)arg);
				case CalendarType.CALL_RECORD_DATE_ID:
					
					CallRecordQuery crq = null;
					Map args = (Map)arg;
					crq = (CallRecordQuery)args.get(CALL_RECORD_QUERY);
					
					// A missing key yields null here, then a NullPointerException at
					// booleanValue(), which the handler turns into a null result.
					Boolean setUID = (Boolean)args.get(SET_UID);
					Boolean first = (Boolean)args.get(FIRST);
					Boolean ani = (Boolean)args.get(ANI);
					
					// The flags are passed in the order SET_UID, ANI, FIRST, which differs from
					// the order they are read above.
					return uaf.runCalHistoryQuery(crq, setUID.booleanValue(), ani.booleanValue(), first.booleanValue());
					
				default:
					throw new LanrenorException("No such date/time");
			}			
		}
		catch (Exception e) {
			if( Controller.inDebugMode() ) {
				System.out.println("Exception occured while retrieving date" + e);				
				e.printStackTrace();
			}	
			return null;
		}
	}
}
