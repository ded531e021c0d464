package com.lanrenor.server.licensing;

import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.VersionFile;
import com.lanrenor.server.logger.EventFactory;
import com.audiumcorp.license.client.LicenseTool;
import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.ccbu.infra.util.CmdManager;
import com.cisco.ccbu.infra.util.CmdManagerOutput;
import com.cisco.cvp.licensing.LicenseLoader;
import com.cisco.magellan.ciscoInfo;
import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.LicenseSource;
import com.macrovision.flexlm.VendorInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * The LicenseInfo class provides the ability to dynamically get and retrieve a CVP
 *  license, and retrieve license information, such as type and expiration dates. 
 * 
 *
 */
public final class LicenseInfo
{
	/**
	 * Boolean indicating whether the CVP license file was loaded successfully.
	 */
	private boolean isCVPLicenseLoaded = false;

	/**
	 * Holds the filename for the CVP license file.
	 */
	private static final String LICENSE_FILE_NAME = "cvp.license";

	/**
	 * The number of ports indicated by the CVP license file.
	 */
	private int portsFromCVPLicense = 0;

	/**
	 * Holds the expiration date of the CVP license. This value will be empty if the license file
	 * has not been loaded or cannot be found and will be set to "permanent" if the CVP license is
	 * permanent.
	 */
	private String cvpExpirationDate = ""; 

	/**
	 * Holds the CVP license message (if any).
	 */
	private String cvpLicenseMessage = "";

	/**
	 * The name of the feature in the licence file that represents the CVP software license.
	 */
	private static final String SOFTWARE_LICENSE = "CVP_SOFTWARE";

	/**
	 * The name of the feature in the licence file that represents ports.
	 */
	protected static final String FEATURE_PORTS = "SelfServicePorts";

	/**
	 * Identifier constant for ports section of the license.
	 */
	private static final String PORTS_TAG = "PORTS=";

	/**
	 * Singleton instance of the LicenseInfo class.
	 */
	private static LicenseInfo instance = null;

	/**
	 * The number of sessions by default for an evaluation license.
	 */
	private static final int DEFAULT_EVAL_SESSIONS = 30;

	/**
	 * The number of ports for a debug license.
	 */
	private static final int MAX_DEBUG_SESSIONS = 1;
	
	/**
	 * The date that the evaluation license expires, null if it could not be determined.
	 */
	protected static Calendar DEFAULT_EVAL_EXP_DATE = null;

	/**
	 * Command used to query the install date from the registry.
	 */
	private static final String INSTALL_DATE_CMD = "reg query \"HKLM\\SOFTWARE\\Cisco Systems, Inc.\\CVP\" /v Date_Installed";

	/**
	 * Message to display if the evaluation period has ended.
	 */
	private static final String EVAL_ENDED_MSG =
		"*****The " + DEFAULT_EVAL_SESSIONS + " day evaluation period has ended.*****";

	/**
	 * Message to display describing the path to the license conversion output.
	 */
	private static String CONVERSION_TOOL_MSG =
		"The results of running the License Conversion Tool have been stored in: ";
	
	/**
	 * Property Entry for waiting for the IPAddress on Windows before loading the license.
	 */
	static final String LICENSE_GET_IP_ADDRESS_TRY = "LicenseManager.getIPAddressTries"; //$NON-NLS-1$
	
	/**
	 * Default number of seconds to wait for the IP address if the property is not found.
	 */
	static final long LICENSE_GET_IP_ADDRESS_TRY_DEF = 180L;
	
