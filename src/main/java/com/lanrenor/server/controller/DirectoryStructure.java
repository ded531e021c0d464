package com.lanrenor.server.controller;

import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.server.LanrenorException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

/**
 * Holds information on the server directory structure.
 */
public class DirectoryStructure
{

	/**
	 * Query parameter names used when building root document URLs.
	 */
	public static final String ROOT_PARAMETER = "lanrenor_root";
	public static final String BUSY_PARAMETER = "lanrenor_busy";

	private static final String CONTROLLER_URI = "/Server";

	/** The context name */
	private static final String CONTEXT_NAME = "/CVP";

	/** An instance of DirectoryStructure */
	private static DirectoryStructure mInstance = null;

	/** Holds the path where the Cisco Unified CVP VXML Server is installed */
	private String mLanrenorHome = null;

	/**
	 * gets the instance of DirectoryStructure
	 */
	public static synchronized DirectoryStructure getInstance()
	{
		// This lazy path tries only the system property and the environment variable. On failure
		// it prints the error and returns null, so callers can receive null.
		if (mInstance == null)
		{
			try
			{
				initialize(null);
			}
			catch (LanrenorException e)
			{
				String initErrorMsg = "ERROR: An error occurred during initialization of the settings: "
						+ e.getMessage();

				System.out.println("\n*** " + initErrorMsg + " ***\n");
			}
		}

		return mInstance;
	}

	/**
	 * creates the directory structure from the given or discovered LANRENOR_HOME
	 */
	private DirectoryStructure(String lanrenorHomeFromWebXml) throws LanrenorException
	{
		// determine where LANRENOR_HOME is defined
		String lanrenor_home = lanrenorHomeFromWebXml;
		String errorHeader = "The web application initial parameter named 'LANRENOR_HOME'";

		// Lookup order is the web.xml parameter, then the Lanrenor.Home system property, then the
		// LANRENOR_HOME environment variable. errorHeader always names the last source tried,
		// which is the one that supplied the value.
		if (lanrenor_home == null)
		{
			lanrenor_home = System.getProperty("Lanrenor.Home");
			errorHeader = "The Java system property named 'Lanrenor.Home'";
		}

		if (lanrenor_home == null)
		{
			lanrenor_home = System.getenv("LANRENOR_HOME");
			errorHeader = "The environment variable 'LANRENOR_HOME'";
		}

		// impossible to start up without this being set
		if (lanrenor_home == null)
		{
			throw new LanrenorException(
					"LANRENOR_HOME must be defined in order for Cisco Unified CVP VXML Server to function."
							+ " This is typically done by creating an environment variable whose"
							+ " value points to the installation directory."
							+ " This directory can also be defined by specifying a Java"
							+ " system property named \"Lanrenor.Home\" or creating an"
							+ " initial parameter named \"LANRENOR_HOME\" within the"
							+ " web.xml file of the CVP.war file.");
		}

		// now make sure that the directory exists
		File LanrenorHomeDir = new File(lanrenor_home);
		if (!LanrenorHomeDir.exists())
		{
			throw new LanrenorException(errorHeader
					+ " does not point to a valid directory: "
					+ LanrenorHomeDir);
		}

		// now it is ok to set this variable
		if (lanrenor_home.endsWith("/") || lanrenor_home.endsWith("\\"))
		{
			mLanrenorHome = lanrenor_home.substring(0, lanrenor_home.length() - 1);
		}
		else
		{
			mLanrenorHome = lanrenor_home;
		}

		// set the system property - in case it wasn't already set
		System.setProperty("Lanrenor.Home", lanrenor_home);
	}

	/**
	 * initializes of the directory structure instance
	 */
	public static void initialize(String lanrenorHomeFromWebXml) throws LanrenorException
	{
		// Replaces any existing instance on every call. If the constructor throws, mInstance keeps
		// its previous value.
		mInstance = new DirectoryStructure(lanrenorHomeFromWebXml);
	}

	/**
	 * gets the Lanrenor home directory
	 */
	public String getLanrenorHome()
	{
		return mLanrenorHome;
	}

