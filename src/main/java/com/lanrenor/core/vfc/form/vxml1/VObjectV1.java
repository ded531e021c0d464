/*
 * Abstract VoiceXML 1.0 object base with no rendering of its own; its two argument constructors
 * pass a slot, type and URI, plus optional base, MIME, code type and archive details, straight to
 * VObject, which may throw VException.
 */
package com.lanrenor.core.vfc.form.vxml1;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VObject;

public abstract class VObjectV1 extends VObject {
	public VObjectV1() { }

	protected VObjectV1(VPreference v, String slot, 
		String type, String uri) throws VException {

		super(v, slot, type, uri);
	}

	protected VObjectV1(VPreference v, String slot, 
		String type, String uri, 
		String urlbase, String mime, String codetype, 
		String jar) throws VException {

		super(v, slot, type, uri, urlbase, mime, codetype, jar);
	}
}
