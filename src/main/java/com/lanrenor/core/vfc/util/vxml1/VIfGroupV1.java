/*
 * Base class for VXML 1.0 if-groups; both constructors only delegate to VIfGroup.
 */
package com.lanrenor.core.vfc.util.vxml1;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VIfGroup;

public abstract class VIfGroupV1 extends VIfGroup {
	/**
	 * Constructor.
	 */
	public VIfGroupV1() {
		super();
	}

	protected VIfGroupV1(VPreference vpref) {
		super(vpref);
	}
	
}
