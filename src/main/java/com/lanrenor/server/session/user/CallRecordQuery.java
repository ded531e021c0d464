package com.lanrenor.server.session.user;

import java.util.ArrayList;

/**
 * The filter used to search the call records in the User Management db.
 * A new query matches every call: each constraint holds the wildcard value,
 * the time ranges are not set and there are no flag constraints.
 * 
 */
public class CallRecordQuery extends Query {

	private Integer callId = WILDCARD_INTEGER;
	private String source = WILDCARD_STRING;
	private Integer appId = WILDCARD_INTEGER;
	private String ani = WILDCARD_STRING;
	private String dnis = WILDCARD_STRING;
	private String uui = WILDCARD_STRING;
	private String iidigits = WILDCARD_STRING;
	private String areaCode = WILDCARD_STRING;
	private String exchange = WILDCARD_STRING;
	private Integer uid = WILDCARD_INTEGER;
	private TimeRange callStartTimeRange = null;
	private TimeRange callEndTimeRange = null;
	private ArrayList flagNames = new ArrayList();

	public CallRecordQuery() {
		super();
	}

	/*
	 * GETTERS
	 */

	public Integer getCallIdConstraint() {
		return this.callId;
	}

	public String getSourceConstraint() {
		return this.source;
	}

	public Integer getAppIdConstraint() {
		return this.appId;
	}

	public String getAniConstraint() {
		return this.ani;
	}

	public String getDnisConstraint() {
		return this.dnis;
	}

	public String getUuiConstraint() {
		return this.uui;
	}

	public String getIIDigitsConstraint() {
		return this.iidigits;
	}

	public String getAreaCodeConstraint() {
		return this.areaCode;
	}

	public String getExchangeConstraint() {
		return this.exchange;
	}

	public Integer getUidConstraint() {
		return this.uid;
	}

	public TimeRange getCallStartTimeRangeConstraint() {
		if(this.callStartTimeRange == null) return null;
		return (TimeRange)this.callStartTimeRange.clone();
	}

	public TimeRange getCallEndTimeRangeConstraint() {
		if(this.callEndTimeRange == null) return null;
		return (TimeRange)this.callEndTimeRange.clone();
	}

	/**
	 * Get the names of the flags a call must have set.
	 * 
	 * @return an ArrayList of Strings.
	 */
	public ArrayList getFlagNameConstraints() {
		return this.flagNames;
	}

	/*
	 * SETTERS
	 */

	public void setAniConstraint(String in_ani) {
		this.ani = in_ani;
	}

	public void setAppIdConstraint(Integer in_app_id) {
		this.appId = in_app_id;
	}

	/**
	 * Set the uid a call must belong to.
	 * 
	 * @param in_uid The uid; it may be null.
	 */
	public void setUidConstraint(Integer in_uid) {
		this.uid = in_uid;
	}

	public void setCallStartTimeRangeConstraint(TimeRange in_time) {
		this.callStartTimeRange = in_time;
	}

	public void setCallEndTimeRangeConstraint(TimeRange in_time) {
		this.callEndTimeRange = in_time;
	}

	public void addFlagNameConstraint(String in_flag_name) {
		this.flagNames.add(in_flag_name);
	}
}
