package com.lanrenor.core.vfc.util.vxml2;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VIfGroup;

/**
 * Base class for VXML 2.0 if-groups; both constructors only delegate to VIfGroup.
 */
public abstract class VIfGroupV2 extends VIfGroup {
	/**
	 * Constructor.
	 */
	public VIfGroupV2() {
		super();
	}

	protected VIfGroupV2(VPreference vpref) {
		super(vpref);
	}
	
}
