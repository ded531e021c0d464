package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XMLManager;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.xml.DecisionElementConfig;

import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A class that handles dynamic decision element configurations.
 *
 */
public class HttpDecisionConfig {

	/** The URL from which the configuration will be retrieved. */
	String mUrl;

	/** The error message when a connection to the URI fails. */
	private static final String CONNECT_ERROR_MSG_1
	= "An error occurred while trying to connect to the URI '";
	private static final String CONNECT_ERROR_MSG_2
	= "' to obtain the dynamic decision element configuration for '";

	/**
	 * A constructor.  Initializes the URL but does not connect to it.
	 *
	 * @param aUrl the address to retrieve the configuration data from.
	 */
	public HttpDecisionConfig (String aUrl) {

		mUrl = aUrl;

	}


	/**
	 * Do the work to contact the backend system for configuration for a particular
	 * element in the application.
	 *
	 * @param name the name of the desired element
	 * @param elementAPI the API of the call, sent as the inputs
	 * @param defaults the static configuration of the element, null if none
	 * @throws LanrenorException if something goes wrong
	 * @return the new configuration
	 */
	public DecisionElementConfig getConfig(String name, ElementAPI elementAPI,
			String defaults) throws LanrenorException {

		StringWriter elementInputWriter = null, settingsWriter = null;
		Transformer transformer = null;
		DOMSource source = null;
		StreamResult result = null;

		// A hashtable that holds all parameters passed to the servlets.
		Hashtable args = new Hashtable(4);
		// Hashtable rejects null keys and values, so a null name throws NullPointerException here,
		// before the try.
		args.put("name", name);

		try {

			// first convert the API to XML
		    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		    Document document = db.newDocument();
			Element e = document.createElement("input");
			elementAPI.toXML(e);

			elementInputWriter = new StringWriter();
			source = new DOMSource (e);
			result = new StreamResult(elementInputWriter);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// A transformer without a stylesheet copies its source unchanged. The same one is
			// reused below for the settings.
			transformer = transformerFactory.newTransformer();
			transformer.transform (source, result);

			args.put("inputs", elementInputWriter.toString());

			// now convert the settings to XML
			Element settingsElem = document.createElement("application");
			Object whichVersion
				= elementAPI.getSessionData(ControllerData.XML_API_VERSION_SESSON_DATA_KEY);
			// Used when the session holds no API version or one that is not a number.
			float version = 1.2f;

			if (whichVersion != null) {
				try {
					version = Float.parseFloat((String) whichVersion);
				} catch (NumberFormatException ignore) {}
			}

			// For example, 1.2f becomes "1.2" and 2.0f becomes "2.0".
			settingsElem.setAttribute("version", "" + version);
			elementAPI.settingsToXML(settingsElem, version);

			settingsWriter = new StringWriter();
			source = new DOMSource (settingsElem);
			result = new StreamResult(settingsWriter);
			transformer.transform (source, result);

			args.put("settings", settingsWriter.toString());

			// The defaults are sent only when the element has a static configuration.
			if (defaults != null)
				args.put("defaults", defaults);

		} catch (Exception e){
			throw new LanrenorException (CONNECT_ERROR_MSG_1 + mUrl
					+ CONNECT_ERROR_MSG_2
					+ name + "'." , e);
		}

		// now get the document from the servlet
		Document responseDoc = null;

		try {
			responseDoc = XMLManager.getDocument(mUrl, args);
		} catch (Exception e) {
			throw new LanrenorException (CONNECT_ERROR_MSG_1 + mUrl
					+ CONNECT_ERROR_MSG_2
					+ name + "'." , e);
		}

		return new DecisionElementConfig (responseDoc, null);

	}	// getConfig()
}