	// Private constructor required by singleton pattern.
	private LicenseInfo()
	{
		// The properties file is rewritten with the resolved root path before any license work, so
		// it runs even when no license is found.
		String rootPath = Controller.getRootPath();
		String absoluteRootPath = getAbsoluteWebRootPath(rootPath);

		String configFolder = DirectoryStructure.getInstance().getGlobalConfigPath();
		String propPath = configFolder + File.separator + "lanrenor.properties";
		File propFile = new File(propPath);

		Properties properties = new Properties();
		// Read in properties and set "rootPath".
		try
		{
			// An absent file is created empty, so the first run writes a file holding only
			// rootPath. Any IOException skips the update silently and license loading still goes
			// ahead.
			if (!propFile.exists()) propFile.createNewFile();
			FileInputStream fis = new FileInputStream(propFile);
			try
			{
				properties.load(fis);
			} finally
			{
				fis.close();
			}
			properties.setProperty("rootPath", absoluteRootPath);
			// Store the updated properties file.
			FileOutputStream fos = new FileOutputStream(propFile);
			try
			{
				properties.store(fos, "");
			} finally
			{
				fos.close();
			}
		} catch (IOException e)
		{
			// Ignore and move on.
		}


		// This call sets isCVPLicenseLoaded, so it must run before the branch below. It may block
		// for up to the IP address wait.
		loadCVPLicenseFile();

		if (isCVPLicenseLoaded)
		{
			evaluationMode = false;

			return;
		} else
		{
			// Set the evaluation flag to true.
			evaluationMode = true;

			try
			{
				// Get an instance of the CmdManager class to run reg query.
				CmdManager commandMgr = new CmdManager();

				// A non-numeric cmdManager.timeout throws here and lands in the Throwable catch,
				// which leaves the evaluation expiry date null.
				int timeout = Integer.parseInt(PropertyManager.getProperty("cmdManager.timeout", "10000"));

				// Run the command that queries the install date.
				CmdManagerOutput output = commandMgr.runCMD(INSTALL_DATE_CMD, timeout);

				// Was there a problem running the command.
				if (!output.hasError())
				{

					String dateToken = "REG_SZ"; // $NON-NLS-1$

					String result = output.getOutput();

					int position = result.indexOf(dateToken);

					// The registry value follows the REG_SZ token, so everything after it,
					// trimmed, is taken as the date text.
					result = result.substring(position + dateToken.length()).trim(); // $NON-NLS-1$

					// The date text must match MM-dd-yyyy. Anything else throws and is swallowed
					// below.
					Format formatter = new SimpleDateFormat("MM-dd-yyyy"); // $NON-NLS-1$

					// Convert the date result to a date object.
					Date installDate = (Date) formatter.parseObject(result);

					// Was the date converted correctly.
					if (installDate != null)
					{
						Calendar expiry = Calendar.getInstance();

						expiry.setTime(installDate);

						// Evaluation licenses are 30 days
						expiry.add(Calendar.DAY_OF_MONTH, DEFAULT_EVAL_SESSIONS);

						// Has the evaluation license expired.
						if (expiry.before(Calendar.getInstance()))
						{
							// Yes, set the expired flag to true.
							evaluationExpired = true;

							// Add a message to the evaluation license.
							cvpLicenseMessage = EVAL_ENDED_MSG;
						}
						
						// Set only after a successful parse. Otherwise it stays null and
						// getLicenseExpirationDate returns null in evaluation mode.
						DEFAULT_EVAL_EXP_DATE = expiry;

						// cvpExpirationDate is still empty here, never "permanent", so an
						// evaluation install always starts the checker.
						startExpirationCheckerThread(null);
					}
				}
			}
			// Ignore any errors reading the install date.
			catch (Throwable throwable)
			{
			}
		}
	}

	/**
	 * Used for retrieval of a singleton instance of an {@link LicenseInfo} object.
	 * 
	 * @return An instance of an {@link LicenseInfo} object.
	 */
	public static synchronized LicenseInfo getInstance()
	{
		// The constructor can wait on the network for minutes while this lock is held, and other
		// callers block until it returns.
		if (instance == null)
		{
			instance = new LicenseInfo();
		}
		return instance;
	}

	/**
	 * Used to retrieve a String containing the reason the license system failed. The string
	 * should be in a form that is displayable to the user.
	 * 
	 * @return A String containing the error that occurred in the license system.
	 */
	public String getLicenseStatusMessage()
	{
		return cvpLicenseMessage;
	}

	/**
	 * <p>
	 * If available returns the CVP license status message. If there was an error loading a CVP
	 * license, this message will have the error information.
	 * </p>
	 * <p>
	 * If the CVP License was from a license conversion it will contain the license conversion
	 * messaging.
	 * </p>
	 * 
	 * @return A String containing the error that occurred in the CVP license loading system.
	 */
	public String getCVPLicenseStatusMessage()
	{
		return cvpLicenseMessage;
	}

