package com.lanrenor.core.vfc.util.vxml1;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.vfc.util.VLink;

/**
 Represents a <i>vxml</i> transition. A transition is an object that
 contains a <a href="VGrammar.html">VGrammar</a> and a target <a
 href="VMain.html">VMain</a> document in a single object.
 @see VElement
 */
public abstract class VLinkV1 extends VLink {

	/**
	 * Unlike VLinkV2, this class adds no maxage or maxstale accessors and does not override
	 * addVXML.
	 */
	public VLinkV1() {
		super();
	}

	protected VLinkV1(VPreference vpref) throws VException {
		super(vpref);
	}
	
	protected VLinkV1(VPreference vpref, int linkType, String linkAction, VGrammar veg) throws VException {
		super(vpref, linkType, linkAction, veg);
	}
	
}
