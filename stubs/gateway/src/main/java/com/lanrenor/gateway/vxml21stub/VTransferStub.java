/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VTransfer (the transfer field, built on VTransferV21). VoiceXML 2.1 has
 * no ring-no-answer attribute: the ring-no-answer timeout is the connect timeout.
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.call.VTransfer;
import com.lanrenor.core.vfc.call.vxml21.VTransferV21;

public class VTransferStub extends VTransferV21 {

	public VTransferStub() {
	}

	protected VTransferStub(VPreference pref, String name, String number) throws VException {
		super(pref, name, number);
	}

	protected VTransferStub(VPreference pref, String name, long number) throws VException {
		super(pref, name, number);
	}

	protected VTransferStub(VPreference pref, String name, String number, int connectTimeout,
			int transferDuration) throws VException {
		super(pref, name, number, connectTimeout, transferDuration);
	}

	protected VTransferStub(VPreference pref, String name, long number, int connectTimeout,
			int transferDuration) throws VException {
		super(pref, name, number, connectTimeout, transferDuration);
	}

	public VTransfer create(VPreference pref, String name, String number) throws VException {
		return new VTransferStub(pref, name, number);
	}

	public VTransfer create(VPreference pref, String name, long number) throws VException {
		return new VTransferStub(pref, name, number);
	}

	public VTransfer create(VPreference pref, String name, String number, int connectTimeout,
			int transferDuration) throws VException {
		return new VTransferStub(pref, name, number, connectTimeout, transferDuration);
	}

	public VTransfer create(VPreference pref, String name, long number, int connectTimeout,
			int transferDuration) throws VException {
		return new VTransferStub(pref, name, number, connectTimeout, transferDuration);
	}

	public VTransfer create(VPreference pref, String name, String number, int rnaTimeout)
			throws VException {
		// -1: no transfer duration set
		return new VTransferStub(pref, name, number, rnaTimeout, -1);
	}

	public VTransfer create(VPreference pref, String name, long number, int rnaTimeout)
			throws VException {
		return new VTransferStub(pref, name, number, rnaTimeout, -1);
	}

	public VTransfer create(VPreference pref, String name, String number, int connectTimeout,
			int transferDuration, int rnaTimeout) throws VException {
		// the connect timeout given is the ring-no-answer timeout
		return new VTransferStub(pref, name, number, connectTimeout, transferDuration);
	}

	public VTransfer create(VPreference pref, String name, long number, int connectTimeout,
			int transferDuration, int rnaTimeout) throws VException {
		// the connect timeout given is the ring-no-answer timeout
		return new VTransferStub(pref, name, number, connectTimeout, transferDuration);
	}
}
