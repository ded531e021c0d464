package com.lanrenor.server.xml;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.ElementDataTypes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The configuration of an element of a call flow: its settings, the element
 * and session data it creates, its custom log entries and warnings, and the
 * application settings it changes for the call. Values may contain
 * substitutions (<code>{index}</code>) that are evaluated for each call.
 * <p>
 * The configuration is read from an XML document whose root element holds
 * the tags <code>error</code>, <code>substitute</code>, <code>setting</code>,
 * <code>new_data</code>, <code>log</code>, <code>set_uid</code>,
 * <code>set_default_path</code>, <code>set_maintainer</code>,
 * <code>set_timeout</code>, <code>set_main_doc_content</code> and
 * <code>invalidate_session</code>. Other tags are left to the subclasses.
 */
public abstract class ElementConfig implements Cloneable, ElementDataTypes {

	/**
	 * Error message value
	 */
	protected static final String SUBSTITUTION_ERROR = "There was an error evaluating substitution for the ";

	// Tag names
	static final String TAG_ERROR = "error";
	static final String TAG_SETTING = "setting";
	static final String TAG_NEW_DATA = "new_data";
	static final String TAG_SET_ELEMENT = "set_element";
	static final String TAG_SET_SESSION = "set_session";
	static final String TAG_LOG = "log";
	static final String TAG_CUSTOM = "custom";
	static final String TAG_WARNING = "warning";
	static final String TAG_SET_UID = "set_uid";
	static final String TAG_SET_DEFAULT_PATH = "set_default_path";
	static final String TAG_SET_MAINTAINER = "set_maintainer";
	static final String TAG_SET_TIMEOUT = "set_timeout";
	static final String TAG_SET_MAIN_DOC_CONTENT = "set_main_doc_content";
	static final String TAG_LANGUAGE = "language";
	static final String TAG_ENCODING = "encoding";
	static final String TAG_INVALIDATE_SESSION = "invalidate_session";

	// Attribute names and values
	static final String ATTR_NAME = "name";
	static final String ATTR_TYPE = "type";
	static final String ATTR_LOG = "log";
	static final String ATTR_CREATE = "create";
	static final String CREATE_BEFORE_ENTER = "before_enter";

	/**
	 * The settings, order: key setting name, value ArrayList of the
	 * SubstitutionContent of each value in document order.
	 */
	protected HashMap<String, ArrayList<SubstitutionContent>> settingsHash;

	/**
	 * The element data to create, order: key variable name, value SubstitutionContent.
	 */
	protected HashMap<String, SubstitutionContent> elementVarHash;

	/**
	 * The session data to create, order: key variable name, value SubstitutionContent.
	 */
	protected HashMap<String, SubstitutionContent> sessionVarHash;

	/**
	 * The custom log entries, order: key name, value SubstitutionContent, in document order.
	 */
	protected HashMap<String, SubstitutionContent> logDataHash;

	/**
	 * The warnings to log, the SubstitutionContent of each warning.
	 */
	protected ArrayList warningArray;

	/**
	 * The names of the element data in document order.
	 */
	protected ArrayList<String> elementVarOrder;

	/**
	 * The names of the session data in document order.
	 */
	protected ArrayList<String> sessionVarOrder;

	/**
	 * Whether each element data variable is logged.
	 */
	protected ArrayList<LogElementVar> logElementVarList;

	/**
	 * The substitutions of the configuration.
	 */
	protected SubstitutionConfig substitute;

	/**
	 * The application settings to change for the call, null when not changed.
	 */
	protected SubstitutionContent uid;
	protected SubstitutionContent defaultPath;
	protected SubstitutionContent maintainer;
	protected SubstitutionContent timeout;
	protected SubstitutionContent encoding;
	protected SubstitutionContent language;

	/**
	 * Whether the session is to be invalidated.
	 */
	protected boolean invalidateSession;

	/**
	 * Constructor used to clone the class.
	 */
	protected ElementConfig() {

		substitute = new SubstitutionConfig();
	}

	/**
	 * Constructor
	 *
	 * @param appName the name of the application that the xml file is in
	 * @param fileName name of the file (including .xml), relative to the
	 *            element configuration directory of the application
	 *
	 * @exception IOException with broken file
	 * @exception SAXException with parsing errors
	 * @exception ParserConfigurationException if a DocumentBuilder cannot be created which satisfies the configuration requested
	 * @exception TransformerException when it is not possible to create a Transformer instance
	 * @exception ElementConfigException if the file is not valid or the configuration has an error
	 */
	protected ElementConfig(String appName, String fileName) throws SAXException, IOException,
			ParserConfigurationException, TransformerException, ElementConfigException {

		this(readDocument(appName, fileName), null);
	}

