/*
 * Abstract VoiceXML 2.0 block base that adds no behavior; each argument constructor hands its
 * values unchanged to VBlock.
 */
package com.lanrenor.core.vfc.form.vxml2;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBlock;

//
// VoiceXML 2.0 elements
//
public abstract class VBlockV2 extends VBlock {
	public VBlockV2() {
	}

	protected VBlockV2(VPreference v) {
		super(v);
	}

	protected VBlockV2(VPreference v, String name) {
		super(v, name);
	}
}
