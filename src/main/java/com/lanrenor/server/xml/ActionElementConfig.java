package com.lanrenor.server.xml;

import com.lanrenor.server.session.ElementDataTypes;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Configuration data of a VXML action element, read from an XML file or DOM tree.
 */
public class ActionElementConfig extends ElementConfig implements Cloneable, ElementDataTypes {

	/**
	 * This Constructor will take the XML file and will setup the VXML ActionElement.
	 * 
	 * @param applicationName the name of the application
	 * @param filePath the file name of the XML configuration
	 * @exception ElementConfigException if an error occurred with the configuration
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public ActionElementConfig(String applicationName, String filePath) throws SAXException, IOException, 
	ParserConfigurationException, TransformerException, ElementConfigException {
		// Parsing and validation happen in ElementConfig; this constructor only forwards its
		// arguments.
		super(applicationName, filePath);
	}

	/**
	 * This Constructor will take the DOM tree and will setup the VXML ActionElement.
	 * 
	 * @param doc the DOM tree with all the data for the class
	 * @param defaultLanguage the default language
	 * @exception ElementConfigException if an error occurred with the configuration
	 */
	public ActionElementConfig(Document doc, String defaultLanguage) throws ElementConfigException {
		super(doc, defaultLanguage);
	}

	/**
	 * Used by clone(); it does no parsing, so every field keeps its default until clone() assigns
	 * it.
	 */
	public ActionElementConfig() {
		//clone constructor
	}

	/**
	 * Creates the clone of this ActionElementConfig.
	 */
	@Override
	public Object clone() {
		// The copy is built field by field instead of through super.clone(). A field added to
		// ElementConfig must also be copied here, or clones will not carry it.
		ActionElementConfig actionElementConfigClone = new ActionElementConfig();
		actionElementConfigClone.settingsHash = cloneMap(settingsHash);
		actionElementConfigClone.elementVarHash = cloneMap(elementVarHash);
		actionElementConfigClone.sessionVarHash = cloneMap(sessionVarHash);
		actionElementConfigClone.logDataHash = cloneMap(logDataHash);
		// ArrayList.clone is shallow: the clone gets its own list, but the elements are shared.
		// These fields are dereferenced without a null check, so they must be set.
		actionElementConfigClone.warningArray = (ArrayList) warningArray.clone();
		actionElementConfigClone.substitute = (SubstitutionConfig) substitute.clone();
		actionElementConfigClone.elementVarOrder = (ArrayList) elementVarOrder.clone();
		actionElementConfigClone.sessionVarOrder = (ArrayList) sessionVarOrder.clone();
		actionElementConfigClone.logElementVarList = (ArrayList) logElementVarList.clone();
	
		// These six may be null. A null one is skipped and the clone keeps the value the
		// no-argument constructor left.
		if (uid != null) {
			actionElementConfigClone.uid = (SubstitutionContent) uid.clone();
		}
		if (defaultPath != null) {
			actionElementConfigClone.defaultPath = (SubstitutionContent) defaultPath.clone();
		}
		if (maintainer != null) {
			actionElementConfigClone.maintainer = (SubstitutionContent) maintainer.clone();
		}
		if (timeout != null) {
			actionElementConfigClone.timeout = (SubstitutionContent) timeout.clone();
		}
		if (encoding != null) {
			actionElementConfigClone.encoding = (SubstitutionContent) encoding.clone();
		}
		if (language != null) {
			actionElementConfigClone.language = (SubstitutionContent) language.clone();
		}
		
		actionElementConfigClone.invalidateSession = invalidateSession;
		
		return actionElementConfigClone;
	}
}
