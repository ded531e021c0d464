/*
 * Abstract VoiceXML 1.0 menu field base; both constructors call VMenuField directly, and the
 * argument form may throw VException.
 */
package com.lanrenor.core.vfc.form.vxml1;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VMenuField;

public abstract class VMenuFieldV1 extends VMenuField {
	public VMenuFieldV1()
	{
               super();
	}	

 	protected VMenuFieldV1(VPreference v,String xslot, int max)throws VException {
		super (v,xslot, max);
	}
}
