package com.lanrenor.server.session.user;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.userManagement.UserManagementLoggerAPI;
import com.lanrenor.server.xml.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpSession;

/**
 * Class that encapsulates API calls to the User Management Database.
 * 
 */
public class UserAPI
		implements Serializable {

	/**
	 * Java serialization skips this field, so a deserialized instance has no session until
	 * setSession is called. Until then every db call resolves its configuration by appName
	 * instead.
	 */
	private transient HttpSession session = null;
	/**
	 * Set only when both the user management db type and JNDI name are configured. It is also the
	 * application named in every DB_ERROR message.
	 */
	private String appName = null;
	private Integer appId = null;
	/**
	 * Cached copy of the user chosen with setUid. Edits to it reach the db only when it is
	 * flushed, which happens when setUid switches users or getNumUsers runs.
	 */
	private User currentUser = null;



	/**
	 * Returns an instance of this class using the current application.  If the
	 * application does not use a user management database, null will be returned.
	 * 
	 * @param session The current servlet session.
	 * @param appId The application ID of the application this class should operate on.
	 * 
	 * @return An instance of this class, or null if the application does not use a 
	 *         user management database.
	 */
	public static UserAPI getInstance(HttpSession session, Integer appId) {
		// Both the db type and the JNDI name must be present; if either is missing, callers get
		// null and must check for it.
		ControllerData data = ControllerData.get(session);
		String dbType = data.getUserManagementDB();
		String jndiName = data.getUserManagementJNDI();

		if(dbType != null && jndiName != null) {
			return new UserAPI(session, appId);
		}
		else { 
			return null;
		}
	}

	/**
	 * Constructor used when working with the current application.
	 * 
	 * @param session The current servlet session.
	 * @param appId The application ID of the application this class should operate on.
	 */
	public UserAPI(HttpSession session, Integer appId) {
		this.session = session;
		ControllerData data = ControllerData.get(session);

		// appId is stored even when the application has no user management db.
		this.appId = appId;

		// Grab the parameters required to hit the db.
		String dbType = data.getUserManagementDB();
		String jndiName = data.getUserManagementJNDI();	

		if(dbType != null && jndiName != null) {

			// Without both settings appName stays null, so a session-less call has no application
			// name to fall back on.
			this.appName = data.getApplicationName();

		}	
	}

	/**
	 * Constructor used when working with applications other than the current
	 * application.
	 * 
	 * @param appName The name of the application this class should operate on.
	 * 
	 * @exception UserException Thrown if the application doesn't actually exists,
	 *                          or does not support a User Management database.
	 */
	public UserAPI(String appName) throws UserException {
		DirectoryStructure ds = DirectoryStructure.getInstance();
		// The name is validated before it is used to look up the application's configuration.
		if(ds.isValidAppName(appName) == false) {
			// The typed constructor throws LanrenorException only for an unknown type. NO_APP
			// passes that check, so this catch does not fire in practice. If it did, the fallback
			// below would throw type 0 with no message. Every method in this class uses the same
			// pattern.
			UserException u = null;
			try {
				u = new UserException("Could not use the UserAPI because an invalid application name was specified: " + appName, UserException.NO_APP);
			}
			catch(LanrenorException ex) { }
			if(u == null) { u = new UserException(); }
			throw u;
		}
		LanrenorServerConfiguration config = LanrenorServerConfiguration.get(appName);
		this.appId = config.getAppId();
		Settings settings = config.getSettings();

		// Grab the parameters required to hit the db.
		String dbType = settings.getUserManagementDB();
		String jndiName = settings.getUserManagementJNDI();	

		// Both settings are required; either one missing is reported as NO_DB_FOR_APP.
		if(dbType == null || jndiName == null) {
			UserException u = null;
			try {
				u = new UserException("Could not use the UserAPI because the application specified does not use a user management database: " + appName, UserException.NO_DB_FOR_APP);
			}
			catch(LanrenorException ex) { }
			if(u == null) { u = new UserException(); }
			throw u;
		}

		// Assigned only after every check has passed, so a failed construction leaves no usable
		// instance.
		this.appName = appName;
	}

	/**
	 * Set the session.
	 * 
	 * @param session HTTP session.
	 */
	public void setSession(HttpSession session) {
		this.session = session;
	}


	/**
	 * Adds a user to the User Management db and sets the uid the db assigned
	 * to it on the given user object.
	 * 
	 * @param u The user to add.
	 * 
	 * @exception UserException Thrown if no user was given, or when the db
	 *                          throws an exception.
	 */
	public void addUser(User u) throws UserException {

		UserException ue = null;

		if(u == null) {
			try {
				ue = new UserException("Could not use the UserAPI because no User was specified, or an invalid user ID was specified.", UserException.NO_USER);
			}
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;
		}

		int uid = 0;

		// Call out to the db to add this user and get their uid.
		try {
			if(session != null) {
				// If there is a session, the configuration comes from it; otherwise it comes from
				// appName. Every db call in this class chooses its configuration the same way.
				uid = UserManagementLoggerAPI.addUser(LanrenorServerConfiguration.get(session), u);
			}
			else {
				uid = UserManagementLoggerAPI.addUser(LanrenorServerConfiguration.get(appName), u);
			}
		}
		catch(LanrenorException e) {
			// DB_ERROR_DESCRIP ends with "application ", so the name is appended directly. The
			// cause's message is added only when it is not null.
			String msg = UserException.DB_ERROR_DESCRIP + appName;
			String rootMsg = e.getMessage();
			if(rootMsg != null) { msg += ".  The exception was: " + rootMsg; }

			try { ue = new UserException(msg, UserException.DB_ERROR); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;
		}

		// The uid is set only after the insert succeeds. On failure the given user object is left
		// unchanged.
		u.setUid(uid);		
	}

	/**
	 * Gets a user from the db by their Uid.  Updates to the user object will 
	 * NOT be stored in the User Management db automatically.  
	 * Calling setUid(Integer) with a different uid will store the updates to 
	 * the current user.  If the uid passed in is the same as the uid of the 
	 * currently stored user, the user returned by this method will have the
	 * same reference, and changes to the user will be stored as well.
	 * 
	 * @param uid The ID of the user to be returned.
	 * 
	 * @return A User bean containing the information in the db for this user,
	 *         or null if the user was not found in the db.
	 */
	public User getUser(int uid)
		throws UserException {

		User toReturn = null;

		// If the user is the current user, return the local reference.
		if(currentUser != null && currentUser.getUid().intValue() == uid) {
			// The cached object is returned by reference, so a caller's edits go into the cache
			// and are saved at the next flush, not immediately.
			toReturn = currentUser;
		}
		else {
			try {
				if(session != null) {
					toReturn = UserManagementLoggerAPI.getUser(LanrenorServerConfiguration.get(session), uid);
				}
				else {
					toReturn = UserManagementLoggerAPI.getUser(LanrenorServerConfiguration.get(appName), uid);
				}
			}
			catch(LanrenorException e) {
				String msg = UserException.DB_ERROR_DESCRIP + appName;
				String rootMsg = e.getMessage();
				if(rootMsg != null) { msg += ".  The exception was: " + rootMsg; }

				UserException ue = null;
				try { ue = new UserException(msg, UserException.DB_ERROR); }
				catch(LanrenorException ex) { }
				if(ue == null) { ue = new UserException(); }
				throw ue;
			}
		}

		return toReturn;
	}

	/**
	 * Gets all users based on some filter criteria. Each member of the array
	 * returned is a {@link com.lanrenor.server.session.user.User User}.
	 * If the current user is among the results, the local reference to it
	 * is returned in its place.
	 * 
	 * @param query The {@link com.lanrenor.server.session.user.UserQuery UserQuery}
	 *              object to use to filter.
	 * 
	 * @return An ArrayList containing all Users that match the filter criteria.
	 *         Each member of the ArrayList is a User object.
	 *         
	 * @exception UserException Thrown if the query is null, or if there is an
	 *                          error in the underlying database that prevents
	 *                          this operation from succeeding.
	 */
	public ArrayList getUsers(UserQuery query)
		throws UserException {

		ArrayList toReturn = null;

		if(query == null) {
			UserException ue = null;
			try { ue = new UserException(UserException.BAD_QUERY_DESCRIP, UserException.BAD_QUERY); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;
		}

		// Call out to the db to get all the users matching the query.
		try {
			if(session != null) {
				toReturn = UserManagementLoggerAPI.getUsers(LanrenorServerConfiguration.get(session), query);
			}
			else {
				toReturn = UserManagementLoggerAPI.getUsers(LanrenorServerConfiguration.get(appName), query);
			}						
		}
		catch(LanrenorException e) {
			String msg = UserException.DB_ERROR_DESCRIP + appName;
			String rootMsg = e.getMessage();
			if(rootMsg != null) { msg += ".  The exception was: " + rootMsg; }

			UserException ue = null;
			try { ue = new UserException(msg, UserException.DB_ERROR); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;			
		}


		// Check if the user in the returned set is the same as the local
		// user, and substitute the local one if so.
		if(currentUser != null && toReturn != null) {
			int currentUid = currentUser.getUid().intValue();
			User aUser = null;
			for(int i = 0; i < toReturn.size(); i++) {
				// Every element of the returned list is assumed to be a User.
				aUser = (User)toReturn.get(i);
				if(aUser.getUid().intValue() == currentUid){
					toReturn.set(i, currentUser);
					break;
				}
			}
		}


		return toReturn;
	}

	/**
	 * Gets the number of users based on some filter criteria. 
	 * Updates to the current user are stored in the User Management db 
	 * before the users are counted.
	 * 
	 * @param query The {@link com.lanrenor.server.session.user.UserQuery UserQuery}
	 *              object to use to filter.
	 * 
	 * @return The number of users that match the filter criteria.
	 *         
	 * @exception UserException Thrown if the query is null, or if there is an
	 *                          error in the underlying database that prevents
	 *                          this operation from succeeding.
	 */
	public int getNumUsers(UserQuery query)
		throws UserException {

		int numUsers = 0;

		if(query == null) {
			UserException ue = null;
			try { ue = new UserException(UserException.BAD_QUERY_DESCRIP, UserException.BAD_QUERY); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;
		}

		// Call out to the db to count the users matching the query.
		try {

			// If we have a current User, first store any unstored information.
			if (currentUser != null) {
				// The flush runs first so the count reflects unsaved edits. UserException is a
				// LanrenorException, so a failure here is caught below and rethrown as DB_ERROR.
				loadUserIntoDatabase(currentUser); // Need to do this in case the current user is stored in the db.
			}
			if(session != null) {
				numUsers = UserManagementLoggerAPI.getNumUsers(LanrenorServerConfiguration.get(session), query);
			}
			else {
				numUsers = UserManagementLoggerAPI.getNumUsers(LanrenorServerConfiguration.get(appName), query);
			}	
			
		}
		catch(LanrenorException e) {
			String msg = UserException.DB_ERROR_DESCRIP + appName;
			String rootMsg = e.getMessage();
			if(rootMsg != null) { msg += ".  The exception was: " + rootMsg; }

			UserException ue = null;
			try { ue = new UserException(msg, UserException.DB_ERROR); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;			
		}

		return numUsers;
	}

	/**
	 * Updates an existing user in the User Management db. If the user is the
	 * user currently being tracked by the API, only the local reference is
	 * replaced; it is stored in the db later.
	 * 
	 * For information on parameters and errors see the method addUser(User).
	 * 
	 * @exception UserException Thrown when the db throws an exception.
	 */
	public void updateUser(User u) throws UserException {

		UserException ue = null;

		if(u == null) {
			try {
				ue = new UserException("Could not use the UserAPI because no User was specified, or an invalid user ID was specified.", UserException.NO_USER);
			}
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;
		}

		// Just double check we were actually given a valid user.
		Integer theUid = u.getUid();
		if(theUid == null) {
			try { ue = new UserException("Cannot update a user that has not been added yet.  Call addUser(User) to add this user to the database.", UserException.NO_USER); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;
		}
		
		int theUidIntValue = theUid.intValue();
		// For the current user's uid this check hits the cache rather than the db.
		if(getUser(theUidIntValue) == null) { 
			try { ue = new UserException("Cannot update a user that has an invalid user ID.  This user has probably been deleted from the database.  Call addUser(User) to add this user to the database.", UserException.NO_USER); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;
		}
		
		// For the current user, only the cached reference is replaced and nothing is written yet.
		// Any other user is written immediately.
		if(currentUser != null && currentUser.getUid().intValue() == u.getUid().intValue()) {
			currentUser = u;
		}
		else {
			loadUserIntoDatabase(u);
		}

	}

	// Helper to call into the database.
	private void loadUserIntoDatabase(User u) throws UserException {
		int numRowsUpdated;

		UserException ue = null;

		// Call out to the db to update the user data.
		try {
			// The same Date is passed to the db and, after success, set on the object, so both
			// carry one identical timestamp.
			Date modifiedDate = new Date();
			if (session != null){
				numRowsUpdated = UserManagementLoggerAPI.updateUser(LanrenorServerConfiguration.get(session), u, modifiedDate);
			}
			else {
				numRowsUpdated = UserManagementLoggerAPI.updateUser(LanrenorServerConfiguration.get(appName), u, modifiedDate);	
			}
			// only after successful update, we set this modifiedDate here
			u.setModifiedDate(modifiedDate);
		}
		catch(LanrenorException e) {
			String msg = UserException.DB_ERROR_DESCRIP + appName;
			String rootMsg = e.getMessage();
			if(rootMsg != null) { msg += ".  The exception was: " + rootMsg; }

			try { ue = new UserException(msg, UserException.DB_ERROR); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;
		}	
		
		// Zero rows means the uid is not in the db. This NO_USER is raised outside the try, so it
		// is not rewrapped here.
		if(numRowsUpdated < 1) {
			try { ue = new UserException("The command to update the user management database was invalid because the User parameter contained a uid that was not found in the database.  The invalid uid was " + u.getUid().intValue(), UserException.NO_USER); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;
		}
	}

	/**
	 * Deletes an existing user from the User Management db. 
	 * 
	 * For information on parameters and errors see the method addUser(User).
	 * 
	 * @exception UserException Thrown when the db throws an exception.
	 */
	public void deleteUser(int uid) throws UserException {

		// If this is the current user, delete the local reference.
		if(currentUser != null && currentUser.getUid().intValue() == uid) {
			// The cache is dropped before the delete runs. Even if the delete fails or finds no
			// row, the cached user and its unsaved edits are gone.
			currentUser = null;
		}

		int numRowsDeleted;

		// Call out to the db to delete the user.
		try {
			if(session != null) {
				numRowsDeleted = UserManagementLoggerAPI.deleteUser(LanrenorServerConfiguration.get(session), uid);
			}
			else {
				numRowsDeleted = UserManagementLoggerAPI.deleteUser(LanrenorServerConfiguration.get(appName), uid);
			}
		}
		catch(LanrenorException e) {
			String msg = UserException.DB_ERROR_DESCRIP + appName;
			String rootMsg = e.getMessage();
			if(rootMsg != null) { msg += ".  The exception was: " + rootMsg; }

			UserException ue = null;
			try { ue = new UserException(msg, UserException.DB_ERROR); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;			
		}

		// A delete that matches no row is reported as NO_USER, not silently ignored.
		if(numRowsDeleted < 1) {
			UserException ue = null;
			try { ue = new UserException("The command to delete a user from the user management database was invalid because the uid parameter was not found in the database.  The invalid uid was " + uid, UserException.NO_USER); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;
		}

	}

	/**
	 * This will set the User this API is working with now to be the user
	 * with the specified uid.  Further calls to this API will be done with
	 * this user.  The user should have been added to the database before this
	 * method is called.  If a null is given, no user will be set and the API
	 * will not have a user until one is set by calling this method with a valid
	 * uid.
	 * 
	 * @param uid The uid of the user to get.
	 * 
	 * @exception UserException Thrown if no user with that uid was found.
	 * 
	 */
	public void setUid(Integer uid)
		throws UserException {

		// If we have a current User, first store any unstored information.
		if (currentUser != null) {
			// If the new uid matches the current uid, then do nothing.
			if(uid != null && uid.intValue() == currentUser.getUid().intValue()) {
				// Selecting the same uid again returns without flushing, so pending edits stay in
				// the cache.
				return;
			}
			// The previous user is flushed before switching. If this throws, currentUser is left
			// unchanged.
			loadUserIntoDatabase(currentUser);
		}

		// Get the new user we want to be the current user.
		if(uid != null) {
			// If the lookup returns null, currentUser becomes null before the exception is thrown.
			// A failed switch therefore leaves no current user, and the previous one has already
			// been flushed.
			currentUser = getUser(uid.intValue());

			if (currentUser == null) {
				UserException ue = null;
				try { ue = new UserException("Could not use the UserAPI because no User was specified, or an invalid user ID was specified.", UserException.NO_USER); }
				catch(LanrenorException ex) { }
				if(ue == null) { ue = new UserException(); }
				throw ue;
			}
		}
		else {
			// A null uid flushes the previous user and then clears the cache.
			currentUser = null;
		}


	}

	/**
	 * Gets the current user Uid.
	 *
	 * @return  uid.
	 */
	public Integer getUid() {
		if(currentUser != null){
			return currentUser.getUid();
		}
		else {
			return null;
		}
	}

	/**
	 * Gets the current user.
	 * 
	 */
	public User getCurrentUser() {
		if(currentUser != null){
			// This is the live cached object; edits to it are saved only at the next flush.
			return currentUser;
		}
		else {
			return null;
		}
	}

	/**
	 * Each phone number called within an application creates an entry in 
	 * the User Management database called a UserByAni. This stores information
	 * for that phone number, such as how many times it has called and the last
	 * time it called.
	 * 
	 * @param ani The phone number to look up in the UserByAni table.
	 * 
	 * @return The {@link com.lanrenor.server.session.user.UserByAni UserByAni} 
	 *         object representation of the ANI in the user management db if
	 *         found, or null if no ANI was given.
	 *         
	 * @exception UserException Thrown if there is an error in the underlying
	 *                          database that prevents this operation from 
	 *                          succeeding.
	 */
	public UserByAni getUserByAni(String ani)
		throws UserException {

		UserByAni u = null;
		// Make sure the ani was given to us.
		if(ani == null) { return null; }

		// Call out to the db to get this ani and their stats.
		try {
			if(session != null) {
				u = UserManagementLoggerAPI.getUserByAni(LanrenorServerConfiguration.get(session), ani);
			}
			else {
				u = UserManagementLoggerAPI.getUserByAni(LanrenorServerConfiguration.get(appName), ani);					
			}
		}
		catch(LanrenorException e) {
			String msg = UserException.DB_ERROR_DESCRIP + appName;
			String rootMsg = e.getMessage();
			if(rootMsg != null) { msg += ".  The exception was: " + rootMsg; }

			UserException ue = null;
			try { ue = new UserException(msg, UserException.DB_ERROR); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;			
		}

		return u;
	}

	/**
	 * A null query throws BAD_QUERY, and db failures are rethrown as DB_ERROR. The same holds for
	 * the first-record and count methods below.
	 */
	public CallRecord getLastCallRecord(CallRecordQuery query) throws UserException {
		CallRecord record = null;

		if(query == null) {
			UserException ue = null;
			try { ue = new UserException(UserException.BAD_QUERY_DESCRIP, UserException.BAD_QUERY); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;
		}

		// Call out to the db to get the last call record matching the query.
		try {
			if(session != null) {
				record = UserManagementLoggerAPI.getLastCallRecord(LanrenorServerConfiguration.get(session), query);
			}
			else {
				record = UserManagementLoggerAPI.getLastCallRecord(LanrenorServerConfiguration.get(appName), query);
			}				
		}
		catch(LanrenorException e) {
			String msg = UserException.DB_ERROR_DESCRIP + appName;
			String rootMsg = e.getMessage();
			if(rootMsg != null) { msg += ".  The exception was: " + rootMsg; }

			UserException ue = null;
			try { ue = new UserException(msg, UserException.DB_ERROR); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;			
		}

		return record;
	}

	public CallRecord getFirstCallRecord(CallRecordQuery query) throws UserException {
		CallRecord record = null;

		if(query == null) {
			UserException ue = null;
			try { ue = new UserException(UserException.BAD_QUERY_DESCRIP, UserException.BAD_QUERY); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;
		}

		// Call out to the db to get the first call record matching the query.
		try {				
			if(session != null) {
				record = UserManagementLoggerAPI.getFirstCallRecord(LanrenorServerConfiguration.get(session), query);
			}
			else {
				record = UserManagementLoggerAPI.getFirstCallRecord(LanrenorServerConfiguration.get(appName), query);
			}							
		}
		catch(LanrenorException e) {
			String msg = UserException.DB_ERROR_DESCRIP + appName;
			String rootMsg = e.getMessage();
			if(rootMsg != null) { msg += ".  The exception was: " + rootMsg; }

			UserException ue = null;
			try { ue = new UserException(msg, UserException.DB_ERROR); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;			
		}

		return record;
	}

	public int getNumCallRecords(CallRecordQuery query) throws UserException {
		int numRecords = 0;

		if(query == null) {
			UserException ue = null;
			try { ue = new UserException(UserException.BAD_QUERY_DESCRIP, UserException.BAD_QUERY); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;
		}

		// Call out to the db to count the call records matching the query.
		try {				
			if(session != null) {
				numRecords = UserManagementLoggerAPI.getNumCallRecords(LanrenorServerConfiguration.get(session), query);
			}
			else {
				numRecords = UserManagementLoggerAPI.getNumCallRecords(LanrenorServerConfiguration.get(appName), query);
			}							
		}
		catch(LanrenorException e) {
			String msg = UserException.DB_ERROR_DESCRIP + appName;
			String rootMsg = e.getMessage();
			if(rootMsg != null) { msg += ".  The exception was: " + rootMsg; }

			UserException ue = null;
			try { ue = new UserException(msg, UserException.DB_ERROR); }
			catch(LanrenorException ex) { }
			if(ue == null) { ue = new UserException(); }
			throw ue;			
		}

		return numRecords;
	}
	
	/**
	 * Get the application ID for this API.
	 *
	 * @return appId.
	 */
	public Integer getApplicationId(){
		// This is the value passed to the session constructor, or the one read from the
		// application's configuration.
		return appId;
	}
}
