package com.lanrenor.server.userManagement;

import com.lanrenor.core.data.DatabaseDAO;
import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

import javax.sql.DataSource;

/** This class extends UserLogger and performs the inserts, updates, selects
  * and deletes on the users and user_phone data tables of MySQL and SQL
  * Server, which differ only in the way the uid of a new user is read.
  */
abstract class DatabaseUserLogger extends UserLogger
{

	/* The columns of the users table a User sets, in the order of the place holders. */
	private static final String USER_COLUMNS = "external_uid, account_number, pin, name, birthday, zip_code, "
		+ "gender, social_security, country, language, custom1, custom2, custom3, custom4";

	/* The select of the uid generated on the connection by the insert of a user. */
	private final String newUidQuery;

	DatabaseUserLogger(DataSource source, String newUidQuery)
	{
		super(source);
		this.newUidQuery = newUidQuery;
	}

	private void closeDBStream(Statement s, Connection conn)
	{
		if (s != null)
		{
			try{s.close();} catch(SQLException e){};
		}
		if (conn != null)
		{
			try{conn.close();} catch(SQLException e){};
		}
	}

	private Connection getConnection() throws SQLException, LoggingException
	{
		Connection conn = source.getConnection();
		if (conn == null)
		{
			throw new LoggingException("Unable to acquire free connection from pool.");
		}
		return conn;
	}

	private static void rollback(Connection conn)
	{
		try
		{
			if (conn != null)
			{
				conn.rollback();
			}
		}
		catch (SQLException ignore)
		{
		}
	}


	/**
	 * Adds a user and its phone numbers, both created and modified now.
	 *
	 * @param u The User instance.
	 * @return The uid given to the user.
	 * @exception LoggingException if an exception occurs.
	 */
	@Override
	protected int addUser(User u) throws LoggingException
	{
		int uid = 0;
		Date now = new Date();
		String sql = "INSERT INTO users (account_created, account_modified, " + USER_COLUMNS
			+ ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement s = null;
		Connection conn = null;

		try
		{
			conn = getConnection();
			conn.setAutoCommit(false);

			s = conn.prepareStatement(sql);
			s.setTimestamp(1, DatabaseDAO.toTimestamp(now));
			s.setTimestamp(2, DatabaseDAO.toTimestamp(now));
			setUserColumns(s, 3, u);
			s.executeUpdate();
			s.close();

			s = conn.prepareStatement(newUidQuery);
			ResultSet uidSet = s.executeQuery();
			uidSet.next();
			uid = uidSet.getInt(1);
			uidSet.close();
			s.close();
			s = null;

			addPhoneNumbers(conn, uid, u.getPhoneNumbers());
			conn.commit();
		}
		catch (SQLException e)
		{
			rollback(conn);
			throw new LoggingException(e.toString());
		}
		finally
		{
			closeDBStream(s, conn);
		}

		u.setCreationDate(now);
		u.setModifiedDate(now);
		return uid;
	}


	/**
	 * Updates every column of the user with the uid of the User instance and
	 * replaces its phone numbers.
	 *
	 * @param u The User instance.
	 * @param modifyDate The date of the modification.
	 * @return The number of users updated.
	 * @exception LoggingException if an exception occurs.
	 */
	@Override
	protected int updateUser(User u, Date modifyDate) throws LoggingException
	{
		String sql = "UPDATE users SET account_modified = ?, external_uid = ?, account_number = ?, pin = ?, "
			+ "name = ?, birthday = ?, zip_code = ?, gender = ?, social_security = ?, country = ?, language = ?, "
			+ "custom1 = ?, custom2 = ?, custom3 = ?, custom4 = ? WHERE uid = ?";
		PreparedStatement s = null;
		Connection conn = null;

		try
		{
			conn = getConnection();
			conn.setAutoCommit(false);

			int uid = u.getUid().intValue();
			s = conn.prepareStatement(sql);
			s.setTimestamp(1, DatabaseDAO.toTimestamp(modifyDate));
			int index = setUserColumns(s, 2, u);
			s.setInt(index, uid);
			int numRowsUpdated = s.executeUpdate();
			s.close();
			s = null;

			if (numRowsUpdated > 0)
			{
				s = conn.prepareStatement("DELETE FROM user_phone WHERE uid = ?");
				s.setInt(1, uid);
				s.executeUpdate();
				s.close();
				s = null;
				addPhoneNumbers(conn, uid, u.getPhoneNumbers());
			}

			conn.commit();
			return numRowsUpdated;
		}
		catch (SQLException e)
		{
			rollback(conn);
			throw new LoggingException(e.toString());
		}
		finally
		{
			closeDBStream(s, conn);
		}
	}


