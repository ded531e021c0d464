/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its SpecialCaseHandler: a standard VoiceXML 2.1 browser
 * needs none of the special handling, so the defaults apply.
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.util.SpecialCaseHandler;

public class SpecialCaseHandlerStub extends SpecialCaseHandler {

	public SpecialCaseHandlerStub() {
	}
}
