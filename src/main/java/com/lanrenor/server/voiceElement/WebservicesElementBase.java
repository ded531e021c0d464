package com.lanrenor.server.voiceElement;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.HttpWebservicesConfig;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.proxy.WebservicesConfigInterface;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.WebservicesElementData;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.WebservicesElementConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This abstract base class is the superclass of element classes that use
 * Java or HTTP webservices to obtain their configuration.
 * 
 * This class provides default element metadata.
 */

public abstract class WebservicesElementBase extends ElementBase {

	private static final String COULD_NOT_CLOSE_XML_FILE_ERROR = "There was a problem closing the element configuration file ";

	/**
	  Gets the name of this element.
	   
	  @return null
	 */

	public String getElementName() {
		return null;
	}

	/**
	  Gets the description of this element. That is, what the element is
	  used for.
	        
	  @return A description of the element.
	 */

	public String getDescription() {
		return null;
	}

	/**
	  Gets the folder name of this element. That is, what folder the element
	  is listed to be in.
	        
	  @return The folder name of the element.
	 */

	public String getDisplayFolderName() {
		return null;
	}

	/**
	  Returns the types of settings this element has, if any. When searching
	  for a specific setting used with this element, use the Setting.getUid()
	  method and compare it to the UID of the desired setting.
	        
	  @return The settings associated with this element.
	  @error ElementException
	              If an error occurs while retrieving the settings for a given
	              element.
	 */

	public Setting[] getSettings() throws ElementException {
		return null;
	}

	/**
	  Returns the exit states this element has.
	        
	  @return An array of possible exit states that this element has.
	  @error ElementException
	              If an error occurs while retrieving the exit states for a given
	              element.
	 */

	public ExitState[] getExitStates() throws ElementException {
		return null;
	}

	/**
	  Returns the Variables produced by this element. Variables include both
	  AVPs and Lanrenor Session Variables. Variables must include complete data
	  type information.
	  @return An array of data produced by this element.
	 */

	public ElementData[] getElementData() throws ElementException {
		return null;
	}

	/**
	  Does the work of this external element.
	        
	  @param elementInstanceName
	              The name of the element instance that is currently executing
	              this service.
	  @param ed
	              This element's WebservicesElementData
	  @return A String containing the name of the exit state of this
	          external element.
	  @error Exception
	              An exception of some kind occurred while processing the service.
	 */

	public abstract String invokeService(String elementInstanceName, WebservicesElementData ed) throws Exception;

