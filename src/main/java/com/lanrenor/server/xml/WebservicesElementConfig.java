package com.lanrenor.server.xml;

import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.ElementDataTypes;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class is a WebservicesElementConfig.
 * It extends all the properties that ElementConfig
 * already has.
 *
 */
public class WebservicesElementConfig extends ElementConfig implements Cloneable, ElementDataTypes {

    /**
     * Constructor
     *
     * @param appName the name of the application that the xml file is in
     * @param fileName name of the file (including .xml)
     *
     * @exception IOException with broken file
     * @exception SAXException with parsing errors
     * @exception ParserConfigurationException if a DocumentBuilder cannot be created which satisfies the configuration requested
     * @exception TransformerException when it is not possible to create a Transformer instance
     * @exception ElementConfigException
     */
    public WebservicesElementConfig(String appName, String fileName)  throws SAXException, IOException, ParserConfigurationException, TransformerException, ElementConfigException {
        
        super(appName, fileName);
    }

    /**
     * Constructor
     *
     * @param doc the XML document being used
     * @param defaultLanguage the default language
     *
     * @exception ElementConfigException with DOM errors
     */
    public WebservicesElementConfig(Document doc, String defaultLanguage) throws ElementConfigException {

        super(doc, defaultLanguage);
    }

    /**
     * Constructor used to clone the class.
     */
    public WebservicesElementConfig() {

        // Leaves every field unset. clone() fills them in.
        super();
    }

    ////////////////////////////////////////
    // Methods
    ////////////////////////////////////////
    /**
     * Parses and evaluates substitution in the given content.
     */
    public synchronized String evaluateSubstitution(String content, ElementAPI elementAPI) throws SubstitutionException {

        // The content is parsed and evaluated again on every call, with calls on the same instance
        // serialized. Null content returns null. If the content is exactly one session-data
        // substitute, the raw object comes back, and the cast throws ClassCastException unless
        // that object is a String.
        return (String) substitute.evaluateSubstitution(substitute.parseSubstitution(content), elementAPI);
    }

//////////////////
// Clone
//////////////////
    
    @Override
    public Object clone() {

        WebservicesElementConfig webservicesElementConfigClone = null;

        // Built the same way as ThrowElementConfig.clone: lists are shallow copies, the clone gets
        // its own substitute map, and every SubstitutionContent is cloned. A new field in
        // ElementConfig must be copied here too.
        webservicesElementConfigClone = new WebservicesElementConfig();

        webservicesElementConfigClone.settingsHash = cloneMap(settingsHash);
        webservicesElementConfigClone.elementVarHash = cloneMap(elementVarHash);
        webservicesElementConfigClone.sessionVarHash = cloneMap(sessionVarHash);
        webservicesElementConfigClone.logDataHash = cloneMap(logDataHash);

        webservicesElementConfigClone.warningArray = (ArrayList) warningArray.clone();

        webservicesElementConfigClone.substitute = (SubstitutionConfig) substitute.clone();

        webservicesElementConfigClone.elementVarOrder = (ArrayList) elementVarOrder.clone();
        webservicesElementConfigClone.sessionVarOrder = (ArrayList) sessionVarOrder.clone();
        webservicesElementConfigClone.logElementVarList = (ArrayList) logElementVarList.clone();

        if (this.uid != null) {
            webservicesElementConfigClone.uid = (SubstitutionContent) this.uid.clone();
        }
        if (this.defaultPath != null) {
            webservicesElementConfigClone.defaultPath = (SubstitutionContent) this.defaultPath.clone();
        }
        if (this.maintainer != null) {
            webservicesElementConfigClone.maintainer = (SubstitutionContent) this.maintainer.clone();
        }
        if (this.timeout != null) {
            webservicesElementConfigClone.timeout = (SubstitutionContent) this.timeout.clone();
        }
        if (this.encoding != null) {
            webservicesElementConfigClone.encoding = (SubstitutionContent) this.encoding.clone();
        }
        if (this.language != null) {
            webservicesElementConfigClone.language = (SubstitutionContent) this.language.clone();
        }

        // Copied by value.
        webservicesElementConfigClone.invalidateSession = this.invalidateSession;

        return webservicesElementConfigClone;
    }
}
