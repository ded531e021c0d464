package com.lanrenor.server.voiceElement;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.SubflowReturnElementData;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.SubflowReturnElementConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Built-in element that ends a subflow. It declares no settings, exit states or element data, and
 * it only accepts static configurations (type 1), which are loaded once in init and cloned for
 * each visit.
 */
public final class SubflowReturnElement extends ElementBase implements LanrenorElement {

	private static final String ELEMENT_NAME = "Subflow_Return";
	private static final String ELEMENT_DESCRIPTION = "Return from a subflow";
	private static final String DISPLAY_FOLDER_NAME = "Subflow";

	public String getElementName() {
		return ELEMENT_NAME;
	}
	
	public String getDescription() {
		return ELEMENT_DESCRIPTION;
	}
	
	public String getDisplayFolderName() {
		return DISPLAY_FOLDER_NAME;
	}

	/**
	 * This method returns an array of the settings used by this Element.
	 * 
	 * @return - an array of the settings used by this Element.
	 */
	public Setting[] getSettings() throws ElementException {
		// Each of these getters returns an empty array rather than null, so callers can iterate
		// the result without checking it.
		return new Setting[0];
	}

	/**
	 * This method returns an array of the exit states of this Element.
	 * 
	 * @return - an array of the exit states of this Element.
	 */
	public ExitState[] getExitStates() throws ElementException {
		return new ExitState[0];
	}

	/**
	 * This method returns an array of the element data used by this Element.
	 * 
	 * @return - an array of the element data used by this Element.
	 */
	public ElementData[] getElementData() throws ElementException {
		return new ElementData[0];
	}

	/**
	 * This method ends the subflow.
	 * 
	 * @param elementInstanceName The name of the instance.
	 * @param elementAPI The ElementAPI object.
	 */
	public void returnSubflow(String elementInstanceName,
							  ElementAPI elementAPI) throws Exception {
		SubflowReturnElementConfig srec = null;

		// If the API object is not a SubflowReturnElementData, srec stays null and this throws,
		// the same as when the configuration is missing.
		if (elementAPI instanceof SubflowReturnElementData) {
			SubflowReturnElementData api = (SubflowReturnElementData) elementAPI;
			srec = api.getSubflowReturnElementConfig(); 
		}
		if (srec == null) {
			throw new LanrenorException(
				"Configuration not found for SubflowReturn element " + elementInstanceName);
		}
	}
	
