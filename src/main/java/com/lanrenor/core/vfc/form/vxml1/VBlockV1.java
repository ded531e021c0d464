/*
 * Abstract VoiceXML 1.0 block base that adds no behavior; each argument constructor hands its
 * values unchanged to VBlock.
 */
package com.lanrenor.core.vfc.form.vxml1;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBlock;

//
// VoiceXML 1.0 elements
//
public abstract class VBlockV1 extends VBlock {
	public VBlockV1() {
	}

	protected VBlockV1(VPreference v) {
		super(v);
	}

	protected VBlockV1(VPreference v, String name) {
		super(v, name);
	}
}
