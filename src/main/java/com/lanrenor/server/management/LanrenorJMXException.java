package com.lanrenor.server.management;

public class LanrenorJMXException extends Exception {

	/**
	 * Kept fixed so serialized instances remain readable after the class is recompiled.
	 */
	public static final long serialVersionUID = 1;
	
	public LanrenorJMXException() {
		super();
	}

	/**
	 * @param message message
	 * @param cause cause
	 */
	public LanrenorJMXException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message message
	 */
	public LanrenorJMXException(String message) {
		super(message);
	}

	/**
	 * @param cause cause
	 */
	public LanrenorJMXException(Throwable cause) {
		super(cause);
	}

}
