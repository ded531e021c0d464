package com.lanrenor.server.substitution;

/**
 * This class is used in order to get a type safe enumeration <br>
 * of types of call times (making each call time an object)
 */
public class CalendarType {
	
	/**
	 * These ids are the switch keys in CalendarFacade and toString. Each constant below must be
	 * built with its matching id, e.g. CALL_START with 1, which is CALL_START_ID.
	 */
	public static final int USER_LAST_CALL_ID = 0;
	public static final int CALL_START_ID = 1;
	public static final int USER_CREATION_ID = 2;
	public static final int CURRENT_ID = 3;
	public static final int USER_LAST_MOD_ID = 4;
	public static final int CURRENT_ANI_LAST_CALL_ID = 5;
	public static final int GIVEN_ANI_LAST_CALL_ID = 6;
	public static final int CALL_RECORD_DATE_ID = 7;
	public static final int LAST_CALL_ID = 8;
	
	/**
	 * The following constants are the type safe enumeration of the types
	 * of dates/times
	 */
	public static final CalendarType USER_LAST_CALL = new CalendarType(0);
	public static final CalendarType CALL_START = new CalendarType(1);
	public static final CalendarType USER_CREATION = new CalendarType(2);
	public static final CalendarType CURRENT = new CalendarType(3);
	public static final CalendarType USER_LAST_MOD = new CalendarType(4);
	public static final CalendarType CURRENT_ANI_LAST_CALL = new CalendarType(5);
	public static final CalendarType GIVEN_ANI_LAST_CALL = new CalendarType(6);
	public static final CalendarType CALL_RECORD_DATE = new CalendarType(7);
	public static final CalendarType LAST_CALL = new CalendarType(8);
	
	/**
	 * This holds what the string representation is
	 */
	private static final String USER_LAST_CALL_NAME = "user last call";
	private static final String CALL_START_NAME = "call start";
	private static final String USER_CREATION_NAME = "user creation";
	private static final String CURRENT_NAME = "current";
	private static final String USER_LAST_MOD_NAME = "user last mod";
	private static final String CURRENT_ANI_LAST_CALL_NAME = "c ani last call";
	private static final String GIVEN_ANI_LAST_CALL_NAME = "giv ani last call";
	private static final String CALL_RECORD_DATE_NAME = "call record date";
	private static final String LAST_CALL_NAME = "last call";
	
	private int typeId;
	/**
	 * Private, so only the nine constants exist. equals is not overridden, so instances compare by
	 * identity.
	 */
	private CalendarType(int type) {
		typeId = type;
	}

	/** 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		switch (typeId) {
			case USER_LAST_CALL_ID:
				return USER_LAST_CALL_NAME;
				
			case CALL_START_ID:
				return CALL_START_NAME;
				
			case USER_CREATION_ID:
				return USER_CREATION_NAME;
				
			case CURRENT_ID:
				return CURRENT_NAME;
			
			case USER_LAST_MOD_ID:
				return USER_LAST_MOD_NAME;
			
			case CURRENT_ANI_LAST_CALL_ID:
				return CURRENT_ANI_LAST_CALL_NAME;
			case GIVEN_ANI_LAST_CALL_ID:
				return GIVEN_ANI_LAST_CALL_NAME;
			case CALL_RECORD_DATE_ID:
				return CALL_RECORD_DATE_NAME;
			case LAST_CALL_ID:
				return LAST_CALL_NAME;
			default:
				// Returned only for an id with no constant.
				return "unknown";
		}
	}
	
	/**
	 * This will return the type id of the calendar type object
	 */
	public int getTypeId() {
		return typeId;
	}
}
