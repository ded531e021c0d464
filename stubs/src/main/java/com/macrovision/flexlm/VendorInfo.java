/*
 * Stand-in for com.macrovision.flexlm.VendorInfo, from the FlexLM (FlexNet)
 * licence library (not served by any public registry). Only its type is used.
 */
package com.macrovision.flexlm;

/**
 * The description of a licence vendor.
 */
public abstract class VendorInfo {
}
