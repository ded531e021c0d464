/*
 * Abstract VoiceXML 2.0 variant of VBuiltInField that adds no state or rendering of its own; its
 * four argument constructors each forward to the VBuiltInField constructor with the same
 * signature, and any of them may throw VException.
 */
package com.lanrenor.core.vfc.form.vxml2;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBuiltInField;

public abstract class VBuiltInFieldV2 extends VBuiltInField {
	/**
	 * The no-argument constructor leaves all setup to VBuiltInField's default constructor.
	 */
	public VBuiltInFieldV2() {
	}

	protected VBuiltInFieldV2(VPreference v, int type, String name, int total)
		throws VException {
		super(v, type, name, total);
	}

	protected VBuiltInFieldV2(VPreference v, String name, int slot, int length)
		throws VException {
		super(v, name, slot, length);
	}

	protected VBuiltInFieldV2(VPreference v, String name, int slot, int low, int high)
		throws VException {
		super(v, name, slot, low, high);
	}

	protected VBuiltInFieldV2(VPreference v, String name, int slot, char first, char second)
		throws VException {
		super(v, name, slot, first, second);
	}
}
