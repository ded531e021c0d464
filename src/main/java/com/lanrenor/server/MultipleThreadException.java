/*
 * Checked LanrenorException subtype whose only constructor takes a message string.
 */
package com.lanrenor.server;

public class MultipleThreadException extends LanrenorException {

	private static final long serialVersionUID = 3519347260018009339L;

	public MultipleThreadException(String message) {
		super(message);
	}
	
}
