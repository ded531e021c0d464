package com.lanrenor.server.userManagement;

import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.CallRecordQuery;
import com.lanrenor.server.session.user.UserException;

import javax.sql.DataSource;

/** Logger for call records, constructed with the DataSource to use.
  */
public abstract class CallRecordLogger extends DatabaseLogger {	
	
	/** Constructor for the CallRecordLogger. */
	public CallRecordLogger(DataSource source) {
		// Only stores the DataSource in the inherited field. Subclasses implement the four
		// abstract methods against it. The CallRecordQuery passed to the getters is the filter, so
		// first, last and count calls describe the same set of records for the same query.
		this.source = source;
	}
	
	/** Inserts a new call record into the database.
	  *
	  * @param	callRec	the call record to add. 
	  * @return int the result count reported by the implementation
	  */
	protected abstract int addCallRecord(CallRecord callRec) throws LoggingException;
	
	/** Gets the last call record entry in the database fitting the call record filter critera.
	  * This can be used for last call detection.
	  *
	  * @param cqf the filter to use when looking for calls
	  * @return CallRecord the last call record fitting the filter
	  */	
	protected abstract CallRecord getLastCallRecord(CallRecordQuery cqf) throws LoggingException, UserException;
	
	/** Gets the first call record entry in the database fitting the call record filter critera.
	  * This can be used for first call detection.
	  *
	  * @param cqf the filter to use when looking for calls
	  * @return CallRecord the first call record fitting the filter
	  */	
	protected abstract CallRecord getFirstCallRecord(CallRecordQuery cqf) throws LoggingException, UserException;
	
	/** Gets the number of call records entry in the database fitting the call record filter critera.
	  *
	  * @param cqf the filter to use when looking for calls
	  * @return int the number of records found.
	  */	
	protected abstract int getNumCallRecords(CallRecordQuery cqf) throws LoggingException;
}
