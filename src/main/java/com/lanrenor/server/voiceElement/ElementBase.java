package com.lanrenor.server.voiceElement;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.ElementConfigException;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
 * ElementBase is an abstract class. It provides methods for a Voice Element
 * to store the data found in its element configuration into the current
 * call.
 *  
 */
abstract public class ElementBase {
    /**
     * The newline character
     */
    public static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * The key for an exit state.
     */
    public static final String EXIT_STATE_KEY = "ElementBase Exit State";

    /*
     * The message displayed in the web console at the start of the message
     * indicated that there was a problem that was recorded in the log file.
     * <br>Value: Please see the error log for application '
     */
    static final String CONSOLE_SEE_LOG_MSG_1 = "Please see the error log for application '";

    /*
     * The message displayed in the web console after the name of the
     * application that indicated that there was a problem that was recorded in
     * the log file. <br>Value: ' for more details about this error.
     */
    static final String CONSOLE_SEE_LOG_MSG_2 = "' for more details about this error.";

    /*
     * The message displayed in the err log before the error message
     * <br>Value: This error was caused by:  
     */
    static final String MORE_DETAILS_MSG = 
        "This error was caused by: ";

    /*
     * The error message used when the configuration file
     * could not be found or opened <br> Value: There was a problem finding or
     * opening the element configuration file
     */
    static final String COULD_NOT_OPEN_XML_FILE_ERROR = 
        "There was a problem finding or opening the element configuration file ";

    /*
     * The error message used when the configuration file
     * could not be parsed. <br>Value: There was a problem parsing the element
     * configuration file 
     */
    static final String COULD_NOT_PARSE_XML_FILE_ERROR = 
        "There was a problem parsing the element configuration file ";

    /*
     * The error message used when there is a null session
     * <br>Value: The system cannot continue because the session has timed out.
     */
    static final String NULL_SESSION_ERROR = 
        "The system cannot continue because the session has timed out.";

    /*
     * The start of the error message used when an XML decision could not be
     * evaluated.
     * <br>Value: There was an error evaluating the XML decision '
     */
    static final String XML_DECISION_ELEMENT_EXCEPTION = 
        "There was an error evaluating the XML decision '";

    /*
     * The start of the error message used when a built in element
     * encountered an exception.
     * <br>Value: A built-in element encountered an exception of type
     */
    static final String LANRENOR_ELEMENT_EXCEPTION = 
        "A built-in element encountered an exception of type ";

    /*
     * The start of the error message used when an element encountered an
     * exception.
     * <br>Value: The element encountered an exception of type 
     */
    static final String CUSTOM_ELEMENT_EXCEPTION = 
        "The element encountered an exception of type ";

    /*
     * The first part of the error message used when the dynamic
     * configuration could not be obtained.
     * <br>Value: There was an error trying to obtain the dynamic configuration
     * for the element
     */
    static final String DYNAMIC_CONFIG_CLASS_ERROR_PART1 = 
        "There was an error trying to obtain the dynamic configuration for the element ";

    /**
     * Middle part of the dynamic configuration error message; it begins and ends with a space so
     * it reads correctly between two names.
     */
    static final String DYNAMIC_CONFIG_CLASS_ERROR_PART2 =	" from the Java class ";

    /*
     * The last part of the error message used when the dynamic
     * configuration class could not be found.
     * <br>Value: because this class could not be found.
     */
    static final String DYNAMIC_CONFIG_CLASS_ERROR_PART3_NOT_FOUND = 
        " because this class could not be found.";

    /**
     * Ending for the case where the dynamic configuration class could not be instantiated; the
     * leading space separates it from whatever text precedes it.
     */
    static final String DYNAMIC_CONFIG_CLASS_ERROR_PART3_INSTANTIATION =
        " because there was a problem instantiating it.";

    static final String DYNAMIC_CONFIG_CLASS_ERROR_PART3_ACCESS =
        "because there was an problem accessing it.";

