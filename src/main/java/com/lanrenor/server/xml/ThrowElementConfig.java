package com.lanrenor.server.xml;

import com.lanrenor.server.session.ElementAPI;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is a ThrowElementConfig.
 * It extends all the properties that ElementConfig
 * already has but adds specific ThrowException.
 *
 *
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class ThrowElementConfig extends ElementConfig {

    /**
     * Error message value
     */
    protected static final String SUBSTITUTION_PROPERTY_ERROR = "There was an error evaluating substitution for the property named '";
    protected static final String SUBSTITUTION_SRC_ERROR = "There was an error evaluating substitution for an audio file URI.";

    // Throw Element Tag Names
    private static final String TAG_CODE = "code";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_CUSTOM_FIELD1 = "custom_field1";
    private static final String TAG_CUSTOM_FIELD2 = "custom_field2";
    private static final String TAG_CUSTOM_FIELD3 = "custom_field3";

    /**
     * Set during parsing from fixed text, never from the XML file.
     */
    private SubstitutionContent eventType;
    private SubstitutionContent code;
    private SubstitutionContent message;
    private SubstitutionContent customField1;
    private SubstitutionContent customField2;
    private SubstitutionContent customField3;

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
    public ThrowElementConfig(String appName, String fileName) throws SAXException, IOException, ParserConfigurationException, TransformerException, ElementConfigException {
        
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
    public ThrowElementConfig(Document doc, String defaultLanguage) throws ElementConfigException {

        super(doc, defaultLanguage);
    }

    /**
     * Constructor used to clone the class.
     */
    public ThrowElementConfig() {

        // Leaves every field unset. clone() fills them in.
        super();
    }

    /**
     * Initialize fields.
     */
    @Override
    protected void init() {

        // Adds no fields of its own to initialize.
        super.init();
    }

//////////////////
// Parsing
//////////////////

    /**
     * Parses the document.
     *
     * @param doc XML document
     * @param defaultLanguage the default language
     *
     * @exception ElementConfigException if there is an error parsing the XML file
     */
    @Override
    void parseDocument(Document doc, String defaultLanguage) throws ElementConfigException {

        // The values below are parsed through substitute, so the base parsing runs first.
        super.parseDocument(doc, defaultLanguage);

        try {

            // Fixed text with no braces becomes WHOLE content, so after a successful parse
            // getEventType always returns "Custom Exception".
            eventType = substitute.parseSubstitution("Custom Exception");

            //CODE
            NodeList nodeList = doc.getElementsByTagName(TAG_CODE);
            // The tag is matched anywhere in the document, and it counts only when it occurs
            // exactly once. Zero or several occurrences leave the field null, and its getter then
            // returns null.
            if (nodeList != null && nodeList.getLength() == 1) {
                this.code = substitute.parseSubstitution(getTextContent(nodeList.item(0)));
            }

            //MESSAGE
            nodeList = doc.getElementsByTagName(TAG_MESSAGE);
            if (nodeList != null && nodeList.getLength() == 1) {
                this.message = substitute.parseSubstitution(getTextContent(nodeList.item(0)));
            }

            parseCustomFields(doc);
        }
        catch (SubstitutionException se) {
            // Every substitution error in this block, including those from code, message and the
            // custom fields, is reported under the property name 'type'.
            throw new ElementConfigException(SUBSTITUTION_PROPERTY_ERROR + "type'.", se);
        }
    }

    /**
     * Follows the same exactly-once rule for each tag. Errors propagate to parseDocument.
     */
    void parseCustomFields(Document doc) throws SubstitutionException {

        NodeList nodeList = doc.getElementsByTagName(TAG_CUSTOM_FIELD1);
        if (nodeList != null && nodeList.getLength() == 1) {
            this.customField1 = substitute.parseSubstitution(getTextContent(nodeList.item(0)));
        }

        nodeList = doc.getElementsByTagName(TAG_CUSTOM_FIELD2);
        if (nodeList != null && nodeList.getLength() == 1) {
            this.customField2 = substitute.parseSubstitution(getTextContent(nodeList.item(0)));
        }

        nodeList = doc.getElementsByTagName(TAG_CUSTOM_FIELD3);
        if (nodeList != null && nodeList.getLength() == 1) {
            this.customField3 = substitute.parseSubstitution(getTextContent(nodeList.item(0)));
        }
    }

    /**
     * This is just a convenient way to retrieve the string
     * value of a Node.
     */
    private String getTextContent(Node node) {

        Node child = null;
        // Direct text and CDATA children are joined in order. Text inside nested elements and
        // comments is ignored. An empty tag gives "", which parses to WHOLE content, not null.
        String value = "";
        NodeList children = node.getChildNodes();

        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                child = children.item(i);

                if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    value = value + child.getNodeValue();
                }
            }
        }

        return value;
    }
    

