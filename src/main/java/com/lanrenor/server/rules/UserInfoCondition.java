/*
 * Reads one piece of the caller's user record for a <user_info> XML decision tag and returns it as
 * a String. The constructor looks at the tag's children once. It stores integer codes in the
 * fields: which kind of information to read and, where needed, which sub-field. Each call to get()
 * uses those codes to pick a getter on the current User or to run a call-record query through
 * UserAPI. Bad attribute values fail at construction. A missing user-management system or a
 * missing current user fails only when get() runs.
 */
package com.lanrenor.server.rules;

import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.CallRecordQuery;
import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.voiceElement.ElementException;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class UserInfoCondition
	extends ConditionBase
{

	/**
	 * Codes for the type field. The constructor picks one according to which child tag it finds
	 * first.
	 */
	protected static final int DEMOGRAPHIC = 0;

	protected static final int ANI_INFO = 1;

	protected static final int USER_DATE_TIME = 2;

	protected static final int CALLED_FROM_ANI = 3;

	protected static final int ACCOUNT_INFO = 4;

	/**
	 * Codes for demographicType. Each sub-code group below restarts at 0, so a sub-code has
	 * meaning only together with the matching type value.
	 */
	protected static final int DEMOGRAPHIC_NAME = 0;

	protected static final int DEMOGRAPHIC_ZIPCODE = 1;

	protected static final int DEMOGRAPHIC_BIRTHDAY = 2;

	protected static final int DEMOGRAPHIC_GENDER = 3;

	protected static final int DEMOGRAPHIC_SSN = 4;

	protected static final int DEMOGRAPHIC_COUNTRY = 5;

	protected static final int DEMOGRAPHIC_LANGUAGE = 6;

	protected static final int DEMOGRAPHIC_CUSTOM1 = 7;

	protected static final int DEMOGRAPHIC_CUSTOM2 = 8;

	protected static final int DEMOGRAPHIC_CUSTOM3 = 9;

	protected static final int DEMOGRAPHIC_CUSTOM4 = 10;

	/**
	 * Codes for aniInfoType: the first stored phone number, or the count of stored numbers.
	 */
	protected static final int ANI_INFO_FIRST = 0;

	protected static final int ANI_INFO_NUM_DIFF = 1;

	/**
	 * Codes for userDateTimeType, which selects which date is read.
	 */
	protected static final int USER_DATE_TIME_LAST_MODIFIED = 0;

	protected static final int USER_DATE_TIME_CREATION = 1;

	protected static final int USER_DATE_TIME_LAST_CALL = 2;

	/**
	 * Codes for userDateTimeField, which selects which calendar field of that date is returned.
	 * They share the numbers 0 to 2 with the type codes above but are stored in a separate field.
	 */
	protected static final int USER_DATE_TIME_HOUR_OF_DAY = 0;

	protected static final int USER_DATE_TIME_MINUTE = 1;

	protected static final int USER_DATE_TIME_DAY_OF_MONTH = 2;

	protected static final int USER_DATE_TIME_MONTH = 3;

	protected static final int USER_DATE_TIME_DAY_OF_WEEK = 4;

	protected static final int USER_DATE_TIME_YEAR = 5;

	/**
	 * Codes for accountInfoType.
	 */
	protected static final int ACCOUNT_INFO_PIN = 0;

	protected static final int ACCOUNT_INFO_ACCOUNT_NUMBER = 1;

	protected static final int ACCOUNT_INFO_EXTERNAL_UID = 2;

	/**
	 * Message prefix only: the constructor appends the offending value and a closing quote. For
	 * type="foo" the message ends with: The value given was "foo". A missing attribute shows as
	 * "null".
	 */
	protected static final String BAD_DEMOGRAPHIC_TYPE_ERROR = "The 'type' attribute of the <demographic> tag does not have a valid value. Only the following values are supported: 'name', 'zipcode', 'birthday', 'gender', 'gender', 'country', 'language', custom1', custom2', custom3', and 'custom4'. The value given was \"";

	protected static final String BAD_ANI_INFO_TYPE_ERROR = "The 'type' attribute of the <ani_info> tag does not have a valid value. Only the following values are supported: 'first', and 'num_diff'. The value given was \"";

	protected static final String BAD_USER_DATE_TIME_TYPE_ERROR = "The 'type' attribute of the <user_date_time> tag does not have a valid value. Only the following values are supported: 'creation', 'last_call', and 'last_modified'. The value given was \"";

	protected static final String BAD_USER_DATE_TIME_FIELD_ERROR = "The 'field' attribute of the <user_date_time> tag does not have a valid value. Only the following values are supported: 'day_of_month', 'day_of_week', 'hour_of_day', 'minute', 'month', and 'year'. The value given was \"";

	protected static final String BAD_ACCOUNT_INFO_TYPE_ERROR = "The 'type' attribute of the <account_info> tag does not have a valid value. Only the following values are supported: 'account_number', 'external_uid', and 'pin'. The value given was \"";

	/**
	 * Thrown by get(), not the constructor, so a condition built while user management is off
	 * fails only when it is evaluated.
	 */
	protected static final String NO_USER_MANAGEMENT_ERROR = "The <user_info> tag " + "cannot be used in an XML decision unless the " + "User Management System is on.";

	protected static final String NO_CURRENT_USER_ERROR = "The <user_info> tag " + "cannot be used in an XML decision unless the " + "call has been associated with a particular user " + "ID in the User Management System.";

	/**
	 * -1 means not set. Only the sub-code fields that belong to the chosen type receive values;
	 * the others keep -1.
	 */
	private int type = -1;

	private int demographicType = -1;

	private int accountInfoType = -1;

	private int aniInfoType = -1;

	private int userDateTimeType = -1;

	private int userDateTimeField = -1;

	public UserInfoCondition(Element theElement)
		throws ElementException
	{
		// decipher the tag
		Element demographic = theElement
				.getChild(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TAG);
		Element aniInfo = theElement
				.getChild(XMLDecisionConstants.USER_INFO_ANI_INFO_TAG);
		Element userDateTime = theElement
				.getChild(XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TAG);
		Element calledFromANI = theElement
				.getChild(XMLDecisionConstants.USER_INFO_CALLED_FROM_ANI_TAG);
		Element accountInfo = theElement
				.getChild(XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TAG);

		// Children are tested in a fixed order: demographic, ani_info, user_date_time,
		// called_from_ani, account_info. If several are present, only the first in that order is
		// used and the rest are ignored.
		if (demographic != null) {
			type = DEMOGRAPHIC;
			// getAttributeValue gives null when the attribute is absent. equals(null) is false for
			// every constant, so a missing type falls through to the exception.
			String theType = demographic
					.getAttributeValue(XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_ATTRIBUTE);
			if (XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_NAME
					.equals(theType))
				demographicType = DEMOGRAPHIC_NAME;
			else if (XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_ZIPCODE
					.equals(theType))
				demographicType = DEMOGRAPHIC_ZIPCODE;
			else if (XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_BIRTHDAY
					.equals(theType))
				demographicType = DEMOGRAPHIC_BIRTHDAY;
			else if (XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_GENDER
					.equals(theType))
				demographicType = DEMOGRAPHIC_GENDER;
			else if (XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_SSN
					.equals(theType))
				demographicType = DEMOGRAPHIC_SSN;
			else if (XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_COUNTRY
					.equals(theType))
				demographicType = DEMOGRAPHIC_COUNTRY;
			else if (XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_LANGUAGE
					.equals(theType))
				demographicType = DEMOGRAPHIC_LANGUAGE;
			else if (XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM1
					.equals(theType))
				demographicType = DEMOGRAPHIC_CUSTOM1;
			else if (XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM2
					.equals(theType))
				demographicType = DEMOGRAPHIC_CUSTOM2;
			else if (XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM3
					.equals(theType))
				demographicType = DEMOGRAPHIC_CUSTOM3;
			else if (XMLDecisionConstants.USER_INFO_DEMOGRAPHIC_TYPE_CUSTOM4
					.equals(theType))
				demographicType = DEMOGRAPHIC_CUSTOM4;
			else
				throw new ElementException(BAD_DEMOGRAPHIC_TYPE_ERROR
						+ theType + "\".");
		} else if (aniInfo != null) {
			type = ANI_INFO;
			String theType = aniInfo
					.getAttributeValue(XMLDecisionConstants.USER_INFO_ANI_INFO_TYPE_ATTRIBUTE);
			if (XMLDecisionConstants.USER_INFO_ANI_INFO_TYPE_FIRST
					.equals(theType))
				aniInfoType = ANI_INFO_FIRST;
			else if (XMLDecisionConstants.USER_INFO_ANI_INFO_TYPE_NUM_DIFF
					.equals(theType))
				aniInfoType = ANI_INFO_NUM_DIFF;
			else
				throw new ElementException(BAD_ANI_INFO_TYPE_ERROR + theType
						+ "\".");
		} else if (userDateTime != null) {
			// This tag needs two valid attributes. The type is checked first, so a tag with both
			// attributes wrong reports only the type.
			type = USER_DATE_TIME;
			String theType = userDateTime
					.getAttributeValue(XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TYPE_ATTRIBUTE);
			if (XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TYPE_LAST_CREATION
					.equals(theType))
				userDateTimeType = USER_DATE_TIME_CREATION;
			else if (XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TYPE_LAST_CALL
					.equals(theType))
				userDateTimeType = USER_DATE_TIME_LAST_CALL;
			else if (XMLDecisionConstants.USER_INFO_USER_DATE_TIME_TYPE_LAST_MODIFIED
					.equals(theType))
				userDateTimeType = USER_DATE_TIME_LAST_MODIFIED;
			else
				throw new ElementException(BAD_USER_DATE_TIME_TYPE_ERROR
						+ theType + "\".");

			String theField = userDateTime
					.getAttributeValue(XMLDecisionConstants.USER_INFO_USER_DATE_TIME_FIELD_ATTRIBUTE);
			if (XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_DAY_OF_MONTH
					.equals(theField))
				userDateTimeField = USER_DATE_TIME_DAY_OF_MONTH;
			else if (XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_DAY_OF_WEEK
					.equals(theField))
				userDateTimeField = USER_DATE_TIME_DAY_OF_WEEK;
			else if (XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_HOUR_OF_DAY
					.equals(theField))
				userDateTimeField = USER_DATE_TIME_HOUR_OF_DAY;
			else if (XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_MINUTE
					.equals(theField))
				userDateTimeField = USER_DATE_TIME_MINUTE;
			else if (XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_MONTH
					.equals(theField))
				userDateTimeField = USER_DATE_TIME_MONTH;
			else if (XMLDecisionConstants.DATE_TIME_ATTRIBUTE_FIELD_YEAR
					.equals(theField))
				userDateTimeField = USER_DATE_TIME_YEAR;
			else
				throw new ElementException(BAD_USER_DATE_TIME_FIELD_ERROR
						+ theField + "\".");
		} else if (calledFromANI != null) {
			// called_from_ani carries no attributes; any that are present are not read.
			type = CALLED_FROM_ANI;
		} else if (accountInfo != null) {
			type = ACCOUNT_INFO;
			String theType = accountInfo
					.getAttributeValue(XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TYPE_ATTRIBUTE);
			if (XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TYPE_ACCOUNT_NUMBER
					.equals(theType))
				accountInfoType = ACCOUNT_INFO_ACCOUNT_NUMBER;
			else if (XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TYPE_EXTERNAL_UID
					.equals(theType))
				accountInfoType = ACCOUNT_INFO_EXTERNAL_UID;
			else if (XMLDecisionConstants.USER_INFO_ACCOUNT_INFO_TYPE_PIN
					.equals(theType))
				accountInfoType = ACCOUNT_INFO_PIN;
			else
				throw new ElementException(BAD_ACCOUNT_INFO_TYPE_ERROR
						+ theType + "\".");
		}
	}

	/**
	 * Retrieves the necessary information from the current user.
	 * 
	 * @param api
	 *            - the context under which this call data is requested
	 */
	@Override
	public String get(ElementAPI api)
		throws ElementException
	{
		// User management is checked before getUserAPI is used. The current user must then be
		// non-null before any branch reads from it.
		if (!api.userManagementExists()) {
			throw new ElementException(NO_USER_MANAGEMENT_ERROR);
		}
		UserAPI userAPI = api.getUserAPI();
		User theUser = userAPI.getCurrentUser();

		if (theUser == null) {
			// no current user
			throw new ElementException(NO_CURRENT_USER_ERROR);
		}

		if (type == DEMOGRAPHIC) {
			if (demographicType == DEMOGRAPHIC_NAME) {
				return theUser.getName();
			} else if (demographicType == DEMOGRAPHIC_ZIPCODE) {
				return theUser.getZipcode();
			} else if (demographicType == DEMOGRAPHIC_BIRTHDAY) {
				return theUser.getBirthday();
			} else if (demographicType == DEMOGRAPHIC_GENDER) {
				return theUser.getGender();
			} else if (demographicType == DEMOGRAPHIC_SSN) {
				return theUser.getSocialSecurity();
			} else if (demographicType == DEMOGRAPHIC_COUNTRY) {
				return theUser.getCountry();
			} else if (demographicType == DEMOGRAPHIC_LANGUAGE) {
				return theUser.getLanguage();
			} else if (demographicType == DEMOGRAPHIC_CUSTOM1) {
				return theUser.getCustom1();
			} else if (demographicType == DEMOGRAPHIC_CUSTOM2) {
				return theUser.getCustom2();
			} else if (demographicType == DEMOGRAPHIC_CUSTOM3) {
				return theUser.getCustom3();
			} else { // DEMOGRAPHIC_CUSTOM4
				return theUser.getCustom4();
			}
		} else if (type == ANI_INFO) {
			ArrayList phoneNumbers = theUser.getPhoneNumbers();
			// An empty list returns null for both sub-types, so num_diff never yields "0".
			if (phoneNumbers.size() == 0) {
				return null;
			}
			if (aniInfoType == ANI_INFO_FIRST) {
				// The first element as stored by the user record, converted with toString.
				return phoneNumbers.get(0).toString();
			}
			else { // ANI_INFO_NUM_DIFF
				// The list size as text; for example, three stored numbers give "3".
				return new Integer(phoneNumbers.size()).toString();
			}
		} else if (type == USER_DATE_TIME) {
			// The new calendar starts at the current time but is always overwritten by setTime or
			// replaced below. Its default time zone decides the hour and day fields.
			GregorianCalendar theDate = new GregorianCalendar();
			if (userDateTimeType == USER_DATE_TIME_LAST_MODIFIED) {
				theDate.setTime(theUser.getModifiedDate());
			} else if (userDateTimeType == USER_DATE_TIME_CREATION) {
				theDate.setTime(theUser.getCreationDate());
			} else { // userDateTimeType == USER_DATE_TIME_LAST_CALL
				// get the date from the last call data for this user
				theDate = determineLastCallFromUser(userAPI);
				// No call record exists for this user in this application, so there is no date to
				// read.
				if (theDate == null) {
					return null;
				}
			}

			// Calendar.MONTH is zero-based, so a date in March yields "2", not "3". DAY_OF_WEEK
			// runs from 1 for Sunday to 7 for Saturday, and DATE is the day of the month.
			if (userDateTimeField == USER_DATE_TIME_MONTH) {
				return Integer.toString(theDate.get(Calendar.MONTH));
			} else if (userDateTimeField == USER_DATE_TIME_DAY_OF_MONTH) {
				return Integer.toString(theDate.get(Calendar.DATE));
			} else if (userDateTimeField == USER_DATE_TIME_DAY_OF_WEEK) {
				return Integer.toString(theDate.get(Calendar.DAY_OF_WEEK));
			} else if (userDateTimeField == USER_DATE_TIME_YEAR) {
				return Integer.toString(theDate.get(Calendar.YEAR));
			} else {
				if (userDateTimeField == USER_DATE_TIME_HOUR_OF_DAY) {
					// HOUR_OF_DAY is on the 24-hour clock, so 3 PM gives "15".
					return Integer.toString(theDate.get(Calendar.HOUR_OF_DAY));
				} else {
					return Integer.toString(theDate.get(Calendar.MINUTE));
				}
			}
		} else if (type == CALLED_FROM_ANI) {
			// Takes the ElementAPI rather than userAPI because it also needs the ANI of the
			// current call.
			return determineIfUserCalledFromANI(api);
		} else { // type == ACCOUNT_INFO

			if (accountInfoType == ACCOUNT_INFO_PIN) {
				return theUser.getPin();
			} else if (accountInfoType == ACCOUNT_INFO_ACCOUNT_NUMBER) {
				return theUser.getAccountNumber();
			} else { // accountInfoType == ACCOUNT_INFO_EXTERNAL_UID
				return theUser.getExternalUid();
			}
		}
	}

	/**
	 * Queries for the last call record matching this application id and user id, then converts
	 * that record's start time to a calendar. Returns null when no record matches; get() passes
	 * that null on as its result.
	 */
	private GregorianCalendar determineLastCallFromUser(UserAPI api)
		throws ElementException
	{
		// set up the query for the last call record
		CallRecordQuery query = new CallRecordQuery();
		query.setAppIdConstraint(api.getApplicationId());
		query.setUidConstraint(api.getUid());
		// submit query, find the last call for this user
		CallRecord callRecord = executeCallQuery(api, query);

		if (callRecord == null) {
			return null;
		} else {
			GregorianCalendar toReturn = new GregorianCalendar();
			toReturn.setTime(callRecord.getStartTime());
			return toReturn;
		}
	}

	/**
	 * Adds the current call's ANI to the application and user constraints. The result is "true"
	 * when the query returns a record and "false" when it returns null, kept as strings because
	 * get() returns a String.
	 */
	private String determineIfUserCalledFromANI(ElementAPI api)
		throws ElementException
	{
		// establish user API
		UserAPI userAPI = api.getUserAPI();

		// create query for last call from this ANI from this user
		CallRecordQuery query = new CallRecordQuery();
		query.setAppIdConstraint(userAPI.getApplicationId());
		query.setUidConstraint(userAPI.getUid());
		query.setAniConstraint(api.getAni());

		// perform query
		CallRecord callRecord = executeCallQuery(userAPI, query);

		if (callRecord == null) {
			return "false";
		}

		// this user has called before from the current ANI

		return "true";
	}

	/**
	 * Wraps any UserException from the lookup in an ElementException, so callers handle one
	 * exception type. A null record is returned unchanged and means no match.
	 */
	private CallRecord executeCallQuery(UserAPI api, CallRecordQuery query)
		throws ElementException
	{
		CallRecord callRecord = null;
		try {
			callRecord = api.getLastCallRecord(query);
		} catch (UserException ue) {
			throw new ElementException(ue);
		}
		return callRecord;
	}

	/**
	 * These getters expose the codes set by the constructor. A field outside the chosen type reads
	 * as -1.
	 */
	public int getType()
	{
		return type;
	}

	public int getDemograpicType()
	{
		return demographicType;
	}

	public int getAccountInfoType()
	{
		return accountInfoType;
	}

	public int getAniInfoType()
	{
		return aniInfoType;
	}

	public int getUserDateTimeType()
	{
		return userDateTimeType;
	}

	public int getUserDateTimeField()
	{
		return userDateTimeField;
	}
}
