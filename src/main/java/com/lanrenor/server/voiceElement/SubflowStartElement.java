package com.lanrenor.server.voiceElement;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementDataTypes;
import com.lanrenor.server.session.SubflowStartElementData;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.SubflowStartElementConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Built-in element that starts a subflow. startSubflow does nothing, so the real work is in
 * service: storing the config, copying caller parameters into element data, and pushing this
 * element onto the element stack.
 */
public final class SubflowStartElement extends ElementBase implements LanrenorElement, ElementDataTypes {

	private static final String ELEMENT_NAME = "Subflow_Start";
	private static final String ELEMENT_DESCRIPTION = "Start of a subflow";
	private static final String DISPLAY_FOLDER_NAME = "Subflow";

	/**
	 * getElementDataType compares these names case-insensitively. "int" and "integer" are
	 * equivalent.
	 */
	public static final String STR_INT = "int";
	public static final String STR_INTEGER = "integer";
	public static final String STR_BOOLEAN = "boolean";
	public static final String STR_FLOAT = "float";
	public static final String STR_STRING = "string";
	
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
	 * This method begins the subflow.
	 * 
	 * @param elementInstanceName The name of the instance.
	 * @param data The subflow start element data.
	 */
	public void startSubflow(String elementInstanceName,
							 SubflowStartElementData data) throws Exception {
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
		configurations = callFlow.getSubflowStartConfigs(this.getClass().getName());

		Iterator iter = configurations.keySet().iterator();
		String subflowStartName = null;
		String staticConfigFile = null;
		String staticConfigFilePath = null;
		org.w3c.dom.Document doc = null;
		String fileContentsStr = null;
		
		while (iter.hasNext()) {
			subflowStartName = (String) iter.next();
			staticConfigFile = configurations.get(subflowStartName).getStaticConfigFile();

			//
			// Create the org.w3c.dom.Document from the XML file and set it
			// into the static element map under the correct name.
			// This is only done if there is a static config file name.
			//
			if (staticConfigFile != null) {
				try {
					// As in SubflowReturnElement, the path is prefixed with the subflow folder
					// when a subflow name is set.
					if (callFlow.getSubflowName() != null && !callFlow.getSubflowName().isEmpty()) {
						staticConfigFile = callFlow.getSubflowName() + File.separator + staticConfigFile;
					}
					staticConfigFilePath = directory.getElementConfigPath(appName, staticConfigFile);
					handler.resetFilePath(staticConfigFilePath);
					doc = XmlAccessUtil.getDocument(new File(staticConfigFilePath), handler);

					if (handler.foundError()) {
						throw new LanrenorException(handler.getErrorMsg(), false);
					}

					// The file is parsed to a DOM and also cached as raw text, with its DOCTYPE
					// removed, under the same instance name.
					fileContentsStr = readConfigurationFile(staticConfigFilePath);
					staticConfigsAsStrings.put(subflowStartName, fileContentsStr);

					//
					// Construct the config object
					//
					SubflowStartElementConfig configObject = new SubflowStartElementConfig(doc, null);
					staticConfigObjects.put(subflowStartName, configObject);
				}
				catch (IOException io) {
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
		docTypeBegin = fileContentsStr.indexOf("<!doctype");
		if (docTypeBegin != -1) {
			docTypeEnd = fileContentsStr.indexOf(">", docTypeBegin);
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
		boolean configLoadedLocally = (cd.getSubflowStartElementConfig() != null);
		boolean previouslyLoadedConfig = cd.previouslyLoadedSubflowStartElementConfig();

		// Re-entry case: the config was loaded before but is gone now. Only its uid is stored
		// again.
		if (!configLoadedLocally && previouslyLoadedConfig) {
			// Determine the configuration since the last element did not end the session
			SubflowStartElementConfig config = (SubflowStartElementConfig) 
				determineConfig(elementInstanceName, session);

			// We can have null config in re-entry from abort in a transition.
			if (config != null) {					
				// Store some info for using when the element is re-entered
				storeConfigUid(config, cd);

				cd.setSubflowStartElementConfig(config);
			}	
		}

		// Determine the configuration since a previous element ended the session
		SubflowStartElementConfig config = null;
		if (!previouslyLoadedConfig) {
			config = (SubflowStartElementConfig) 
				determineConfig(elementInstanceName, session);

			// We can have null config in re-entry from abort in a transition.
			if (config != null) {	
				// Store some info for using later	
				storeConfigUid(config, cd);
				storeConfigAppSettings(config,cd);
				storeConfigElementData(config,cd,true);
				storeConfigSessionData(config,cd,true);
				storeConfigCustomData(config,cd,true);
				storeWarnings(config,cd);
				// The config must be in cd before fillParameterVariables, which reads the start
				// element data from cd.
				cd.setSubflowStartElementConfig(config);
				
				fillParameterVariables( config, cd );

				// Parameters are cleared only after they have been copied into element data, so a
				// later visit does not apply them again.
				cd.setSubflowParameters( null );
			}
		}

		// Do the actual work of the element
		try {
			// At this point, we must have a ControllerData
			// Hosed if not
			startSubflow( elementInstanceName, cd.getSubflowStartElementData());

			// Always wait after an element returns.
			cd.isCurrentThreadOwner();
		}
		catch (MultipleThreadException mte) {
			// Let this propagate up unaltered
			throw mte;
		}
		catch(Throwable t) {
			// Remove config in case it is a new one for fallback...
			cd.removeSubflowStartElementConfig();
	
			String message = 
				"A built-in element encountered an exception of type " + t.getClass().getName() + ".";

			EventFactory.handleJavaAPIError(cd, 3,
				elementInstanceName, message, t);

			throw new LanrenorException(message, t, false);
		}

		// re-get config since it may have changed in the system transition
		config = cd.getSubflowStartElementConfig();

		if( config != null ) {
			// After the run, element, session and custom data are stored again with the false
			// flag. The uid, app settings and warnings are not.
			storeConfigElementData(config,cd,false);
			storeConfigSessionData(config,cd,false);
			storeConfigCustomData(config,cd,false);
		}
		
		// The element is pushed only when the run did not throw, and before the config is removed
		// from cd.
		cd.addElementToStack( elementInstanceName, this );

		// Now remove the config since they could have changed in the system transition
		cd.removeSubflowStartElementConfig();
	}
	
	// sets the parameter variables to the variables received when first started.
	private void fillParameterVariables( SubflowStartElementConfig config, ControllerData cd ) {
		// Parameters are keyed by variable name, and variables are visited in the value order of
		// the names map. Nothing happens when there are no parameters or no declared variables. A
		// declared variable without a parameter gets "" with no declared type.
		try {
			Map<String, String> params = cd.getSubflowParameters();
			Map<Integer, SubflowStartElementConfig.InputVariable> names = config.getAllParametersName( cd.getSubflowStartElementData());
			
			if( params != null && names != null && !names.isEmpty() ) {
				Iterator it = names.values().iterator();
				
				while( it.hasNext() ) {
					SubflowStartElementConfig.InputVariable input = ( SubflowStartElementConfig.InputVariable) it.next();
					String paramValue = params.get( input.getName() );
					if( paramValue != null ) {
						cd.setElementData( input.getName(), paramValue, SubflowStartElement.getElementDataType( input.getType() ), false );
					} else {
						cd.setElementData( input.getName(), "" );
					}
				}
			}
		} catch( ElementConfigException e ) {
			// Errors are printed and swallowed, so service continues. Variables set before the
			// failure keep their values.
			e.printStackTrace();
		} catch( LanrenorException e ) {
			e.printStackTrace();
		}
	}
	
	// Maps a subflow variable type name to an element data type:
	// 0 string, 1 integer, 2 float, 3 boolean.
	public static int getElementDataType( String type ) {
		// Unrecognised names stay 0 (string). For example, "Integer" gives 1, "FLOAT" gives 2, and
		// "date" gives 0. A null type throws NullPointerException.
		int retVal = 0;
		
		if( type.equalsIgnoreCase( STR_INT ) || type.equalsIgnoreCase( STR_INTEGER ) ) {
			retVal = 1;
		} else if( type.equalsIgnoreCase( STR_BOOLEAN ) ) {
			retVal = 3;
		} else if( type.equalsIgnoreCase( STR_STRING ) ){
			retVal = 0;
		} else if( type.equalsIgnoreCase( STR_FLOAT ) ){
			retVal = 2;
		}
		
		return retVal;
	}
	
	/**
	 * Same rules as in SubflowReturnElement: null when there is no configuration, only type 1 is
	 * accepted, and the result is a clone of the cached static object.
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
		SubflowStartElementConfig staticConfig = (SubflowStartElementConfig)
			staticConfigObjects.get(name);
		
		SubflowStartElementConfig newConfig = null;
		
		// 1 is the static configuration type
		if (configType == 1) {
			if (staticConfig == null) {				
				throw new LanrenorException(
					"The static element configuration cannot be null.");
			}
			newConfig = (SubflowStartElementConfig) staticConfig.clone();
		}
		else {
			throw new LanrenorException("The static element configuration cannot be null.");
		}
				
		return newConfig;
	}
}
