package com.lanrenor.core.util;

/**
 * An Error that is thrown if an Assertion fails.
 */
public class AssertionFailedError extends Error {

	/**
	 * Create an assertion failed error.
	 */
	public AssertionFailedError () {
		// An Error, not an Exception, so catch (Exception) blocks do not intercept it.
		super();
	}

	/**
	 * Create an assertion failed error.
	 *
	 * @param message An informational message to attach to the error.
	 */
	public AssertionFailedError (String message) {
		super(message);
	}
}
