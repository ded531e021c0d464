package com.lanrenor.server.xml;

import com.lanrenor.server.voiceElement.ElementException;

/**
 * Exception for the ElementConfig package.
 */
public class ElementConfigException extends ElementException {

	/**
	 * Constructor.
	 */
	public ElementConfigException() {

	}

	/**
	 * Constructor.
	 * 
	 * @param aMessage the error message
	 */
	public ElementConfigException(String aMessage) {
		// Every constructor delegates to ElementException and adds no state; configuration
		// failures are told apart by type alone.
		super(aMessage);
	}

	/**
	 * Constructor.
	 * 
	 * @param aRootCause the exception thrown
	 */
	public ElementConfigException(Throwable aRootCause) {
		super(aRootCause);
	}

	/**
	 * Constructor.
	 * 
	 * @param aMessage the error message
	 * @param aRootCause the exception thrown
	 */
	public ElementConfigException(String aMessage, Throwable aRootCause) {
		super(aMessage, aRootCause);
	}

	/**
	 * Constructor.
	 * 
	 * @param aMessage the error message
	 * @param aLoggable whether the message is loggable
	 */
	public ElementConfigException(String aMessage, boolean aLoggable) {
		// The loggable flag is passed unchanged to ElementException, which decides what it means.
		super(aMessage, aLoggable);
	}

	/**
	 * Constructor.
	 * 
	 * @param aMessage the error message
	 * @param aRootCause the exception thrown
	 * @param aLoggable whether the message is loggable
	 */
	public ElementConfigException(String aMessage, Throwable aRootCause, boolean aLoggable) {
		super(aMessage, aRootCause, aLoggable);
	}

	/**
	 * Constructor.
	 * 
	 * @param aRootCause the exception thrown
	 * @param aLoggable whether the message is loggable
	 */
	public ElementConfigException(Throwable aRootCause, boolean aLoggable) {
		super(aRootCause, aLoggable);
	}

	/**
	 * Constructor.
	 * 
	 * @param aLoggable whether the message is loggable
	 */
	public ElementConfigException(boolean aLoggable) {
		super(aLoggable);
	}

}
