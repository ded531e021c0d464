/*
 * Checked exception carrying a note, optionally with the quoted offending value, or another
 * exception's text behind a fixed prefix.
 */
package com.lanrenor.core.vfc;

public class VException extends Exception
{
	//======================================================================
	// CONSTRUCTORS
	//======================================================================
	/**
	 * VException constructor.
	 */
	public VException(String note) 
	{
		super(note);
	}
	
	public VException(String note, String value) 
	{
		super(note + " The value passed was \"" + value + "\".");
	}

	/**
	 * VException constructor.
	 */
	public VException(Exception exception) 
	{
		// Only the wrapped exception's toString text is kept in the message; it is not set as the
		// cause.
		super("There was a non-VException exception thrown. Its message was; " + 
			exception.toString());
	}
}
