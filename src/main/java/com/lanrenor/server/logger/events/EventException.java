package com.lanrenor.server.logger.events;

import com.lanrenor.server.LanrenorException;

/**
 * Thrown if an error occurs while creating or parsing the content of a logger event.
 */
public class EventException extends LanrenorException
{
	/**
	 * Creates an EventException without a note or root cause exception.
	 */
	public EventException() 
	{ 
		super(); 
	}

	/**
	 * Creates an EventException with a message.
	 * @param note The message that describes the exception.
	 */
	public EventException(String note) 
	{ 
		super(note); 
	}

	/**
	 * Creates an EventException with a root cause.
	 * @param aRootCause The exception that caused this one.
	 */
	public EventException(Throwable aRootCause) 
	{ 
		super(aRootCause); 
	}

	 /**
		* Creates an EventException with a message and a root cause.
		* @param aMessage The message that describes the exception.
		* @param aRootCause The exception that caused this one.
		* @see java.lang.Throwable
		*/
	public EventException(String aMessage ,Throwable aRootCause)
	{
		// DefaultInteractionEvent.parseContent uses this form to report the raw content together
		// with the underlying parse failure.
		super(aMessage , aRootCause);
	}
}
