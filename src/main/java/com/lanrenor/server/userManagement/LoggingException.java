package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;

/**
 * Thrown when user management data cannot be stored in or read from the database.
 */
public class LoggingException extends LanrenorException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 *
	 * @param message What went wrong.
	 */
	public LoggingException(String message)
	{
		super(message);
	}
}
