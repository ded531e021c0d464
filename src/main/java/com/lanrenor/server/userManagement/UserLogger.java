package com.lanrenor.server.userManagement;

import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserQuery;

import java.util.ArrayList;
import java.util.Date;

import javax.sql.DataSource;

/**
 * Base for the database-specific user loggers. The constructor only stores the data source, and
 * subclasses implement every operation.
 */
public abstract class UserLogger extends DatabaseLogger
{
	/* Search type identifiers. */
	protected static final int DEFAULT_SEARCH_TYPE = 1;
	protected static final int NUM_USERS_SEARCH_TYPE = 2;


	/**
	 * All operations share this one data source, which the factory looks up by JNDI name.
	 */
	public UserLogger(DataSource source)
	{
		this.source = source;
	}


	/**
	 * Adds a user to the user data table.
	 *
	 * @param u The User instance.
	 * @return The ID of the inserted row.
	 * @exception LoggingException if an exception occurs.
	 */
	protected abstract int addUser(User u) throws LoggingException;


	/**
	 * Updates the entry in the User table associated with the passed in
	 * User instance.  The uid field on the User object must be set so
	 * that the service can identify the correct User record to update.
	 *
	 * @param u The User instance.
	 * @param modifyDate The date associated with the user record's last
	 * modification.
	 * @return The number of records updated.
	 * @exception LoggingException Indicates that the update statement was not
	 * executed successfully.
	 */
	protected abstract int updateUser(User u, Date modifyDate) throws LoggingException;


	/**
	 * Returns a user corresponding to the passed in user ID.
	 *
	 * @param uid The user's ID.
	 * @return The User object corresponding to the passed in user ID.
	 * @exception LoggingException if an exception occurs.
	 */
	protected abstract User getUser(int uid) throws LoggingException;


	/**
	 * Returns a list of users matching the query parameters.
	 *
	 * @param query The query parameters.
	 * @return An ArrayList of Users.
	 * @exception LoggingException if an exception occurs.
	 */
	protected abstract ArrayList getUsers(UserQuery query) throws LoggingException;


	/**
	 * Returns the number of users matching the query parameters.
	 *
	 * @param query The query parameters.
	 * @return The number of users matching the query parameters.
	 * @exception LoggingException if an exception occurs.
	 */
	protected abstract int getNumUsers(UserQuery query) throws LoggingException;


	/**
	 * Deletes a user.
	 *
	 * @param uid The user's ID.
	 * @return The number of rows affected.
	 * @exception LoggingException if an exception occurs.
	 */
	protected abstract int deleteUser(int uid) throws LoggingException;

}
