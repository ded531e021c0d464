/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VList (the list, built on VListV21).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.list.vxml21.VListV21;

public class VListStub extends VListV21 {

	public VListStub() {
	}
}
