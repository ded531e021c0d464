package com.lanrenor.core.vfc.util.vxml2;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.vfc.util.VLink;
import org.jdom.Element;

/**
 Represents a <i>vxml</i> transition. A transition is an object that
 contains a <a href="VGrammar.html">VGrammar</a> and a target <a
 href="VMain.html">VMain</a> document in a single object.
 @see VElement
 */
public abstract class VLinkV2 extends VLink {

	public VLinkV2() {
		super();
	}

	protected VLinkV2(VPreference vpref) throws VException {
		super(vpref);
	}

	protected VLinkV2(VPreference vpref, int linkType, String linkAction,
			VGrammar veg) throws VException {
		super(vpref, linkType, linkAction, veg);
	}

	/**
	 * Sets the maxage attribute for the link.
	 * 
	 * @param i
	 *            any positive integer value representing the max age value
	 */
	public void setMaxage(int i) {
		// Any value above -1, including 0, is written on every link element this object produces;
		// -1 or less omits maxage.
		maxage = i;
	}

	/**
	 * Gets the maxage attribute for the link.
	 */
	public int getMaxage() {
		return maxage;
	}

	/**
	 * Sets the maxstale attribute for the link.
	 * 
	 * @param i
	 *            any positive integer value representing the max stale value
	 */
	public void setMaxstale(int i) {
		// Any value above -1, including 0, is written on every link element; -1 or less omits
		// maxstale.
		maxstale = i;
	}

	/**
	 * Gets the maxstale attribute for the link.
	 */
	public int getMaxstale() {
		return maxstale;
	}

	/**
	 * Adds VXML code to the element given
	 * 
	 * @param e
	 *            the Element to which the VXML code is added, must be not
	 *            <code>null</code>
	 */
	@Override
	public void addVXML(Element e) throws VException {
		if (e == null)
			throw new VException(
					"The element passed to the addVXML method is null!");

		// use the linkData for processing
		LinkData ldj = null;
		Element elink;
		// One link element is produced per entry in links. Each gets the same maxage, maxstale and
		// proprietary attributes.
		int numLinks = links.size();

		// loop through every action specified for this link
		for (int c = 0; c < numLinks; c++) {
			ldj = (LinkData) links.get(c);

			elink = new Element("link");

			// Type 2 uses the action for next as given, and type 1 prefixes '#'. Type 4 writes
			// expr, and every other type writes the action as event.
			if (ldj.type == 2) {
				elink.setAttribute("next", ldj.action);

			} else if (ldj.type == 1) {
				elink.setAttribute("next", '#' + ldj.action);

			} else if (ldj.type == 4) {
				elink.setAttribute("expr", ldj.action);

			} else {
				elink.setAttribute("event", ldj.action);
			}
			// if there's a maxage attribute write it
			if (maxage > -1) {
				elink.setAttribute("maxage", Integer.toString(maxage));
			}

			// if there's a maxstale attribute write it
			if (maxstale > -1) {
				elink.setAttribute("maxstale", Integer.toString(maxstale));
			}

			// Set proprietary attributes if they are set
			setProprietaryAttributes(elink);

			// add the grammar elements
			ldj.grammar.addVXML(elink);
			e.addContent(elink);
		}

	}
}
