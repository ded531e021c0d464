/*
 * Stand-in for com.macrovision.flexlm.Feature, from the FlexLM (FlexNet) licence
 * library (not served by any public registry): a feature of a loaded licence. The
 * licence library stand-in refuses every licence, so it never hands out a Feature;
 * only the members the server calls are declared.
 */
package com.macrovision.flexlm;

/**
 * A feature of a loaded licence.
 */
public abstract class Feature {

	/**
	 * Returns the vendor string of the feature, such as "PORTS=500".
	 *
	 * @return The vendor string.
	 */
	public abstract String getVendorString();

	/**
	 * Returns the expiry date of the feature, or "permanent".
	 *
	 * @return The expiry date.
	 */
	public abstract String getExpirationDate();

	/**
	 * Returns the number of days until the feature expires.
	 *
	 * @return The number of days.
	 */
	public abstract int daysUntilExpiration();
}