	/**
	 * Used to retrieve a String containing the date that the license expires.
	 * 
	 * @return A String containing the date that the license expires, or null if unknown.
	 */
	public String getLicenseExpirationDate()
	{
		String date = null;
		// Is this an evaluation license.
		if (!isInEvaluationMode())
		{
			// No, retrieve the expiration date from the cvp license file.
			date = cvpExpirationDate;
		} else if (DEFAULT_EVAL_EXP_DATE != null) 
		{
			// This uses Date.toString format, unlike the licensed case, which returns the license
			// file's own expiration string.
			date = DEFAULT_EVAL_EXP_DATE.getTime().toString();
		}

		return date;
	}

	/**
	 * Used to retrieve an {@link ArrayList} of {@link String} objects containing the names of the
	 * available Gateways as defined on the user's system.
	 * 
	 * @return An {@link ArrayList} of {@link String} objects containing the names of the available
	 *         Gateways.
	 */
	public ArrayList<String> getAvailableGatewayAdapters()
	{
		return DirectoryStructure.getInstance().getAllAvailableGateways();
	}

	/**
	 * Returns whether the evaluation key has expired.
	 * 
	 * @return True if the evaluation has expired and no CVP license is loaded, false if not.
	 */
	public boolean isLicenseKeyExpired()
	{
		// A loaded license overrides any expired-evaluation flag set earlier.
		if (isCVPLicenseLoaded)
		{
			// If we have loaded a cvp license return false.
			return false;
		}

		return evaluationExpired;
	}

	/**
	 * Returns whether the key is valid.
	 * 
	 * @return True if the license key is valid, false if not.
	 */
	public boolean isLicenseKeyValid()
	{
		return isCVPLicenseLoaded;
	}

	/**
	 * Indicates whether the VXML server is running in an evaluation mode or not.
	 */
	private boolean evaluationMode = false;

	/**
	 * Boolean indicating whether the soft license files were loaded successfully.
	 */
	private boolean softwareLicenseLoaded = false;

	/**
	 * Boolean indicating whether an evaluation license has expired or not.
	 */
	private boolean evaluationExpired = false;

	/**
	 * Holds the software version used with the Flexera FlexNet LicenseSource to load the CVP license.
	 */
	private String software_version;

	/**
	 * Holds a reference to the license expiration check thread.
	 */
	private Thread licenseExpirationCheckerThread;

	/**
	 * <p>
	 * Use this method to determine if the VXML Server is running in an evaluation mode or not.
	 * </p>
	 * 
	 * @return true if we are running an evaluation license, false if not.
	 */
	public boolean isInEvaluationMode()
	{
		return evaluationMode;
	}

	/**
	 * Returns the number of ports the CVP vxml server is licensed for.
	 * 
	 * @return The number of ports.
	 */
	public int getNumberOfPorts()
	{
		// If we are debug mode on
		if (EventFactory.isDebugMode()) return MAX_DEBUG_SESSIONS;

		// If we are not in debug mode then return the license.
		if (isLicenseKeyValid())
			return portsFromCVPLicense;
		else 
		{
			// If the eval key is not expired then return the default number of ports.
			if (!evaluationExpired)
				return DEFAULT_EVAL_SESSIONS;
			
			// The evaluation has expired.
			return 0;
		}
	}

	/**
	 * Returns the absolute path of the specified 'rootPath'.
	 * 
	 * @param rootPath The value of the 'rootPath' property. 
	 * @return The absolute path of the specified 'rootPath'.
	 */
	private String getAbsoluteWebRootPath(String rootPath)
	{
		// Stays null when the directory neither exists nor can be created.
		String result = null;
		File rootDir = new File(rootPath);
		if (!rootDir.exists())
		{
			rootDir.mkdirs();
		}
		// If we have our homedir, try to get the absolute path
		if (rootDir.exists())
		{
			try
			{
				result = rootDir.getCanonicalPath();
			} catch (IOException e)
			{
				// Just use the specified path.
				result = rootPath;
			}
		}
		return result;
	}

	/**
	 * Returns the value for the tag specified.
	 * 
	 * @param tag
	 *            The tag to parse out.
	 * @return The value of the tag.
	 */
	private String getTagValue(String src, String tag)
	{
		// For "PORTS=500 X=1", begin is 6 and the space sits 3 characters into the remainder, so
		// end is 9 and the result is "500". With no following space the value runs to the end of
		// src.
		int begin = src.indexOf(tag) + tag.length();
		int end = src.substring(begin).indexOf(" ");

		if (end == -1)
			end = src.length();
		else
			end += begin; // add where substring started from

		return src.substring(begin, end);
	}

