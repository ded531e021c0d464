package com.lanrenor.server.userManagement;

import com.lanrenor.core.data.DatabaseDAO;
import com.lanrenor.server.session.user.UserByAni;
import com.lanrenor.server.session.user.UserException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.sql.DataSource;

/**
 * Base for the database-specific users_by_ani loggers. Each method borrows a connection from the
 * pool and closes it before returning, so no connection is held between calls.
 */
public abstract class UserByAniLogger extends DatabaseLogger
{
	public UserByAniLogger(DataSource source)
	{
		this.source = source;
	}


	/**
	 * Every statement in this class goes through this hook, so each subclass decides how its
	 * database prepares the SQL.
	 */
	abstract PreparedStatement prepareStatement(Connection conn, String sql)
		throws SQLException;


	/**
	 * Adds a UserByAni instance to the database.
	 *
	 * @param u The UserByAni instance.
	 * @exception LoggingException Indicates that there was an error inserting the record into the database.
	 */
	protected void addUserByAni(UserByAni u) throws LoggingException
	{
		String sql = "INSERT INTO "+ UserManagementLoggerFactory.USERS_BY_ANI_TABLE_NAME
			+" (ani, app_id, call_count, last_call) values (?, ?, ?, ?)";

		PreparedStatement s = null;
		Connection conn = null;

		try
		{
			conn = source.getConnection();

			if (conn == null)
				throw new LoggingException("Unable to acquire free connection from pool.");

			// Auto-commit is turned off so that the insert runs in an explicit transaction the
			// catch block can roll back.
			conn.setAutoCommit(false);

            s = prepareStatement(conn, sql);
			s.setString(1, u.getAni());
			s.setInt(2, u.getAppId());
			s.setInt(3, u.getNumCalls());
			s.setTimestamp(4, DatabaseDAO.toTimestamp(u.getLastCalled()));

			s.executeUpdate();
			conn.commit();
		}
		catch (SQLException e)
		{
			// A failed rollback is ignored so that the original SQL error is the one reported.
			try { if (conn != null) conn.rollback(); } catch (SQLException ingored) { }
			throw new LoggingException(e.toString());
		}
		finally
		{
			// An exception thrown from this finally block replaces whatever the try or catch block
			// threw.
			try
			{
				if (s != null)
					s.close();

				if (conn != null)
					conn.close();
			}
			catch (SQLException se)
			{
				throw new LoggingException(se.toString());
			}
		}
	}


	/**
	 * Updates a UserByAni instance in the database.
	 *
	 * @param u The UserByAni instance.
	 * @return The number of rows updated.
	 * @exception LoggingException Indicates that there was an error updating the record in the database.
	 */
	protected int updateUserByAni(UserByAni u) throws LoggingException
	{
		String sql = "UPDATE "+ UserManagementLoggerFactory.USERS_BY_ANI_TABLE_NAME
			+" SET call_count = ?, last_call = ? WHERE ani = ? AND app_id = ?";

		int callCount = u.getNumCalls();
		Date lastCalled = u.getLastCalled();
		String ani = u.getAni();
		int appId = u.getAppId();

		PreparedStatement s = null;
		Connection conn = null;

		try
		{
			conn = source.getConnection();

			if (conn == null)
				throw new LoggingException("Unable to acquire free connection from pool.");

			// The update runs in its own transaction so the rollback below can undo it.
			conn.setAutoCommit(false);
            s = prepareStatement(conn, sql);

			s.setInt(1, callCount);
			s.setTimestamp(2, DatabaseDAO.toTimestamp(lastCalled));
			s.setString(3, ani);
			s.setInt(4, appId);

			// Zero means no row has this ani and app_id pair. No row is inserted in that case.
			int numRowsUpdated = s.executeUpdate();
			conn.commit();
			return numRowsUpdated;
		}
		catch (SQLException e)
		{
			try { if (conn != null) conn.rollback(); } catch (SQLException ingored) { }
			throw new LoggingException(e.toString());
		}
		finally
		{
			try
			{
				if (s != null)
					s.close();

				if (conn != null)
					conn.close();
			}
			catch (SQLException se)
			{
				throw new LoggingException(se.toString());
			}
		}
	}


	/**
		 * Retrieves a UserByAni instance from the database.
		 *
		 * @param ani The user's ANI.
		 * @param appId The ID of the application corresponding to the record.
		 * @exception LoggingException Indicates that there was an error reading the record from the database.
		 * @exception UserException Indicates that the specified record does not exist.
		 */
	protected UserByAni getUserByAni(String ani, int appId)
		throws LoggingException, UserException
	{
		String sql = "SELECT * FROM "+ UserManagementLoggerFactory.USERS_BY_ANI_TABLE_NAME
			+" WHERE ani = ? AND app_id = ?";

		PreparedStatement s = null;
		Connection conn = null;
		ResultSet userInfo = null;
		UserByAni u = null;

		try
		{
			conn = source.getConnection();

			if (conn == null)
				throw new LoggingException("Unable to acquire free connection from pool.");

            // Auto-commit is left as the pool supplied it, because this method only reads.
            s = prepareStatement(conn, sql);

			s.setString(1, ani);
			s.setInt(2, appId);

			userInfo = s.executeQuery();
			// The constructor must read the result set here. Closing the statement in the finally
			// block also closes its result set. A UserException from the constructor is passed on
			// to the caller unchanged.
			u = new UserByAni(ani, new Integer(appId), userInfo);
		}
		catch (SQLException e)
		{
			throw new LoggingException(e.toString());
		}
		finally
		{
            try
            {
                if (s != null)
                    s.close();
                    
                if (conn != null)
                    conn.close();
            }
            catch (SQLException se)
            {
                throw new LoggingException(se.toString());
            }
		}

		return u;
	}


	protected int deleteUserByAni(String ani, int appId) throws LoggingException
	{
		PreparedStatement s = null;
		Connection conn = null;

		try
		{
			conn = source.getConnection();

			if (conn == null)
				throw new LoggingException("Unable to acquire free connection from pool.");

			conn.setAutoCommit(false);
			String sql = "DELETE FROM "+ UserManagementLoggerFactory.USERS_BY_ANI_TABLE_NAME
				+" WHERE ani = ? AND app_id = ?";

            s = prepareStatement(conn, sql);
			s.setString(1, ani);
			s.setInt(2, appId);

			// Zero means no row matched. A missing record is not an error.
			int numRowsDeleted = s.executeUpdate();
			conn.commit();
			return numRowsDeleted;
		}
		catch (SQLException e)
		{
			try { if (conn != null) conn.rollback(); } catch (SQLException ingored) { }
			throw new LoggingException(e.toString());
		}
		finally
		{
			try
			{
				if (s != null)
					s.close();

				if (conn != null)
					conn.close();
			}
			catch (SQLException se)
			{
				throw new LoggingException(se.toString());
			}
		}
	}

}