	/**
	  Initializes an element.
		 
	  @param callFlow
	              The CallFlow object associated with the callflow that contains this
	              external element instance (and that has previously been parsed).
	  @param dir
	              The DirectoryStructure object representing where things are logged.
	  @param appName
	              The name of the application of which this element is an instance.
	  @param originalLanguage
	              The original language of the application this element runs against
	  @param handler
	              The LanrenorErrorHandler instance for processing an errors in the
	              XML configuration files.
	  @error LanrenorException
	 */
	public void init(CallFlow callFlow, DirectoryStructure dir, String appName, LanrenorErrorHandler handler,
			String originalLanguage) throws LanrenorException {

		// The directory is a static field, so every instance of every subclass shares it and the
		// most recent init call decides its value.
		WebservicesElementBase.directory = dir;
		this.staticConfigObjects = new HashMap(2);
		this.staticConfigsAsStrings = new HashMap(2);
		// Configurations are keyed by element instance name, and only the instances of this
		// concrete class are included. Both maps below use the same keys.
		this.configurations = callFlow.getWebservicesElementConfigs(this.getClass().getName());

		Iterator iter = this.configurations.keySet().iterator();

		/*
		 * Variable declarations
		 */

		String webservicesElementName = null;
		String staticConfigFile = null;
		String staticConfigFilePath = null;
		Document doc = null;
		StringBuffer fileContents = null;
		String fileContentsStr = null;
		BufferedReader reader = null;
		String line = null;
		int docTypeBegin = -1;
		int docTypeEnd = -1;
		WebservicesElementConfig configObject = null;

		while (iter.hasNext()) {

			webservicesElementName = (String) iter.next();
			staticConfigFile = this.configurations.get(webservicesElementName).getStaticConfigFile();

			if (staticConfigFile != null) {

				try {

					// Only do this if the element is doing subflow related stuff.
					if (callFlow.getSubflowName() != null && !callFlow.getSubflowName().isEmpty()) {
						// For a subflow, the config file is resolved under a folder named after
						// the subflow, such as "sub1" + separator + "cfg.xml".
						staticConfigFile = callFlow.getSubflowName() + File.separator + staticConfigFile;
					}

					staticConfigFilePath = dir.getElementConfigPath(appName, staticConfigFile);

					// The handler is pointed at this file before parsing, so any errors it
					// collects refer to the right path.
					handler.resetFilePath(staticConfigFilePath);

					// Create the DOM document and make sure it's valid.
					doc = XmlAccessUtil.getDocument(new File(staticConfigFilePath), handler);

					// Validation problems are collected by the handler rather than thrown, so they
					// are checked here before the file is read a second time.
					if (handler.foundError()) {
						throw new LanrenorException(handler.getErrorMsg(), false);
					}

					// Load the file contents to a StringBuffer.
					fileContents = new StringBuffer(2);
					reader = new BufferedReader(new FileReader(staticConfigFilePath));

					// readLine drops line terminators, so the stored text is the whole file joined
					// onto one line.
					while ((line = reader.readLine()) != null) {
						fileContents.append(line);
					}

					reader.close();

					// Remove all the DTD info, if any.
					fileContentsStr = fileContents.toString().toLowerCase();
					// The search runs on a lowercased copy so that "<!DOCTYPE" matches in any
					// case, but the deletion is made on the original-case buffer at the same
					// offsets.
					docTypeBegin = fileContentsStr.indexOf("<!doctype");

					if (docTypeBegin != -1) {
						docTypeEnd = fileContentsStr.indexOf(">", docTypeBegin);
						// This removes everything from "<!doctype" through the first following
						// ">". For example, with the declaration at offsets 21 to 60, characters
						// 21 to 60 are deleted.
						fileContents.delete(docTypeBegin, docTypeEnd + 1);
					}

					// The DOCTYPE-stripped text is only used by the HTTP branch of
					// determineConfig. The Java-class and static branches use the parsed object
					// stored below.
					this.staticConfigsAsStrings.put(webservicesElementName, fileContents.toString());

					// Now make the old-school element configuration object.
					configObject = new WebservicesElementConfig(doc, null);

					this.staticConfigObjects.put(webservicesElementName, configObject);

				} catch (IOException io) {

					throw new LanrenorException("There was a problem finding or opening the element configuration file "
							+ staticConfigFilePath + '.', io);

				} catch (SAXException s) {

					throw new LanrenorException("There was a problem finding or opening the element configuration file "
							+ staticConfigFilePath + '.', s);

				} catch (ParserConfigurationException p) {

					throw new LanrenorException("There was a problem parsing the element configuration file "
							+ staticConfigFilePath + '.', p);

				} finally {

					// Close the file.
					try {

						if (reader != null) {
							reader.close();
						}

					} catch (IOException ioe) {

						throw new LanrenorException("There was a problem closing the element configuration file "
								+ staticConfigFilePath + '.', ioe);

					}

				} // End try/catch block
			} // End if statement
		} // End while loop
	}// End init method

	/**
	 * Executes this element for the current request.
	 * 
	 * @param session
	 *            A reference to the user's HttpSession object.
	 * @error LanrenorException Something went wrong while this element was
	 *        executing.
	 */

