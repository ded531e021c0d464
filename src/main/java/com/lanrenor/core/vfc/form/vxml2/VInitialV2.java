/*
 * Abstract VoiceXML 2.0 initial-item base whose named constructor simply forwards to VInitial.
 */
package com.lanrenor.core.vfc.form.vxml2;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VInitial;

public abstract class VInitialV2 extends VInitial {
    public VInitialV2(){}

	protected VInitialV2(VPreference v, String name) {
		super(v, name);
	}
}