//////////////////
// Clone
//////////////////
    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("CN_IDIOM_NO_SUPER_CALL")
    public Object clone() {

        ThrowElementConfig throwElementConfigClone = null;

        // The clone is built from the no-arg constructor and every base field is copied by hand,
        // so a new field in ElementConfig must be added here too.
        throwElementConfigClone = new ThrowElementConfig();

        throwElementConfigClone.settingsHash = cloneMap(settingsHash);
        throwElementConfigClone.elementVarHash = cloneMap(elementVarHash);
        throwElementConfigClone.sessionVarHash = cloneMap(sessionVarHash);
        throwElementConfigClone.logDataHash = cloneMap(logDataHash);

        // ArrayList.clone is shallow: the list is new, but its elements are shared.
        throwElementConfigClone.warningArray = (ArrayList) warningArray.clone();

        // The clone gets its own substitute map holding the same method instances.
        throwElementConfigClone.substitute = (SubstitutionConfig) substitute.clone();

        throwElementConfigClone.elementVarOrder = (ArrayList) elementVarOrder.clone();
        throwElementConfigClone.sessionVarOrder = (ArrayList) sessionVarOrder.clone();
        throwElementConfigClone.logElementVarList = (ArrayList) logElementVarList.clone();

        if (this.uid != null) {
            throwElementConfigClone.uid = (SubstitutionContent) this.uid.clone();
        }
        if (this.defaultPath != null) {
            throwElementConfigClone.defaultPath = (SubstitutionContent) this.defaultPath.clone();
        }
        if (this.maintainer != null) {
            throwElementConfigClone.maintainer = (SubstitutionContent) this.maintainer.clone();
        }
        if (this.timeout != null) {
            throwElementConfigClone.timeout = (SubstitutionContent) this.timeout.clone();
        }
        if (this.encoding != null) {
            throwElementConfigClone.encoding = (SubstitutionContent) this.encoding.clone();
        }
        if (this.language != null) {
            throwElementConfigClone.language = (SubstitutionContent) this.language.clone();
        }

        // Copied by value.
        throwElementConfigClone.invalidateSession = this.invalidateSession;

        //THROW ELEMENT FIELDS (optional tags may have left them unset)
        if (this.eventType != null) {
            throwElementConfigClone.eventType = (SubstitutionContent) this.eventType.clone();
        }
        if (this.code != null) {
            throwElementConfigClone.code = (SubstitutionContent) this.code.clone();
        }
        if (this.message != null) {
            throwElementConfigClone.message = (SubstitutionContent) this.message.clone();
        }
        if (this.customField1 != null) {
            throwElementConfigClone.customField1 = (SubstitutionContent) this.customField1.clone();
        }
        if (this.customField2 != null) {
            throwElementConfigClone.customField2 = (SubstitutionContent) this.customField2.clone();
        }
        if (this.customField3 != null) {
            throwElementConfigClone.customField3 = (SubstitutionContent) this.customField3.clone();
        }
        
        return throwElementConfigClone;
    }

    /**
     * Returns the eventType for this ThrowElement.
     *
     * @param elementAPI the ElementAPI to use when evaluating the substitute methods.
     *
     * @exception ElementConfigException
     *
     * @return String the event type.
     */
    public String getEventType(ElementAPI elementAPI) throws ElementConfigException {

        // Null means the value was never set during parsing.
        if (this.eventType == null) {
            return null;
        }

        try {
            // A single session-data value returns an object, and toString turns it into the event
            // type text. The same applies to the getters below.
            return substitute.evaluateSubstitution(this.eventType, elementAPI).toString();
        }
        catch (SubstitutionException se) {
            throw new ElementConfigException(SUBSTITUTION_PROPERTY_ERROR + "type'.", se);
        }
    }

    /**
     * Returns the code for this ThrowElement.
     *
     * @param elementAPI the ElementAPI to use when evaluating the substitute methods.
     *
     * @exception ElementConfigException
     *
     * @return String the code.
     */
    public String getCode(ElementAPI elementAPI) throws ElementConfigException {

        if (this.code == null) {
            return null;
        }

        try {
            return substitute.evaluateSubstitution(this.code, elementAPI).toString();
        }
        catch (SubstitutionException se) {
            throw new ElementConfigException(SUBSTITUTION_PROPERTY_ERROR + "code'.", se);
        }
    }

    /**
     * Returns the message for this ThrowElement.
     *
     * @param elementAPI the ElementAPI to use when evaluating the substitute methods.
     *
     * @exception ElementConfigException
     *
     * @return String the message.
     */
    public String getMessage(ElementAPI elementAPI) throws ElementConfigException {

        if (this.message == null) {
            return null;
        }

        try {
            return substitute.evaluateSubstitution(this.message, elementAPI).toString();
        }
        catch (SubstitutionException se) {
            throw new ElementConfigException(SUBSTITUTION_PROPERTY_ERROR + "message'.", se);
        }
    }

    /**
     * Returns the custom field 1 value for this ThrowElement.
     *
     * @param elementAPI the ElementAPI to use when evaluating the substitute methods.
     *
     * @exception ElementConfigException
     *
     * @return String the custom field 1 value.
     */
    public String getCustomField1(ElementAPI elementAPI) throws ElementConfigException {

        if (this.customField1 == null) {
            return null;
        }

        try {
            return substitute.evaluateSubstitution(this.customField1, elementAPI).toString();
        }
        catch (SubstitutionException se) {
            throw new ElementConfigException(SUBSTITUTION_PROPERTY_ERROR + "customField1'.", se);
        }
    }

    /**
     * Returns the custom field 2 value for this ThrowElement.
     *
     * @param elementAPI the ElementAPI to use when evaluating the substitute methods.
     *
     * @exception ElementConfigException
     *
     * @return String the custom field 2 value.
     */
    public String getCustomField2(ElementAPI elementAPI) throws ElementConfigException {

        if (this.customField2 == null) {
            return null;
        }

        try {
            return substitute.evaluateSubstitution(this.customField2, elementAPI).toString();
        }
        catch (SubstitutionException se) {
            throw new ElementConfigException(SUBSTITUTION_PROPERTY_ERROR + "customField2'.", se);
        }
    }

    /**
     * Returns the custom field 3 value for this ThrowElement.
     *
     * @param elementAPI the ElementAPI to use when evaluating the substitute methods.
     *
     * @exception ElementConfigException
     *
     * @return String the custom field 3 value.
     */
    public String getCustomField3(ElementAPI elementAPI) throws ElementConfigException {

        if (this.customField3 == null) {
            return null;
        }

        try {
            return substitute.evaluateSubstitution(this.customField3, elementAPI).toString();
        }
        catch (SubstitutionException se) {
            throw new ElementConfigException(SUBSTITUTION_PROPERTY_ERROR + "customField3'.", se);
        }
    }
}