	/**
	 * gets the directory where the Lanrenor administration files are located
	 */
	public String getGlobalAdminDirectory()
	{
		return mLanrenorHome + File.separator + "admin" + File.separator;
	}

	/**
	 * gets the directory where license files are located
	 */
	public String getLicenseDirectory()
	{
		return mLanrenorHome + File.separator + "license" + File.separator;
	}

	/**
	 * gets a collection of all of the available gateways (gateway names are directory names)
	 */
	public ArrayList<String> getAllAvailableGateways()
	{
		// Returns an empty list when the gateways directory is missing, unreadable or not a
		// directory. Order follows listFiles(), which is unspecified.
		ArrayList<String> allGWANames = new ArrayList<String>(15);

		String gwasDirStr = mLanrenorHome + File.separator + "gateways"
				+ File.separator;
		File gwasDir = new File(gwasDirStr);

		if (gwasDir.exists() && gwasDir.canRead() && gwasDir.isDirectory())
		{
			File[] allGWAs = gwasDir.listFiles();
			for (int i = 0; i < allGWAs.length; i++)
			{
				File aGWA = allGWAs[i];
				if (aGWA.isDirectory())
				{
					allGWANames.add(aGWA.getName());
				}
			}
		}

		return allGWANames;
	}

	/**
	 * tells whether a gateway name is valid
	 * 
	 * @return returns true if a gateway directory by that name exists, false otherwise
	 */
	public boolean isValidGatewayName(String aGatewayName)
	{
		// Rescans the gateways directory on every call, so directories added at runtime are
		// recognised.
		Collection<String> allGatewaysNames = getAllAvailableGateways();

		return allGatewaysNames.contains(aGatewayName);
	}

	/**
	 * gets a collection of names of all available applications (these are determined by reading the
	 * names of the directories under "lanrenor home"/applications)
	 */
	public TreeSet<String> getAllAppNames()
	{
		// A TreeSet keeps the names sorted and unique. The set is empty when the applications
		// directory is missing, unreadable or not a directory.
		TreeSet<String> allAppNames = new TreeSet<String>();

		String appsDirStr = mLanrenorHome + File.separator + "applications"
				+ File.separator;
		File appsDir = new File(appsDirStr);

		if (appsDir.exists() && appsDir.canRead() && appsDir.isDirectory())
		{
			File[] allApps = appsDir.listFiles();
			for (int i = 0; i < allApps.length; i++)
			{
				File anApp = allApps[i];
				if (anApp.isDirectory())
				{
					allAppNames.add(anApp.getName());
				}
			}
		}

		return allAppNames;
	}

	/**
	 * tells whether an application name is valid
	 * 
	 * @return returns true if an applications directory by that name exists, false otherwise
	 */
	public boolean isValidAppName(String anAppName)
	{
		TreeSet<String> allAppNames = getAllAppNames();

		// Rescans the applications directory on every call.
		return allAppNames.contains(anAppName);
	}

	/**
	 * gets the relative path to the Settings DTD
	 */
	public String getSettingsDtdPath()
	{
		// Relative to applications/<app>/data/application, where settings.xml lives. Going four
		// levels up reaches the home directory, so the path resolves to <home>/dtds/Settings.dtd.
		return "../../../../dtds/Settings.dtd";
	}

	/**
	 * gets the relative path to the CallFlow DTD
	 */
	public String getCallFlowDtdPath()
	{
		return "../../../../dtds/Callflow.dtd";
	}

	/**
	 * gets the relative path to the VoiceElementConfiguration DTD
	 */
	public String getVoiceElementConfigDtdPath()
	{
		return "../../../../dtds/VoiceElementConfiguration.dtd";
	}

	/**
	 * gets the relative path to the ApplicationStatus DTD
	 */
	public String getApplicationStatusDtdPath()
	{
		return "../../../../dtds/Status.dtd";
	}

	/**
	 * gets the relative path to the GlobalStatus DTD
	 */
	public String getGlobalStatusDtdPath()
	{
		// Relative to conf/, where global_status.xml lives. Going one level up gives
		// <home>/dtds/Status.dtd.
		return "../dtds/Status.dtd";
	}