	/**
	 * Loads the license files.
	 */
	private void loadCVPLicenseFile()
	{
		try
		{
			// Create the path to the license file we want to check.
			String licenseFile = getLicDirAbsPath() + File.separator + LICENSE_FILE_NAME;

			File file = new File(licenseFile);

			/*
			 * In a case where the service is first installed, the machine may not have had
			 * 			time to connect to the network to get an IP address and the host name will be 
			 *			added into the file with a loop back address.  Files with loop back address  
			 *			don't work with FlexLM so we need to make sure the file is properly set up. 
			 */
			if (file.isFile()) {
				// Wait for the machine to get an IP binding.	
				waitForNonLocalLoopbackAddress();
				// The wait above comes first so that normalizing sees a real address rather than a
				// loopback one. This is skipped when the file is absent.
				LicenseLoader.normalizeLicenseFile(file);
			}
			
			// We need to create a "vendor" - In our case. It's us.
			VendorInfo ciscoVendorInfo = new ciscoInfo();

			// Now create a new LicenseSource to load the Flexera FlexNet License Library.
			LicenseSource lSource = LicenseSource.createLicenseSource(licenseFile, ciscoVendorInfo, null);

			// The version is derived from a fixed string, not from the running build, so it must
			// match what the license features were issued for.
			software_version = VersionFile.getMajorVersion("v10.5(1)");

			String[] features = lSource.getFeatureList();

			// Look for the software license.
			for (String s : features)
			{
				if (!s.equals(SOFTWARE_LICENSE))
					continue;

				// Only the CVP_SOFTWARE feature is checked out. A checkout failure throws
				// FlexlmException and goes to the conversion tool.
				FeatureSpecifier feature = new FeatureSpecifier(s, software_version);

				// Create a new FlexNet License object.
				License lic = new License(feature, lSource);

				// Lets checkout the Feature
				lic.checkout(1);

				softwareLicenseLoaded = true;
				break;
			}

			// isCVPLicenseLoaded becomes true only when at least one ports feature exists. A
			// software feature alone still leaves the server in evaluation mode.
			if (softwareLicenseLoaded)
			{
				// Now get any ports information loaded up..
				Feature[] list = lSource.getFeatureDetails(FEATURE_PORTS);
				
				if (list != null)
				{

					for (Feature f : list)
					{
						// The vendor string holds the port count, e.g. PORTS=500

						String vendorString = f.getVendorString();

						// Ports add up across every SelfServicePorts feature, so PORTS=500 and
						// PORTS=100 give 600.
						portsFromCVPLicense += Integer.parseInt(getTagValue(vendorString, PORTS_TAG));

						// If "" then we load the first
						if ("".equals(cvpExpirationDate))
						{
							// Only the first feature's expiration date is kept, and only that
							// feature gets a checker thread.
							cvpExpirationDate = f.getExpirationDate();
							
							startExpirationCheckerThread(f);
						}

						isCVPLicenseLoaded = true;
					}
				}
				else
				{
					// If there is no FlexLM license, try running the LicenseConversionTool.
					runConversionTool();
				}
			} else
			{
				// Try running the LicenseConversionTool.
				cvpLicenseMessage += "CVP_SOFTWARE license not found." + LicenseManager.NEWLINE;
				runConversionTool();
			}
		} catch (FlexlmException e)
		{
			// If the license file doesn't load, try running the LicenseConversionTool.
			runConversionTool();
			// The conversion tool's message comes first and the stack trace is appended after it.
			cvpLicenseMessage += ExceptionUtils.getStackTrace(e);
		}
	}

	/**
	 * Runs the license conversion tool unless in debug mode.
	 */
	private void runConversionTool()
	{
		// Only if not in debug mode
		if (!EventFactory.isDebugMode())
		{
			// In debug mode this does nothing, so no conversion message is added.
			LicenseTool conversionTool = new LicenseTool(DirectoryStructure.getInstance().getLanrenorHome(), LICENSE_FILE_NAME, "5400", false);
			try
			{
				conversionTool.run();
				cvpLicenseMessage += CONVERSION_TOOL_MSG;
				cvpLicenseMessage += getLicDirAbsPath() + File.separator + "licenseconversion.txt" + LicenseManager.NEWLINE;
			} catch (IOException e)
			{
				cvpLicenseMessage += "There was an error running the License Conversion Tool: "
						+ e.getMessage() + LicenseManager.NEWLINE;
			}
		}
	}

