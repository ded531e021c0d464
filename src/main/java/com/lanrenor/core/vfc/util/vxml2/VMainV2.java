package com.lanrenor.core.vfc.util.vxml2;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VMain;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public abstract class VMainV2 extends VMain {

	public VMainV2() {
		super();
	}

	protected VMainV2(VPreference pref) throws VException {
		voicePreference = pref;
		setup(null, null, null, false);
	}

	protected VMainV2(VPreference pref, String id, String base, String lang)
			throws VException {
		voicePreference = pref;
		setup(id, base, lang, false);
	}

	@Override
	public void setup(String id, String base, String lang, boolean applicationTrans)
			throws VException {
		// Every call rebuilds the outputter, the root element and the document, so calling setup
		// again discards the earlier content.
		outputter = new XMLOutputter(Format.getPrettyFormat());

		vxml = new Element("vxml");
		setVersionAttribute(vxml);

		// set the application attribute if not null
		if (id != null && id.compareTo("") != 0) {
			vxml.setAttribute("application", id);
		}

		// set the base attribute if not null
		if (base != null && base.compareTo("") != 0) {
			vxml.setAttribute("base", base, Namespace.XML_NAMESPACE);
		}

		// set the language if not null
		if (lang != null && lang.compareTo("") != 0) {
			vxml.setAttribute("lang", lang, Namespace.XML_NAMESPACE);
		}
		setLogAttribute(vxml, applicationTrans);

		// Proprietary attributes are set after the standard ones, so one with the same name and
		// namespace replaces the standard value.
		setProprietaryAttributes(vxml);

		doc = new Document(vxml);
	}

	/**
	 * Sets the version attribute of the vxml element to 2.0.
	 * 
	 * @param vxml
	 *            the vxml Element
	 */
	protected void setVersionAttribute(Element vxml) {
		vxml.setAttribute("version", "2.0");
	}
}
