/*
 * Abstract VRecord subclass that adds no fields or methods; each of its four constructors hands
 * its arguments unchanged to the VRecord constructor with the same parameters, so any VException
 * comes from VRecord.
 */
package com.lanrenor.core.vfc.audio.vxml1;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VRecord;

public abstract class VRecordV1 extends VRecord {

	public VRecordV1() {
		super();
	}

	protected VRecordV1(VPreference voicePreference, String name,
	                    int length) throws VException {
		super(voicePreference, name, length);
	}

	protected VRecordV1(VPreference voicePreference, String name,
	                    int length, int format, boolean beep, boolean termination)
	    throws VException {
		super(voicePreference, name, length, format, beep, termination);
	}

	/**
	 * Differs from the overload above only in taking the format as a String, which selects
	 * VRecord's String-format constructor.
	 */
	protected VRecordV1(VPreference voicePreference, String name,
	                    int length, String format, boolean beep, boolean termination)
	    throws VException {
		super(voicePreference, name, length, format, beep, termination);
	}
}
