package com.lanrenor.server.voiceElement;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.SubflowFrame;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.SubflowCallElementData;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.SubflowCallElementConfig;
import com.lanrenor.server.xml.SubstitutionException;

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
 * The Call Subflow element transfers the call to a subflow. It pushes a
 * subflow frame so that the call can return to the element that follows it,
 * stores the configured subflow parameters as element data and continues at
 * the first element of the subflow.
 */
final public class SubflowCallElement extends ElementBase implements LanrenorElement
{
	// data members and constants
	
	private static final String ELEMENT_NAME = "Call Subflow";
	private static final String ELEMENT_DESCRIPTION = "Call Subflow";
	private static final String DISPLAY_FOLDER_NAME = "Subflow";

	// methods
	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#getElementName()
	 */
	public String getElementName()
	{
		return ELEMENT_NAME;
	}

	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#getDescription()
	 */
	public String getDescription()
	{
		return ELEMENT_DESCRIPTION;
	}

	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#getDisplayFolderName()
	 */
	public String getDisplayFolderName()
	{
		return DISPLAY_FOLDER_NAME;
	}

	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#getSettings()
	 */
	public Setting[] getSettings() throws ElementException
	{
		return new Setting[0];
	}

	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#getExitStates()
	 */
	public ExitState[] getExitStates() throws ElementException
	{
		ExitState[] exitStateArray = new ExitState[1];
		try
		{
			exitStateArray[0] = new ExitState(1);
		}
		catch (ElementException ignored) {}
		return exitStateArray;
	}

	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#getElementData()
	 */
	public ElementData[] getElementData() throws ElementException
	{
		return new ElementData[0];
	}
	
	// intentionally does nothing
	public void invokeSubflow(String elementName, SubflowCallElementData callData) throws Exception {
		
	}


	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#init
	 */
	public void init(CallFlow callFlow,
		DirectoryStructure pathManager, String serverAppDir, LanrenorErrorHandler errorHandler,
		String originalLanguage) throws LanrenorException
	{
		// Both maps are rebuilt on every init, which drops configs cached by an earlier call.
		staticConfigObjects = new HashMap();
		staticConfigsAsStrings = new HashMap();
		Iterator iter;
		configurations = callFlow.getSubflowCallConfigs( getClass().getName() );
		iter = configurations.keySet().iterator();	
		String subflowCallName = null;
		String staticConfigFile = null;
		String staticConfigFilePath = null;
		Document doc = null;
		while (iter.hasNext()) {
			subflowCallName = (String)iter.next();
			staticConfigFile = ((CallFlow.ElementConfiguration)configurations.get(subflowCallName)).getStaticConfigFile();
			// Instances without a static config file get no cached object, so determineConfig
			// throws for them later.
			if (staticConfigFile != null)
			{
				try
				{
					// Inside a subflow, the file is looked up under a folder named after that
					// subflow. For example, subflow "pay" with "call.xml" resolves "pay" +
					// separator + "call.xml".
					if(callFlow.getSubflowName() != null && !callFlow.getSubflowName().isEmpty()) {
						staticConfigFile = callFlow.getSubflowName() + File.separator + staticConfigFile;
					}
					staticConfigFilePath = pathManager.getElementConfigPath(serverAppDir, staticConfigFile);
					
					// Parse the file into a Document.
					errorHandler.resetFilePath(staticConfigFilePath);
					// resetFilePath runs before parsing so that errors are reported against this
					// file. Parse errors are collected by the handler rather than thrown, which is
					// why foundError is checked afterwards.
					doc = XmlAccessUtil.getDocument(new File(staticConfigFilePath), errorHandler);

					if (errorHandler.foundError())
						throw new LanrenorException(errorHandler.getErrorMsg(),
							false);
					
					// get config file as string
					String fileContentsStr = readConfigurationFile(staticConfigFilePath);
					
					// put contents of file in map for later use
					staticConfigsAsStrings.put(subflowCallName, fileContentsStr);
					
					// create static config object from document
					SubflowCallElementConfig configObject =
						new SubflowCallElementConfig( doc, null );
					// put object in map for later use at runtime
					staticConfigObjects.put(subflowCallName, configObject);
				}
				catch (IOException io)
				{
					throw new LanrenorException("There was a problem finding " +
						"or opening the element configuration file " +
						staticConfigFilePath + ".", io);
				}
				catch (SAXException s)
				{
					throw new LanrenorException("There was a problem finding " +
						"or opening the element configuration file " +
						staticConfigFilePath + ".", s);
				}
				catch (ParserConfigurationException p)
				{
					throw new LanrenorException("There was a problem parsing "+
						"the element configuration file " +
						staticConfigFilePath + ".", p);
				}
			}
		}
	}
	