	/**
	 * Returns the user with the given uid and its phone numbers.
	 *
	 * @param uid The user's ID.
	 * @return The User, or null if there is no user with that uid.
	 * @exception LoggingException if an exception occurs.
	 */
	@Override
	protected User getUser(int uid) throws LoggingException
	{
		PreparedStatement s = null;
		Connection conn = null;

		try
		{
			conn = getConnection();
			s = conn.prepareStatement("SELECT * FROM users WHERE uid = ?");
			s.setInt(1, uid);
			ArrayList users = readUsers(conn, s.executeQuery());
			return users.isEmpty() ? null : (User)users.get(0);
		}
		catch (SQLException e)
		{
			throw new LoggingException(e.toString());
		}
		finally
		{
			closeDBStream(s, conn);
		}
	}


	/**
	 * Returns the users matching the query, with their phone numbers.
	 *
	 * @param query The query parameters.
	 * @return An ArrayList of Users.
	 * @exception LoggingException if an exception occurs.
	 */
	@Override
	protected ArrayList getUsers(UserQuery query) throws LoggingException
	{
		PreparedStatement s = null;
		Connection conn = null;

		try
		{
			conn = getConnection();
			s = getUsersStatement(conn, DEFAULT_SEARCH_TYPE, query);
			return readUsers(conn, s.executeQuery());
		}
		catch (SQLException e)
		{
			throw new LoggingException(e.toString());
		}
		finally
		{
			closeDBStream(s, conn);
		}
	}


	/**
	 * Returns the number of users matching the query.
	 *
	 * @param query The query parameters.
	 * @return The number of users.
	 * @exception LoggingException if an exception occurs.
	 */
	@Override
	protected int getNumUsers(UserQuery query) throws LoggingException
	{
		PreparedStatement s = null;
		Connection conn = null;

		try
		{
			conn = getConnection();
			s = getUsersStatement(conn, NUM_USERS_SEARCH_TYPE, query);
			ResultSet count = s.executeQuery();
			count.next();
			return count.getInt(1);
		}
		catch (SQLException e)
		{
			throw new LoggingException(e.toString());
		}
		finally
		{
			closeDBStream(s, conn);
		}
	}


	/**
	 * Deletes a user and its phone numbers.  The calls of the user are kept,
	 * no longer tied to a user.
	 *
	 * @param uid The user's ID.
	 * @return The number of users deleted.
	 * @exception LoggingException if an exception occurs.
	 */
	@Override
	protected int deleteUser(int uid) throws LoggingException
	{
		String[] sql = {
			"DELETE FROM user_phone WHERE uid = ?",
			"UPDATE sessions SET uid = NULL WHERE uid = ?",
			"DELETE FROM users WHERE uid = ?" };
		PreparedStatement s = null;
		Connection conn = null;

		try
		{
			conn = getConnection();
			conn.setAutoCommit(false);

			int numRowsDeleted = 0;
			for (int i = 0; i < sql.length; i++)
			{
				s = conn.prepareStatement(sql[i]);
				s.setInt(1, uid);
				numRowsDeleted = s.executeUpdate();
				s.close();
				s = null;
			}

			conn.commit();
			return numRowsDeleted;
		}
		catch (SQLException e)
		{
			rollback(conn);
			throw new LoggingException(e.toString());
		}
		finally
		{
			closeDBStream(s, conn);
		}
	}


	// Sets the columns of USER_COLUMNS from the user, starting at the given
	// place holder.  Returns the index of the next place holder.
	private static int setUserColumns(PreparedStatement s, int index, User u) throws SQLException
	{
		s.setString(index++, u.getExternalUid());
		s.setString(index++, u.getAccountNumber());
		s.setString(index++, u.getPin());
		s.setString(index++, u.getName());
		s.setString(index++, u.getBirthday());
		s.setString(index++, u.getZipcode());
		s.setString(index++, u.getGender());
		s.setString(index++, u.getSocialSecurity());
		s.setString(index++, u.getCountry());
		s.setString(index++, u.getLanguage());
		s.setString(index++, u.getCustom1());
		s.setString(index++, u.getCustom2());
		s.setString(index++, u.getCustom3());
		s.setString(index++, u.getCustom4());
		return index;
	}