	/**
	 * Constructor
	 *
	 * @param doc the XML document being used
	 * @param defaultLanguage the default language
	 *
	 * @exception ElementConfigException with DOM errors or if the configuration has an error
	 */
	protected ElementConfig(Document doc, String defaultLanguage) throws ElementConfigException {

		this();
		init();
		parseDocument(doc, defaultLanguage);
	}

	/**
	 * Reads and validates the element configuration file of an application.
	 */
	private static Document readDocument(String appName, String fileName) throws SAXException, IOException,
			ParserConfigurationException, ElementConfigException {

		String path = DirectoryStructure.getInstance().getElementConfigPath(appName, fileName);
		LanrenorErrorHandler errorHandler = new LanrenorErrorHandler(appName);
		errorHandler.resetFilePath(path);
		Document doc = XmlAccessUtil.getDocument(new File(path), errorHandler);
		if (errorHandler.foundError()) {
			throw new ElementConfigException(errorHandler.getErrorMsg());
		}
		return doc;
	}

	/**
	 * Initialize fields.
	 */
	protected void init() {

		settingsHash = new LinkedHashMap<String, ArrayList<SubstitutionContent>>();
		elementVarHash = new LinkedHashMap<String, SubstitutionContent>();
		sessionVarHash = new LinkedHashMap<String, SubstitutionContent>();
		logDataHash = new LinkedHashMap<String, SubstitutionContent>();
		warningArray = new ArrayList();
		elementVarOrder = new ArrayList<String>();
		sessionVarOrder = new ArrayList<String>();
		logElementVarList = new ArrayList<LogElementVar>();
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
	 * @exception ElementConfigException if the document holds an error or cannot be parsed
	 */
	void parseDocument(Document doc, String defaultLanguage) throws ElementConfigException {

		Element root = doc.getDocumentElement();

		// a configuration holding an error is refused
		Element error = (Element) XmlAccessUtil.getChildTag(TAG_ERROR, root);
		if (error != null) {
			throw new ElementConfigException(error.getTextContent());
		}

		try {
			substitute.parseSubstituteTags(root);

			List children = XmlAccessUtil.getAllElementChildTags(root);
			for (int i = 0; i < children.size(); i++) {
				Element child = (Element) children.get(i);
				String tag = child.getTagName();

				if (TAG_SETTING.equals(tag)) {
					String name = child.getAttribute(ATTR_NAME);
					ArrayList<SubstitutionContent> values = settingsHash.get(name);
					if (values == null) {
						values = new ArrayList<SubstitutionContent>();
						settingsHash.put(name, values);
					}
					values.add(substitute.parseSubstitution(child.getTextContent()));
				}
				else if (TAG_NEW_DATA.equals(tag)) {
					parseNewData(child);
				}
				else if (TAG_LOG.equals(tag)) {
					parseLog(child);
				}
				else if (TAG_SET_UID.equals(tag)) {
					uid = substitute.parseSubstitution(child.getTextContent());
				}
				else if (TAG_SET_DEFAULT_PATH.equals(tag)) {
					defaultPath = substitute.parseSubstitution(child.getTextContent());
				}
				else if (TAG_SET_MAINTAINER.equals(tag)) {
					maintainer = substitute.parseSubstitution(child.getTextContent());
				}
				else if (TAG_SET_TIMEOUT.equals(tag)) {
					timeout = substitute.parseSubstitution(child.getTextContent());
				}
				else if (TAG_SET_MAIN_DOC_CONTENT.equals(tag)) {
					Element lang = (Element) XmlAccessUtil.getChildTag(TAG_LANGUAGE, child);
					if (lang != null) {
						language = substitute.parseSubstitution(lang.getTextContent());
					}
					Element enc = (Element) XmlAccessUtil.getChildTag(TAG_ENCODING, child);
					if (enc != null) {
						encoding = substitute.parseSubstitution(enc.getTextContent());
					}
				}
				else if (TAG_INVALIDATE_SESSION.equals(tag)) {
					invalidateSession = true;
				}
			}
		}
		catch (SubstitutionException se) {
			throw new ElementConfigException(se.getMessage(), se);
		}
	}

	/**
	 * Parses the element and session data of a new_data tag.
	 */
	private void parseNewData(Element newData) throws SubstitutionException {

		List children = XmlAccessUtil.getAllElementChildTags(newData);
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			String name = child.getAttribute(ATTR_NAME);

			if (TAG_SET_ELEMENT.equals(child.getTagName())) {
				SubstitutionContent content = substitute.parseSubstitution(child.getTextContent());
				content.evaluate(isCreatedBeforeEnter(child));
				content.setDataType(getDataType(child.getAttribute(ATTR_TYPE)));
				if (elementVarHash.put(name, content) == null) {
					elementVarOrder.add(name);
				}
				logElementVarList.add(new LogElementVar(name, Boolean.parseBoolean(child.getAttribute(ATTR_LOG))));
			}
			else if (TAG_SET_SESSION.equals(child.getTagName())) {
				SubstitutionContent content = substitute.parseSubstitution(child.getTextContent());
				content.evaluate(isCreatedBeforeEnter(child));
				if (sessionVarHash.put(name, content) == null) {
					sessionVarOrder.add(name);
				}
			}
		}
	}

