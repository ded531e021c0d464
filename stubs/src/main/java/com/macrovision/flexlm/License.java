/*
 * Stand-in for com.macrovision.flexlm.License, from the FlexLM (FlexNet) licence
 * library (not served by any public registry). The licence library stand-in refuses
 * every licence, so checkout always throws FlexlmException.
 */
package com.macrovision.flexlm;

/**
 * A licensed feature that can be checked out.
 */
public class License {

	private final FeatureSpecifier feature;

	private final LicenseSource source;

	/**
	 * Creates a licence for a feature of a licence source.
	 *
	 * @param feature The feature.
	 * @param source The licence source.
	 */
	public License(FeatureSpecifier feature, LicenseSource source) {
		this.feature = feature;
		this.source = source;
	}

	/**
	 * Checks out the licence. This stand-in refuses every licence.
	 *
	 * @param count The number of licences to check out.
	 * @return Never returns.
	 * @throws FlexlmException Always: the licence is refused.
	 */
	public boolean checkout(int count) throws FlexlmException {
		throw new FlexlmException(LicenseSource.REFUSED);
	}
}