	/**
	 * gets the path to settings file for a particular application
	 */
	public String getSettingsPath(String appName)
	{
		return mLanrenorHome + File.separator + "applications" + File.separator
				+ appName + File.separator + "data" + File.separator
				+ "application" + File.separator + "settings.xml";
	}

	/**
	 * gets the path to call flow file for a particular application
	 */
	public String getCallFlowPath(String appName)
	{
		return mLanrenorHome + File.separator + "applications" + File.separator
				+ appName + File.separator + "data" + File.separator
				+ "application" + File.separator + "callflow.xml";
	}

	/**
	 * gets the path to voice element configuration file for a particular application
	 */
	public String getElementConfigPath(String appName, String aConfigName)
	{
		return mLanrenorHome + File.separator + "applications" + File.separator
				+ appName + File.separator + "data" + File.separator
				+ "configurations" + File.separator + aConfigName;
	}

	/**
	 * gets the directory of voice element config files for a particular application
	 */
	public String getElementConfigDirectory(String appName)
	{
		// The empty config name yields the directory with a trailing separator, for example
		// ".../data/configurations/".
		return getElementConfigPath(appName, "");
	}

	/**
	 * gets the directory where global log files are written
	 */
	public String getGlobalLogsDirectory()
	{
		// Ends with a separator, like the other logs paths. The common, loggers, java,
		// data-application and conf paths do not.
		return mLanrenorHome + File.separator + "logs" + File.separator;
	}

	/**
	 * gets the directory where log files from a particular "global" logger are written
	 */
	public String getGlobalLoggerLogsDirectory(String loggerInstanceName)
	{
		return mLanrenorHome + File.separator + "logs" + File.separator
				+ loggerInstanceName + File.separator;
	}

	/**
	 * gets the common directory
	 * 
	 * @return returns the path of the common directory
	 */
	public String getCommonDirectory()
	{
		// No trailing separator, so callers must add one before appending a file name.
		return mLanrenorHome + File.separator + "common";
	}

	/**
	 * gets the loggers directory
	 * 
	 * @return returns the path of the loggers directory
	 */
	public String getLoggersDirectory()
	{
		return mLanrenorHome + File.separator + "loggers";
	}

	/**
	 * gets the logger classes directory
	 * 
	 * @return returns the path of the logger classes directory
	 */
	public String getLoggerClassesDirectory()
	{
		return mLanrenorHome + File.separator + "loggers" + File.separator
				+ "classes" + File.separator;
	}

	/**
	 * gets the logger libs directory
	 * 
	 * @return returns the path of the logger libs directory
	 */
	public String getLoggerLibDirectory()
	{
		return mLanrenorHome + File.separator + "loggers" + File.separator
				+ "lib" + File.separator;
	}

	/**
	 * gets the directory where log files for a particular application are written
	 */
	public String getApplicationLogsDirectory(String appName)
	{
		return mLanrenorHome + File.separator + "applications" + File.separator
				+ appName + File.separator + "logs" + File.separator;
	}

	/**
	 * gets the directory where files from a particular logger for a particular application are
	 * written
	 */
	public String getApplicationLoggerFileDirectory(String appName,
			String loggerInstanceName)
	{
		return mLanrenorHome + File.separator + "applications" + File.separator
				+ appName + File.separator + "logs" + File.separator
				+ loggerInstanceName + File.separator;
	}

	/**
	 * gets the directory of Java Lanrenor apps for a particular application
	 */
	public String getApplicationJavaAppDirectory(String appName)
	{
		// No trailing separator.
		return mLanrenorHome + File.separator + "applications" + File.separator
				+ appName + File.separator + "java" + File.separator
				+ "application";
	}

	/**
	 * gets the directory of Java utility classes for a particular application
	 */
	public String getApplicationJavaUtilDirectory(String appName)
	{
		return mLanrenorHome + File.separator + "applications" + File.separator
				+ appName + File.separator + "java" + File.separator + "util";
	}

	/**
	 * gets the directory of Lanrenor application data files for a particular application
	 */
	public String getApplicationDataAppDirectory(String appName)
	{
		return mLanrenorHome + File.separator + "applications" + File.separator
				+ appName + File.separator + "data" + File.separator + "application";
	}