	/**
	 * readLine drops line terminators, so the stored text is the lines joined together. The first
	 * DOCTYPE declaration is found case-insensitively in a lowercase copy, and those indexes are
	 * used to delete it from the original buffer. For example, "<!DOCTYPE c SYSTEM 'c.dtd'><c/>"
	 * becomes "<c/>".
	 */
	private String readConfigurationFile(String staticConfigFilePath) throws IOException
	{
		BufferedReader reader = null;
		String fileContentsStr = null;
		String line = null;
		int docTypeBegin = -1;
		int docTypeEnd = -1;
		StringBuffer fileContents = null;
		
		try {
			fileContents = new StringBuffer();
			reader = 
				new BufferedReader(new FileReader(staticConfigFilePath));
			while ((line = reader.readLine()) != null)
				fileContents.append(line);
		} finally {
			if (reader != null)
				reader.close();
		}
		
		// remove the document type declaration
		fileContentsStr = fileContents.toString().toLowerCase(Locale.ENGLISH);
		docTypeBegin = fileContentsStr.indexOf("<!doctype");
		if (docTypeBegin != -1) {
			docTypeEnd = fileContentsStr.indexOf(">", docTypeBegin);
			fileContents.delete(docTypeBegin, docTypeEnd + 1);
		}
		
		return fileContents.toString();
	}

