package com.lanrenor.server.userManagement;

import com.lanrenor.core.data.DatabaseDAO;
import com.lanrenor.server.LanrenorException;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;

/** The MySqlActivityLogger is used to
  * log information about specific sessions to the activity_log table.
  */
public class MySqlActivityLogger extends DatabaseActivityLogger {
	
	/**
	 * The insert is prepared once on the given connection and reused by every log call. The
	 * connection must therefore stay open for the logger's lifetime, and this class never closes
	 * it.
	 */
	public MySqlActivityLogger (Connection conn) throws SQLException {
		String sql = "INSERT INTO activity_log "
					 +	"(session_id, activity_time, element, category, action, value) "
					 + "values (?, ?, ?, ?, ?, ?)";
		s = conn.prepareStatement(sql);
	}

	/** Logs this information to the activity log for the specified session.
	  *
	  * @param sessionID the session to log an element to
	  * @param time the time string that matches the element
	  * @param element the element that the activity log is logging
	  * @param category the category that element belongs to
	  * @param action the action or change of state that occured
	  * @param value the value of the element
	  */
	@Override
	public void log( String sessionID, 
					 String time, 
					 String element, 
					 String category, 
					 String action, 
					 String value) throws LanrenorException, SQLException {
		s.setString(1, sessionID);
		try {
			// The time text is parsed with the shared format before any insert. A string that does
			// not match throws LanrenorException, and no row is written.
			s.setTimestamp(2, DatabaseDAO.toTimestamp(logsDateFormat.parse(time)));
		}
		catch (ParseException p) {
			throw new LanrenorException("Cannot log the activity log because this time is formatted incorrectly: " + time);
		}
		s.setString(3, element);
		s.setString(4, category);
		s.setString(5, action);
		s.setString(6, value);
		s.executeUpdate();
	}
	
}