	/**
	 * Parses the custom log entries and warnings of a log tag.
	 */
	private void parseLog(Element log) throws SubstitutionException {

		List children = XmlAccessUtil.getAllElementChildTags(log);
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);

			if (TAG_CUSTOM.equals(child.getTagName())) {
				SubstitutionContent content = substitute.parseSubstitution(child.getTextContent());
				content.evaluate(isCreatedBeforeEnter(child));
				logDataHash.put(child.getAttribute(ATTR_NAME), content);
			}
			else if (TAG_WARNING.equals(child.getTagName())) {
				warningArray.add(substitute.parseSubstitution(child.getTextContent()));
			}
		}
	}

	/**
	 * Whether the data of the tag is created before the element is entered
	 * (<code>create="before_enter"</code>) rather than after it exits.
	 */
	private static boolean isCreatedBeforeEnter(Element tag) {

		return CREATE_BEFORE_ENTER.equals(tag.getAttribute(ATTR_CREATE));
	}

	/**
	 * Converts the type attribute of element data to its ElementDataTypes value.
	 */
	private static int getDataType(String type) {

		if ("int".equals(type)) {
			return PD_INT;
		}
		if ("float".equals(type)) {
			return PD_FLOAT;
		}
		if ("boolean".equals(type)) {
			return PD_BOOLEAN;
		}
		return PD_STRING;
	}

//////////////////
// Evaluating
//////////////////

	/**
	 * Evaluates a value of the configuration for the call.
	 *
	 * @param content the value, may be null
	 * @param elementAPI the API to evaluate the substitutions with
	 * @param description what the value is, for the error message
	 *
	 * @exception ElementConfigException if the substitution cannot be evaluated
	 *
	 * @return the value, null when content is null
	 */
	Object evaluate(SubstitutionContent content, ElementAPI elementAPI, String description)
			throws ElementConfigException {

		try {
			return substitute.evaluateSubstitution(content, elementAPI);
		}
		catch (SubstitutionException se) {
			throw new ElementConfigException(SUBSTITUTION_ERROR + description + ".", se);
		}
	}

	/**
	 * Evaluates a value of the configuration for the call as a String.
	 */
	String evaluateString(SubstitutionContent content, ElementAPI elementAPI, String description)
			throws ElementConfigException {

		Object value = evaluate(content, elementAPI, description);
		return value == null ? null : value.toString();
	}