	/**
	 * @see com.lanrenor.server.voiceElement.LanrenorElement#service(javax.servlet.http.HttpSession)
	 */
	public void service(HttpSession session) throws LanrenorException
	{
		ControllerData cd = null;
		String elementInstanceName = null;

		// Get the session Data object from the session
		if (session == null)
			throw new LanrenorException("The system cannot continue because " +
				"the session has timed out.");
		cd = ControllerData.get(session);
		if (cd == null)
			throw new LanrenorException("The system cannot continue because " +
				"the session has timed out.");

		// Get the element instance name from session
		elementInstanceName = cd.getCurrentElement();

		// determine if config for this element has been
		// loaded locally
		boolean configLoadedLocally = cd.getSubflowCallElementConfig() != null ? true : false;
		
		// determine if config for this element has been
		// loaded previously during this session
		boolean previouslyLoadedConfig = cd.previouslyLoadedSubflowCallElementConfig();
		
		// store config in session if necessary
		storeConfigInSession(session, cd, elementInstanceName, configLoadedLocally,
			previouslyLoadedConfig);
		
		// Get the element config and save all the substitution data in the
		// session
		SubflowCallElementConfig config = null;
		// The before-parameters (uid, app settings, data, warnings) are stored only on the first
		// load in this session. A repeated visit relies on storeConfigInSession and the
		// after-pass.
		if(!previouslyLoadedConfig)
		{
			config = (SubflowCallElementConfig)determineConfig(elementInstanceName, session);
			storeConfigParametersInSessionBefore(cd, config);
		}
		
		// Order matters here. The next element is looked up while the current element is still
		// this call element, and the frame is pushed before saveSubflowData switches the current
		// subflow and element, so the return point is the element after this one.
		try {
			// Go to the subflow call element instance
			LanrenorServerConfiguration serverConfig =
				LanrenorServerConfiguration.get(session);

			// find our next element - if subflow element
			String nextElement = serverConfig.getCallFlow(cd.getCurrentSubflow())
				.getNextElement(cd.getCurrentElement(),"next");

			// add subflow instance element to stack for return to it
			// when subflow is finished
			cd.addElementToStack(elementInstanceName, this);

			// create the subflow frame
			SubflowFrame subflowFrame = new SubflowFrame(cd.getCurrentSubflow(),
				cd.getCurrentElement(), nextElement);

			// add the subflow frame to the subflow frame stack
			cd.pushSubflowFrame(subflowFrame);
			cd.isCurrentThreadOwner();
			
		} catch (MultipleThreadException mte) {
			throw mte;
		} catch (Throwable t) {
			// On any other failure the config is detached from cd before the error is logged and
			// rethrown. A MultipleThreadException passes through unwrapped and skips this cleanup.
			cd.removeSubflowCallElementConfig();
			String message = "A built-in element encountered an exception of type " +
				t.getClass().getName() + ".";
			// log the error
			EventFactory.handleJavaAPIError(cd, 3,
				elementInstanceName, message, t);
			throw new LanrenorException(message, t, false);
		}

		// The config is read back from cd rather than kept in the local variable. On the
		// previously-loaded path the local is still null, and storeConfigInSession put the
		// restored copy into cd.
		config = cd.getSubflowCallElementConfig();
		storeConfigParametersInSesionAfter(cd, config);
		// The config is detached after the after-pass and before the subflow switch.
		// saveSubflowData works from the local reference.
		cd.removeSubflowCallElementConfig();
		
		// With no config for this instance, the current subflow and element are left unchanged.
		if(config != null)
			saveSubflowData(session, cd, config);
	}


	/**
	 * Runs after the frame push. Unlike the before-variant, it skips the uid, app settings and
	 * warnings, and passes false.
	 */
	private void storeConfigParametersInSesionAfter(ControllerData cd,
		SubflowCallElementConfig config) throws LanrenorException, ElementConfigException {

		if (config == null) {
			return;
		}
		
		storeConfigElementData(config, cd, false);
		storeConfigSessionData(config, cd, false);
		storeConfigCustomData(config, cd, false);
	}
	
	private void storeConfigParametersInSessionBefore(ControllerData cd,
		SubflowCallElementConfig config) throws UserException,
		ElementConfigException, LanrenorException
	{
		if (config == null)
			return;
		
		// The config is attached to cd only after every store has succeeded, so an exception
		// leaves cd without it.
		storeConfigUid(config, cd);	
		storeConfigAppSettings(config, cd);
		storeConfigElementData(config, cd, true);
		storeConfigSessionData(config, cd, true);
		storeConfigCustomData(config, cd, true);
		storeWarnings( config, cd );
		cd.setSubflowCallElementConfig(config);
	}
	
	/**
	 * Acts only when the config was loaded earlier in this session but cd no longer holds it; only
	 * the uid is stored again.
	 */
	private void storeConfigInSession(HttpSession session, ControllerData cd,
		String elementInstanceName, boolean configLoadedLocally, boolean previouslyLoadedConfig)
		throws LanrenorException, UserException, ElementConfigException
	{
		// restore the config in the session if it was loaded previously
		// but is not held locally
		if (!configLoadedLocally && previouslyLoadedConfig)
		{
			SubflowCallElementConfig config =
				(SubflowCallElementConfig)determineConfig(elementInstanceName, session);
			
			if(config != null) {
				storeConfigUid(config, cd);
				cd.setSubflowCallElementConfig(config);
			}
		}
	}

