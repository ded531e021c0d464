/*
 * Stand-in for com.cisco.ccbu.infra.util.LogUtil, from Cisco's CCBU infrastructure
 * library (not served by any public registry). Only the member the server calls is
 * here.
 */
package com.cisco.ccbu.infra.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for log messages.
 */
public final class LogUtil {

	private LogUtil() {
	}

	/**
	 * Returns the stack trace of a throwable as text.
	 *
	 * @param t The throwable.
	 * @return What printStackTrace would print.
	 */
	public static String stackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