//////////////////
// Settings
//////////////////

	/**
	 * Returns the first value of a setting.
	 *
	 * @param name the name of the setting
	 * @param elementAPI the API to evaluate the substitutions with
	 *
	 * @exception ElementConfigException if the value cannot be evaluated
	 *
	 * @return the value, null if the setting is not configured
	 */
	public String getSettingValue(String name, ElementAPI elementAPI) throws ElementConfigException {

		ArrayList<SubstitutionContent> values = settingsHash.get(name);
		if (values == null || values.isEmpty()) {
			return null;
		}
		return evaluateString(values.get(0), elementAPI, "setting named '" + name + "'");
	}

	/**
	 * Returns all the values of a setting, in the order they were configured.
	 *
	 * @param name the name of the setting
	 * @param elementAPI the API to evaluate the substitutions with
	 *
	 * @exception ElementConfigException if a value cannot be evaluated
	 *
	 * @return the values, null if the setting is not configured
	 */
	public String[] getSettingValues(String name, ElementAPI elementAPI) throws ElementConfigException {

		ArrayList<SubstitutionContent> values = settingsHash.get(name);
		if (values == null || values.isEmpty()) {
			return null;
		}
		String[] toReturn = new String[values.size()];
		for (int i = 0; i < toReturn.length; i++) {
			toReturn[i] = evaluateString(values.get(i), elementAPI, "setting named '" + name + "'");
		}
		return toReturn;
	}

	/**
	 * Returns the first value of a setting as a boolean.
	 *
	 * @param name the name of the setting
	 * @param defaultValue the value returned when the setting is not configured
	 * @param elementAPI the API to evaluate the substitutions with
	 *
	 * @exception ElementConfigException if the value cannot be evaluated
	 *
	 * @return true if the value is "true" (ignoring case)
	 */
	public boolean getBooleanSettingValue(String name, boolean defaultValue, ElementAPI elementAPI)
			throws ElementConfigException {

		String value = getSettingValue(name, elementAPI);
		if (value == null) {
			return defaultValue;
		}
		return Boolean.parseBoolean(value.trim());
	}

	/**
	 * Returns the first value of a setting as an int.
	 *
	 * @param name the name of the setting
	 * @param elementAPI the API to evaluate the substitutions with
	 *
	 * @exception ElementConfigException if the setting is not configured or
	 *                is not an integer
	 *
	 * @return the value
	 */
	public int getIntSettingValue(String name, ElementAPI elementAPI) throws ElementConfigException {

		String value = getSettingValue(name, elementAPI);
		if (value == null) {
			throw new ElementConfigException("The setting named '" + name + "' is not configured.");
		}
		try {
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e) {
			throw new ElementConfigException("The setting named '" + name
					+ "' did not evaluate to an integer. The value was \"" + value + "\".");
		}
	}

//////////////////
// Element data
//////////////////

	/**
	 * Returns the names of the element data to create, in document order.
	 */
	public String[] getElementDataNames() {

		return elementVarOrder.toArray(new String[elementVarOrder.size()]);
	}

	/**
	 * Returns true if the element data is created before the element is
	 * entered, false if it is created after the element exits.
	 */
	public boolean whenIsElementDataEvaluated(String name) {

		SubstitutionContent content = elementVarHash.get(name);
		return content != null && content.whenToEvaluate;
	}

	/**
	 * Returns whether the element data is logged.
	 */
	public boolean getElementDataLog(String name) {

		for (int i = 0; i < logElementVarList.size(); i++) {
			LogElementVar var = logElementVarList.get(i);
			if (var.getName().equals(name)) {
				return var.isLog();
			}
		}
		return false;
	}

	/**
	 * Returns the value of the element data for the call.
	 *
	 * @exception ElementConfigException if the value cannot be evaluated
	 */
	public String getElementDataValue(String name, ElementAPI elementAPI) throws ElementConfigException {

		return evaluateString(elementVarHash.get(name), elementAPI, "element data named '" + name + "'");
	}

	/**
	 * Returns the type of the element data as defined in ElementDataTypes.
	 */
	public int getElementDataType(String name) {

		SubstitutionContent content = elementVarHash.get(name);
		return content == null ? PD_STRING : content.dataType;
	}

//////////////////
// Session data
//////////////////

	/**
	 * Returns the names of the session data to create, in document order.
	 */
	public String[] getSessionDataNames() {

		return sessionVarOrder.toArray(new String[sessionVarOrder.size()]);
	}

	/**
	 * Returns true if the session data is created before the element is
	 * entered, false if it is created after the element exits.
	 */
	public boolean whenIsSessionDataEvaluated(String name) {

		SubstitutionContent content = sessionVarHash.get(name);
		return content != null && content.whenToEvaluate;
	}

	/**
	 * Returns the value of the session data for the call. A value made of a
	 * single substitution of session data is that session data object itself.
	 *
	 * @exception ElementConfigException if the value cannot be evaluated
	 */
	public Object getSessionDataValue(String name, ElementAPI elementAPI) throws ElementConfigException {

		return evaluate(sessionVarHash.get(name), elementAPI, "session data named '" + name + "'");
	}

