package com.lanrenor.server.xml;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.DirectoryStructure;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The settings of an application, read from its
 * <code>data/application/settings.xml</code> file.
 * <p>
 * One instance is shared by all the calls of an application. A call that
 * changes a setting works on its own copy, made with {@link #clone()}.
 */
public class Settings implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String COULD_NOT_OPEN_XML_FILE_ERROR =
		"There was a problem finding or opening the XML file ";
	private static final String COULD_NOT_PARSE_XML_FILE_ERROR =
		"There was a problem parsing the XML file ";

	/** The session timeout (minutes) when the file gives none. */
	private static final int DEFAULT_SESSION_TIMEOUT = 30;

	private boolean subdialog = false;
	private String maintainer = null;
	private String docLanguage = null;
	private String docEncoding = null;
	private boolean defaultLanguageForNull = false;

	private String errorAudioFile = null;
	private String errorAudioMessage = null;
	private String suspendedAudioFile = null;
	private String suspendedAudioMessage = null;
	private String initialOnHoldAudioFile = null;
	private String mainOnHoldAudioFile = null;
	private String defaultAudioPath = null;

	private int sessionTimeout = DEFAULT_SESSION_TIMEOUT;
	private String voiceBrowser = null;
	private String caching = null;

	private String onStartCallClass = null;
	private String onStartCallURI = null;
	private boolean onStartCallBackground = false;
	private String onEndCallClass = null;
	private String onEndCallURI = null;
	private ArrayList<String> onStartAppClasses = new ArrayList<String>();
	private ArrayList<Boolean> onStartAppErrorCancelsDeploy = new ArrayList<Boolean>();
	private ArrayList<String> onEndAppClasses = new ArrayList<String>();

	private HashMap<String, String> vxmlVariables = new HashMap<String, String>();
	private HashMap<String, String> vxmlProperties = new HashMap<String, String>();
	private ArrayList<String> javascripts = new ArrayList<String>();

	// logger instance name -> class, configuration file and call event order flag
	private LinkedHashMap<String, String> loggerClasses = new LinkedHashMap<String, String>();
	private HashMap<String, String> loggerConfigurations = new HashMap<String, String>();
	private HashMap<String, Boolean> loggerEnforceCallEventOrder = new HashMap<String, Boolean>();

	private String userManagementDB = null;
	private String userManagementJNDI = null;

	/**
	 * Reads the settings file of an application. The file is validated against its DTD.
	 * 
	 * @param appName the name of the application
	 * @param handler the error handler of the application
	 * @throws LanrenorException if the file cannot be read, breaks its DTD or holds a bad value
	 */
	public Settings(String appName, LanrenorErrorHandler handler) throws LanrenorException
	{
		String settingsFile = DirectoryStructure.getInstance().getSettingsPath(appName);
		handler.resetFilePath(settingsFile);
		Document doc = null;

		try
		{
			doc = XmlAccessUtil.getDocument(new File(settingsFile), handler);
		}
		catch (IOException io)
		{
			throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR + settingsFile + '.', io);
		}
		catch (SAXException s)
		{
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + settingsFile + '.', s);
		}
		catch (ParserConfigurationException p)
		{
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + settingsFile + '.', p);
		}

		if (handler.foundError())
			throw new LanrenorException(handler.getErrorMsg(), false);

		parse(doc.getDocumentElement(), settingsFile);
	}

	/*
	 * Reads the tags under the application tag.
	 */
	private void parse(Element root, String settingsFile) throws LanrenorException
	{
		subdialog = Boolean.parseBoolean(root.getAttribute("subdialog"));
		maintainer = getText(root, "maintainer");
		docLanguage = getText(root, "language");
		docEncoding = getText(root, "encoding");
		defaultLanguageForNull = Boolean.parseBoolean(getText(root, "activate_default_lang_audio"));
		voiceBrowser = getText(root, "voice_browser");
		caching = getText(root, "caching");

		String timeout = getText(root, "session_timeout");
		if (timeout != null)
		{
			try
			{
				sessionTimeout = Integer.parseInt(timeout);
			}
			catch (NumberFormatException e)
			{
				throw new LanrenorException("The session timeout in " + settingsFile
						+ " is not an integer: \"" + timeout + "\".");
			}
		}

		Element audio = (Element) XmlAccessUtil.getChildTag("audio", root);
		if (audio != null)
		{
			Element error = (Element) XmlAccessUtil.getChildTag("error", audio);
			errorAudioFile = getAttribute(error, "src");
			errorAudioMessage = getText(audio, "error");
			Element suspended = (Element) XmlAccessUtil.getChildTag("suspended", audio);
			suspendedAudioFile = getAttribute(suspended, "src");
			suspendedAudioMessage = getText(audio, "suspended");
			initialOnHoldAudioFile = getAttribute((Element) XmlAccessUtil.getChildTag("initial_on_hold", audio), "src");
			mainOnHoldAudioFile = getAttribute((Element) XmlAccessUtil.getChildTag("main_on_hold", audio), "src");
			defaultAudioPath = getText(audio, "default_path");
		}

		Element endpoints = (Element) XmlAccessUtil.getChildTag("endpoints", root);
		if (endpoints != null)
		{
			Element onStartCall = (Element) XmlAccessUtil.getChildTag("on_start_call", endpoints);
			onStartCallClass = getAttribute(onStartCall, "class");
			onStartCallURI = getAttribute(onStartCall, "src");
			onStartCallBackground = Boolean.parseBoolean(getAttribute(onStartCall, "run_in_background"));
			Element onEndCall = (Element) XmlAccessUtil.getChildTag("on_end_call", endpoints);
			onEndCallClass = getAttribute(onEndCall, "class");
			onEndCallURI = getAttribute(onEndCall, "src");

			for (Iterator iter = XmlAccessUtil.getAllChildTags("on_start_app", endpoints).iterator(); iter.hasNext();)
			{
				Element onStartApp = (Element) iter.next();
				onStartAppClasses.add(onStartApp.getAttribute("class"));
				onStartAppErrorCancelsDeploy.add(Boolean.valueOf(onStartApp.getAttribute("error_cancels_deploy")));
			}
			for (Iterator iter = XmlAccessUtil.getAllChildTags("on_end_app", endpoints).iterator(); iter.hasNext();)
				onEndAppClasses.add(((Element) iter.next()).getAttribute("class"));
		}

		Element rootDoc = (Element) XmlAccessUtil.getChildTag("root_doc", root);
		for (Iterator iter = XmlAccessUtil.getAllElementChildTags(rootDoc).iterator(); iter.hasNext();)
		{
			Element item = (Element) iter.next();
			String value = item.getTextContent().trim();
			if ("vxml_variable".equals(item.getTagName()))
				vxmlVariables.put(item.getAttribute("name"), value);
			else if ("vxml_property".equals(item.getTagName()))
				vxmlProperties.put(item.getAttribute("name"), value);
			else if ("javascript".equals(item.getTagName()))
				javascripts.add(value);
		}

		Element loggers = (Element) XmlAccessUtil.getChildTag("loggers", root);
		for (Iterator iter = XmlAccessUtil.getAllChildTags("logger_instance", loggers).iterator(); iter.hasNext();)
		{
			Element instance = (Element) iter.next();
			String name = instance.getAttribute("name");
			loggerClasses.put(name, instance.getAttribute("class"));
			loggerConfigurations.put(name, getAttribute(instance, "configuration"));
			loggerEnforceCallEventOrder.put(name, Boolean.valueOf(instance.getAttribute("enforce_call_event_order")));
		}

		Element userManagement = (Element) XmlAccessUtil.getChildTag("user_management", root);
		userManagementDB = getAttribute(userManagement, "database");
		userManagementJNDI = getAttribute(userManagement, "jndi_name");
	}

	/*
	 * The trimmed text of the named child tag, null if there is no such tag or it is empty.
	 */
	private static String getText(Element parent, String tag)
	{
		Element child = (Element) XmlAccessUtil.getChildTag(tag, parent);
		if (child == null)
			return null;
		String text = child.getTextContent().trim();
		return text.length() == 0 ? null : text;
	}

	/*
	 * The value of an attribute, null if the element or the attribute is absent.
	 */
	private static String getAttribute(Element element, String name)
	{
		if (element == null || !element.hasAttribute(name))
			return null;
		return element.getAttribute(name);
	}

	/**
	 * Makes a copy that can be changed without changing this one.
	 * 
	 * @return the copy
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object clone()
	{
		Settings copy = null;
		try
		{
			copy = (Settings) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.getMessage());
		}
		copy.onStartAppClasses = (ArrayList<String>) onStartAppClasses.clone();
		copy.onStartAppErrorCancelsDeploy = (ArrayList<Boolean>) onStartAppErrorCancelsDeploy.clone();
		copy.onEndAppClasses = (ArrayList<String>) onEndAppClasses.clone();
		copy.vxmlVariables = (HashMap<String, String>) vxmlVariables.clone();
		copy.vxmlProperties = (HashMap<String, String>) vxmlProperties.clone();
		copy.javascripts = (ArrayList<String>) javascripts.clone();
		copy.loggerClasses = (LinkedHashMap<String, String>) loggerClasses.clone();
		copy.loggerConfigurations = (HashMap<String, String>) loggerConfigurations.clone();
		copy.loggerEnforceCallEventOrder = (HashMap<String, Boolean>) loggerEnforceCallEventOrder.clone();
		return copy;
	}

	/**
	 * Adds the settings a call can see or change to a settings XML tree, as sent to
	 * XML API URIs. Before version 1.2 the document language and encoding are part
	 * of the root document and the default language audio flag does not exist.
	 * 
	 * @param parent the application tag to add the settings to
	 * @param version the version of the settings XML
	 */
	public void toXML(Element parent, float version)
	{
		Document doc = parent.getOwnerDocument();

		parent.setAttribute("subdialog", String.valueOf(subdialog));
		if (maintainer != null)
			parent.appendChild(XmlAccessUtil.createTextElement("maintainer", maintainer, doc));
		if (version >= 1.2f)
		{
			if (docLanguage != null)
				parent.appendChild(XmlAccessUtil.createTextElement("language", docLanguage, doc));
			if (docEncoding != null)
				parent.appendChild(XmlAccessUtil.createTextElement("encoding", docEncoding, doc));
		}

		Element audio = doc.createElement("audio");
		if (errorAudioFile != null || errorAudioMessage != null)
			audio.appendChild(audioElement(doc, "error", errorAudioFile, errorAudioMessage));
		if (suspendedAudioFile != null || suspendedAudioMessage != null)
			audio.appendChild(audioElement(doc, "suspended", suspendedAudioFile, suspendedAudioMessage));
		if (initialOnHoldAudioFile != null)
			audio.appendChild(audioElement(doc, "initial_on_hold", initialOnHoldAudioFile, null));
		if (mainOnHoldAudioFile != null)
			audio.appendChild(audioElement(doc, "main_on_hold", mainOnHoldAudioFile, null));
		if (defaultAudioPath != null)
			audio.appendChild(XmlAccessUtil.createTextElement("default_path", defaultAudioPath, doc));
		if (audio.hasChildNodes())
			parent.appendChild(audio);

		parent.appendChild(XmlAccessUtil.createTextElement("session_timeout", String.valueOf(sessionTimeout), doc));
		if (voiceBrowser != null)
			parent.appendChild(XmlAccessUtil.createTextElement("voice_browser", voiceBrowser, doc));

		Element rootDoc = doc.createElement("root_doc");
		if (version < 1.2f)
		{
			if (docLanguage != null)
				rootDoc.appendChild(XmlAccessUtil.createTextElement("language", docLanguage, doc));
			if (docEncoding != null)
				rootDoc.appendChild(XmlAccessUtil.createTextElement("encoding", docEncoding, doc));
		}
		for (Map.Entry<String, String> entry : vxmlVariables.entrySet())
		{
			Element variable = XmlAccessUtil.createTextElement("vxml_variable", entry.getValue(), doc);
			variable.setAttribute("name", entry.getKey());
			rootDoc.appendChild(variable);
		}
		for (Map.Entry<String, String> entry : vxmlProperties.entrySet())
		{
			Element property = XmlAccessUtil.createTextElement("vxml_property", entry.getValue(), doc);
			property.setAttribute("name", entry.getKey());
			rootDoc.appendChild(property);
		}
		for (String javascript : javascripts)
			rootDoc.appendChild(XmlAccessUtil.createTextElement("javascript", javascript, doc));
		if (rootDoc.hasChildNodes())
			parent.appendChild(rootDoc);

		if (version >= 1.2f)
			parent.appendChild(XmlAccessUtil.createTextElement("activate_default_lang_audio",
					String.valueOf(defaultLanguageForNull), doc));
	}

	private static Element audioElement(Document doc, String tag, String src, String message)
	{
		Element element = doc.createElement(tag);
		if (src != null)
			element.setAttribute("src", src);
		if (message != null)
			element.appendChild(doc.createTextNode(message));
		return element;
	}

	/**
	 * @return whether the application is meant to be called as a VoiceXML subdialog
	 */
	public boolean isSubdialog()
	{
		return subdialog;
	}

	public String getMaintainer()
	{
		return maintainer;
	}

	public void setMaintainer(String maintainer)
	{
		this.maintainer = maintainer;
	}

	/**
	 * @return the language of the VoiceXML documents, null if none is set
	 */
	public String getDocLanguage()
	{
		return docLanguage;
	}

	public void setDocLanguage(String docLanguage)
	{
		this.docLanguage = docLanguage;
	}

	/**
	 * @return whether the default language audio is used when no language is set
	 */
	public boolean useDefaultLanguageForNull()
	{
		return defaultLanguageForNull;
	}

	/**
	 * @return the encoding of the VoiceXML documents, null if none is set
	 */
	public String getDocEncoding()
	{
		return docEncoding;
	}

	public void setDocEncoding(String docEncoding)
	{
		this.docEncoding = docEncoding;
	}

	/**
	 * @return the text spoken when the application meets an error
	 */
	public String getErrorAudioMessage()
	{
		return errorAudioMessage;
	}

	/**
	 * @return the audio file played when the application meets an error
	 */
	public String getErrorAudioFile()
	{
		return errorAudioFile;
	}

	/**
	 * @return the text spoken when the application is suspended
	 */
	public String getSuspendedAudioMessage()
	{
		return suspendedAudioMessage;
	}

	/**
	 * @return the audio file played when the application is suspended
	 */
	public String getSuspendedAudioFile()
	{
		return suspendedAudioFile;
	}

	public void setSuspendedAudioFile(String suspendedAudioFile)
	{
		this.suspendedAudioFile = suspendedAudioFile;
	}

	/**
	 * @return the audio file played when a call is first put on hold
	 */
	public String getInitialOnHoldAudioFile()
	{
		return initialOnHoldAudioFile;
	}

	/**
	 * @return the audio file played while a call waits on hold
	 */
	public String getMainOnHoldAudioFile()
	{
		return mainOnHoldAudioFile;
	}

	public String getDefaultAudioPath()
	{
		return defaultAudioPath;
	}

	public void setDefaultAudioPath(String defaultAudioPath)
	{
		this.defaultAudioPath = defaultAudioPath;
	}

	/**
	 * @return the time (minutes) a session may stay idle
	 */
	public int getSessionTimeout()
	{
		return sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeout)
	{
		this.sessionTimeout = sessionTimeout;
	}

	/**
	 * @return the way VoiceXML pages are cached, null if not set
	 */
	public String getCaching()
	{
		return caching;
	}

	/**
	 * @return the name of the gateway adapter (a folder under gateways/)
	 */
	public String getVoiceBrowser()
	{
		return voiceBrowser;
	}

	public void setVoiceBrowser(String voiceBrowser)
	{
		this.voiceBrowser = voiceBrowser;
	}

	/**
	 * @return the database type of the user management ("mysql" or "sqlserver"), null if none
	 */
	public String getUserManagementDB()
	{
		return userManagementDB;
	}

	/**
	 * @return the JNDI name of the user management data source, null if none
	 */
	public String getUserManagementJNDI()
	{
		return userManagementJNDI;
	}

	public String getOnStartCallClass()
	{
		return onStartCallClass;
	}

	public String getOnStartCallURI()
	{
		return onStartCallURI;
	}

	/**
	 * @return whether the start of call class runs in a background thread
	 */
	public boolean getOnStartCallBackground()
	{
		return onStartCallBackground;
	}

	public String getOnEndCallClass()
	{
		return onEndCallClass;
	}

	public String getOnEndCallURI()
	{
		return onEndCallURI;
	}

	/**
	 * @return the variables of the root document, by name
	 */
	public HashMap<String, String> getVxmlVariables()
	{
		return vxmlVariables;
	}

	/**
	 * @return the properties of the root document, by name
	 */
	public HashMap<String, String> getVxmlProperties()
	{
		return vxmlProperties;
	}

	/**
	 * @return the JavaScript files the root document loads
	 */
	public ArrayList<String> getJavascripts()
	{
		return javascripts;
	}

	/**
	 * @return the classes run when the application starts, in file order
	 */
	public String[] getOnStartAppClasses()
	{
		return onStartAppClasses.toArray(new String[onStartAppClasses.size()]);
	}

	/**
	 * @return for each class of {@link #getOnStartAppClasses()}, whether its failure cancels the deployment
	 */
	public boolean[] getOnStartAppErrorCancelsDeploy()
	{
		boolean[] flags = new boolean[onStartAppErrorCancelsDeploy.size()];
		for (int i = 0; i < flags.length; i++)
			flags[i] = onStartAppErrorCancelsDeploy.get(i).booleanValue();
		return flags;
	}

	/**
	 * @return the classes run when the application ends, in file order
	 */
	public String[] getOnEndAppClasses()
	{
		return onEndAppClasses.toArray(new String[onEndAppClasses.size()]);
	}

	public void addVxmlVariable(String name, String value)
	{
		vxmlVariables.put(name, value);
	}

	public void addVxmlProperty(String name, String value)
	{
		vxmlProperties.put(name, value);
	}

	public void addJavascript(String javascript)
	{
		javascripts.add(javascript);
	}

	public void deleteVxmlVariable(String name)
	{
		vxmlVariables.remove(name);
	}

	public void deleteAllVxmlVariables()
	{
		vxmlVariables.clear();
	}

	public void deleteVxmlProperty(String name)
	{
		vxmlProperties.remove(name);
	}

	public void deleteAllVxmlProperties()
	{
		vxmlProperties.clear();
	}

	public void deleteJavascript(int index)
	{
		javascripts.remove(index);
	}

	public void deleteAllJavascripts()
	{
		javascripts.clear();
	}

	/**
	 * @return whether the error message is SSML mark-up rather than plain text
	 */
	public boolean errorAudioMessageContainsSSML()
	{
		return containsSSML(errorAudioMessage);
	}

	/**
	 * @return whether the suspended message is SSML mark-up rather than plain text
	 */
	public boolean suspendedAudioMessageContainsSSML()
	{
		return containsSSML(suspendedAudioMessage);
	}

	private static boolean containsSSML(String message)
	{
		return message != null && message.indexOf('<') != -1;
	}

	/**
	 * @return the names of the logger instances, in file order
	 */
	public String[] getLoggerInstanceNames()
	{
		return loggerClasses.keySet().toArray(new String[loggerClasses.size()]);
	}

	/**
	 * @return the logger classes, by logger instance name, in file order
	 */
	public Map<String, String> getLoggerClasses()
	{
		return loggerClasses;
	}

	/**
	 * @param loggerInstanceName the name of a logger instance
	 * @return its configuration file (in data/application), null if it has none
	 */
	public String getLoggerConfiguration(String loggerInstanceName)
	{
		return loggerConfigurations.get(loggerInstanceName);
	}

	/**
	 * @param loggerInstanceName the name of a logger instance
	 * @return whether the events of a call reach this logger in the order they happened
	 */
	public boolean getLoggerEnforceCallEventOrder(String loggerInstanceName)
	{
		return Boolean.TRUE.equals(loggerEnforceCallEventOrder.get(loggerInstanceName));
	}
}