    /*
     * The error message used when the dynamic configuration class
     * cannot be instantiated.
     * <br>Value: There was a problem instantiating the dynamic configuration
     * class
     */
    static final String COULD_NOT_INSTANTIATE_CLASS_ERROR = 
        "There was a problem instantiating the dynamic configuration class ";

    /*
     * The error message used when the dynamic configuration returned null.
     * <br>Value: The dynamic configuration cannot return a null element 
     * configuration.
     */
    static final String NULL_DYNAMIC_CONFIGURATION_EXCEPTION = 
        "The dynamic configuration cannot return a null element configuration.";

    /*
     * The error message used when the element was given no configuration
     * because the path for the dynamic configuration class or URI contained
     * a substitution value that evaluated to '' and no base configuration
     * was set.
     */
    static final String BAD_DYNAMIC_CONFIG_SUBSTITUTION_NO_BASE_CONFIG = 
        "The element was given no configuration because the path for the dynamic configuration class or URI " +
        "contained a substitution value that evaluated to '' and no base configuration was set.";


    /*
     * The error message used when null is returned for the static config
     * <br>Value: The static element configuration cannot be null.
     */
    static final String NULL_STATIC_CONFIGURATION_EXCEPTION = 
        "The static element configuration cannot be null.";

	/**
	 * The element configurations.
	 */
	HashMap<String,CallFlow.ElementConfiguration> configurations;

	/**
	 * The static ElementConfig objects.
	 * <br>Value:  ElementConfig
	 */
	HashMap<String,ElementConfig> staticConfigObjects;

    /**
     * The static configurations as Strings.
     * <br>Value:  The static ElementConfiguration as a String
     */
    HashMap<String,String> staticConfigsAsStrings; 
    
   /**
    *  Directory Structure and paths
    */
    protected static DirectoryStructure directory = DirectoryStructure.getInstance();

  /** The abstract method that must be implemented by an element. 
   * 
   * @return String - The name of the voice element
   */  
  
  		public abstract String getElementName();

  /** The abstract method that must be implemented by an element. 	
   * 
   * @return String - The description of the voice element
   */
   
    public abstract String getDescription();
    
  /** The abstract method that must be implemented by an element.
   * 
   * @return String - The element category
   */
   
    public abstract String getDisplayFolderName();
    
  /** The abstract method that must be implemented by an element.
   * 
   * <br>If it has issues it should throw an ElementException
   * @return an ordered array of settings
   */   
  
    public abstract Setting[] getSettings() throws ElementException;
    
  /** The abstract method that must be implemented by an element.
   * 
   * <br>If it has issues it should throw an ElementException
   * @return an Array of ExitStates
   */  
  
    public abstract ExitState[] getExitStates() throws ElementException;

  /** The abstract method that must be implemented by an element.
   * 
   * <br>If it has issues it should throw an ElementException
   * @return an Array of ElementData
   */
   
    public abstract ElementData[] getElementData() throws ElementException;

  /** The abstract method that must be implemented by an element.
   *
   * @param callFlow - the CallFlow providing basic information
   * @param structure - the DirectoryStructure of the application
   * @param dependencyTableName - the dependency table name
   * @param errorHandler - the errorHandler for this specific config file. 
   * @param elementName - the name of the Element
   * @throws LanrenorException - if there is an error.
   *     
   */

    public abstract void init(CallFlow callFlow, DirectoryStructure structure,
			 	String dependencyTableName, LanrenorErrorHandler errorHandler,
				 String elementName)	throws LanrenorException;
	
  /**
   * Determines the configuration of the element for the current execution.
   * 
   * @param elementName The name of the element.
   *
   * @param session The HTTP session of the current call.
   * 
   * @exception LanrenorException if the configuration could not be determined.
   *  
   */

    abstract ElementConfig determineConfig(String elementName, HttpSession session) throws
     LanrenorException;

