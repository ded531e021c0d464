/*
 * Holds the fixed strings of the XML decision format: element names, attribute names, and the
 * allowed attribute values for each tag. Every field of an interface is implicitly public static
 * final, so these strings are compile-time constants that the compiler copies into the classes
 * that use them. After changing a value, those classes must be recompiled too. Where values are
 * compared with String.equals, as in UserInfoCondition, matching is exact and case-sensitive.
 */
package com.lanrenor.server.rules;

/**
 * Contains a list of constants used in the XML decision files.
 */
public interface XMLDecisionConstants
{

	String KNOWLEDGEBASE_TAG = "knowledge_base";

	String RULE_TAG = "rule";

	String EXIT_STATE_TAG = "exit_state";

	String STRING_EXPRESSION_TAG = "string";

	String NUMBER_EXPRESSION_TAG = "number";

	String BOOLEAN_EXPRESSION_TAG = "boolean";

	String CONSTANT_STRING_TAG = "constant_string";

	String CONSTANT_NUMBER_TAG = "constant_number";

	String CALL_DATA_TAG = "call_data";

	String DATA_TAG = "data";

	String DATA_SESSION_TAG = "session";

	String DATA_ELEMENT_TAG = "element";

	String USER_INFO_TAG = "user_info";

	String GENERAL_DATE_TIME_TAG = "general_date_time";

	String CALLER_ACTIVITY_TAG = "caller_activity";

	String HISTORICAL_DATA_TAG = "historical_data";

	/**
	 * Child element names of <user_info>. UserInfoCondition looks up each one with getChild, and
	 * when several are present it uses the first in the order demographic, ani_info,
	 * user_date_time, called_from_ani, account_info.
	 */
	String USER_INFO_DEMOGRAPHIC_TAG = "demographic";

	String USER_INFO_ANI_INFO_TAG = "ani_info";

	String USER_INFO_USER_DATE_TIME_TAG = "user_date_time";

	String USER_INFO_CALLED_FROM_ANI_TAG = "called_from_ani";

	String USER_INFO_ACCOUNT_INFO_TAG = "account_info";

	String CALLER_ACTIVITY_NTH_ELEMENT_TAG = "nth_element";

	String CALLER_ACTIVITY_NTH_EXIT_STATE_TAG = "nth_exit_state";

	String CALLER_ACTIVITY_TIMES_ELEMENT_VISITED_TAG = "times_elemvis";

	String CALLER_ACTIVITY_TIMES_EXIT_STATE_VISITED_TAG = "times_elemvis_exit";

	String HISTORICAL_DATA_CALLER_TAG = "caller";

	String HISTORICAL_DATA_ANI_TAG = "ani";

	String HISTORICAL_DATA_START_TAG = "start";

	String HISTORICAL_DATA_CONSTANT_DATE_TIME_TAG = "constant_date_time";

	String HISTORICAL_DATA_END_TAG = "end";

	String HISTORICAL_DATA_FLAG_TAG = "flag";

	String RULE_NAME_ATTRIBUTE = "name";

	String RULE_DEFAULT_EXIT_STATE_ATTRIBUTE = "default_exit_state";

	/**
	 * Has the same value as NUMBER_CONDITION_OPERATOR_ATTRIBUTE, but the two constants are
	 * independent, so changing one leaves the other at "operator".
	 */
	String STRING_CONDITION_OPERATOR_ATTRIBUTE = "operator";

	String NUMBER_CONDITION_OPERATOR_ATTRIBUTE = "operator";

	String BOOLEAN_CONDITION_CHECK_EXISTENCE_ATTRIBUTE = "check_existence";

	String BOOLEAN_CONDITION_VALUE_ATTRIBUTE = "value";

	String CONSTANT_STRING_VALUE_ATTRIBUTE = "value";

	String CONSTANT_NUMBER_VALUE_ATTRIBUTE = "value";

	String CALL_DATA_TYPE_ATTRIBUTE = "type";

	String DATA_SESSION_NAME_ATTRIBUTE = "name";

	String DATA_ELEMENT_NAME_ATTRIBUTE = "name";

	String DATA_ELEMENT_VARIABLE_ATTRIBUTE = "variable";

	/**
	 * Every user_info attribute name here is "type" except the field attribute of
	 * <user_date_time>. UserInfoCondition reads the field attribute after it has validated the
	 * type.
	 */
	String USER_INFO_DEMOGRAPHIC_TYPE_ATTRIBUTE = "type";

