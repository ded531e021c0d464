package com.lanrenor.core.data;

/**
 * General exception type for DAO exceptions. This exception class
 * should not be extended.
 */
public class DataException extends Exception {
	/**
	 * Only message-based constructors exist, so no cause can be chained.
	 */
	public DataException() {
		super();
	}

	public DataException(String message) {
		super(message);
	}
}
