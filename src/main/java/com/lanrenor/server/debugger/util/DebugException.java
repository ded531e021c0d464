package com.lanrenor.server.debugger.util;

import com.lanrenor.server.LanrenorException;

/**
 * DebugException.java
 *
 * Root exception for debug processing.
 */
public class DebugException extends LanrenorException {
	
	/**
	 * Fixed serial version so serialized instances stay readable across builds. Change it only
	 * when the serialized form changes.
	 */
	private static final long serialVersionUID = 246313372424975812L;

	/**
     * Constructor.
     */
    public DebugException() {
    	// Empty by design
    }
    
    /**
     * Constructor.
     *
     * @param note The note for the exception
     */
    public DebugException(String note) {
        super(note);
    }

    /**
     * Constructor.
     *
     * @param aMessage The message for the exception
     * @param aRootCause The root cause for the exception
     */
    public DebugException(String aMessage, Throwable aRootCause) {
        super(aMessage, aRootCause);
    }

    /**
     * Constructor.
     *
     * @param aMessage The message for the exception
     * @param aRootCause The root cause for the exception
     * @param aLoggable <code>true</code> if the exception should be logged when thrown, <code>false</code> otherwise
     */
    public DebugException(String aMessage, Throwable aRootCause, boolean aLoggable) {
        // Passes the loggable flag to the base exception unchanged, so each throw site decides
        // whether it is logged.
        super(aMessage, aRootCause, aLoggable);
    }
}