	/**
	 * Initializes the element by loading its static configuration files.
	 * 
	 * @param callFlow The application wide CallFlow object.
	 * @param directory The DirectoryStructure object for the application.
	 * @param appName The name of the application that we are initializing.
	 * @param handler Use this error handler for any XML parsing.
	 * @param origLanguage The original/default language specified for the application.
	 * @throws LanrenorException If there is an error from which the server can not recover.
	 */
	public void init(CallFlow callFlow, DirectoryStructure directory, String appName, 
		LanrenorErrorHandler handler, String origLanguage) throws LanrenorException {
		
		//
		// Read in all of the static configuration files (if there are any)
		// and create the static Document objects.
		//
		staticConfigObjects = new HashMap();
		staticConfigsAsStrings = new HashMap();
		// The map is keyed by element instance name. Those same keys index staticConfigObjects and
		// staticConfigsAsStrings below.
		configurations = callFlow.getSubflowReturnConfigs(this.getClass().getName());

		Iterator iter = configurations.keySet().iterator();
		String subflowReturnName = null;
		String staticConfigFile = null;
		String staticConfigFilePath = null;
		org.w3c.dom.Document doc = null;
		String fileContentsStr = null;
		
		while (iter.hasNext()) {
			subflowReturnName = (String) iter.next();
			staticConfigFile = configurations.get(subflowReturnName).getStaticConfigFile();

			//
			// Create the org.w3c.dom.Document from the XML file and set it
			// into the static element map under the correct name.
			// This is only done if there is a static config file name.
			//
			if (staticConfigFile != null) {
				try {
					// Inside a subflow, the file name is prefixed with the subflow folder. For
					// example, subflow "Billing" and file "ret.xml" give "Billing/ret.xml" on a
					// '/' system. A null or empty name leaves it unchanged.
					if (callFlow.getSubflowName() != null && !callFlow.getSubflowName().isEmpty()) {
						staticConfigFile = callFlow.getSubflowName() + File.separator + staticConfigFile;
					}
					staticConfigFilePath = directory.getElementConfigPath(appName, staticConfigFile);
					// The same handler is shared by every file, so it is pointed at this path
					// before the parse.
					handler.resetFilePath(staticConfigFilePath);
					doc = XmlAccessUtil.getDocument(new File(staticConfigFilePath), handler);

					// Parse problems that the handler collects, rather than throws, still abort
					// init with the handler's message.
					if (handler.foundError()) {
						throw new LanrenorException(handler.getErrorMsg(), false);
					}

					// The file is read a second time as raw text, with the DOCTYPE removed, and
					// cached beside the parsed object.
					fileContentsStr = readConfigurationFile(staticConfigFilePath);
					staticConfigsAsStrings.put(subflowReturnName, fileContentsStr);

					//
					// Construct the config object
					//
					SubflowReturnElementConfig configObject = new SubflowReturnElementConfig(doc, null);
					staticConfigObjects.put(subflowReturnName, configObject);
				}
				catch (IOException io) {
					// Any failure stops init for the whole element. Entries already put into the
					// maps for earlier names stay there.
					throw new LanrenorException("There was a problem finding or opening the element " +
						"configuration file " + staticConfigFilePath + ".", io);
				}
				catch (SAXException s) {
					throw new LanrenorException("There was a problem finding or opening the element " +
						"configuration file " + staticConfigFilePath + ".", s);
				}
				catch (ParserConfigurationException p) {
					throw new LanrenorException("There was a problem parsing the element configuration " +
						"file " + staticConfigFilePath + ".", p);
				}
			}
		}
	}

