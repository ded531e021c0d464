/*
 * Abstract VoiceXML 2.0 menu field base; both constructors call VMenuField directly, and the
 * argument form may throw VException.
 */
package com.lanrenor.core.vfc.form.vxml2;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VMenuField;

public abstract class VMenuFieldV2 extends VMenuField {
	public VMenuFieldV2()
	{
               super();
	}	

 	protected VMenuFieldV2(VPreference v,String xslot, int max)throws VException {
		super (v,xslot, max);
	}
}
