/*
 * Stand-in for com.cisco.cvp.serviceability.CVPLogMessages, from Cisco CVP's
 * serviceability library (not served by any public registry). Only the constants
 * the server uses are here. Each is the text of the message, with {0}, {1}, ... for
 * the arguments given to ServiceabilityManager.
 */
package com.cisco.cvp.serviceability;

/**
 * The identifiers of CVP's log messages.
 */
public final class CVPLogMessages {

	/**
	 * An invalid message was received. Arguments: method, reason, message.
	 */
	public static final String INVALID_MSG = "INVALID_MSG: {0} received an invalid message ({1}): {2}";

	/**
	 * Many licensed ports are in use. Argument: description.
	 */
	public static final String VXML_SERVER_PORT_UTILIZATION_RAISE = "VXML_SERVER_PORT_UTILIZATION_RAISE: {0}";

	/**
	 * Licensed port use is back to normal. Argument: description.
	 */
	public static final String VXML_SERVER_PORT_UTILIZATION_CLEAR = "VXML_SERVER_PORT_UTILIZATION_CLEAR: {0}";

	private CVPLogMessages() {
	}
}
