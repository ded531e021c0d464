package com.lanrenor.server.xml;

import com.lanrenor.server.session.ElementDataTypes;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Configuration data of a VXML decision element, read from an XML file or DOM tree.
 */
public class DecisionElementConfig extends ElementConfig implements Cloneable, ElementDataTypes {

	/**
	 * This Constructor will take the XML file and will setup the VXML DecisionElement.
	 * 
	 * @param applicationName the name of the application
	 * @param filePath the file name of the XML configuration
	 * @exception ElementConfigException if an error occurred with the configuration
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public DecisionElementConfig(String applicationName, String filePath)
		throws SAXException, IOException, ParserConfigurationException, TransformerException, ElementConfigException {
		// Parsing and validation happen in ElementConfig; this constructor only forwards its
		// arguments.
		super(applicationName, filePath);
	}

	/**
	 * This Constructor will take the DOM tree and will setup the VXML DecisionElement.
	 * 
	 * @param doc the DOM tree with all the data for the class
	 * @param defaultLanguage the default language
	 * @exception ElementConfigException if an error occurred with the configuration
	 */
	public DecisionElementConfig(Document doc, String defaultLanguage) throws ElementConfigException {
		super(doc, defaultLanguage);
	}

	/**
	 * This is the clone constructor.
	 */
	public DecisionElementConfig() {
		//clone constructor
	}

	/**
	 * Creates the clone of this DecisionElementConfig.
	 */
	@Override
	public Object clone() {
		// Same field-by-field copy as ActionElementConfig. Any field added to ElementConfig must
		// be added in both clone() methods, or copies of either element type will lose it.
		DecisionElementConfig decisionElementConfigClone = new DecisionElementConfig();
		decisionElementConfigClone.settingsHash = cloneMap(settingsHash);
		decisionElementConfigClone.elementVarHash = cloneMap(elementVarHash);
		decisionElementConfigClone.sessionVarHash = cloneMap(sessionVarHash);
		decisionElementConfigClone.logDataHash = cloneMap(logDataHash);
		// These lists are copied with ArrayList.clone, which is shallow, so the elements are
		// shared. A null list here throws NullPointerException.
		decisionElementConfigClone.warningArray = (ArrayList) warningArray.clone();
		decisionElementConfigClone.substitute = (SubstitutionConfig) substitute.clone();
		decisionElementConfigClone.elementVarOrder = (ArrayList) elementVarOrder.clone();
		decisionElementConfigClone.sessionVarOrder = (ArrayList) sessionVarOrder.clone();
		decisionElementConfigClone.logElementVarList = (ArrayList) logElementVarList.clone();

		// These six fields are optional. Null ones are not copied, so nothing is dereferenced on
		// null.
		if (uid != null) {
			decisionElementConfigClone.uid = (SubstitutionContent) uid.clone();
		}
		if (defaultPath != null) {
			decisionElementConfigClone.defaultPath = (SubstitutionContent) defaultPath.clone();
		}
		if (maintainer != null) {
			decisionElementConfigClone.maintainer = (SubstitutionContent) maintainer.clone();
		}
		if (timeout != null) {
			decisionElementConfigClone.timeout = (SubstitutionContent) timeout.clone();
		}
		if (encoding != null) {
			decisionElementConfigClone.encoding = (SubstitutionContent) encoding.clone();
		}
		if (language != null) {
			decisionElementConfigClone.language = (SubstitutionContent) language.clone();
		}

		decisionElementConfigClone.invalidateSession = invalidateSession;

		return decisionElementConfigClone;
	}
}
