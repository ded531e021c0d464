package com.lanrenor.server.sayitsmart;

import com.lanrenor.server.LanrenorException;

/**
 * A SayItSmartException is an exception that is specific to the Say It Smart plugin
 * family of classes.  If any issues occur with any of the plugins, then
 * an instance of this exception should be thrown with the related cause.
 *
 */
public class SayItSmartException extends LanrenorException
{
	/**
	 * Every constructor only passes its arguments to LanrenorException; this class adds no state
	 * of its own.
	 */
	public SayItSmartException()
	{
		super();
	}

	public SayItSmartException(String aMessage)
	{
		super(aMessage);
	}

	public SayItSmartException(String aMessage, Throwable aRootCause)
	{
		super(aMessage, aRootCause);
	}

	public SayItSmartException(Throwable aRootCause)
	{
		super(aRootCause);
	}
}
