package com.lanrenor.server.controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Records the version of the installed product in the server home, and reads
 * parts of a product version string.
 */
public final class VersionFile
{
	/**
	 * The name of the product.
	 */
	private static final String PRODUCT_NAME = "Cisco Unified CVP VXML Server";

	/**
	 * The version of the product.
	 */
	private static final String PRODUCT_VERSION = "v10.5(1)";

	/**
	 * The name of the version file in the server home.
	 */
	private static final String VERSION_FILE_NAME = "version.txt";

	/**
	 * A private constructor to force a static method call.
	 */
	private VersionFile()
	{
	}

	/**
	 * Writes the product name and version to the version file in the server home,
	 * replacing any earlier one. A file that cannot be written is left as it is.
	 */
	public static void createVersionFile()
	{
		File versionFile = new File(DirectoryStructure.getInstance().getLanrenorHome(), VERSION_FILE_NAME);
		try
		{
			Writer out = new OutputStreamWriter(new FileOutputStream(versionFile), StandardCharsets.UTF_8);
			try
			{
				out.write(PRODUCT_NAME + " " + PRODUCT_VERSION + System.getProperty("line.separator"));
			} finally
			{
				out.close();
			}
		} catch (IOException e)
		{
			// The version file is informational only: ignore and move on.
		}
	}

	/**
	 * Returns the major and minor version of a product version string, such as
	 * "10.5" for "v10.5(1)".
	 *
	 * @param version The product version, such as "v10.5(1)".
	 * @return The version without its leading "v" and its "(...)" maintenance part.
	 */
	public static String getMajorVersion(String version)
	{
		String major = version.trim();
		if (major.startsWith("v") || major.startsWith("V"))
		{
			major = major.substring(1);
		}
		int maintenance = major.indexOf('(');
		if (maintenance >= 0)
		{
			major = major.substring(0, maintenance);
		}
		return major.trim();
	}
}
