package com.lanrenor.server.debugger.util;

import com.lanrenor.server.LanrenorException;

/**
 * DebugRemoteException.java
 *
 * Root exception for debug remoting exceptions.
 */
public class DebugRemoteException extends LanrenorException {
	/**
	 * Fixed serial version so serialized instances stay readable across builds. Change it only
	 * when the serialized form changes.
	 */
	private static final long serialVersionUID = 48378310115989862L;
	
	/**
     * Constructor.
     */
    public DebugRemoteException() {
    	// Empty by design
    }
    
    /**
     * Constructor.
     *
     * @param note The note for the exception
     */
    public DebugRemoteException(String note) {
        super(note);
    }

    /**
     * Constructor.
     *
     * @param aMessage The message for the exception
     * @param aRootCause The root cause for the exception
     */
    public DebugRemoteException(String aMessage, Throwable aRootCause) {
        super(aMessage, aRootCause);
    }

    /**
     * Constructor.
     *
     * @param aMessage The message for the exception
     * @param aRootCause The root cause for the exception
     * @param aLoggable <code>true</code> if the exception should be logged when thrown, <code>false</code> otherwise
     */
    public DebugRemoteException(String aMessage, Throwable aRootCause, boolean aLoggable) {
        // Passes the loggable flag to the base exception unchanged, so each throw site decides
        // whether it is logged.
        super(aMessage, aRootCause, aLoggable);
    }
}
