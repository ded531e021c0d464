/*
 * Abstract VoiceXML 1.0 variant of VBuiltInField that adds no state or rendering of its own; its
 * four argument constructors each forward to the VBuiltInField constructor with the same
 * signature, and any of them may throw VException.
 */
package com.lanrenor.core.vfc.form.vxml1;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBuiltInField;

public abstract class VBuiltInFieldV1 extends VBuiltInField {
	/**
	 * The no-argument constructor leaves all setup to VBuiltInField's default constructor.
	 */
	public VBuiltInFieldV1() {
	}

	protected VBuiltInFieldV1(VPreference v, int type, String name, int total)
		throws VException {
		super(v, type, name, total);
	}

	protected VBuiltInFieldV1(VPreference v, String name, int slot, int length)
		throws VException {
		super(v, name, slot, length);
	}

	protected VBuiltInFieldV1(VPreference v, String name, int slot, int low, int high)
		throws VException {
		super(v, name, slot, low, high);
	}

	protected VBuiltInFieldV1(VPreference v, String name, int slot, char first, char second)
		throws VException {
		super(v, name, slot, first, second);
	}
}
