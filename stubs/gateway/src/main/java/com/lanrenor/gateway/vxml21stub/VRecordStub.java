/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VRecord (the record field, built on VRecordV21).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VRecord;
import com.lanrenor.core.vfc.audio.vxml21.VRecordV21;

public class VRecordStub extends VRecordV21 {

	public VRecordStub() {
	}

	protected VRecordStub(VPreference pref, String name, int recordingLength) throws VException {
		super(pref, name, recordingLength);
	}

	protected VRecordStub(VPreference pref, String name, int recordingLength, int audioFileType,
			boolean useBeep, boolean appTerminate) throws VException {
		super(pref, name, recordingLength, audioFileType, useBeep, appTerminate);
	}

	protected VRecordStub(VPreference pref, String name, int recordingLength, String audioFileType,
			boolean useBeep, boolean appTerminate) throws VException {
		super(pref, name, recordingLength, audioFileType, useBeep, appTerminate);
	}

	public VRecord create(VPreference pref, String name, int recordingLength) throws VException {
		return new VRecordStub(pref, name, recordingLength);
	}

	public VRecord create(VPreference pref, String name, int recordingLength, int audioFileType,
			boolean useBeep, boolean appTerminate) throws VException {
		return new VRecordStub(pref, name, recordingLength, audioFileType, useBeep, appTerminate);
	}

	public VRecord create(VPreference pref, String name, int recordingLength, String audioFileType,
			boolean useBeep, boolean appTerminate) throws VException {
		return new VRecordStub(pref, name, recordingLength, audioFileType, useBeep, appTerminate);
	}
}
