package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.CallRecordQuery;
import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserByAni;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.session.user.UserQuery;

import java.util.ArrayList;
import java.util.Date;

/**
 * Static entry points. Each call asks the factory for a logger cached per application name,
 * database type and JNDI name. The factory also registers the configuration with that logger on
 * every call.
 */
public class UserManagementLoggerAPI
{

	/**
	 * Adds a user to the user data table.
	 *
	 * @param config The application configuration.
	 * @param u The User instance.
	 * @return The ID of the inserted row.
	 * @exception LanrenorException Indicates that there was a problem adding the user.
	 */
	public static int addUser(LanrenorServerConfiguration config, User u) throws LanrenorException
	{
		// Throws LanrenorException if the configured database type is neither mysql nor sqlserver.
		UserLogger logger = UserManagementLoggerFactory.getUserLogger(config);
		return logger.addUser(u);
	}


	/**
	 * Updates the entry in the User table associated with the passed in
	 * User instance.  The uid field on the User object must be set so
	 * that the service can identify the correct User record to update.
	 *
	 * @param config The application configuration.
	 * @param u The User instance.
	 * @param modifiyDate The date associated with the user record's last
	 * modification.
	 * @return The number of records updated.
	 * @exception LanrenorException Indicates that the update statement was not
	 * executed successfully.
	 */
	public static int updateUser(LanrenorServerConfiguration config, User u, Date modifiyDate) throws LanrenorException
	{
		UserLogger logger = UserManagementLoggerFactory.getUserLogger(config);
		return logger.updateUser(u, modifiyDate);
	}


	/**
	 * Returns a user corresponding to the passed in user ID.
	 *
	 * @param config The application configuration.
	 * @param uid The user's ID.
	 * @return The User object corresponding to the passed in user ID.
	 * @exception LanrenorException Indicates that there was a problem getting the user.
	 */
	public static User getUser(LanrenorServerConfiguration config, int uid) throws LanrenorException
	{
		UserLogger logger = UserManagementLoggerFactory.getUserLogger(config);
		return logger.getUser(uid);
	}


	/**
	 * Returns a list of users matching the query parameters.
	 *
	 * @param config The application configuration.
	 * @param query The query parameters.
	 * @return An ArrayList of Users.
	 * @exception LanrenorException Indicates that there was a problem getting the users.
	 */
	public static ArrayList getUsers(LanrenorServerConfiguration config, UserQuery query) throws LanrenorException
	{
		UserLogger logger = UserManagementLoggerFactory.getUserLogger(config);
		return logger.getUsers(query);
	}


	/**
	 * Returns the number of users matching the query parameters.
	 *
	 * @param config The application configuration.
	 * @param query The query parameters.
	 * @return The number of users matching the query parameters.
	 * @exception LanrenorException Indicates that there was a problem getting the number of users.
	 */
	public static int getNumUsers(LanrenorServerConfiguration config, UserQuery query) throws LanrenorException
	{
		UserLogger logger = UserManagementLoggerFactory.getUserLogger(config);
		return logger.getNumUsers(query);
	}


	/**
	 * Deletes a user.
	 *
	 * @param config The application configuration.
	 * @param uid The user's ID.
	 * @return The number of rows affected.
	 * @exception LanrenorException Indicates that there was a problem deleting the user.
	 */
	public static int deleteUser(LanrenorServerConfiguration config, int uid) throws LanrenorException
	{
		UserLogger logger = UserManagementLoggerFactory.getUserLogger(config);
		return logger.deleteUser(uid);
	}


	/**
	 * Adds a UserByAni instance to the database.
	 *
	 * @param config The application configuration.
	 * @param u The UserByAni instance.
	 * @exception LanrenorException Indicates that there was a problem adding the UserByAni.
	 */
	public static void addUserByAni(LanrenorServerConfiguration config, UserByAni u) throws LanrenorException
	{
		UserByAniLogger logger = UserManagementLoggerFactory.getUserByAniLogger(config);
		logger.addUserByAni(u);
	}


	/**
	 * Updates a UserByAni instance in the database.
	 *
	 * @param config The application configuration.
	 * @param u The UserByAni instance.
	 * @exception LanrenorException Indicates that there was a problem updating the UserByAni.
	 */
	public static void updateUserByAni(LanrenorServerConfiguration config, UserByAni u) throws LanrenorException
	{
		UserByAniLogger logger = UserManagementLoggerFactory.getUserByAniLogger(config);
		// The row count is dropped, so if no record matches, the caller gets no error.
		logger.updateUserByAni(u);
	}


	/**
	 * Retrieves a UserByAni instance from the database.
	 *
	 * @param config The application configuration.
	 * @param ani The user's ANI.
	 * @return The UserByAni instance, or null if it does not exist.
	 * @exception LanrenorException Indicates that there was a problem getting the UserByAni.
	 */
	public static UserByAni getUserByAni(LanrenorServerConfiguration config, String ani) throws LanrenorException
	{
		// The application id is looked up from the configured application name on every call. A
		// UserException from either lookup becomes null, so an unknown application and a missing
		// record look the same to the caller.
		try
		{
			ApplicationLogger appLogger = UserManagementLoggerFactory.getApplicationLogger(config);
			int appId = appLogger.getApplication(config.getAppName());
			UserByAniLogger logger = UserManagementLoggerFactory.getUserByAniLogger(config);
			return logger.getUserByAni(ani, appId);
		}
		catch (UserException ue)
		{
			return null;
		}
	}