    /**
	 * Saves the element data of the given configuration that is evaluated
	 * at the given time into the controller data.
	 *
	 * @param newConfig The configuration for this call.
	 *
	 * @param cd The controller data associated with this call.
	 *
	 * @param evaluateDynamic Only element data whose evaluation time matches
	 * this value is stored.
	 */
	void storeConfigElementData(ElementConfig newConfig, ControllerData cd, boolean evaluateDynamic)
		throws LanrenorException
	{
		// The configuration data
        String[] elementVarNames = newConfig.getElementDataNames();
		for (int i = 0; i < elementVarNames.length; i++)
		{
			String aName = elementVarNames[i];
			// Only entries whose evaluation flag equals evaluateDynamic are stored, so a caller
			// that runs this once with false and once with true stores each entry exactly once.
			if (newConfig.whenIsElementDataEvaluated(aName) == evaluateDynamic) {
				// The log flag is passed on so setElementData records whether this value is to be
				// logged.
				boolean log = false;
				if(newConfig.getElementDataLog(aName)){
					log = true;
					}
				// The value is evaluated through the call's ElementAPI at this moment, so it
				// reflects the state of the call when this method runs.
				cd.setElementData(aName, newConfig.
						getElementDataValue(aName, cd.getElementAPI()), 
						newConfig.getElementDataType(
						aName),log);
			}	
		}
	}

	/**
	 * Saves the session data of the given configuration that is evaluated
	 * at the given time into the controller data.
	 *
	 * @param newConfig The configuration for this call.
	 *
	 * @param cd The controller data associated with this call.
	 *
	 * @param evaluateDynamic Only session data whose evaluation time matches
	 * this value is stored.
	 */
	void storeConfigSessionData(ElementConfig newConfig, ControllerData cd, boolean evaluateDynamic)
		throws ElementConfigException
	{
		// The configuration data
        String[] sessionVarNames = newConfig.getSessionDataNames();

		for (int i = 0; i < sessionVarNames.length; i++)
		{
			String aName = sessionVarNames[i];
			// Same selection rule as element data: an entry is stored only when its evaluation
			// flag matches evaluateDynamic.
			if (newConfig.whenIsSessionDataEvaluated(aName) == evaluateDynamic)
				cd.setSessionData(aName, newConfig.
					getSessionDataValue(aName, cd.getElementAPI()));	
		}
	}

	/**
	 * Adds the custom log data of the given configuration that is evaluated
	 * at the given time to the log.
	 *
	 * @param newConfig The new configuration that may contain values for the
	 * custom logging data.
	 *
	 * @param cd The controller data associated with this call.
	 *
	 * @exception ElementConfigException If the custom logged data cannot
	 * be evaluated.
	 */
	void storeConfigCustomData(ElementConfig newConfig, ControllerData cd, boolean evaluateDynamic)
		throws ElementConfigException
	{
		// The configuration data
        String[] customDataNames = newConfig.getCustomLogDataNames();

		// Set all of the custom data values to be logged for this call.
		for (int i = 0; i < customDataNames.length; i++)
		{
			String aName = customDataNames[i];
			// Custom data goes into the call log through addToLog rather than into element or
			// session data; the same evaluation-time filter applies.
			if (newConfig.whenIsCustomLogDataEvaluated(aName) == evaluateDynamic)
				cd.addToLog(aName, newConfig.
					getCustomLogDataValue(aName, cd.getElementAPI()));	
		}
	}

