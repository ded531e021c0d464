package com.lanrenor.server.userManagement;

import com.lanrenor.core.data.DatabaseDAO;
import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.CallRecordQuery;
import com.lanrenor.server.session.user.Query;
import com.lanrenor.server.session.user.UserException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

import javax.sql.DataSource;

/** This class extends CallRecordLogger and performs the inserts into and the
  * selects from the MySQL sessions and flags data tables.
  */
public class MySqlCallRecordLogger extends CallRecordLogger
{

	private final static int LAST_CALL_SEARCH_TYPE = 1;
	private final static int FIRST_CALL_SEARCH_TYPE = 2;
	private final static int NUM_CALLS_SEARCH_TYPE = 3;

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

	public MySqlCallRecordLogger(DataSource source)
	{
		super(source);
	}

	/** Inserts the call into the sessions table and its flags into the flags
	  * table, in one transaction.
	  *
	  * @param record the call record to add
	  * @return int the call_id given to the call
	  */
	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
	protected int addCallRecord(CallRecord record) throws LoggingException
	{
		int callID = 0;

		String sql = "INSERT INTO sessions (source, app_id, ani, dnis, " +
					 "uui, iidigits, area_code, exchange, uid, start_time, " +
					 "end_time) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement s = null;
		Connection conn = null;

		try
		{
			conn = source.getConnection();
			if (conn == null)
			{
				throw new LoggingException("Unable to acquire free " +
											"connection from pool.");
			}

			// this will enable transactions
			conn.setAutoCommit(false);

			s = conn.prepareStatement(sql);

			s.setString(1, record.getSource());
			s.setInt(2, record.getAppId());
			s.setString(3, record.getAni());
			s.setString(4, record.getDnis());
			s.setString(5, record.getUui());
			s.setString(6, record.getIIDigits());
			s.setString(7, record.getAreaCode());
			s.setString(8, record.getExchange());

			// the uid needs special handling since it can be null
			Integer uid = record.getUid();
			if (uid == null)
			{
				s.setNull(9, Types.INTEGER);
			}
			else
			{
				s.setInt(9, uid.intValue());
			}

			Date startTime = record.getStartTime();
			if (startTime == null)
			{
				s.setNull(10, Types.TIMESTAMP);
			}
			else
			{
				s.setTimestamp(10, DatabaseDAO.toTimestamp(startTime));
			}

			Date endTime = record.getEndTime();
			if (endTime == null)
			{
				s.setNull(11, Types.TIMESTAMP);
			}
			else
			{
				s.setTimestamp(11, DatabaseDAO.toTimestamp(endTime));
			}

			s.executeUpdate();
			s.close();

			// the call id generated on this connection by the insert
			s = conn.prepareStatement("SELECT LAST_INSERT_ID()");
			ResultSet callIDSet = s.executeQuery();
			callIDSet.next();
			callID = callIDSet.getInt(1);
			callIDSet.close();
			s.close();

			// add every flag of the call to the 'flags' table
			sql = "INSERT INTO flags (call_id, flag_name, flag_time) " +
				  "values (?, ?, ?)";
			s = conn.prepareStatement(sql);

			ArrayList flags = record.getFlags();
			for (int i = 0; i < flags.size(); i++)
			{
				CallRecord.Flag aFlag = (CallRecord.Flag)flags.get(i);
				s.setInt(1, callID);
				s.setString(2, aFlag.getName());
				s.setTimestamp(3, DatabaseDAO.toTimestamp(aFlag.getTime()));
				s.executeUpdate();
			}

			conn.commit();
		}
		catch (SQLException e)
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

			throw new LoggingException(e.toString());
		}
		finally
		{
			closeDBStream(s, conn);
		}

