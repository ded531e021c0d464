/*
 * Thrown by FlowRoot when no exit state handles a raised event.
 */
package com.lanrenor.server.xml;

public class ExitStateNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExitStateNotFoundException(String msg) {
		super(msg);
	}
}
