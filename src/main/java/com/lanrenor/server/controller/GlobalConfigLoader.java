package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.xml.LanrenorErrorHandler;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Holds the server-wide configuration read from <code>conf/global_config.xml</code>.
 * <p>
 * Every value has a default, since some of them (the debugger port for instance)
 * are read before the file is loaded. A tag missing from the file leaves the
 * default in place.
 */
public class GlobalConfigLoader
{
	private static final String COULD_NOT_OPEN_XML_FILE_ERROR =
		"There was a problem finding or opening the XML file ";
	private static final String COULD_NOT_PARSE_XML_FILE_ERROR =
		"There was a problem parsing the XML file ";
	private static final String NOT_A_NUMBER_ERROR =
		"The global configuration value of the tag ";

	/** The port of the administration socket, bound on the loopback address. */
	public static int administrationPort = 10100;

	/** The port of the debugger's RMI registry. */
	public static int debuggerPort = 10101;

	/** The delay (seconds) before an ended session is invalidated. */
	public static int sessionInvalidationDelay = 30;

	/** The minimum number of logger threads. */
	public static int minThreadPoolSize = 1;

	/** The maximum number of logger threads. */
	public static int maxThreadPoolSize = 100;

	/** The time (seconds) an idle logger thread is kept alive. */
	public static long keepAliveTime = 60;

	/** Whether the settings of old applications are converted at start up. */
	public static boolean convertOldApps = true;

	/** The IP address the server uses; null means the one of the license. */
	public static String IPToUse = null;

	/** The global logger classes, by logger instance name. */
	public static Map<String, String> globalLoggerClasses = new LinkedHashMap<String, String>();

	/** The configuration files (under conf/) of the global loggers, by logger instance name. */
	public static Map<String, String> globalLoggerConfigurations = new LinkedHashMap<String, String>();

	private static boolean onHoldLimitEnable = true;
	private static int onHoldPercentage = 20;
	private static boolean licenseAlertEnable = true;
	private static int upperThresholdPercentage = 90;
	private static int lowerThresholdPercentage = 80;
	private static long alertGap = 1800;
	private static boolean promptBlockingOnSubdialogInvoke = false;
	private static boolean audioFilenameExtensionTruncated = false;

	private GlobalConfigLoader()
	{
	}

