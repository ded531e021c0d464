/*
 * Abstract VoiceXML 2.0 form base with no own behavior; both argument constructors forward to
 * VForm.
 */
package com.lanrenor.core.vfc.form.vxml2;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VForm;

/** VoiceXML 2.0
 */
public abstract class VFormV2 extends VForm {

	public VFormV2() {}
	
	protected VFormV2(VPreference v) {
		super(v);
	}
	
	protected VFormV2(VPreference v, String id) {
		super(v, id);
	} 
}
