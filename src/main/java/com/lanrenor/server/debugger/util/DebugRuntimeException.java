package com.lanrenor.server.debugger.util;

/**
 * DebugRuntimeException.java
 *
 * Runtime exception for debugger library organization.
 */
public class DebugRuntimeException extends RuntimeException {
    /**
     * This one is unchecked, unlike the other debug exceptions, so observer notification can throw
     * it without a throws clause.
     */
    private static final long serialVersionUID = -7452659718507844156L;

	/**
     * Constructor.
     *
     * @param aMessage The message for the exception
     */
    public DebugRuntimeException(String aMessage) {
        super(aMessage);
    }

    /**
     * Constructor.
     *
     * @param aMessage The message for the exception
     * @param aRootCause The root cause for the exception
     */
    public DebugRuntimeException(String aMessage, Throwable aRootCause) {
        super(aMessage, aRootCause);
    }

    /**
     * Constructor.
     *
     * @param aRootCause The root cause for the exception
     */
    public DebugRuntimeException(Throwable aRootCause) {
        // With only a cause, the message is taken from the cause, as RuntimeException does.
        super(aRootCause);
    }
}