	/**
	 * Read in the file contents of the static configuration file,
	 * stripping out the DOCTYPE declaration.
	 *
	 * @param staticConfigFilePath The static config file path.
	 * @return The file contents string.
	 */
	private String readConfigurationFile(String staticConfigFilePath) throws IOException {
		BufferedReader reader = null;
		String fileContentsStr = null;
		String line = null;
		int docTypeBegin = -1;
		int docTypeEnd = -1;
		StringBuffer fileContents = null;

		try {
			//
			// Read the file into a string
			//
			fileContents = new StringBuffer();
			reader = new BufferedReader(new FileReader(staticConfigFilePath));
			// readLine drops line terminators, so lines are joined with no separator. For example,
			// "<a>" and "<b/>" on two lines become "<a><b/>".
			while ((line = reader.readLine()) != null) {
				fileContents.append(line);
			}
		}
		finally {
			if (reader != null) {
				reader.close();
			}
		}

		// See if we have a DOCTYPE line in this file...
		fileContentsStr = fileContents.toString().toLowerCase(Locale.ENGLISH);
		// The search runs on a lowercased copy so that "<!DOCTYPE" matches in any case, while the
		// delete applies to the original-case buffer. Locale.ENGLISH keeps the case mapping
		// independent of the server locale.
		docTypeBegin = fileContentsStr.indexOf("<!doctype");
		if (docTypeBegin != -1) {
			docTypeEnd = fileContentsStr.indexOf(">", docTypeBegin);
			// Only the first DOCTYPE is removed, from "<!doctype" through the first ">" that
			// follows it.
			fileContents.delete(docTypeBegin, docTypeEnd + 1);
		}

		return fileContents.toString();
	}

	
	/**
	 * This method is called when a session calls this Element.  This method does all the work
	 * of this particular element.
	 * 
	 * @param session The HttpSession object for the current session.
	 * @throws LanrenorException If there is an error from which the session can not recover.
	 */
	public void service(HttpSession session) throws LanrenorException {
		ControllerData cd = null;
		
		// A null session and a session without ControllerData are both reported as a timeout.
		if (session == null) {
			throw new LanrenorException("The system cannot continue because the session " +
				"has timed out.");
		}
		else {
			cd = ControllerData.get(session);
			if (cd == null) {
				throw new LanrenorException("The system cannot continue because the session " +
					"has timed out.");
			}
		}
		
		String elementInstanceName = cd.getCurrentElement();

		// See if we need to determine a configuration to load
		boolean configLoadedLocally = (cd.getSubflowReturnElementConfig() != null);
		// Three cases follow. In re-entry, the config was loaded before but is gone now: it is
		// re-determined and only its uid is stored. On a first visit, nothing was loaded before:
		// the config is determined and everything is stored. When the config is already present,
		// it is reused as is.
		boolean previouslyLoadedConfig = (cd.previouslyLoadedSubflowReturnElementConfig());

		if (!configLoadedLocally && previouslyLoadedConfig) {
			// Determine the configuration since the last element did not end the session
			SubflowReturnElementConfig config = 
				(SubflowReturnElementConfig) determineConfig(elementInstanceName, session);

			// We can have null config in re-entry from abort in a transition.
			if (config != null) {					
				// Store some info for using when the element is re-entered
				storeConfigUid(config, cd);

				cd.setSubflowReturnElementConfig(config);
			}	
		}

		// Determine the configuration since a previous element ended the session
		SubflowReturnElementConfig config = null;
		// When previouslyLoadedConfig is false, this runs whether or not a config is already
		// present in cd.
		if (!previouslyLoadedConfig) {
			config = (SubflowReturnElementConfig) 
				determineConfig(elementInstanceName, session);

			// Store config info since we may need to abort again...
			storeConfigInSessionBefore(cd, config);
		}

		// Do the actual work of the element
		try {
			// At this point, we must have a ControllerData or the system is hosed
			returnSubflow(elementInstanceName, cd.getSubflowReturnElementData());

			// Always wait after an element returns.
			cd.isCurrentThreadOwner();
		}
		catch (MultipleThreadException mte) {
			// Let this propagate up unaltered
			throw mte;
		}
		catch(Throwable t) {
			// Remove config in case it is a new one for fallback...
			cd.removeSubflowReturnElementConfig();
	
			// The config was removed first, so the next visit determines it again instead of
			// reusing this one.
			String message = 
				"A built-in element encountered an exception of type " + t.getClass().getName() + ".";

			EventFactory.handleJavaAPIError(cd, 3,
				elementInstanceName, message, t);

			throw new LanrenorException(message, t, false);
		}

		// re-get config since it may have changed in the system transition
		config = cd.getSubflowReturnElementConfig();

		// Store config info in case we abort
		storeConfigInSessionAfter(cd, config);

		// Now remove the config since they could have changed in the system transition
		cd.removeSubflowReturnElementConfig();
		
		// set return type value
		if( config != null ) {
			// This uses the local reference, since cd no longer holds the config at this point.
			setSubfloReturnValues( cd, config );
		}
	}

	/***
	 * Store config file variables into ControllerData to be used in case of
	 * a re-entry.
	 *
	 * @param cd The ControllerData object for the session.
	 * @param config The new config created for this element.
	 */
	private void storeConfigInSessionAfter(
		ControllerData cd, SubflowReturnElementConfig config) throws LanrenorException, ElementConfigException {

		// Can be null in re-entry from abort in transition
		if (config == null) {
			// Only element, session and custom data are stored again after the run. The uid, app
			// settings and warnings are stored only before it.
			return;
		}

		// That's it for the returning subflow
		// now we save elementData after return subflow element
		// executed in case there are changes
		
		storeConfigElementData(config,cd,false);
		storeConfigSessionData(config,cd,false);
		storeConfigCustomData(config,cd,false);
	}