	private void saveSubflowData(HttpSession session,
		ControllerData cd, SubflowCallElementConfig config) throws LanrenorException
	{
		String subflowName = null;

		if (config == null) { // no config exists for this subflow
			return;
		}

		// Get the name of the subflow we are calling
		subflowName = config.getSubflowName();
		
		// grab the subflow object from the LanrenorConfig
		CallFlow subflow = getSubFlow(session, subflowName);
		
		// Get the subflow parameters and put them in the session's
		// element data for the substitution
		try {
			saveArgumentsForSubflowCall(cd, config);
		} catch (SubstitutionException | ElementConfigException e) {
			throw new LanrenorException(e);
		}

		// set the current element to be the first element
		// in this subflow
		cd.setCurrentSubflow(subflowName);
		cd.setCurrentElement(subflow.getFirstElement());
	}

	/**
	 * getAllParameters must return a LinkedHashMap, or the cast in the next statement throws
	 * ClassCastException. clone gives a shallow copy that keeps insertion order.
	 */
	private void saveArgumentsForSubflowCall(ControllerData session,
		SubflowCallElementConfig config) throws SubstitutionException,
		ElementConfigException
	{
		// Get the map of parameters for the current subflow
		Map<String, String> parms = config.getAllParameters(session.getSubflowCallElementData());

		// keep a copy of the parameters in ControllerData
		session.setSubflowParameters( (LinkedHashMap)((LinkedHashMap) parms).clone() );
		
		// Loop through the parms
		String name;
		String value;

		Iterator<Map.Entry<String, String>> it = parms.entrySet().iterator();
		try {
			while (it.hasNext()) {
				Map.Entry<String, String> mapElement = it.next();
				name = mapElement.getKey();
				value = mapElement.getValue();
	
				// Set element data with the parsed input.
				if (value != null) {
					// Non-null values are stored with the "string" data type and false. Null
					// values become empty strings through the two-argument overload.
					session.setElementData(name, value,
						SubflowStartElement.getElementDataType("string"), false);
				} else {
					// initialize missing values as empty so later
					// substitutions referencing them do not fail
					session.setElementData(name, "");
				}
			}
		} catch (LanrenorException ae) {
			throw new ElementConfigException(ae.getMessage());
		}
	}


	private CallFlow getSubFlow(HttpSession session, String subflowName)
	{
		LanrenorServerConfiguration serverConfig =
			LanrenorServerConfiguration.get( session );
		CallFlow mainFlow = serverConfig.getCallFlow(null);
		// Subflows are resolved by name on the main call flow, not on the current subflow.
		CallFlow subflow = mainFlow.getSubflow(subflowName);
		return subflow;
	}

	ElementConfig determineConfig(String elementInstanceName,
		HttpSession session) throws LanrenorException
	{
		CallFlow.ElementConfiguration theConfig;
		// Returns null before init has run or for an unknown instance name; callers treat null as
		// no config.
		if (configurations == null)
			return null;
		else
			theConfig =(CallFlow.ElementConfiguration)configurations.get(elementInstanceName);

		if (theConfig == null)
			return null;
		int configType = theConfig.getType();
		SubflowCallElementConfig staticCallSubflowElementConfig =
			(SubflowCallElementConfig)staticConfigObjects.get(elementInstanceName);
		
		// only static configurations are supported
		switch (configType) {
			// Only type 1 yields a config. It returns a clone, not the instance cached in
			// staticConfigObjects; every other type throws.
			case 1 :
				if (staticCallSubflowElementConfig == null)
					throw new LanrenorException("The static element configuration cannot be null.");
				else
					return((SubflowCallElementConfig)staticCallSubflowElementConfig.clone());
			default :
				throw new LanrenorException("The static element configuration cannot be null.");
		}
	}

	public SubflowCallElementConfig getElementConfig(String elementInstanceName, HttpSession session) throws LanrenorException
	{
		return( (SubflowCallElementConfig) determineConfig( elementInstanceName, session));
	}
}
