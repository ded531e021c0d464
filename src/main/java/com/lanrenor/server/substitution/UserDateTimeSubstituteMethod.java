/*
 * Supplies user-account date-time types to the date-time substitution base class and reports the
 * tag "user_date_time". getCalendarType maps the type attribute to one of three CalendarType
 * values and rejects anything else with a LanrenorException. getDescription completes the base
 * class's description phrase according to the type currently set.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

/**
 * The User Date Time SubstituteMethod
 */
public class UserDateTimeSubstituteMethod extends DateTimeDataSubstituteMethod {

    // The Tagname for this method
    public static final String DATE_TIME_DATA = "user_date_time";

    // Values of the type attribute
    private static final String USER_LAST_CALL = "last_call";
    /**
     * Attribute values are matched exactly and case-sensitively through equals.
     */
    private static final String USER_CREATION  = "creation";
    private static final String USER_LAST_MOD  = "last_modified";
    
    private static final String NO_SUCH_TYPE = "No such date-time type. Please double check the type attribute and see the documentation";

    // the tagname for this substitution method
    public String getTagName() { return DATE_TIME_DATA; }
    
    /**
     * @see com.lanrenor.server.substitution.DateTimeDataSubstituteMethod#getCalendarType(String)
     */
    public CalendarType getCalendarType(String type) throws
     LanrenorException {
        // With the constant first, a null type reaches the exception instead of failing on null;
        // for example, "Creation" throws "Type: Creation, ...".
        if(USER_CREATION.equals(type)) {
            return CalendarType.USER_CREATION;
        } else if (USER_LAST_CALL.equals(type) ) {
            return CalendarType.USER_LAST_CALL;
        } else if (USER_LAST_MOD.equals(type)) {
            return CalendarType.USER_LAST_MOD;
        } else {
            throw new LanrenorException("Type: " + type + ", " + NO_SUCH_TYPE);
        }
    }
    
    /**
     * @see com.lanrenor.server.substitution.SubstituteMethod#getDescription()
     */
    public String getDescription() {
        // The final branch covers USER_LAST_MOD, the only other value getCalendarType returns.
        if(getCurrentType().equals(CalendarType.USER_CREATION)) {
            return super.getDescription() + " the caller's account was created";
        } else if (getCurrentType().equals(CalendarType.USER_LAST_CALL)) {
            return super.getDescription() + " the last time the caller called";
        } else {    //last_modified
            return super.getDescription() + " the last time the caller's account was modified";
        }
    }
}
