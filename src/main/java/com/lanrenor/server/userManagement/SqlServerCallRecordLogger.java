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

/**
 * SQL Server version of CallRecordLogger. A call record is one sessions row plus zero or more
 * flags rows keyed by its call_id.
 */
public class SqlServerCallRecordLogger extends CallRecordLogger
{
	
	/**
	 * These select the shape of the sessions query: latest call, earliest call, or a COUNT with no
	 * ordering.
	 */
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

	public SqlServerCallRecordLogger(DataSource source)
	{
		super(source);
	}

	@Override
	protected synchronized int addCallRecord(CallRecord record) throws LoggingException
	{
		int callID = 0;

		//set up the SQL to do the insert into 'sessions' and grab the unique call id
			
		String sql = "INSERT INTO sessions (source, app_id, ani, dnis, " +
					 "uui, iidigits, area_code, exchange, uid, start_time, " +
					 "end_time) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement s = null;
		Connection conn = null;

		try
		{
			conn = source.getConnection();
			// A data source that hands back null is reported the same way as an SQL failure.
			if (conn == null)
			{
				throw new LoggingException("Unable to acquire free " +
											"connection from pool.");
			}

			// this will enable transactions
			conn.setAutoCommit(false);

			s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
									  ResultSet.CONCUR_UPDATABLE);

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

			// start_time and end_time are NOT NULL in the sessions table built by
			// SqlServerDatabaseTableCreator. A null here makes the insert fail, and that surfaces
			// as LoggingException.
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
			// The sessions row is committed before the flags are written. A later flag failure
			// rolls back only the flag inserts, not the session.
			conn.commit();

			// retrieve the call id from the 'sessions' table
			sql = "SELECT @@IDENTITY FROM sessions";

			s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
									  ResultSet.CONCUR_UPDATABLE);

			//here's the unique id from 'sessions'
			ResultSet callIDSet = s.executeQuery();
			callIDSet.first();
			callID = callIDSet.getInt(1);
			
			callIDSet.close();
			s.close();
			
			/* sql text for inserting one flag into the 'flags' table */
			sql = "INSERT INTO flags (call_id, flag_name, flag_time) " +
				  "values (?, ?, ?)";
			
			// loop over all the flags, and add them to the database
			
