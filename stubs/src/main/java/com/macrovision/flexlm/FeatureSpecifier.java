/*
 * Stand-in for com.macrovision.flexlm.FeatureSpecifier, from the FlexLM (FlexNet)
 * licence library (not served by any public registry): the name and version of a
 * licensed feature.
 */
package com.macrovision.flexlm;

/**
 * Names a licensed feature and its version.
 */
public class FeatureSpecifier {

	private final String name;

	private final String version;

	/**
	 * Creates a feature specifier.
	 *
	 * @param name The name of the feature.
	 * @param version The version of the feature.
	 */
	public FeatureSpecifier(String name, String version) {
		this.name = name;
		this.version = version;
	}
}
