package com.lanrenor.server.session.user;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ControllerData;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/**
 * This represents a call stored in the User Management db: its telephony
 * data, the application and user it belongs to, when it started and ended,
 * and the flags that were set during the call.
 * 
 */
public class CallRecord implements Serializable {

	private String source;
	private int appId;
	private String ani;
	private String dnis;
	private String uui;
	private String iidigits;
	private String areaCode;
	private String exchange;
	private Integer uid;
	private Date startTime;
	private Date endTime;
	private ArrayList flags;

	/**
	 * Constructs a call record from the db.
	 * 
	 * @param callInfo The resultset of the sessions table, positioned on the
	 *                 row of this call.
	 * @param flagInfo The resultset holding the rows of the flags table for
	 *                 this call.
	 * 
	 * @exception java.sql.SQLException Thrown if the result sets given back by
	 *                                  the db cannot be handled for some reason.
	 * @exception UserException Thrown if a flag of the call is invalid.
	 */
	public CallRecord(ResultSet callInfo, ResultSet flagInfo) throws SQLException, UserException {
		this.source = callInfo.getString("source");
		this.appId = callInfo.getInt("app_id");
		this.ani = callInfo.getString("ani");
		this.dnis = callInfo.getString("dnis");
		this.uui = callInfo.getString("uui");
		this.iidigits = callInfo.getString("iidigits");
		this.areaCode = callInfo.getString("area_code");
		this.exchange = callInfo.getString("exchange");
		int theUid = callInfo.getInt("uid");
		this.uid = callInfo.wasNull() ? null : Integer.valueOf(theUid);
		this.startTime = toDate(callInfo.getTimestamp("start_time"));
		this.endTime = toDate(callInfo.getTimestamp("end_time"));

		this.flags = new ArrayList();
		while(flagInfo.next()) {
			this.flags.add(new Flag(flagInfo.getString("flag_name"), toDate(flagInfo.getTimestamp("flag_time"))));
		}
	}

	/**
	 * Constructs the record of a call that is ending: its telephony data, the
	 * application and the user its UserAPI holds, the time it started, now as
	 * the time it ended, and the flags set during the call.
	 * 
	 * @param data The data of a call of an application that uses a User
	 *             Management db.
	 * 
	 * @exception LanrenorException Thrown if the flags of the call cannot be read.
	 */
	public CallRecord(ControllerData data) throws LanrenorException {
		UserAPI userAPI = data.getUserAPI();
		this.source = data.getSrcAppName();
		this.appId = userAPI.getApplicationId().intValue();
		this.ani = data.getAni();
		this.dnis = data.getDnis();
		this.uui = data.getUui();
		this.iidigits = data.getIIDigits();
		this.areaCode = data.getAreaCode();
		this.exchange = data.getExchange();
		this.uid = userAPI.getUid();
		this.startTime = data.getStartDate();
		this.endTime = new Date();
		this.flags = data.getActionFlagList();
	}

	private static Date toDate(Timestamp time) {
		return (time == null) ? null : new Date(time.getTime());
	}

	public String getSource() {
		return this.source;
	}

	public int getAppId() {
		return this.appId;
	}

	public String getAni() {
		return this.ani;
	}

	public String getDnis() {
		return this.dnis;
	}

	public String getUui() {
		return this.uui;
	}

	public String getIIDigits() {
		return this.iidigits;
	}

	public String getAreaCode() {
		return this.areaCode;
	}

	public String getExchange() {
		return this.exchange;
	}

	/**
	 * Get the ID of the user who made this call.
	 * 
	 * @return the uid, or null if the call was not tied to a user.
	 */
	public Integer getUid() {
		return this.uid;
	}

	public Date getStartTime() {
		return this.startTime;
	}

	public Date getEndTime() {
		return this.endTime;
	}

	/**
	 * Get the flags set during this call.
	 * 
	 * @return an ArrayList of {@link CallRecord.Flag Flag} objects.
	 */
	public ArrayList getFlags() {
		return this.flags;
	}

	/**
	 * A flag set during a call: the name of the element that set it and when.
	 */
	public static class Flag implements Serializable {

		private String name;
		private Date time;

		/**
		 * Constructs a flag.
		 * 
		 * @param name The name of the flag.
		 * @param time The time the flag was set.
		 * 
		 * @exception UserException Thrown if the name or the time is null.
		 */
		public Flag(String name, Date time) throws UserException {
			if(name == null || time == null) {
				UserException ue = null;
				try { ue = new UserException(UserException.BAD_FLAG_DESCRIP, UserException.BAD_FLAG); }
				catch(LanrenorException ex) { }
				if(ue == null) { ue = new UserException(); }
				throw ue;
			}
			this.name = name;
			this.time = time;
		}

		public String getName() {
			return this.name;
		}

		public Date getTime() {
			return this.time;
		}
	}
}
