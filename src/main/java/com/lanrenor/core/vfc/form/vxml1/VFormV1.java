/*
 * Abstract VoiceXML 1.0 form base with no own behavior; both argument constructors forward to
 * VForm.
 */
package com.lanrenor.core.vfc.form.vxml1;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VForm;

/** VoiceXML 1.0
 */
public abstract class VFormV1 extends VForm {

	public VFormV1() {}
	
	protected VFormV1(VPreference v) {
		super(v);
	}
	
	protected VFormV1(VPreference v, String id) {
		super(v, id);
	} 
	
}