	/**
	 * Deletes a UserByAni instance from the database.
	 *
	 * @param config The application configuration.
	 * @param ani The user's ANI.
	 * @return The number of rows affected.
	 * @exception LanrenorException Indicates that there was a problem deleting the UserByAni.
	 */
	public static int deleteUserByAni(LanrenorServerConfiguration config, String ani) throws LanrenorException
	{
		// As in getUserByAni, a UserException from either lookup gives 0, the same result as
		// deleting nothing.
		try
		{
			ApplicationLogger appLogger = UserManagementLoggerFactory.getApplicationLogger(config);
			int appId = appLogger.getApplication(config.getAppName());
			UserByAniLogger logger = UserManagementLoggerFactory.getUserByAniLogger(config);
			return logger.deleteUserByAni(ani, appId);
		}
		catch (UserException ue)
		{
			return 0;
		}
	}


	/**
	 * Adds an Application instance to the database.
	 *
	 * @param config The application configuration.
	 * @return The new application ID, or -1 if the application already exists.
	 * @exception LanrenorException Indicates that there was a problem adding the Application.
	 */
	public static int addApplication(LanrenorServerConfiguration config) throws LanrenorException
	{
        // -1 is returned unless the lookup below throws UserException. Only a UserException leads
        // to an insert. Other errors from the lookup propagate.
        int appId = -1;
        
		try
		{
			// The returned id is discarded. All that matters here is whether the lookup throws.
			getApplication(config);
		}
		catch (UserException ue)
		{
			ApplicationLogger appLogger = UserManagementLoggerFactory.getApplicationLogger(config);
			appId = appLogger.addApplication(config.getAppName());
		}
		
		return appId;
	}


	/**
	 * Retrieves an Application instance from the database.
	 *
	 * @param config The application configuration.
	 * @exception LanrenorException Indicates that there was a problem getting the Application.
	 */
	public static int getApplication(LanrenorServerConfiguration config) throws LanrenorException
	{
		ApplicationLogger logger = UserManagementLoggerFactory.getApplicationLogger(config);
		return logger.getApplication(config.getAppName());
	}


	/**
	 * Adds a CallRecord instance to the database.
	 *
	 * @param config The application configuration.
	 * @param r The CallRecord instance.
	 * @return The call record ID.
	 * @exception LanrenorException Indicates that there was a problem adding the CallRecord.
	 */
	public static int addCallRecord(LanrenorServerConfiguration config, CallRecord r) throws LanrenorException
	{
		CallRecordLogger logger = UserManagementLoggerFactory.getCallRecordLogger(config);
		return logger.addCallRecord(r);
	}


	/**
	 * Returns the last CallRecord for a specified ANI, CallRecord type,
	 * start date, and application ID.
	 *
	 * @param config The application configuration.
	 * @param query A CallRecordQuery object.
	 * @return The corresponding CallRecord, or null if no record exists.
	 * @exception LanrenorException Indicates that there was a problem getting the
	 * CallRecord.
	 */
	public static CallRecord getLastCallRecord(LanrenorServerConfiguration config, CallRecordQuery query) throws LanrenorException
	{
		// Returns null when no record matches the query.
		CallRecordLogger logger = UserManagementLoggerFactory.getCallRecordLogger(config);
		return logger.getLastCallRecord(query);
	}


	/**
	 * Returns the first CallRecord for a specified ANI, CallRecord type,
	 * start date, and application ID.
	 *
	 * @param config The application configuration.
	 * @param query A CallRecordQuery object.
	 * @return The corresponding CallRecord, or null if no record exists.
	 * @exception LanrenorException Indicates that there was a problem getting the
	 * CallRecord.
	 */
	public static CallRecord getFirstCallRecord(LanrenorServerConfiguration config, CallRecordQuery query) throws LanrenorException
	{
		CallRecordLogger logger = UserManagementLoggerFactory.getCallRecordLogger(config);
		return logger.getFirstCallRecord(query);
	}


	/**
	 * Returns the number of CallRecord instances matching a specified
	 * ANI, CallRecord type, and application ID from the database.
	 *
	 * @param config The application configuration.
	 * @param query A CallRecordQuery object.
	 * @return The number of matching CallRecords.
	 * @exception LanrenorException Indicates that there was a problem getting the
	 * number of CallRecords.
	 */
	public static int getNumCallRecords(LanrenorServerConfiguration config, CallRecordQuery query) throws LanrenorException
	{
		CallRecordLogger logger = UserManagementLoggerFactory.getCallRecordLogger(config);
		return logger.getNumCallRecords(query);
	}

}