			ArrayList flags = record.getFlags();
			// Every element must be a CallRecord.Flag, or the cast throws. An empty list commits
			// only the session row.
			for (int i = 0; i < flags.size(); i++)
			{
				CallRecord.Flag aFlag = (CallRecord.Flag)flags.get(i);
				s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
										  ResultSet.CONCUR_UPDATABLE);
				s.setInt(1, callID);	//call_id
				s.setString(2, aFlag.getName());  //flag_name
				s.setTimestamp(3, DatabaseDAO.toTimestamp(aFlag.getTime())); // flag_time
				s.executeUpdate();
			}

			conn.commit();
		}
		catch (SQLException e)
		{
			try
			{
				// Rollback errors are ignored so the caller sees the original SQL error.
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

		// hopefully this won't ever be 0 since we'd have thrown an exception
		return callID;
	}

	/*************************************************************************/
	/** Returns the last call record matching the query.  Returns null if no call found.
	  * Throws an exception if something went wrong using the repository.
	  */
	@Override
	protected CallRecord getLastCallRecord(CallRecordQuery query) throws LoggingException, UserException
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

			//create inputs for the SQL statement from the Query object
			
			s = getSessionsStatement(conn,LAST_CALL_SEARCH_TYPE,query);
			ResultSet callInfo = s.executeQuery();
			// No matching session gives null, not an exception.
			if (callInfo.first() == false)
			{
				return null;
			}
			
			//save id of the call to make running the second query easier
			int theCallID = callInfo.getInt("call_id");
			
			//get info about the flags on that call
			String sql = "SELECT * FROM flags WHERE call_id = ?";
			s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
									  ResultSet.CONCUR_UPDATABLE);
			s.setInt(1,theCallID);
			ResultSet flagInfo = s.executeQuery();
			
			// CallRecord has to read both result sets here, because the finally block closes the
			// connection as soon as this returns.
			return new CallRecord(callInfo, flagInfo);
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
	
	
	/*************************************************************************/
	/** Returns the first call record matching the query.  Returns null if no call found.
	  * Throws an exception if something went wrong using the repository.
	  */
	@Override
	protected CallRecord getFirstCallRecord(CallRecordQuery query) throws LoggingException, UserException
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
	
			//create inputs for the SQL statement from the Query object
			
			s = getSessionsStatement(conn,FIRST_CALL_SEARCH_TYPE,query);
			ResultSet callInfo = s.executeQuery();
			// No matching session gives null, not an exception.
			if (callInfo.first() == false)
			{
				return null;
			}
			
			//save id of the call to make running the second query easier
			int theCallID = callInfo.getInt("call_id");
			
			//get info about the flags on that call
			String sql = "SELECT * FROM flags WHERE call_id = ?";
			s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
									  ResultSet.CONCUR_UPDATABLE);
			s.setInt(1,theCallID);
			ResultSet flagInfo = s.executeQuery();
			
			// CallRecord has to read both result sets here, because the finally block closes the
			// connection as soon as this returns.
			return new CallRecord(callInfo, flagInfo);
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
	
	
	/*************************************************************************/
	/** Returns the number of sessions in the DB that match 'query'
	  * Throws an exception if something went wrong using the repository.
	  */
	@Override
	protected int getNumCallRecords(CallRecordQuery query) throws LoggingException
	{
		Connection conn = null;
		PreparedStatement s = null;
		ResultSet callInfo = null;
		
		try
		{
			conn = source.getConnection();
			if (conn == null)
			{
				throw new LoggingException("Unable to acquire free connection from pool.");
			}
			
			//create inputs for the SQL statement from the Query object
			
			s = getSessionsStatement(conn,NUM_CALLS_SEARCH_TYPE,query);
			callInfo = s.executeQuery();
			// COUNT always yields exactly one row, even when nothing matches, so first() cannot
			// miss.
			callInfo.first();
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
	
	
	//this method uses the CallRecordQuery object to determine the filters
	//for the query.  It does not do any actual searching.
	//Returns the PreparedStatement so it can be used to execute the query.
	// queryType describes whether this query is looking for first call, last
	// call, or number of calls.
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
	private PreparedStatement getSessionsStatement(Connection conn, int queryType, CallRecordQuery query) throws SQLException
	{
		StringBuffer sql = new StringBuffer();
		if (queryType == NUM_CALLS_SEARCH_TYPE)
		{
			// The alias outerquery is what the flag EXISTS subqueries correlate against, so both
			// branches must keep it.
			sql.append("SELECT COUNT (call_id) FROM sessions outerquery");	
		}
		else
		{
			sql.append("SELECT * FROM sessions outerquery");
		}
		
		//this'll keep track of all the stuff that is going to be included
		ArrayList queryAddOns = new ArrayList();
		
		Integer callIDInteger = query.getCallIdConstraint();
		// A constraint equal to the wildcard adds no condition. A null one still adds the
		// condition and is later bound as SQL NULL.
		if ((callIDInteger == null) ||
			(callIDInteger.intValue() != CallRecordQuery.WILDCARD_INTEGER.intValue()))
		{
			queryAddOns.add("call_id = ?");
		}
		String sourceStr = query.getSourceConstraint();
		// The string "%%%%%" marks "any value" for text constraints; only an exact match to it
		// drops the filter.
		if ((sourceStr == null) ||
			(!sourceStr.equals("%%%%%")))
		{
			queryAddOns.add("source = ?");
		}
		Integer appIDInteger = query.getAppIdConstraint();
		if ((appIDInteger == null) ||
			(appIDInteger.intValue() != CallRecordQuery.WILDCARD_INTEGER.intValue()))
		{
			queryAddOns.add("app_id = ?");			
		}
		String ani = query.getAniConstraint();
		if ((ani == null) ||
			(!ani.equals("%%%%%")))
		{
			queryAddOns.add("ani = ?");			
		}
		String dnis = query.getDnisConstraint();
		if ((dnis == null) ||
			(!dnis.equals("%%%%%")))
		{
			queryAddOns.add("dnis = ?");			
		}
		String uui = query.getUuiConstraint();
		if ((uui == null) ||
			(!uui.equals("%%%%%")))
		{
			queryAddOns.add("uui = ?");			
		}
		String iidigits = query.getIIDigitsConstraint();
		if ((iidigits == null) ||
			(!iidigits.equals("%%%%%")))
		{
			queryAddOns.add("iidigits = ?");			
		}
		String areaCode = query.getAreaCodeConstraint();
		if ((areaCode == null) ||
			(!areaCode.equals("%%%%%")))
		{
			queryAddOns.add("area_code = ?");			
		}
		String exchange = query.getExchangeConstraint();
		if ((exchange == null) ||
			(!exchange.equals("%%%%%")))
		{
			queryAddOns.add("exchange = ?");			
		}
		Integer uidInteger = query.getUidConstraint();
		if ((uidInteger == null) ||
			(uidInteger.intValue() != CallRecordQuery.WILDCARD_INTEGER.intValue()))
		{
			queryAddOns.add("uid = ?");			
		}
		
		Date startOfStartTimeRange = null;
		Date endOfStartTimeRange = null;
		Date startOfEndTimeRange = null;
		Date endOfEndTimeRange = null;
		Query.TimeRange startTimeRange = query.getCallStartTimeRangeConstraint();
		// Each time-range bound is optional and inclusive, so a range with just one end set gives
		// a one-sided filter.
		if (startTimeRange != null)
		{
			startOfStartTimeRange = startTimeRange.getStartTime();
			if (startOfStartTimeRange != null)
			{
				queryAddOns.add("start_time >= ?");
			}
			endOfStartTimeRange = startTimeRange.getEndTime();
			if (endOfStartTimeRange != null)
			{
				queryAddOns.add("start_time <= ?");
			}
		}
		Query.TimeRange endTimeRange = query.getCallEndTimeRangeConstraint();
		if (endTimeRange != null)
		{
			startOfEndTimeRange = endTimeRange.getStartTime();
			if (startOfEndTimeRange != null)
			{
				queryAddOns.add("end_time >= ?");
			}
			endOfEndTimeRange = endTimeRange.getEndTime();
			if (endOfEndTimeRange != null)
			{
				queryAddOns.add("end_time <= ?");
			}
		}
		
		ArrayList flagList = query.getFlagNameConstraints();
		if (flagList != null)
		{
			for (int i = 0; i < flagList.size(); i++)
			{
				String aFlagName = (String)flagList.get(i);
				// Each named flag adds its own EXISTS joined with AND, so a call must carry every
				// listed flag to match. A null flag name throws here.
				if (!aFlagName.equals("%%%%%"))
				{
					queryAddOns.add("EXISTS (SELECT flag_name, call_id FROM flags " +
									"innerquery WHERE flag_name = ? " +
									"AND innerquery.call_id = outerquery.call_id)");
				}
			}
		}
		
		int numQueryAddOns = queryAddOns.size();
		if (numQueryAddOns > 0)
		{
			// Example: a source value plus one flag gives "... WHERE source = ? AND EXISTS (...)",
			// with source at index 1 and the flag at index 2.
			sql.append(" WHERE " +(String)queryAddOns.get(0));
		}
		for (int i = 1; i < numQueryAddOns; i++)
		{
			sql.append(" AND " +(String)queryAddOns.get(i));
		}
		
		//we have to put in an order by find the last one and an order by to find the first one
		if (queryType == LAST_CALL_SEARCH_TYPE)
		{
			// Descending start_time puts the latest call first, which is the row the callers read
			// with first().
			sql.append(" ORDER BY start_time DESC");
		}
		else if (queryType == FIRST_CALL_SEARCH_TYPE)
		{
			sql.append(" ORDER BY start_time ASC");
		}
		
		//in order to insert values in a 'prepared' statement, we must start
		//with this initialization line.
	    PreparedStatement s = conn.prepareStatement(sql.toString(),
	    											ResultSet.TYPE_SCROLL_INSENSITIVE,
	    											ResultSet.CONCUR_READ_ONLY);
	    
	    int placeHolderCounter = 0;
	    
	    //the following reuses the preparedStatement s and the index for inserting values
	    //into the "?" places holders.  The index is stored in 'placeHolderCounter'.
	    //the call_id is special because it can be null (this is why it is an integer
	    //instead of the int primitive.)
	    
	    if (callIDInteger == null)
	    {
	    	// This mirrors the null branch above. A null call_id constraint takes a slot and is
	    	// bound as NULL.
	    	placeHolderCounter++;
	    	s.setNull(placeHolderCounter,Types.INTEGER);
	    }
	    else
	    {
	    	int callIDIntValue = callIDInteger.intValue();
		    if (callIDIntValue != CallRecordQuery.WILDCARD_INTEGER.intValue())
	    	{
	    		placeHolderCounter++;
	    		s.setInt(placeHolderCounter,callIDIntValue);
	    	}
	    }
	    if ((sourceStr == null) ||
	    	(!sourceStr.equals("%%%%%")))
	    {
	    	placeHolderCounter++;
	    	s.setString(placeHolderCounter,sourceStr);
	    }
	    if (appIDInteger == null)
	    {
	    	placeHolderCounter++;
	    	s.setNull(placeHolderCounter,Types.INTEGER);
	    }
	    else
	    {
	    	int appIDIntValue = appIDInteger.intValue();
		    if (appIDIntValue != CallRecordQuery.WILDCARD_INTEGER.intValue())
	    	{
	    		placeHolderCounter++;
	    		s.setInt(placeHolderCounter,appIDIntValue);
	    	}
	    }
	    
	    if ((ani == null) ||
	    	(!ani.equals("%%%%%")))
	    {
	    	placeHolderCounter++;
	    	s.setString(placeHolderCounter,ani);
	    }
	    
	    
	    if ((dnis == null) ||
	    	(!dnis.equals("%%%%%")))
	    {
	    	placeHolderCounter++;
	    	s.setString(placeHolderCounter,dnis);
	    }
	    
	    
	    if ((uui == null) ||
	    	(!uui.equals("%%%%%")))
	    {
	    	placeHolderCounter++;
	    	s.setString(placeHolderCounter,uui);
	    }
	    
	    
	    if ((iidigits == null) ||
	    	(!iidigits.equals("%%%%%")))
	    {
	    	placeHolderCounter++;
	    	s.setString(placeHolderCounter,iidigits);
	    }
	    
	    
	    if ((areaCode == null) ||
	    	(!areaCode.equals("%%%%%")))
	    {
	    	placeHolderCounter++;
	    	s.setString(placeHolderCounter,areaCode);
	    }
	    
	    
	    if ((exchange == null) ||
	    	(!exchange.equals("%%%%%")))
	    {
	    	placeHolderCounter++;
	    	s.setString(placeHolderCounter,exchange);
	    }
	    
	    
	    if (uidInteger == null)
	    {
	    	placeHolderCounter++;
	    	s.setNull(placeHolderCounter,Types.INTEGER);
	    }
	    else
	    {
	    	int uidIntValue = uidInteger.intValue();
		    if (uidIntValue != CallRecordQuery.WILDCARD_INTEGER.intValue())
	    	{
	    		placeHolderCounter++;
	    		s.setInt(placeHolderCounter,uidIntValue);
	    	}
	    }
	    
	    if (startOfStartTimeRange != null)
	    {
		    placeHolderCounter++;
		    s.setTimestamp(placeHolderCounter,DatabaseDAO.toTimestamp(startOfStartTimeRange));
	    }
	    if (endOfStartTimeRange != null)
	    {
		    placeHolderCounter++;
		    s.setTimestamp(placeHolderCounter,DatabaseDAO.toTimestamp(endOfStartTimeRange));
	    }
	    if (startOfEndTimeRange != null)
	    {
		    placeHolderCounter++;
		    s.setTimestamp(placeHolderCounter,DatabaseDAO.toTimestamp(startOfEndTimeRange));
	    }
	    if (endOfEndTimeRange != null)
	    {
		    placeHolderCounter++;
		    s.setTimestamp(placeHolderCounter,DatabaseDAO.toTimestamp(endOfEndTimeRange));
	    }
	    
	    // Flags are bound last because their EXISTS clauses were appended last.
	    if (flagList != null)
	    {
		    for (int i = 0; i < flagList.size(); i++)
			{
				String aFlagName = (String)flagList.get(i);
				if (!aFlagName.equals("%%%%%"))
				{
					placeHolderCounter++;
				    s.setString(placeHolderCounter,aFlagName);
				}
			}
	    }
	    
	    //at this point all the values from the query object should be inserted into
	    //the right location so that the statement can be executed and the result returned
	    
	    return s;
	}
}