	private static void addPhoneNumbers(Connection conn, int uid, ArrayList phones) throws SQLException
	{
		PreparedStatement s = conn.prepareStatement("INSERT INTO user_phone (phone, uid) values (?, ?)");
		try
		{
			for (int i = 0; i < phones.size(); i++)
			{
				s.setString(1, (String)phones.get(i));
				s.setInt(2, uid);
				s.executeUpdate();
			}
		}
		finally
		{
			s.close();
		}
	}


	// Makes a User of every row of the users result set, with its phone numbers.
	private static ArrayList readUsers(Connection conn, ResultSet userInfo) throws SQLException
	{
		ArrayList users = new ArrayList();
		while (userInfo.next())
		{
			User u = new User(Integer.valueOf(userInfo.getInt("uid")), userInfo.getString("external_uid"),
				userInfo.getString("account_number"), userInfo.getString("pin"), userInfo.getString("name"),
				userInfo.getString("birthday"), userInfo.getString("zip_code"), userInfo.getString("gender"),
				userInfo.getString("social_security"), userInfo.getString("country"),
				userInfo.getString("language"), null, userInfo.getString("custom1"),
				userInfo.getString("custom2"), userInfo.getString("custom3"), userInfo.getString("custom4"));
			u.setCreationDate(DatabaseDAO.toJavaDate(userInfo.getTimestamp("account_created")));
			u.setModifiedDate(DatabaseDAO.toJavaDate(userInfo.getTimestamp("account_modified")));
			users.add(u);
		}
		userInfo.close();

		PreparedStatement s = conn.prepareStatement("SELECT phone FROM user_phone WHERE uid = ?");
		try
		{
			for (int i = 0; i < users.size(); i++)
			{
				User u = (User)users.get(i);
				s.setInt(1, u.getUid().intValue());
				ResultSet phones = s.executeQuery();
				while (phones.next())
				{
					u.getPhoneNumbers().add(phones.getString("phone"));
				}
				phones.close();
			}
		}
		finally
		{
			s.close();
		}
		return users;
	}


	//this method uses the UserQuery object to determine the filters
	//for the query.  It does not do any actual searching.
	//Returns the PreparedStatement so it can be used to execute the query.
	// A wildcard constraint does not filter; a null one matches no user.
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
	private static PreparedStatement getUsersStatement(Connection conn, int searchType, UserQuery query) throws SQLException
	{
		StringBuffer sql = new StringBuffer();
		if (searchType == NUM_USERS_SEARCH_TYPE)
		{
			sql.append("SELECT COUNT(uid) FROM users outerquery");
		}
		else
		{
			sql.append("SELECT * FROM users outerquery");
		}

		WhereClause where = new WhereClause();
		where.addInteger("uid", query.getUidConstraint());
		where.addString("external_uid", query.getExternalUidConstraint());
		where.addString("account_number", query.getAccountNumberConstraint());
		where.addString("pin", query.getPinConstraint());
		where.addString("name", query.getNameConstraint());
		where.addString("birthday", query.getBirthdayConstraint());
		where.addString("zip_code", query.getZipcodeConstraint());
		where.addString("gender", query.getGenderConstraint());
		where.addString("social_security", query.getSocialSecurityConstraint());
		where.addString("country", query.getCountryConstraint());
		where.addString("language", query.getLanguageConstraint());
		where.addString("custom1", query.getCustom1Constraint());
		where.addString("custom2", query.getCustom2Constraint());
		where.addString("custom3", query.getCustom3Constraint());
		where.addString("custom4", query.getCustom4Constraint());
		where.addTimeRange("account_created", query.getCreationTimeRangeConstraint());
		where.addTimeRange("account_modified", query.getModifiedTimeRangeConstraint());

		ArrayList phones = query.getPhoneNumberConstraints();
		for (int i = 0; i < phones.size(); i++)
		{
			where.add("EXISTS (SELECT phone FROM user_phone innerquery "
					  + "WHERE innerquery.phone = ? AND innerquery.uid = outerquery.uid)", phones.get(i));
		}
		where.appendTo(sql);

		if (searchType == DEFAULT_SEARCH_TYPE)
		{
			sql.append(" ORDER BY uid");
		}

		PreparedStatement s = conn.prepareStatement(sql.toString());
		where.setValues(s, Types.VARCHAR);
		return s;
	}
}