	String USER_INFO_ANI_INFO_TYPE_ATTRIBUTE = "type";

	String USER_INFO_USER_DATE_TIME_TYPE_ATTRIBUTE = "type";

	String USER_INFO_USER_DATE_TIME_FIELD_ATTRIBUTE = "field";

	String USER_INFO_ACCOUNT_INFO_TYPE_ATTRIBUTE = "type";

	String GENERAL_DATE_TIME_TYPE_ATTRIBUTE = "type";

	String GENERAL_DATE_TIME_FIELD_ATTRIBUTE = "field";

	String CALLER_ACTIVITY_NTH_ELEMENT_N_ATTRIBUTE = "n";

	String CALLER_ACTIVITY_NTH_EXIT_STATE_N_ATTRIBUTE = "n";

	String CALLER_ACTIVITY_TIMES_ELEMENT_VISITED_ELEMENT_NAME_ATTRIBUTE = "element";

	String CALLER_ACTIVITY_TIMES_EXIT_STATE_VISITED_ELEMENT_NAME_ATTRIBUTE = "element";

	String CALLER_ACTIVITY_TIMES_EXIT_STATE_VISITED_EXIT_STATE_NAME_ATTRIBUTE = "exit_state";

	String HISTORICAL_DATA_TYPE_ATTRIBUTE = "type";

	String HISTORICAL_DATA_FIELD_ATTRIBUTE = "field";

	String HISTORICAL_DATA_ANI_VALUE_ATTRIBUTE = "value";

	/**
	 * The six parts of a constant date and time, down to the second.
	 */
	String HISTORICAL_DATA_CONSTANT_DATE_TIME_MONTH_ATTRIBUTE = "month";

	String HISTORICAL_DATA_CONSTANT_DATE_TIME_DAY_OF_MONTH_ATTRIBUTE = "day_of_month";

	String HISTORICAL_DATA_CONSTANT_DATE_TIME_YEAR_ATTRIBUTE = "year";

	String HISTORICAL_DATA_CONSTANT_DATE_TIME_HOUR_OF_DAY_ATTRIBUTE = "hour_of_day";

	String HISTORICAL_DATA_CONSTANT_DATE_TIME_MINUTE_ATTRIBUTE = "minute";

	String HISTORICAL_DATA_CONSTANT_DATE_TIME_SECOND_ATTRIBUTE = "second";

	String HISTORICAL_DATA_FLAG_NAME_ATTRIBUTE = "name";

	// <call_data> type values

	String CALL_DATA_TYPE_ANI = "ani";

	String CALL_DATA_TYPE_DNIS = "dnis";

	String CALL_DATA_TYPE_UUI = "uui";

	String CALL_DATA_TYPE_IIDIGITS = "iidigits";

	String CALL_DATA_TYPE_SOURCE = "source";

	String CALL_DATA_TYPE_APPNAME = "appname";

	String CALL_DATA_TYPE_DURATION = "duration";

	String CALL_DATA_TYPE_LANGUAGE = "language";

	String CALL_DATA_TYPE_ENCODING = "encoding";

	// <user_info> type values

	String USER_INFO_DEMOGRAPHIC_TYPE_NAME = "name";

	/**
	 * UserInfoCondition maps each demographic value to a code and each code to one User getter.
	 * Adding a value here therefore needs a new branch in both its constructor and its get().
	 */
	String USER_INFO_DEMOGRAPHIC_TYPE_ZIPCODE = "zipcode";

	String USER_INFO_DEMOGRAPHIC_TYPE_BIRTHDAY = "birthday";

	String USER_INFO_DEMOGRAPHIC_TYPE_GENDER = "gender";

	String USER_INFO_DEMOGRAPHIC_TYPE_SSN = "ssn";

	String USER_INFO_DEMOGRAPHIC_TYPE_COUNTRY = "country";

	String USER_INFO_DEMOGRAPHIC_TYPE_LANGUAGE = "language";

	String USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM1 = "custom1";

	String USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM2 = "custom2";

	String USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM3 = "custom3";

	String USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM4 = "custom4";

	/**
	 * "first" yields the user's first stored phone number and "num_diff" the count of stored
	 * numbers. Both yield null when the user has none.
	 */
	String USER_INFO_ANI_INFO_TYPE_FIRST = "first";

	String USER_INFO_ANI_INFO_TYPE_NUM_DIFF = "num_diff";