	/***
	 * Store config file variables into ControllerData to be used in case of
	 * a re-entry.
	 *
	 * @param cd The ControllerData object for the session.
	 * @param config The new config created for this element.
	 */
	private void storeConfigInSessionBefore(
		ControllerData cd, SubflowReturnElementConfig config) 
		throws UserException, ElementConfigException, LanrenorException {

		// Can be null in re-entry from abort in transition
		if (config == null) {
			return;
		}

		// Set the uid since we are storing it in config
		storeConfigUid(config, cd);

		// Get the LanrenorAppSetting values from the config and store them
		storeConfigAppSettings(config, cd);

		// Get the ElementData values from the config and store them
		storeConfigElementData(config, cd, true);

		// Get the SessionData values from the config and store them
		storeConfigSessionData(config, cd, true);

		// Get the CustomData values from the config and store them
		storeConfigCustomData(config, cd, true);

		// storeConfigInSessionBefore sets the config into cd last, after all of its data has been
		// stored.
		storeWarnings(config, cd);

		//
		// All other data is obtained via ElementAPI so
		// we do not need to do any more work
		//
		cd.setSubflowReturnElementConfig(config);
	}

	/**
	 * Publishes the subflow's return variables. cd receives a clone of the map, so later changes
	 * to it do not reach the map iterated here. getAllReturnValues must return a LinkedHashMap, or
	 * the cast throws ClassCastException.
	 */
	private void setSubfloReturnValues( ControllerData cd, SubflowReturnElementConfig config ) throws ElementConfigException {
		
		Map parameters = config.getAllReturnValues( cd.getSubflowReturnElementData() );
		cd.setSubflowReturnValues( (LinkedHashMap) ((LinkedHashMap)parameters).clone() );
		
		Iterator it = parameters.values().iterator();
		
		try {
			
			while( it.hasNext() ) {
				SubflowReturnElementConfig.ReturnVariable ret = (SubflowReturnElementConfig.ReturnVariable) it.next();
				String name = ret.getName();
				String value = ret.getValue();
				
				// A null value stores "" with no declared type. Otherwise the type name is mapped
				// as in SubflowStartElement.getElementDataType, and unknown names become string.
				if( value != null ) {
					cd.setElementData( name, value, SubflowStartElement.getElementDataType( ret.getType() ), false );
				} else {
					cd.setElementData( name, "" );
				}
			}
		} catch( LanrenorException ae ) {
			// Only the message is carried into the ElementConfigException.
			throw new ElementConfigException( ae.getMessage() );
		}
	}
	
	/**
	 * Returns null when init has not run or the name has no configuration. Only type 1 is
	 * accepted, and it must have a cached static object. The result is staticConfig.clone(), never
	 * the cached instance itself.
	 */
	ElementConfig determineConfig(String name, HttpSession session) throws LanrenorException {
		if (configurations == null) {
			return null;
		}

		CallFlow.ElementConfiguration theConfig = (CallFlow.ElementConfiguration) 
			configurations.get(name);

		if (theConfig == null) {
			return null;
		}

		int configType = theConfig.getType();
		SubflowReturnElementConfig staticConfig = (SubflowReturnElementConfig) 
			staticConfigObjects.get(name);
		
		SubflowReturnElementConfig newConfig = null;
		
		// 1 is the static configuration type
		if (configType == 1) {
			if (staticConfig == null) {				
				throw new LanrenorException(
					"The static element configuration cannot be null.");
			}
			newConfig = (SubflowReturnElementConfig) staticConfig.clone();
		}
		else {
			throw new LanrenorException("The static element configuration cannot be null.");
		}
		
		return newConfig;
	}


	/**
	 * The session is passed through, but determineConfig does not read it.
	 */
	public SubflowReturnElementConfig getElementConfig(String name, HttpSession session) 
		throws LanrenorException {
		return (SubflowReturnElementConfig) determineConfig(name, session);
	}
}