	/**
	 * gets the name of the miscellaneous application data directory for a particular application.
	 */
	public String getDataMiscDirectory(String appName)
	{
		return mLanrenorHome + File.separator + "applications" + File.separator
				+ appName + File.separator + "data" + File.separator + "misc"
				+ File.separator;
	}

	/**
	 * gets the global configuration directory
	 */
	public String getGlobalConfigPath()
	{
		// No trailing separator. getGlobalConfigFile adds one itself.
		return mLanrenorHome + File.separator + "conf";
	}

	/**
	 * gets the name of the global configuration file
	 */
	public String getGlobalConfigFile()
	{
		return getGlobalConfigPath() + File.separator + "global_config.xml";
	}

	/**
	 * gets the path to global status file
	 */
	public String getGlobalStatusPath()
	{
		return mLanrenorHome + File.separator + "conf" + File.separator
				+ "global_status.xml";
	}

	/**
	 * gets the path to application status file
	 */
	public String getApplicationStatusPath(String appName)
	{
		// getApplicationDataAppDirectory has no trailing separator, so one is added here.
		return getApplicationDataAppDirectory(appName) + File.separator + "status.xml";
	}

	/**
	 * gets the Audio URI
	 */
	public String getAudioURI()
	{
		// The empty name yields "/CVP/audio/" with a trailing slash.
		return getAudioURL("");
	}

	/**
	 * gets the Audio URL based on the audio name.
	 */
	public String getAudioURL(String audioName)
	{
		return CONTEXT_NAME + "/audio/" + audioName;
	}

	/**
	 * gets the root doc URL based on the application (for main entry only)
	 */
	public String getRootDocURL(String appName, String sessionId, String browser) {
		// For example, the base URL for app "Demo" is
		// "/CVP/Server?lanrenor_root=true&calling_into=Demo". The browser's plugin handler then
		// produces the final URL.
		String url = CONTEXT_NAME + CONTROLLER_URI + '?' + ROOT_PARAMETER + "=true" + '&'
				+ "calling_into" + '=' + appName;
		return PluginManager.getInstance().getPlugin(browser).getSpecialCaseHandler().getRootDocURL(url, sessionId, browser);
	}

	/**
	 * gets the root doc URL based on the application (for main entry only) Also provides values for
	 * Cisco Unified CVP VXML Server returning a busy error
	 */
	public String getRootDocURL(String appName,
								String sessionId,
								int busyCount,
								String browser)
	{
		// Same as the other overload with the busy count appended, for example
		// "...&calling_into=Demo&lanrenor_busy=3".
		String url = CONTEXT_NAME + CONTROLLER_URI + '?' + ROOT_PARAMETER
				+ "=true" + '&' + "calling_into" + '=' + appName + '&'
				+ BUSY_PARAMETER + '=' + busyCount;
		return PluginManager.getInstance().getPlugin(browser).getSpecialCaseHandler().getRootDocURL(url, sessionId, browser);
	}

	/**
	 * gets the controller URL
	 */
	public String getControllerURL()
	{
		return CONTEXT_NAME + CONTROLLER_URI;
	}

	/**
	 * gets the URL for the voice element Servlet
	 * 
	 * @param voiceElementName Name of the voice element class
	 */
	public String getVoiceElementURL(String voiceElementName)
	{
		return CONTEXT_NAME + CONTROLLER_URI;
	}

	/**
	 * gets the directory containing call flow data files
	 * 
	 * @param appName Name of the application whose call flow root directory you would like
	 */
	public String getCallFlowRoot(String appName)
	{
		// Resolves to the same path as getApplicationDataAppDirectory.
		return mLanrenorHome + File.separator + "applications" + File.separator
				+ appName + File.separator + "data" + File.separator
				+ "application";
	}

	/**
	 * gets the path to a subflow file
	 * 
	 * @param appName Name of the application for the callflow
	 * @param subflowName Name of the subflow
	 */
	public String getSubflowPath(String appName, String subflowName)
	{
		return mLanrenorHome + File.separator + "applications" + File.separator
				+ appName + File.separator + "data" + File.separator
				+ "application" + File.separator + subflowName;
	}
}
