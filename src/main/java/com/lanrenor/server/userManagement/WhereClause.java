package com.lanrenor.server.userManagement;

import com.lanrenor.core.data.DatabaseDAO;
import com.lanrenor.server.session.user.Query;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/** The conditions of the WHERE clause of a select made from the constraints
  * of a Query, and the values of their place holders.  A wildcard constraint
  * does not filter; a null one matches no row.
  */
final class WhereClause
{

	private final ArrayList conditions = new ArrayList();
	private final ArrayList values = new ArrayList();

	/** Adds a condition with one place holder and its value. */
	void add(String condition, Object value)
	{
		conditions.add(condition);
		values.add(value);
	}

	void addString(String column, String value)
	{
		if (value == null || !value.equals(Query.WILDCARD_STRING))
		{
			add(column + " = ?", value);
		}
	}

	void addInteger(String column, Integer value)
	{
		if (value == null || value.intValue() != Query.WILDCARD_INTEGER.intValue())
		{
			add(column + " = ?", value);
		}
	}

	void addTimeRange(String column, Query.TimeRange range)
	{
		if (range == null)
		{
			return;
		}
		if (range.getStartTime() != null)
		{
			add(column + " >= ?", range.getStartTime());
		}
		if (range.getEndTime() != null)
		{
			add(column + " <= ?", range.getEndTime());
		}
	}

	/** Appends the clause to the select, if there is a condition. */
	void appendTo(StringBuffer sql)
	{
		for (int i = 0; i < conditions.size(); i++)
		{
			sql.append(i == 0 ? " WHERE " : " AND ");
			sql.append((String)conditions.get(i));
		}
	}

	/** Sets the values of the place holders of the statement; a null value
	  * is set as a null of the given SQL type.
	  */
	void setValues(PreparedStatement s, int nullType) throws SQLException
	{
		for (int i = 0; i < values.size(); i++)
		{
			Object value = values.get(i);
			if (value instanceof Integer)
			{
				s.setInt(i + 1, ((Integer)value).intValue());
			}
			else if (value instanceof Date)
			{
				s.setTimestamp(i + 1, DatabaseDAO.toTimestamp((Date)value));
			}
			else if (value instanceof String)
			{
				s.setString(i + 1, (String)value);
			}
			else
			{
				s.setNull(i + 1, nullType);
			}
		}
	}
}