	/**
	 * Reads the global configuration file. The file is validated against its DTD.
	 * 
	 * @param globalConfigFile the full path of global_config.xml
	 * @throws LanrenorException if the file cannot be read, breaks its DTD or holds a bad value
	 */
	public static void setGlobalConfiguration(String globalConfigFile) throws LanrenorException
	{
		// The handler collects DTD validation errors instead of throwing them, so the check after
		// the parse is what rejects a file that breaks its DTD.
		LanrenorErrorHandler handler = new LanrenorErrorHandler();
		handler.resetFilePath(globalConfigFile);
		Document doc = null;

		try
		{
			doc = XmlAccessUtil.getDocument(new File(globalConfigFile), handler);
		}
		catch (IOException io)
		{
			throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR + globalConfigFile + '.', io);
		}
		catch (SAXException s)
		{
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + globalConfigFile + '.', s);
		}
		catch (ParserConfigurationException p)
		{
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + globalConfigFile + '.', p);
		}

		// A file that parses but breaks its DTD fails the whole load before any field is changed.
		if (handler.foundError())
			throw new LanrenorException(handler.getErrorMsg(), false);

		Element root = doc.getDocumentElement();

		// The current value is passed as the default, so a missing tag keeps whatever the field
		// already holds, the built-in default or a value from an earlier load.
		administrationPort = getInt(root, "administration_port", administrationPort);
		debuggerPort = getInt(root, "debugger_port", debuggerPort);
		sessionInvalidationDelay = getInt(root, "session_invalidation_delay", sessionInvalidationDelay);

		// Boolean.parseBoolean gives true only for "true", in any case; any other text, even an
		// empty tag, sets false.
		String value = getText(root, "convert_old_apps");
		if (value != null)
			convertOldApps = Boolean.parseBoolean(value);

		value = getText(root, "ip_to_use");
		// An empty tag is treated like a missing one and keeps the previous value, so null still
		// means the license's address.
		if (value != null && value.length() > 0)
			IPToUse = value;

		Element logger = (Element) XmlAccessUtil.getChildTag("logger", root);
		if (logger != null)
		{
			minThreadPoolSize = getInt(logger, "minimum_thread_pool_size", minThreadPoolSize);
			maxThreadPoolSize = getInt(logger, "maximum_thread_pool_size", maxThreadPoolSize);
			// The value is parsed as an int, so the keep alive time is limited to the int range
			// even though the field is a long.
			keepAliveTime = getInt(logger, "keep_alive_time", (int) keepAliveTime);
		}

		Element loggers = (Element) XmlAccessUtil.getChildTag("loggers", root);
		Map<String, String> loggerClasses = new LinkedHashMap<String, String>();
		Map<String, String> loggerConfigurations = new LinkedHashMap<String, String>();
		// The map keeps the order of the file, so the global loggers start in that order. A
		// repeated name keeps the class of its last instance.
		for (Iterator iter = XmlAccessUtil.getAllChildTags("logger_instance", loggers).iterator(); iter.hasNext();)
		{
			Element instance = (Element) iter.next();
			String name = instance.getAttribute("name");
			loggerClasses.put(name, instance.getAttribute("class"));
			if (instance.hasAttribute("configuration"))
				loggerConfigurations.put(name, instance.getAttribute("configuration"));
		}
		// The maps are built aside and swapped in whole, so readers see the old set or the new
		// one, never a half-filled map. A file without instances leaves both empty.
		globalLoggerClasses = loggerClasses;
		globalLoggerConfigurations = loggerConfigurations;

		Element onHold = (Element) XmlAccessUtil.getChildTag("on_hold_limit", root);
		if (onHold != null)
		{
			onHoldLimitEnable = Boolean.parseBoolean(onHold.getAttribute("enable"));
			// Unlike the tags read by getInt, an on_hold_limit tag that is present replaces both
			// values, and a percentage that is not a whole number fails the load.
			onHoldPercentage = parseInt("on_hold_limit", onHold.getAttribute("percentage"));
		}

		Element alert = (Element) XmlAccessUtil.getChildTag("license_alert", root);
		if (alert != null)
		{
			licenseAlertEnable = Boolean.parseBoolean(alert.getAttribute("enable"));
			upperThresholdPercentage = parseInt("license_alert", alert.getAttribute("upper_threshold"));
			lowerThresholdPercentage = parseInt("license_alert", alert.getAttribute("lower_threshold"));
			alertGap = parseInt("license_alert", alert.getAttribute("gap"));
		}

		value = getText(root, "subdialog_prompt_blocking");
		if (value != null)
			promptBlockingOnSubdialogInvoke = Boolean.parseBoolean(value);

		value = getText(root, "truncate_audio_filename_extension");
		if (value != null)
			audioFilenameExtensionTruncated = Boolean.parseBoolean(value);
	}

	/**
	 * @return whether a prompt-blocking page is sent before a subdialog is invoked
	 */
	public static boolean doPromptBlockingOnSubdialogInvoke()
	{
		return promptBlockingOnSubdialogInvoke;
	}

	/**
	 * @return whether audio file names are used without the format as extension
	 */
	public static boolean isAudioFilenameExtensionTruncated()
	{
		return audioFilenameExtensionTruncated;
	}

	/**
	 * @return whether the number of calls on hold is limited
	 */
	public static boolean getOnHoldLimitEnable()
	{
		return onHoldLimitEnable;
	}

	/**
	 * @return the calls allowed on hold, as a percentage of the licensed ports
	 */
	public static int getOnHoldPercentage()
	{
		return onHoldPercentage;
	}

	/**
	 * @return whether an alert is raised when the port usage crosses a threshold
	 */
	public static boolean getLicenseAlertEnable()
	{
		return licenseAlertEnable;
	}

	/**
	 * @return the upper port usage threshold, as a percentage of the licensed ports
	 */
	public static int getUpperThresholdPercentage()
	{
		return upperThresholdPercentage;
	}

	/**
	 * @return the lower port usage threshold, as a percentage of the licensed ports
	 */
	public static int getLowerThresholdPercentage()
	{
		return lowerThresholdPercentage;
	}

	/**
	 * @return the minimum time (seconds) between two license alerts
	 */
	public static long getAlertGap()
	{
		return alertGap;
	}

	/*
	 * The trimmed text of the named child tag, null if there is no such tag.
	 */
	private static String getText(Element parent, String tag)
	{
		Element child = (Element) XmlAccessUtil.getChildTag(tag, parent);
		if (child == null)
			return null;
		return child.getTextContent().trim();
	}

	/*
	 * The integer in the named child tag, or the given default if there is no such tag.
	 */
	private static int getInt(Element parent, String tag, int defaultValue) throws LanrenorException
	{
		String value = getText(parent, tag);
		if (value == null)
			return defaultValue;
		return parseInt(tag, value);
	}

	private static int parseInt(String tag, String value) throws LanrenorException
	{
		try
		{
			// Values from getText are already trimmed; attribute values are not, so they are
			// trimmed here.
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			// The message reads "The global configuration value of the tag <tag> is not an
			// integer: "<value>".".
			throw new LanrenorException(NOT_A_NUMBER_ERROR + tag + " is not an integer: \"" + value + "\".");
		}
	}
}
