/*
 * Stand-in for com.cisco.magellan.ciscoInfo, Cisco's vendor description for the
 * FlexLM licence library (not served by any public registry). It only has to be a
 * VendorInfo; it holds no vendor keys, and the licence library stand-in refuses
 * every licence anyway.
 */
package com.cisco.magellan;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;

/**
 * Cisco's vendor description for the licence library.
 */
public class ciscoInfo extends VendorInfo {

	/**
	 * Creates the vendor description.
	 *
	 * @throws FlexlmException Declared as by the real library.
	 */
	public ciscoInfo() throws FlexlmException {
	}
}
