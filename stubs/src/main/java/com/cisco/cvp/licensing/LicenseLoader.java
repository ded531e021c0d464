/*
 * Stand-in for com.cisco.cvp.licensing.LicenseLoader, from Cisco CVP's licensing
 * library (not served by any public registry). Only the member the server calls is
 * here. The licence library stand-in (com.macrovision.flexlm) refuses every licence
 * file, so there is nothing to prepare in one: the file is left as it is.
 */
package com.cisco.cvp.licensing;

import java.io.File;

/**
 * Prepares CVP licence files for the licence library.
 */
public final class LicenseLoader {

	private LicenseLoader() {
	}

	/**
	 * Prepares a licence file for loading. This stand-in leaves the file unchanged.
	 *
	 * @param licenseFile The licence file.
	 */
	public static void normalizeLicenseFile(File licenseFile) {
	}
}
