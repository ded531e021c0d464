/*
 * Stand-in for com.cisco.ccbu.infra.util.CmdManagerOutput, from Cisco's CCBU
 * infrastructure library (not served by any public registry). Only the members the
 * server calls are here: the result of a command run by CmdManager.
 */
package com.cisco.ccbu.infra.util;

/**
 * The result of a command run by {@link CmdManager}.
 */
public class CmdManagerOutput {

	/**
	 * What the command wrote to its standard output.
	 */
	private final String output;

	/**
	 * Whether the command could not be run, failed or ran out of time.
	 */
	private final boolean error;

	CmdManagerOutput(String output, boolean error) {
		this.output = output;
		this.error = error;
	}

	/**
	 * Returns whether the command could not be run, exited with a non-zero status
	 * or was killed because it ran out of time.
	 *
	 * @return true if the command failed.
	 */
	public boolean hasError() {
		return error;
	}

	/**
	 * Returns what the command wrote to its standard output.
	 *
	 * @return The standard output, possibly empty.
	 */
	public String getOutput() {
		return output;
	}
}