		return callID;
	}

	/*************************************************************************/
	/** Returns the last call record matching the query.  Returns null if no call found.
	  * Throws an exception if something went wrong using the repository.
	  */
	@Override
	protected CallRecord getLastCallRecord(CallRecordQuery query) throws LoggingException, UserException
	{
		return getCallRecord(LAST_CALL_SEARCH_TYPE, query);
	}

	/*************************************************************************/
	/** Returns the first call record matching the query.  Returns null if no call found.
	  * Throws an exception if something went wrong using the repository.
	  */
	@Override
	protected CallRecord getFirstCallRecord(CallRecordQuery query) throws LoggingException, UserException
	{
		return getCallRecord(FIRST_CALL_SEARCH_TYPE, query);
	}

	/*************************************************************************/
	/** Returns the number of sessions in the DB that match 'query'
	  * Throws an exception if something went wrong using the repository.
	  */
	@Override
	protected int getNumCallRecords(CallRecordQuery query) throws LoggingException
	{
		Connection conn = null;
		PreparedStatement s = null;

		try
		{
			conn = source.getConnection();
			if (conn == null)
			{
				throw new LoggingException("Unable to acquire free connection from pool.");
			}

			s = getSessionsStatement(conn, NUM_CALLS_SEARCH_TYPE, query);
			ResultSet callInfo = s.executeQuery();
			callInfo.next();
			return callInfo.getInt(1);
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

	// Reads the first call of the sessions selected by the query, in the order
	// the search type asks for, with its flags.  Returns null if there is none.
	private CallRecord getCallRecord(int queryType, CallRecordQuery query) throws LoggingException, UserException
	{
		Connection conn = null;
		PreparedStatement s = null;
		PreparedStatement flagStatement = null;

		try
		{
			conn = source.getConnection();
			if (conn == null)
			{
				throw new LoggingException("Unable to acquire free connection from pool.");
			}

			s = getSessionsStatement(conn, queryType, query);
			ResultSet callInfo = s.executeQuery();
			if (callInfo.first() == false)
			{
				return null;
			}

			//get info about the flags on that call
			flagStatement = conn.prepareStatement("SELECT * FROM flags WHERE call_id = ?");
			flagStatement.setInt(1, callInfo.getInt("call_id"));
			ResultSet flagInfo = flagStatement.executeQuery();

			return new CallRecord(callInfo, flagInfo);
		}
		catch (SQLException e)
		{
			throw new LoggingException(e.toString());
		}
		finally
		{
			closeDBStream(flagStatement, null);
			closeDBStream(s, conn);
		}
	}

	//this method uses the CallRecordQuery object to determine the filters
	//for the query.  It does not do any actual searching.
	//Returns the PreparedStatement so it can be used to execute the query.
	// queryType describes whether this query is looking for first call, last
	// call, or number of calls.
	// A wildcard constraint does not filter; a null one matches no call.
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
	private PreparedStatement getSessionsStatement(Connection conn, int queryType, CallRecordQuery query) throws SQLException
	{
		StringBuffer sql = new StringBuffer();
		if (queryType == NUM_CALLS_SEARCH_TYPE)
		{
			sql.append("SELECT COUNT(call_id) FROM sessions outerquery");
		}
		else
		{
			sql.append("SELECT * FROM sessions outerquery");
		}

		WhereClause where = new WhereClause();
		where.addInteger("call_id", query.getCallIdConstraint());
		where.addString("source", query.getSourceConstraint());
		where.addInteger("app_id", query.getAppIdConstraint());
		where.addString("ani", query.getAniConstraint());
		where.addString("dnis", query.getDnisConstraint());
		where.addString("uui", query.getUuiConstraint());
		where.addString("iidigits", query.getIIDigitsConstraint());
		where.addString("area_code", query.getAreaCodeConstraint());
		where.addString("exchange", query.getExchangeConstraint());
		where.addInteger("uid", query.getUidConstraint());
		where.addTimeRange("start_time", query.getCallStartTimeRangeConstraint());
		where.addTimeRange("end_time", query.getCallEndTimeRangeConstraint());

		ArrayList flagList = query.getFlagNameConstraints();
		if (flagList != null)
		{
			for (int i = 0; i < flagList.size(); i++)
			{
				String aFlagName = (String)flagList.get(i);
				if (!aFlagName.equals(Query.WILDCARD_STRING))
				{
					where.add("EXISTS (SELECT flag_name, call_id FROM flags " +
							  "innerquery WHERE flag_name = ? " +
							  "AND innerquery.call_id = outerquery.call_id)", aFlagName);
				}
			}
		}
		where.appendTo(sql);

		//we have to put in an order by find the last one and an order by to find the first one
		if (queryType == LAST_CALL_SEARCH_TYPE)
		{
			sql.append(" ORDER BY start_time DESC");
		}
		else if (queryType == FIRST_CALL_SEARCH_TYPE)
		{
			sql.append(" ORDER BY start_time ASC");
		}

		PreparedStatement s = conn.prepareStatement(sql.toString(),
													ResultSet.TYPE_SCROLL_INSENSITIVE,
													ResultSet.CONCUR_READ_ONLY);
		where.setValues(s, Types.INTEGER);
		return s;
	}
}
