/*
 * Fetches an action element's configuration from a remote URI. getConfig serializes the element
 * inputs and the application settings from the ActionAPI into XML strings. It puts those strings,
 * the element name and any defaults into a parameter table, which goes to XMLManager.getDocument
 * with the stored URL. The response document is wrapped in an ActionElementConfig. Failures while
 * building the XML and failures while fetching both surface as LanrenorException with the same
 * message.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XMLManager;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.ActionAPI;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.xml.ActionElementConfig;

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

public class HttpActionConfig {

    /** Uniform Resource Identifier */
    String mUrl;

    /**
     * Joined as MSG_1 + url + MSG_2 + name + "'.", giving, for URI U and element N: "...connect to
     * the URI 'U' to obtain the dynamic action element configuration for 'N'."
     */
    private static final String CONNECT_ERROR_MSG_1 = "An error occurred " +
            "while trying to connect to the URI " + "'";
    private static final String CONNECT_ERROR_MSG_2 = "' to obtain the " +
            "dynamic action element configuration for '";

    /** not used */
    private HttpActionConfig() {
    }

    /**
     * constructor for the HttpActionConfig
     */
    public HttpActionConfig(String aUrl) {
        mUrl = aUrl;
    }

    /**
     * gets the configuration from the url
     */
    public ActionElementConfig getConfig(String name, ActionAPI actionAPI, String defaults) throws LanrenorException {

        StringWriter elementInputWriter = null;
        StringWriter settingsWriter = null;

        // Hashtable rejects null values, so a null name throws NullPointerException here, outside
        // the try and unwrapped.
        Hashtable args = new Hashtable();
        args.put("name", name);

        try {
            DocumentBuilderFactory documentBuilderFactory =
                    DocumentBuilderFactory.newInstance();
            DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();

            Document document = db.newDocument();
            // The element is never attached to the document; DOMSource(e) serializes just this
            // subtree.
            Element e = document.createElement("input");
            actionAPI.toXML(e);

            elementInputWriter = new StringWriter();
            //Serialize DOM
            DOMSource source = new DOMSource(e);
            StreamResult result = new StreamResult(elementInputWriter);

            // Use a Transformer for output
            TransformerFactory tFactory =
                    TransformerFactory.newInstance();
            // One identity transformer is reused for both the inputs and the settings
            // serialization.
            Transformer transformer =
                    tFactory.newTransformer();
            transformer.transform(source, result);

            args.put("inputs", elementInputWriter.toString());

            // get the settings information from the action API
            Element settingsElem = document.createElement("application");

            // Find which version of XML is being communicated; the xml version controls what settings are available
            Object whichVersion = actionAPI.getSessionData(ControllerData.XML_API_VERSION_SESSON_DATA_KEY);

            // Used when the session value is absent or not a parseable number: absent gives "1.2",
            // "2.0" gives 2.0f. A non-String value throws ClassCastException, which the outer
            // catch reports as a connect error.
            float version = 1.2f; // default value 
            if (whichVersion != null) {
                try {
                    version = Float.parseFloat((String) whichVersion);
                } catch (NumberFormatException ignore) {}
            }

            settingsElem.setAttribute("version", "" + version);

            actionAPI.settingsToXML(settingsElem, version);

            settingsWriter = new StringWriter();

            //Serialize DOM
            source = new DOMSource(settingsElem);
            result = new StreamResult(settingsWriter);

            // Use a Transformer for output
            transformer.transform(source, result);

            args.put("settings", settingsWriter.toString());
            // Added only when present, because Hashtable refuses null values.
            if(defaults != null) {
            	args.put("defaults", defaults);
            }

        } catch (Exception e) {
            throw new LanrenorException(CONNECT_ERROR_MSG_1 + mUrl +
                                      CONNECT_ERROR_MSG_2 + name + "'.", e);

        }

        // Try to get the configuration xml document
        Document responseDoc = null;
        try {
            // Wrapped with the same text as a build failure, so only the cause tells which stage
            // failed.
            responseDoc = XMLManager.getDocument(mUrl, args);
        } catch (Exception e) {
            throw new LanrenorException(CONNECT_ERROR_MSG_1 + mUrl +
                                      CONNECT_ERROR_MSG_2 + name + "'.", e);
        }

        return new ActionElementConfig(responseDoc, null);
    }
}
