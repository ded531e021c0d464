/*
 * Stand-in for com.cisco.ccbu.infra.serviceability.LogMessages, from Cisco's CCBU
 * infrastructure library (not served by any public registry). Only the constants
 * the server uses are here. Each is the text of the message, with {0}, {1}, ... for
 * the arguments given to ServiceabilityManager.
 */
package com.cisco.ccbu.infra.serviceability;

/**
 * The identifiers of the infrastructure's log messages.
 */
public final class LogMessages {

	/**
	 * A licence will expire soon. Arguments: licence type, days until expiry.
	 */
	public static final String LOGMSG_LIC_WARNING = "LIC_WARNING: The {0} license will expire in {1} days.";

	/**
	 * A licence has expired. Arguments: licence type, expiry date.
	 */
	public static final String LOGMSG_LIC_EXPIRED = "LIC_EXPIRED: The {0} license expired on {1}.";

	private LogMessages() {
	}
}