	public String service(HttpSession session) throws LanrenorException {

		// Get the session and associated data containers.
		ControllerData cd = null;
		if (session == null) {

			throw new LanrenorException("The system cannot continue because the session has timed out.");

		}

		cd = ControllerData.get(session);

		String elementInstanceName = cd.getCurrentElement();

		// Check if we need to load the element configuration.
		boolean configLoadedLocally = cd.getWebservicesElementConfig() != null;
		// If a config was loaded earlier but is not held now, it is rebuilt and only its UID is
		// stored. The settings and data from the first load are left in place.
		boolean previouslyLoadedConfig = cd.previouslyLoadedWebservicesElementConfig();

		if (!configLoadedLocally && previouslyLoadedConfig) {

			WebservicesElementConfig config = (WebservicesElementConfig) this.determineConfig(elementInstanceName, session);

			if (config != null) {
				this.storeConfigUid(config, cd);
				cd.setWebservicesElementConfig(config);
			}

		}

		// Load the configuration if it has not already been configured.
		WebservicesElementConfig config = null;
		// On the first load, every part of the config is stored with the true flag. After the
		// service runs, the same parts are stored again below with false.
		if (!previouslyLoadedConfig) {

			config = (WebservicesElementConfig) this.determineConfig(elementInstanceName, session);

			if (config != null) {

				this.storeConfigUid(config, cd);
				this.storeConfigAppSettings(config, cd);
				this.storeConfigElementData(config, cd, true);
				this.storeConfigSessionData(config, cd, true);
				this.storeConfigCustomData(config, cd, true);
				this.storeWarnings(config, cd);
				cd.setWebservicesElementConfig(config);

			}

		}

		String exitState = null;
		try {

			exitState = this.invokeService(elementInstanceName, cd.getWebservicesElementData());
			// Any MultipleThreadException thrown by the service or by this check is passed on
			// unwrapped, and the held config is not removed.
			cd.isCurrentThreadOwner();

		} catch (MultipleThreadException mte) {

			throw mte;

		} catch (Throwable t) {

			// The held config is dropped before wrapping the error, so a failed run leaves none
			// behind.
			cd.removeWebservicesElementConfig();
			String message = null;

			if (this instanceof LanrenorElement) {
				message = "A built-in element encountered an exception of type " + t.getClass().getName() + '.';

			} else {
				message = "The element encountered an exception of type " + t.getClass().getName() + '.';
			}

			throw new LanrenorException(message, t, false);
		}

		// Store the element data as well as its session data.
		config = cd.getWebservicesElementConfig();
		if (config != null) {
			this.storeConfigElementData(config, cd, false);
			this.storeConfigSessionData(config, cd, false);
			this.storeConfigCustomData(config, cd, false);
		}

		// The config is only held for the length of one service call.
		cd.removeWebservicesElementConfig();

		return exitState;
	}// End service method

	/**
	 * Determines what element configuration should be used for this element
	 * based upon the configuration state of the system:
	 * <p>
	 * 
	 * 1. If there is no base configuration and no dynamic configuration
	 * configured, then throw an exception.<br>
	 * 2. If there is a base configuration and no dynamic configuration, then
	 * use the base configuration.<br>
	 * 3. If there is no base configuration but there is a dynamic
	 * configuration, then use the dynamic configuration.<br>
	 * 4. If there is both a base configuration and a dynamic configuration,
	 * then retrieve the dynamic configuration and use it to augment the base
	 * configuration. Then use this augmented configuration.
	 * <p>
	 * 
	 * 
	 * @param elementInstanceName
	 *            The name of the element instance whose configuration is
	 *            determined.
	 * @param session
	 *            The HttpSession of the request that is executing this
	 *            element.
	 * @error LanrenorException
	 */