//////////////////
// Logging
//////////////////

	/**
	 * Returns the names of the custom log entries, in document order.
	 */
	public String[] getCustomLogDataNames() {

		return logDataHash.keySet().toArray(new String[logDataHash.size()]);
	}

	/**
	 * Returns true if the custom log entry is added before the element is
	 * entered, false if it is added after the element exits.
	 */
	public boolean whenIsCustomLogDataEvaluated(String name) {

		SubstitutionContent content = logDataHash.get(name);
		return content != null && content.whenToEvaluate;
	}

	/**
	 * Returns the value of the custom log entry for the call.
	 *
	 * @exception ElementConfigException if the value cannot be evaluated
	 */
	public String getCustomLogDataValue(String name, ElementAPI elementAPI) throws ElementConfigException {

		return evaluateString(logDataHash.get(name), elementAPI, "custom log data named '" + name + "'");
	}

	/**
	 * Returns the warnings to log for the call.
	 *
	 * @exception ElementConfigException if a warning cannot be evaluated
	 */
	public String[] getWarningsToLog(ElementAPI elementAPI) throws ElementConfigException {

		String[] warnings = new String[warningArray.size()];
		for (int i = 0; i < warnings.length; i++) {
			warnings[i] = evaluateString((SubstitutionContent) warningArray.get(i), elementAPI, "warning");
		}
		return warnings;
	}

//////////////////
// Application settings
//////////////////

	/**
	 * Returns the uid to set for the call, null if none is configured.
	 *
	 * @exception ElementConfigException if the value cannot be evaluated or is not an integer
	 */
	public Integer getUID(ElementAPI elementAPI) throws ElementConfigException {

		String value = evaluateString(uid, elementAPI, "uid");
		if (value == null) {
			return null;
		}
		try {
			return Integer.valueOf(value.trim());
		}
		catch (NumberFormatException e) {
			throw new ElementConfigException("Could not set the uid because the value did not evaluate to "
					+ "an integer. The value passed was \"" + value + "\".");
		}
	}

	/**
	 * Returns whether the session is to be invalidated.
	 */
	public boolean isSessionInvalidated() {

		return invalidateSession;
	}

	/**
	 * Returns the default audio path to set for the call, null to leave it unchanged.
	 *
	 * @exception ElementConfigException if the value cannot be evaluated
	 */
	public String getDefaultAudioPath(ElementAPI elementAPI) throws ElementConfigException {

		return evaluateString(defaultPath, elementAPI, "default audio path");
	}

	/**
	 * Returns the document encoding to set for the call, null to leave it unchanged.
	 *
	 * @exception ElementConfigException if the value cannot be evaluated
	 */
	public String getDocumentEncoding(ElementAPI elementAPI) throws ElementConfigException {

		return evaluateString(encoding, elementAPI, "document encoding");
	}

	/**
	 * Returns the document language to set for the call, null to leave it unchanged.
	 *
	 * @exception ElementConfigException if the value cannot be evaluated
	 */
	public String getDocumentLanguage(ElementAPI elementAPI) throws ElementConfigException {

		return evaluateString(language, elementAPI, "document language");
	}

	/**
	 * Returns the maintainer to set for the call, null to leave it unchanged.
	 *
	 * @exception ElementConfigException if the value cannot be evaluated
	 */
	public String getMaintainer(ElementAPI elementAPI) throws ElementConfigException {

		return evaluateString(maintainer, elementAPI, "maintainer");
	}

	/**
	 * Returns the session timeout in minutes to set for the call, null to leave it unchanged.
	 *
	 * @exception ElementConfigException if the value cannot be evaluated
	 */
	public String getSessionTimeout(ElementAPI elementAPI) throws ElementConfigException {

		return evaluateString(timeout, elementAPI, "session timeout");
	}

//////////////////
// Clone
//////////////////

	/**
	 * Copies a map of the configuration, with copies of its SubstitutionContent
	 * values and lists, so that changing the copy leaves the original as it was.
	 *
	 * @param map the map to copy
	 *
	 * @return the copy, keeping the order of the original
	 */
	@SuppressWarnings("unchecked")
	protected <K, V> HashMap<K, V> cloneMap(Map<K, V> map) {

		HashMap<K, V> copy = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : map.entrySet()) {
			copy.put(entry.getKey(), (V) cloneValue(entry.getValue()));
		}
		return copy;
	}

	/**
	 * Copies a value of a configuration map.
	 */
	private static Object cloneValue(Object value) {

		if (value instanceof SubstitutionContent) {
			return ((SubstitutionContent) value).clone();
		}
		if (value instanceof List) {
			List list = (List) value;
			ArrayList copy = new ArrayList(list.size());
			for (int i = 0; i < list.size(); i++) {
				copy.add(cloneValue(list.get(i)));
			}
			return copy;
		}
		return value;
	}

	/**
	 * Creates a copy of this configuration for a call.
	 */
	@Override
	public abstract Object clone();
}
