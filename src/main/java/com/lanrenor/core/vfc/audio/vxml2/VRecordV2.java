/*
 * Abstract VRecord subclass with no fields or methods of its own; its four constructors pass their
 * arguments straight to the matching VRecord constructors, and VRecordV21 builds on it.
 */
package com.lanrenor.core.vfc.audio.vxml2;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VRecord;

public abstract class VRecordV2 extends VRecord {
	public VRecordV2() {
		super();
	}

	/**
	 * Takes only a name and a length; the other recording settings are whatever VRecord's
	 * three-argument constructor gives them.
	 */
	protected VRecordV2(VPreference voicePreference, String name,
	                    int length) throws VException {
		super(voicePreference, name, length);
	}

	protected VRecordV2(VPreference voicePreference, String name,
	                    int length, int format, boolean beep, boolean termination)
	    throws VException {
		super(voicePreference, name, length, format, beep, termination);
	}

	protected VRecordV2(VPreference voicePreference, String name,
	                    int length, String format, boolean beep, boolean termination)
	    throws VException {
		super(voicePreference, name, length, format, beep, termination);
	}
}