	ElementConfig determineConfig(String elementInstanceName, HttpSession session) throws LanrenorException {

		// Returns null when init has not populated the configurations or this instance has none.
		// service then skips storing any config data.
		if (this.configurations == null) {
			return null;
		}

		/*
		 * Variable declarations
		 */

		CallFlow.ElementConfiguration theConfig = (CallFlow.ElementConfiguration) this.configurations
				.get(elementInstanceName);

		if (theConfig == null) {
			return null;
		}

		int configType = theConfig.getType();
		LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(session);
		ControllerData cd = ControllerData.get(session);
		ElementAPI elementAPI = cd.getElementAPI();
		WebservicesElementConfig staticWebservicesElementConfig = (WebservicesElementConfig) this.staticConfigObjects
				.get(elementInstanceName);
		String source = theConfig.getDynamicConfigSource(elementAPI);

		// Type 1 or an empty dynamic source takes the static-only branch. Type 2 loads a Java
		// class, and any other type goes to the HTTP webservice.
		if (configType != 1 && !"".equals(source)) {

			if (configType == 2) {

				// Load and instantiate the configuration class through the
				// server's class loader.
				WebservicesConfigInterface dci = null;
				try {

					dci = (WebservicesConfigInterface) (serverConfig.getClassLoader().loadClass(source)
							.newInstance());

				} catch (ClassNotFoundException ce) {

					cd.removeWebservicesElementConfig();
					throw new LanrenorException("There was an error trying to obtain the dynamic configuration for the element "
							+ elementInstanceName + " from the Java class " + source + " because this class could not be found.");

				} catch (InstantiationException ce) {

					cd.removeWebservicesElementConfig();
					throw new LanrenorException("There was an error trying to obtain the dynamic configuration for the element "
							+ elementInstanceName + " from the Java class " + source + " because there was a problem instantiating it.");

				} catch (IllegalAccessException ce) {

					cd.removeWebservicesElementConfig();
					throw new LanrenorException("There was an error trying to obtain the dynamic configuration for the element "
							+ elementInstanceName + " from the Java class " + source + "because there was an problem accessing it.");

				} catch (Exception e) {
					// Unlike the three catches above, this one records a Java API error event
					// before throwing.
					String errorMessage = "There was a problem instantiating the dynamic configuration class " + source
							+ '.';

					EventFactory.handleJavaAPIError(cd, 5, elementInstanceName,
							errorMessage, e);
					throw new LanrenorException(errorMessage, e, false);
				}

				// Clone the static config. Note that this may be null--if it is,
				// that isn't an error.
				if (staticWebservicesElementConfig != null) {
					// The stored static config is shared by all sessions, so the dynamic class
					// gets a copy that it can change freely.
					staticWebservicesElementConfig = (WebservicesElementConfig) staticWebservicesElementConfig.clone();
				}

				WebservicesElementConfig toReturn = null;
				try {

					toReturn = dci.getConfig(elementInstanceName, elementAPI, staticWebservicesElementConfig);
					// Any MultipleThreadException thrown by the dynamic class or by this check
					// goes to the caller unwrapped. Every other failure is logged and wrapped.
					cd.isCurrentThreadOwner();

				} catch (MultipleThreadException mte) {

					throw mte;

				} catch (Throwable t) {
					String message = "There was an error trying to obtain the dynamic configuration for the element "
							+ elementInstanceName + " from the Java class " + source + '.';

					EventFactory.handleJavaAPIError(cd, 5, elementInstanceName,
							message, t);
					throw new LanrenorException(message, t, false);
				}

				if (toReturn == null) {
					// A dynamic Java configuration must return an object. Returning null aborts
					// the element.
					throw new LanrenorException("The dynamic configuration cannot return a null element configuration.");

				} else {
					return toReturn;
				}

			} else {
				/*
				 * This element is configured to use an HTTP webservice to pass
				 * the dynamic configuration information to and from the
				 * application.
				 */

				HttpWebservicesConfig httpConfig = new HttpWebservicesConfig(source);
				// The HTTP service gets the static config as text. That text is null when no
				// static file was configured for this instance.
				return httpConfig.getConfig(elementInstanceName, elementAPI, (String) this.staticConfigsAsStrings
						.get(elementInstanceName));

			}

		} else {

			// There is only a static configuration.
			if (staticWebservicesElementConfig == null) {
				// An empty source here means a substitution value evaluated to "" and no static
				// configuration exists to fall back on.
				if ("".equals(source)) {
					throw new LanrenorException(
							"The element was given no configuration because the path for the dynamic configuration class or URI contained a substitution value that evaluated to '' and no base configuration was set.");
				} else {
					throw new LanrenorException("The static element configuration cannot be null.");
				}
			}

			// A copy is returned so that per-call changes never reach the shared static object.
			return (WebservicesElementConfig) staticWebservicesElementConfig.clone();

		} // End if/else block
	}// End determineConfig method

}// End WebservicesElementBase abstract class
