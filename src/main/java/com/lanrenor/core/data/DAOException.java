package com.lanrenor.core.data;

/**
    General exception type for DAO exceptions. This exception class
    should not be extended.
 */
public class DAOException extends Exception {
	/**
	 * Only message-based constructors exist, so no cause can be chained.
	 */
	public DAOException() {
		super();
	}

	public DAOException(String message) {
		super(message);
	}
}