	String USER_INFO_USER_DATE_TIME_TYPE_LAST_MODIFIED = "last_modified";

	/**
	 * Matched for the "creation" type of <user_date_time>, which selects the user's creation date.
	 */
	String USER_INFO_USER_DATE_TIME_TYPE_LAST_CREATION = "creation";

	/**
	 * Unlike the two values beside it, this date is not read from the user record. It is the start
	 * time of the user's last call record in the current application.
	 */
	String USER_INFO_USER_DATE_TIME_TYPE_LAST_CALL = "last_call";

	String USER_INFO_ACCOUNT_INFO_TYPE_PIN = "pin";

	String USER_INFO_ACCOUNT_INFO_TYPE_ACCOUNT_NUMBER = "account_number";

	String USER_INFO_ACCOUNT_INFO_TYPE_EXTERNAL_UID = "external_uid";

	// <general_date_time> type values

	String GENERAL_DATE_TIME_TYPE_CURRENT = "current";

	String GENERAL_DATE_TIME_TYPE_CALL_START = "call_start";

	/**
	 * UserInfoCondition accepts these six field names for <user_date_time> and returns raw
	 * Calendar numbers, so "month" yields 0 for January and "day_of_week" yields 1 for Sunday.
	 */
	String DATE_TIME_ATTRIBUTE_FIELD_HOUR_OF_DAY = "hour_of_day";

	String DATE_TIME_ATTRIBUTE_FIELD_MINUTE = "minute";

	String DATE_TIME_ATTRIBUTE_FIELD_DAY_OF_MONTH = "day_of_month";

	String DATE_TIME_ATTRIBUTE_FIELD_MONTH = "month";

	String DATE_TIME_ATTRIBUTE_FIELD_DAY_OF_WEEK = "day_of_week";

	String DATE_TIME_ATTRIBUTE_FIELD_YEAR = "year";

	//  type values for  <historical_data>

	String HISTORICAL_DATA_TYPE_NUM = "num";

	String HISTORICAL_DATA_TYPE_LAST_DATE_TIME = "last_date_time";

	String HISTORICAL_DATA_TYPE_FIRST_DATE_TIME = "first_date_time";

	//	string comparison operators

	String STRING_OPERATOR_CONTAINS = "contains";

	String STRING_OPERATOR_NOT_CONTAINS = "not_contains";

	String STRING_OPERATOR_ENDS_WITH = "ends_with";

	String STRING_OPERATOR_NOT_ENDS_WITH = "not_ends_with";

	String STRING_OPERATOR_EQUAL = "equal";

	String STRING_OPERATOR_NOT_EQUAL = "not_equal";

	String STRING_OPERATOR_STARTS_WITH = "starts_with";

	String STRING_OPERATOR_NOT_STARTS_WITH = "not_starts_with";

	//	  number comparison operators

	String NUMBER_OPERATOR_EQUAL = "equal";

	/**
	 * Same strings as the equal and not_equal string operators. The number set has no contains or
	 * prefix operators, and the string set has no ordering operators.
	 */
	String NUMBER_OPERATOR_NOT_EQUAL = "not_equal";

	String NUMBER_OPERATOR_GREATER = "greater";

	String NUMBER_OPERATOR_GREATER_EQUAL = "greater_equal";

	String NUMBER_OPERATOR_LESS = "less";

	String NUMBER_OPERATOR_LESS_EQUAL = "less_equal";

	//boolean attribute values

	String BOOLEAN_CHECK_EXISTENCE_ATTRIBUTE_YES = "yes";

	String BOOLEAN_CHECK_EXISTENCE_ATTRIBUTE_NO = "no";

	/**
	 * UserInfoCondition's called_from_ani check returns the literal strings "true" and "false",
	 * which equal these values, though it does not reference these constants.
	 */
	String BOOLEAN_VALUE_ATTRIBUTE_TRUE = "true";

	String BOOLEAN_VALUE_ATTRIBUTE_FALSE = "false";

	// exit state attributes

	String EXIT_STATE_NAME_ATTRIBUTE = "name";

	String EXIT_STATE_CONJUGATE_ATTRIBUTE = "conjugate";

	/**
	 * The two allowed values of the conjugate attribute of an exit state.
	 */
	String EXIT_STATE_CONJUGATE_ATTRIBUTE_AND = "and";

	String EXIT_STATE_CONJUGATE_ATTRIBUTE_OR = "or";
}