	/**
	 * Gets the absolute path to the license directory.
	 * 
	 * @return The absolute path to the license directory.
	 */
	private String getLicDirAbsPath()
	{
		String licDirAbsPath = ""; //$NON-NLS-1$
		String cvpenv = System.getenv("CVP_HOME"); //$NON-NLS-1$

		// Try CVP_HOME env variable and then CVP_HOME system property before
		// defaulting to "/Cisco/CVP"
		if (cvpenv == null)
			cvpenv = System.getProperty("CVP_HOME"); //$NON-NLS-1$

		// An empty CVP_HOME environment variable skips the system property and falls straight to
		// /Cisco/CVP.
		if (cvpenv == null || "".equals(cvpenv)) //$NON-NLS-1$
			cvpenv = "/Cisco/CVP"; //$NON-NLS-1$

		// With CVP_HOME=/opt/cvp this gives /opt/cvp/conf/license.
		licDirAbsPath = cvpenv + File.separator + "conf" + File.separator + "license"; //$NON-NLS-1$ //$NON-NLS-2$
		return licDirAbsPath;
	}

	/**
	 * Starts License Expiration Checker thread.
	 * @param f The license feature to check, or null for an evaluation license.
	 */
	protected void startExpirationCheckerThread(Feature f)
	{
		// Only start thread for non permanent licenses
		if (!"permanent".equalsIgnoreCase(cvpExpirationDate))
		{
			// A daemon thread does not keep the JVM alive on shutdown. A second call replaces the
			// reference but does not stop the earlier thread.
			licenseExpirationCheckerThread = new Thread(new VXMLLicenseExpirationChecker(f),
					"Cisco Unified CVP VXML Server: License Expiration Checker");
			licenseExpirationCheckerThread.setDaemon(true);
			licenseExpirationCheckerThread.start();
		}
	}
	
	/**
	 * This method will stall the loading of the License File for up to the number of seconds
	 * specified by the LicenseManager.getIPAddressTries property.   The machine's IP address
	 * may not be available yet, and the FlexLM loader cannot load the license file without it.
	 * 
	 * This method defaults to waiting up to 180 seconds for the machine to get an IP address.
	 */
	void waitForNonLocalLoopbackAddress()
	{
		long cSecsToTry = PropertyManager.getLongProperty(
				  LICENSE_GET_IP_ADDRESS_TRY, LICENSE_GET_IP_ADDRESS_TRY_DEF);
		// Zero or negative values fall back to 180 seconds.
		if (cSecsToTry <= 0L)
		{
			cSecsToTry = LICENSE_GET_IP_ADDRESS_TRY_DEF;
		}

		// At the default of 180 seconds with 500 ms sleeps, this makes about 360 lookups.
		long timeToEnd = System.currentTimeMillis() + (cSecsToTry * 1000L);
		
		String ipAddress = "";
		while (System.currentTimeMillis() < timeToEnd)
		{
			try
			{
				ipAddress = InetAddress.getLocalHost().getHostAddress();
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}
						
			// Any address outside the three loopback forms ends the wait, including one left over
			// from a failed lookup.
			if (isLoopBackIPAddress(ipAddress) == false)
			{
				break;
			}
					
			try
			{
				Thread.sleep(500L);
			}
			catch (InterruptedException ie)
			{				
				// An interrupt ends the wait early and loading continues with whatever address is
				// current.
				break;
			}			
		}
	}	
	
	/**
	 * Will check if the IP address the machine got is a loop back address or not.
	 *  
	 * @param ipAddress The IP address to check.
	 * @return If it is a loop back address.
	 */
	private boolean isLoopBackIPAddress(String ipAddress)
	{
		// Null is treated as not loopback, so it also ends the wait.
		if (ipAddress == null)
		{
			return false;
		}
				
		// Only these exact strings count. Other 127.x addresses are not treated as loopback.
		return "127.0.0.1".equals(ipAddress) || 
			   "::1".equals(ipAddress) || 
			   "0:0:0:0:0:0:0:1".equals(ipAddress);
	}
}
