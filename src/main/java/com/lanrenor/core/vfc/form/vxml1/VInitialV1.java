/*
 * Abstract VoiceXML 1.0 initial-item base whose named constructor simply forwards to VInitial.
 */
package com.lanrenor.core.vfc.form.vxml1;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VInitial;

public abstract class VInitialV1 extends VInitial {
    public VInitialV1(){}

	protected VInitialV1(VPreference v, String name) {
		super(v, name);
	}
}
