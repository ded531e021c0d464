package com.lanrenor.server.voiceElement;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.HttpActionConfig;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.proxy.ActionConfigInterface;
import com.lanrenor.server.session.ActionAPI;
import com.lanrenor.server.session.ActionElementData;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.xml.ActionElementConfig;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;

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
 * Use this abstract class to create <code>Java</code> action elements.  
 * An action element performs a task, such as setting variables or updating databases,
 * without choosing the path of the call flow.
 * <p/>
 * A <code>Java</code> action element must implement the action element functionality in {@link #doAction}.  
 * <p/>
 */
public abstract class ActionElementBase extends ElementBase {

	@Override
	public String getElementName() {
	return null;
	}

	@Override
	public String getDescription() {
	return null;
	}
	
	@Override
	public String getDisplayFolderName() {
		return null;
	}
	
	@Override
	public Setting[] getSettings() throws ElementException {
		return null;
	}

/**
 * Returns a single default exit state.
 * 
 * @return an array holding one ExitState created with the value 1.
 * @exception ElementException
 *               Failure creating the ExitState object.
 */
	@Override
	public ExitState[] getExitStates() throws ElementException {
	// The array always has length 1, so a subclass that calls this gets exactly one default exit
	// state, built from the value 1.
	ExitState[] exitStateArray = new ExitState[1];
	try {
		exitStateArray[0] = new ExitState(1);		
	} catch (ElementException eleExp) {
		
	}
	return exitStateArray;
	}
	
	@Override
	public ElementData[] getElementData() throws ElementException {
		return null;
	}

/**
 * Override this method to implement the behavior that the action element must perform.  This method can perform anything from adding a task to a queue to storing data in a database.
 *
 * @param name the name of the element instance.
 * @param actionData The application session call data (variables, settings, and more) available for the action element's use.
 * @exception Exception
 *               The doAction method throws this.
 */
public abstract void doAction(String name,
		ActionElementData actionData) throws Exception;

	/**
	 * Initializes the action element.  If overriding, verify 
	 * that this method is called by a super.init()
	 * method before you attempt to initialize the action element.
	 * 
	 * @param dstruct The <code>DirectoryStructure</code> object for this application.
	 * @param OName The name of the application to which this action element belongs.
	 * @param callFlow The call flow document
	 * @exception LanrenorException
	 *                   if a static element configuration file cannot be read or parsed.
	 */
	@Override
	public void init(CallFlow callFlow, DirectoryStructure dstruct, String OName, LanrenorErrorHandler aleh, String defaultLanguage)
		throws LanrenorException {

		directory = dstruct;
		// Both maps are rebuilt on every init, so a second call drops whatever an earlier call
		// loaded.
		staticConfigObjects = new HashMap<>();
		staticConfigsAsStrings = new HashMap<String, String>();
		// Keyed by element instance name, and holds only the instances in this call flow whose
		// class is this concrete subclass.
		configurations = callFlow.getActionElementConfigs(getClass().getName());
		
		Iterator iter = configurations.keySet().iterator();
		String actionElementName = null;
		String staticConfigFile = null;
		String staticConfigFilePath = null;
		Document doc = null;
		//Delete doctype from static config if present
		StringBuffer fileContents = null;
		String fileContentsStr = null;
		BufferedReader reader = null;
		String line = null;
		int docTypeBegin = -1;
		int docTypeEnd = -1;
		
		while (iter.hasNext()) {
			actionElementName = (String) iter.next();
			staticConfigFile = configurations.get(actionElementName).getStaticConfigFile();
			//get the static configuration if it exists and create a config object
			if (staticConfigFile != null) {
				try {
					// Inside a subflow the file name gets the subflow folder in front, e.g. "sub"
					// and "cfg.xml" give "sub/cfg.xml" where the separator is '/'.
					if(null != callFlow.getSubflowName()  
					   && !callFlow.getSubflowName().isEmpty()){					
						staticConfigFile = callFlow.getSubflowName() + File.separator 
						   			       + staticConfigFile;
					}						
					staticConfigFilePath = dstruct.getElementConfigPath(OName, staticConfigFile);				
					// One error handler serves every file in this loop, so it is pointed at the
					// current path before each parse.
					aleh.resetFilePath( staticConfigFilePath );
					doc = XmlAccessUtil.getDocument(new File(staticConfigFilePath), aleh);
					// Problems reported to the handler rather than thrown end init with the
					// handler's message, and the remaining instances are not loaded.
					if (aleh.foundError())
							throw new LanrenorException(aleh.getErrorMsg(), false);
					
					// The file is read a second time as plain text for URI-based configurations.
					// readLine drops line endings, so lines are joined with nothing between them:
					// "<a>" and "<b/>" become "<a><b/>".
					fileContents = new StringBuffer();
					reader = new BufferedReader(new FileReader(staticConfigFilePath));
					
					while ((line = reader.readLine()) != null) 
						fileContents.append(line);

					reader.close();
					
					// The lowercased copy is only used to find the doctype whatever its case. The
					// delete below works on the original buffer, so the rest of the text keeps its
					// case.
					fileContentsStr = fileContents.toString().toLowerCase();
					docTypeBegin = fileContentsStr.indexOf("<!doctype");
					
					if (docTypeBegin != -1) {
						docTypeEnd = fileContentsStr.indexOf(">",docTypeBegin);
						// Removes everything from "<!doctype" through the first '>' after it,
						// inclusive. For example, "<!DOCTYPE c SYSTEM 'c.dtd'><c/>" becomes
						// "<c/>".
						fileContents.delete(docTypeBegin,docTypeEnd + 1);
					}
					
					// The text copy is what determineConfig sends to a URI source.
					staticConfigsAsStrings.put(actionElementName,fileContents.toString());
					
					// The parsed object is a shared template for every session; determineConfig
					// hands out clones only.
					ActionElementConfig configObject = new ActionElementConfig(doc, null);
					
					staticConfigObjects.put(actionElementName, configObject);
				}
				catch (IOException io) {
					throw new LanrenorException("There was a problem finding or opening the element configuration file " + staticConfigFilePath + ".", io);
				}
				catch (SAXException s) {
					throw new LanrenorException("There was a problem finding or opening the element configuration file " + staticConfigFilePath + ".", s);
				}
				catch (ParserConfigurationException p) {
					throw new LanrenorException("There was a problem parsing the element configuration file " + staticConfigFilePath + ".", p);
				}
			}
		}
	}

/**
 * An internal method called by the system to use the action element configurations and execute an action element.  
 * If you need to change the behavior that the system uses to run the action element, you can override this method.
 * <p/>
 * 
 * @param session - Contains data about the application session.
 * @exception LanrenorException
 *                   if the session has timed out, the configuration cannot be determined or the action fails.
 */
public void service(HttpSession session) throws LanrenorException {

	ControllerData cd = null;

	// A null session is reported as a timeout.
	if (session == null)
		throw new LanrenorException("The system cannot continue because the session has timed out.");	

	cd = ControllerData.get(session);
	String elementInstanceName = cd.getCurrentElement();
		
	// is the configuration in the memory of this controller (different than the config in the controller data)
	boolean configLoadedLocally = cd.getActionElementConfig() != null;
		
	// did we previously load a config
	boolean previouslyLoadedConfig = cd.previouslyLoadedActionElementConfig();
	
	// The configuration isn't in local memory but was loaded before: determine it again,
	// storing only its uid
	if (! configLoadedLocally && previouslyLoadedConfig)
	{
		ActionElementConfig config = (ActionElementConfig)determineConfig(elementInstanceName, session);
		
		if (config != null)
		{
			// On this path only the uid is stored again. App settings, element, session and custom
			// data and warnings were recorded on the first load and are not recorded again.
			storeConfigUid(config, cd);
			cd.setActionElementConfig(config);
		}
	}
	
	ActionElementConfig config = null;
	if(! previouslyLoadedConfig)
	{
		config = (ActionElementConfig)determineConfig(elementInstanceName, session);

	    if (config != null)
		{
		  storeConfigUid(config, cd);
		  storeConfigAppSettings(config, cd);
		  // true marks the store made before the action runs; the matching calls after the action
		  // pass false.
		  storeConfigElementData(config, cd, true);
		  storeConfigSessionData(config, cd, true);
			storeConfigCustomData(config, cd, true);
		  storeWarnings(config, cd);
		  
		  cd.setActionElementConfig(config);
		
		}
	}

	
	// run the element's action
	try
	{
		doAction(elementInstanceName, cd.getActionElementData());
		// Ownership is checked again after user code runs. A MultipleThreadException is rethrown
		// unchanged so the Throwable handler below does not wrap it.
		cd.isCurrentThreadOwner();
	}
	catch(MultipleThreadException mte)
	{
		throw mte;
	}
	catch(Throwable t)
	{
		// The config is cleared before the rethrow, so a failed action leaves no action config in
		// controller data, the same as a normal finish.
		cd.removeActionElementConfig();
		String message = null;
		// The message tells built-in elements apart from custom ones; the original throwable is
		// kept as the cause.
		if (this instanceof LanrenorElement) {
			message = "A built-in element encountered an exception of type " +  t.getClass().getName() + '.';
		}
		else {
			message = "The element encountered an exception of type " +  t.getClass().getName() + '.';
		}
		throw new LanrenorException(message, t, false);

	}
	
	// store the element, session and custom data of the config held after the action
	config = cd.getActionElementConfig();
	if (config != null)
	{
	  storeConfigElementData(config, cd, false);
	  storeConfigSessionData(config, cd, false);
			storeConfigCustomData(config, cd, false);
	}
	
	cd.removeActionElementConfig();
}



@Override
ElementConfig determineConfig(String elementInstanceName, HttpSession session) throws LanrenorException {
	  // A null result means no configuration for this instance; service then skips all the store
	  // calls.
	  if (configurations == null)
	  return null;
	  
	  CallFlow.ElementConfiguration theConfig = configurations.get(elementInstanceName);
	  
	  if (theConfig == null)
	  return null;
	  
	  ActionElementConfig toReturn = null;
	  int configType = theConfig.getType();
	  LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(session);
	  
	  // URI or Configuration Class helper
	  ControllerData cd = ControllerData.get(session);
	  ActionAPI actionAPI = cd.getActionAPI();

	  // Static configuration, also handed to a dynamic configuration
	  ActionElementConfig staticActionElementConfig = (ActionElementConfig) staticConfigObjects.get(elementInstanceName);
	  
	  String source = null;
	  
	  // The source is worked out before the type is checked, because an empty source falls back to
	  // the static config even for dynamic types.
	  source = theConfig.getDynamicConfigSource(actionAPI);
	  // type 1 is a static configuration; no dynamic setting required
	  if (configType == 1 || "".equals(source))
	  {
		  // For example, a class or URI source whose substitution gives "" uses a clone of the
		  // static config. If there is no static config, the two error messages tell the
		  // empty-source case apart from a plain static config that is missing.
		  if (staticActionElementConfig == null)
		  {
			  if ("".equals(source))
				  throw new LanrenorException("The element was given no configuration because the path for the dynamic configuration class or URI contained a substitution value that evaluated to '' and no base configuration was set.");
			  else
			  throw new LanrenorException("The static element configuration cannot be null.");
		  }
	    // clone so the shared static element config is not changed
		  return (ActionElementConfig)staticActionElementConfig.clone();
	  }
	  // dynamic configuration exists, so use the source to create the configuration object
	  // type 2: Class
	  else if (configType == 2) 
	  {	  
		  ActionConfigInterface aci = null;
		  try
		  { 
			  // Created through its no-arg constructor with the server configuration's class
			  // loader. A class that does not implement ActionConfigInterface fails the cast and
			  // falls to the generic Exception handler.
			  aci = (ActionConfigInterface)serverConfig.getClassLoader().loadClass(source).newInstance();
		  }
		  catch (ClassNotFoundException ce)
		  {
		    // These three cases clear the config and throw without an event. Only the generic case
		    // below reports through EventFactory.
		    cd.removeActionElementConfig();
		  	throw new LanrenorException("There was an error trying to obtain the dynamic configuration for the element " + elementInstanceName + " from the Java class " + source + " because this class could not be found."); 
		  }
		  catch (InstantiationException ce)
		  {
			cd.removeActionElementConfig();
			throw new LanrenorException("There was an error trying to obtain the dynamic configuration for the element " + elementInstanceName + " from the Java class " + source + " because there was a problem instantiating it."); 
		  } 
		  catch (IllegalAccessException ce)
		  {
			cd.removeActionElementConfig();
			throw new LanrenorException("There was an error trying to obtain the dynamic configuration for the element " + elementInstanceName + " from the Java class " + source + "because there was an problem accessing it."); 
		  }
		  catch (Exception e)
		  {
		    String errorMessage = "There was a problem instantiating the dynamic configuration class " + source + ".";
		    EventFactory.handleJavaAPIError(cd, 5, elementInstanceName, errorMessage, e);
		    throw new LanrenorException(errorMessage, e, false);
		  }
		  
		  // if it's not null then clone it so changes don't happen to the actual static element info
		  if (staticActionElementConfig != null)
			  staticActionElementConfig = (ActionElementConfig)staticActionElementConfig.clone();
		  
		  try
		  {
			toReturn = aci.getConfig(elementInstanceName, actionAPI,staticActionElementConfig);
			// Ownership is checked after user code runs, as in service; a MultipleThreadException
			// passes through unwrapped.
			cd.isCurrentThreadOwner();
		  }
		  catch(MultipleThreadException mte)
		  {
			throw mte;
		  }
		  catch(Throwable t)
		  {
			String message = "There was an error trying to obtain the dynamic configuration for the element " + elementInstanceName + " from the Java class " + source + ".";
			EventFactory.handleJavaAPIError(cd, 5, elementInstanceName, message, t);
			throw new LanrenorException(message, t, false);
		  }
		  
		  // A dynamic class may not return null, even when the static config it was given was
		  // null.
		  if (toReturn == null)
			  throw new LanrenorException("The dynamic configuration cannot return a null element configuration.");
		  
		  return toReturn;
	  }
	  //URI
	  else
	  {
        // Any type other than 1 and 2 is treated as a URI. The static config goes as the
        // doctype-stripped text and is null when the instance has no static file.
        HttpActionConfig acc = new HttpActionConfig(source);
		return acc.getConfig(elementInstanceName, actionAPI,(String)staticConfigsAsStrings.get(elementInstanceName));
	  }
}

}
