/*
 * Stand-in for com.audiumcorp.license.client.LicenseTool, the licence conversion
 * tool from the Audium licensing client (not served by any public registry). The
 * tool is not available: run() always refuses with an IOException.
 */
package com.audiumcorp.license.client;

import java.io.IOException;

/**
 * Converts older licence files into a CVP licence file.
 */
public class LicenseTool {

	/**
	 * Creates the conversion tool.
	 *
	 * @param home The server home folder.
	 * @param licenseFileName The name of the licence file to write.
	 * @param code A product code of the tool (meaning unknown).
	 * @param verbose A flag of the tool (meaning unknown).
	 */
	public LicenseTool(String home, String licenseFileName, String code, boolean verbose) {
	}

	/**
	 * Runs the conversion. This stand-in always refuses.
	 *
	 * @throws IOException Always: the licence conversion tool is not available.
	 */
	public void run() throws IOException {
		throw new IOException("licence conversion tool not available");
	}
}