	/**
	 * Saves the uid associated with this call.
	 *
	 * @param newConfig The new configuration for this call. 
	 *
	 * @param cd The controller data associated with this call. If a uid is
	 * found in newConfig then this sets it. If the uid is absent it does
	 * nothing.
	 *
	 * @exception ElementConfigException If the uid cannot be evaluated.
	 *
	 * @exception UserException If the application does not use a user
	 * management database or the uid could not be set.
	 */
	void storeConfigUid(ElementConfig newConfig, ControllerData cd)
		throws UserException, ElementConfigException
	{
		// The uid value.
		Integer configUID = newConfig.getUID(cd.getElementAPI());
		// A null uid leaves the user state untouched and nothing is thrown.
		if (configUID != null) {
			UserAPI userAPI = cd.getUserAPI();			
			// If applications does not use User Management.
			if (userAPI == null) {
				// The UserException constructor can itself throw LanrenorException; if it does, u
				// stays null and the method returns without setting the uid or reporting anything.
				UserException u = null;
				try {	
					u = new UserException("Could not set the uid because " +
						cd.getApplicationName() +
						" does not use a user management database.",
						14);
				} catch (LanrenorException ae) {
				}
				if (u != null) {
					throw u;
				}
			}
			// If userAPI is defined, set the uid for this call.
			if( userAPI != null) {
				// Reached only when the application uses a user management database.
				userAPI.setUid(configUID);
			}
		}
	}

	/**
	 * Updates the given ControllerData with the application settings in
	 * the given ElementConfig. Settings that are not defined in the element
	 * configuration are left unchanged.
	 *
	 * @param newConfig The new configuration for this call.
	 *
	 * @param cd The controller data associated with this call.
	 *
	 * @exception ElementConfigException If the new application settings cannot
	 * be set.
	 */
	void storeConfigAppSettings(ElementConfig newConfig, ControllerData cd)
		throws ElementConfigException
	{	
		String timeoutAsString;
		String value = null;
		// Invalidation runs before any other setting is applied.
		if (newConfig.isSessionInvalidated()) {
			cd.invalidateSession();
		}
		
		// Set the new value for the audio location.  If this is not defined it
		// will just not be changed.
		ElementAPI elementAPI = cd.getElementAPI();
		// Each of the following settings is applied only when the configuration defines it; a null
		// result keeps the value already held in the controller data.
		value = newConfig.getDefaultAudioPath(elementAPI);	
		if (value != null) {
			cd.setDefaultAudioPath(value);
		}

		// Set the new value for the encoding.  If this is not defined it
		// will just not be changed.
		value = newConfig.getDocumentEncoding(elementAPI);	
		if (value != null) {
			cd.setDocumentEncoding(value);
		}

		// Set the new value for the language.
		value = newConfig.getDocumentLanguage(elementAPI);	
		if (value != null) {
			cd.setDocumentLanguage(value);
		}

		// Set the new value for the maintainer.
		value = newConfig.getMaintainer(elementAPI);	
		if (value != null) {
			cd.setMaintainer(value);
		}

		// Get the new value for the timeout.  If the timeoutAsString is null
		// then the value will remain as it was before.
		timeoutAsString = newConfig.getSessionTimeout(elementAPI);	
		// If the timeout cannot be parsed, the audio path, encoding, language and maintainer set
		// above stay applied; only the timeout is left unchanged.
		if (timeoutAsString != null) {
			int timeout;

			// Convert it to an integer.  If it does not work then throw an
			// exception.
			try {
				// parseInt accepts only an optional sign and digits: "30" gives 30, while "30s" or
				// " 30" fail and raise the ElementConfigException below.
				timeout = Integer.parseInt(timeoutAsString);
			} catch (NumberFormatException e) {
				throw new ElementConfigException("Could not set the " +
					"timeout because the value did not evaluate to " +
					"an integer. The value passed was \"" + 
					timeoutAsString + "\".");
			} 

			// Set the new timeout value for the call.
			cd.setSessionTimeout(timeout);
		}
	}

	/** This method logs the warnings of the given configuration.
	 * @param newConfig The new configuration for this call.
	 * @param cd The controller data associated with this call. 
	 * @exception ElementConfigException If the warnings cannot be obtained.
	 * 
	 */
	
	void storeWarnings(ElementConfig newConfig,ControllerData cd) throws ElementConfigException{
		// A null warnings array means there is nothing to log; otherwise each warning is logged in
		// array order.
		String[] warnings = newConfig.getWarningsToLog(cd.getElementAPI());
		if (warnings != null) {
			for (int i= 0;i < warnings.length;i++)
				cd.logWarning(warnings[i]);
		}
	}

	
}
