package com.lanrenor.server.session.user;

import java.util.Date;

/**
 * The base of the query objects used to search the User Management db
 * ({@link com.lanrenor.server.session.user.UserQuery UserQuery} and
 * {@link com.lanrenor.server.session.user.CallRecordQuery CallRecordQuery}).
 * A constraint holding a wildcard value does not restrict the search.
 * 
 */
public abstract class Query {

	/** The value of an Integer constraint that matches everything. */
	public static final Integer WILDCARD_INTEGER = Integer.valueOf(-1);

	/** The value of a String constraint that matches everything. */
	public static final String WILDCARD_STRING = "%%%%%";

	/**
	 * Constructs a query.
	 */
	protected Query() {
	}

	/**
	 * A range of time a date must fall within.  Either end may be null, which
	 * leaves that side of the range open.
	 */
	public static class TimeRange implements Cloneable {

		private Date startTime;
		private Date endTime;

		/**
		 * Constructs a time range.
		 * 
		 * @param startTime The earliest time of the range, or null.
		 * @param endTime The latest time of the range, or null.
		 */
		public TimeRange(Date startTime, Date endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}

		/**
		 * Get the earliest time of this range.
		 * 
		 * @return the start time, or null if the range has no lower end.
		 */
		public Date getStartTime() {
			return this.startTime;
		}

		/**
		 * Get the latest time of this range.
		 * 
		 * @return the end time, or null if the range has no upper end.
		 */
		public Date getEndTime() {
			return this.endTime;
		}

		/**
		 * Returns a copy of this time range, with its own copies of the dates.
		 * 
		 * @return a copy of this time range.
		 */
		@Override
		public Object clone() {
			TimeRange copy;
			try {
				copy = (TimeRange)super.clone();
			}
			catch(CloneNotSupportedException e) {
				throw new InternalError(e.toString());
			}
			if(this.startTime != null) { copy.startTime = (Date)this.startTime.clone(); }
			if(this.endTime != null) { copy.endTime = (Date)this.endTime.clone(); }
			return copy;
		}
	}
}
