package com.lanrenor.server.session.user;

import com.lanrenor.server.LanrenorException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * This represents the data stored in the User Management db for an ANI.
 * The data includes the application the user is calling, the last time they
 * called and how many times they have called.
 * To get an instance, call
 * {@link com.lanrenor.server.session.user.UserAPI#getUserByAni(String) getUserByAni(String)}.
 * 
 */
public class UserByAni {

	private String ani;
	private Integer appId;
	private Integer numCalls;
	private Date lastCalled;
	
	/**
	 * Constructs a user-by-ani object using the specified ANI and application ID,
	 * with 0 total calls and lastCalled set to the current time. If the application
	 * ID is null an exception will be thrown.
	 * 
	 * @param ani the ANI of the user-by-ani.
	 * @param appId the ID of the application this user has called.
	 * 
	 */
	public UserByAni(String ani, Integer appId) throws UserException {

		UserException ue = null;
		if(appId == null) {
			try { ue = new UserException("The command to construct a user-by-ani was invalid because  the application ID was null.", UserException.NO_APP); }
			catch(LanrenorException ex) { }
			throw ue;
		}
		this.ani = ani;
		this.appId = appId;
		// A new ANI record starts with zero calls and the current time as its last call.
		this.numCalls = new Integer(0);
		this.lastCalled = new Date();
	}
	
	/**
	 * Constructs a user-by-ani object from the specified user-by-ani info, which
	 * is a resultset whose first row holds the data for this ANI. If the info
	 * does not contain data, or the application ID is null, an exception will
	 * be thrown.
	 * 
	 * @param ani	The ANI for this user-by-ani in the db.
	 * @param appId The application ID for this user-by-ani in the db.
	 * @param userInfo The resultset whose first row holds the data
	 *                 for this user-by-ani in the db.
	 * 
	 * @exception java.sql.SQLException Thrown if the result set given back by the
	 *                                  db cannot be handled for some reason.
	 */
	public UserByAni(String ani, Integer appId, ResultSet userInfo) throws SQLException, UserException {

		UserException ue = null;
		// first() moves the cursor to the first row, and only that row is read. JDBC requires a
		// scrollable result set for this call. An empty set is reported as NO_USER.
		if((userInfo == null) || (userInfo.first() != true)) {
			try { ue = new UserException("The command to get a user-by-ani from the user management database was invalid because  the ANI " + ani + " for application ID " + appId.intValue() + " was not found in the database.", UserException.NO_USER); }
			catch(LanrenorException ex) { }
			throw ue;
		}
		else {
			if(appId == null) {
				try { ue = new UserException("The command to get a user-by-ani from the user management database was invalid because  the application ID was null.", UserException.NO_APP); }
				catch(LanrenorException ex2) { }
				throw ue;
			}
			this.ani = ani;
			this.appId = appId;
			// JDBC getInt returns 0 for SQL NULL, so a null call_count becomes 0.
			this.numCalls = new Integer(userInfo.getInt("call_count"));
			// JDBC getTimestamp returns null for SQL NULL. The result is a Timestamp, which is a
			// Date subclass.
			this.lastCalled = userInfo.getTimestamp("last_call");
		}
	}
	
	/**
	 * Get the ANI of this user.
	 * 
	 * @return the ANI of this user.
	 */
	public String getAni() {
		return this.ani;
	}
	
	/**
	 * Get the application ID linked to this user-by-ani.
	 * 
	 * @return The application ID of this user-by-ani.
	 */
	public Integer getAppId() {
		return this.appId;
	}
	
	/**
	 * Get the number of times this user has called.
	 * 
	 * @return numCalls.
	 */
	public Integer getNumCalls() {
		return this.numCalls;
	}
	
	/**
	 * Get the date this user last called.
	 * 
	 * @return lastCalled.
	 */
	public Date getLastCalled() {
		return this.lastCalled;
	}
	
	/**
	 * Set the number of calls this ANI has made to the app. 
	 * Note: This method should only be called by the API layer.
	 * 
	 * @param numCalls The number of times this user has called.
	 */
	public void setNumCalls(Integer numCalls) {
		this.numCalls = numCalls;
	}
	
	/**
	 * Set the last called time of this ANI. 
	 * Note: This method should only be called by the API layer.
	 * 
	 * @param date The date this user last called.
	 */
	public void setLastCalled(Date date) {
		this.lastCalled = date;
	}
	
	/**
	 * Set the ANI of this ANI. 
	 * Note: This method should only be called by the API layer.
	 * 
	 * @param ani The ANI for this user.
	 */
	void setAni(String ani) {
		// The setters for ANI and application ID are package-private, unlike the public count and
		// time setters.
		this.ani = ani;
	}
	
	/**
	 * Set the applcation ID of this ANI. 
	 * Note: This method should only be called by the API layer.
	 * 
	 * @param appId The application ID for this user.
	 */
	void setAppId(Integer appId) {
		this.appId = appId;
	}
	
}
