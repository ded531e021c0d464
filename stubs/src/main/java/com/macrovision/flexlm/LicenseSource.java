/*
 * Stand-in for com.macrovision.flexlm.LicenseSource, from the FlexLM (FlexNet)
 * licence library (not served by any public registry). This stand-in refuses every
 * licence: createLicenseSource always throws FlexlmException, whatever file, key or
 * setting is given, so no LicenseSource ever exists and no licence is ever loaded.
 */
package com.macrovision.flexlm;

/**
 * A loaded licence file.
 */
public final class LicenseSource {

	/**
	 * The reason every licence is refused.
	 */
	static final String REFUSED = "No licence can be loaded: the FlexLM licence library is not available.";

	private LicenseSource() {
	}

	/**
	 * Loads a licence file. This stand-in refuses every licence.
	 *
	 * @param path The path of the licence file.
	 * @param vendorInfo The description of the licence vendor.
	 * @param options Further options of the library (unused).
	 * @return Never returns.
	 * @throws FlexlmException Always: the licence is refused.
	 */
	public static LicenseSource createLicenseSource(String path, VendorInfo vendorInfo, Object options)
			throws FlexlmException {
		throw new FlexlmException(REFUSED + " Licence file: " + path);
	}

	/**
	 * Returns the names of the features in the licence.
	 *
	 * @return Never returns.
	 * @throws FlexlmException Always: no licence is loaded.
	 */
	public String[] getFeatureList() throws FlexlmException {
		throw new FlexlmException(REFUSED);
	}

	/**
	 * Returns the details of a feature of the licence.
	 *
	 * @param name The name of the feature.
	 * @return Never returns.
	 * @throws FlexlmException Always: no licence is loaded.
	 */
	public Feature[] getFeatureDetails(String name) throws FlexlmException {
		throw new FlexlmException(REFUSED);
	}
}
