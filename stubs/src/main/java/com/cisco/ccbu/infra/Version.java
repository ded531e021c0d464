/*
 * Stand-in for com.cisco.ccbu.infra.Version, from Cisco's CCBU infrastructure
 * library (not served by any public registry). Only the members the server calls
 * are here: the product version of this build, "v10.5(1)", has major version 10.
 */
package com.cisco.ccbu.infra;

/**
 * The version of the installed product.
 */
public final class Version {

	/**
	 * The major version of the product ("v10.5(1)").
	 */
	private static final int MAJOR_VERSION = 10;

	/**
	 * The single instance.
	 */
	private static final Version INSTANCE = new Version();

	private Version() {
	}

	/**
	 * Returns the version of the installed product.
	 *
	 * @return The single instance.
	 */
	public static Version getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the major version of the product.
	 *
	 * @return The major version number.
	 */
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}
}
