package com.lanrenor.server.voiceElement;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.HttpDecisionConfig;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.proxy.DecisionConfigInterface;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.DecisionElementConfig;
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
 * A decision element provides the means for branching within the call flow based on various factors.  
 * It returns the exit state that determines the next path in the call flow.
 * <p/>
 */
public abstract class DecisionElementBase extends ElementBase {

	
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

	@Override
	public ExitState[] getExitStates() throws ElementException {
	// Unlike the action base, no default exit states are declared here; each decision element
	// returns its own exit state from doDecision.
	return null; 
	}
	
	@Override
	public ElementData[] getElementData() throws ElementException {
		return null;
	}
	
	



/**
 * Override this method to implement the decision that the element must make. 
 * 
 * @param name the name of the element instance.
 * @param decisionData The application session call data (variables, settings, and more) available for the decision element's use.
 * @return An instance of String containing the event value that the service's call flow can use to proceed.
 * @exception Exception
 *               The doDecision method throws this.
 */
public abstract String doDecision(String name,
		DecisionElementData decisionData) throws Exception;

	/**
	 * Accepts objects required to initialize the decision element.  By initializing the decision element, the system is ready to run the decision element.
	 *
	 * If you are overriding this method, ensure that you call it using a super.init() method
	 * before you attempt to initialize the decision element.
	 * 
	 * @param dstruct The <code>DirectoryStructure</code> object for the application.
	 * @param OName application name, name of the directory containing application files, of the
	 * application containing this voice element.
	 * @param callFlow the call flow for the intended service
	 * @exception LanrenorException
	 *                   if a static element configuration file cannot be read or parsed.
	 */
	@Override
	public void init(CallFlow callFlow, DirectoryStructure dstruct, String OName, LanrenorErrorHandler aleh, String defaultLanguage)
		throws LanrenorException {

		directory = dstruct;
		// Both maps are replaced on every init, so configs loaded by an earlier call are
		// discarded.
		staticConfigObjects = new HashMap<>();
		staticConfigsAsStrings = new HashMap<String, String>();
		// Holds only the decision instances in this call flow whose class is this concrete
		// subclass, keyed by instance name.
		configurations = callFlow.getDecisionElementConfigs(getClass().getName());
		
		Iterator iter = configurations.keySet().iterator();
		String decisionElementName = null;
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
			decisionElementName = (String) iter.next();
			staticConfigFile = configurations.get(decisionElementName).getStaticConfigFile();
			//get the static configuration if it exists and create a config object
			if (staticConfigFile != null) {
				try {
					// A subflow name is put in front of the relative file name with the platform
					// separator, e.g. "sub" and "d.xml" give "sub/d.xml" on a '/' system.
					if(null != callFlow.getSubflowName()  
					   && !callFlow.getSubflowName().isEmpty()){					
						staticConfigFile = callFlow.getSubflowName() + File.separator 
						   			       + staticConfigFile;
					}						
					staticConfigFilePath = dstruct.getElementConfigPath(OName, staticConfigFile);			
					// The handler is shared across the loop, so it is pointed at this file before
					// parsing, and foundError is checked right after.
					aleh.resetFilePath( staticConfigFilePath );
					doc = XmlAccessUtil.getDocument(new File(staticConfigFilePath), aleh);
					if (aleh.foundError())
							throw new LanrenorException(aleh.getErrorMsg(), false);
					
					// The file is read again as text for URI sources. Line endings are dropped, so
					// "<x>" and "</x>" on two lines become "<x></x>".
					fileContents = new StringBuffer();
					reader = new BufferedReader(new FileReader(staticConfigFilePath));
					
					while ((line = reader.readLine()) != null) 
						fileContents.append(line);

					reader.close();
					
					// The doctype is searched for in lowercase so any case matches. The deletion
					// edits the original buffer, leaving the rest of the text as written.
					fileContentsStr = fileContents.toString().toLowerCase();
					docTypeBegin = fileContentsStr.indexOf("<!doctype");
					
					if (docTypeBegin != -1) {
						// Deletes from "<!doctype" up to and including the next '>'. For example,
						// "<!DOCTYPE d><d/>" becomes "<d/>".
						docTypeEnd = fileContentsStr.indexOf(">",docTypeBegin);
						fileContents.delete(docTypeBegin,docTypeEnd + 1);
					}
					
					staticConfigsAsStrings.put(decisionElementName,fileContents.toString());
					
					// A shared template; callers only ever receive clones from determineConfig.
					DecisionElementConfig configObject = new DecisionElementConfig(doc, null);
					
					staticConfigObjects.put(decisionElementName, configObject);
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
 * An internal method called by the system when it runs 
 * a decision element.  The system evaluates the configuration to determine how it
 * proceeds with the call flow.  If the behavior needs to change, you can override this method.
 * <p/>

 * @param session Contains data about the application session.
 * @return The event that the system used to determine the next path in the call flow.
 * @exception LanrenorException
 *                   Contains specific information about how the system caught the error.
 */
public String service(HttpSession session) throws LanrenorException {

	ControllerData cd = null;

	// A null session is reported as a timeout.
	if (session == null)
		throw new LanrenorException("The system cannot continue because the session has timed out.");
	
	cd = ControllerData.get(session);
	String elementInstanceName = cd.getCurrentElement();
		
	// is the configuration in the memory of this controller (different than the config in the controller data)
	boolean configLoadedLocally = cd.getDecisionElementConfig() != null;
		
	// did we previously load a config
	boolean previouslyLoadedConfig = cd.previouslyLoadedDecisionElementConfig();
	
	// The configuration isn't in local memory but was loaded before: determine it again,
	// storing only its uid
	if (! configLoadedLocally && previouslyLoadedConfig)
	{
		DecisionElementConfig config = (DecisionElementConfig)determineConfig(elementInstanceName, session);
		
		if (config != null)
		{
			// Only the uid is stored again here; the data stores happen only on the first load.
			storeConfigUid(config, cd);
			cd.setDecisionElementConfig(config);
		}
	}
	
	DecisionElementConfig config = null;
	if(! previouslyLoadedConfig)
	{
		config = (DecisionElementConfig)determineConfig(elementInstanceName, session);

	    if (config != null)
		{
		  storeConfigUid(config, cd);
		  storeConfigAppSettings(config, cd);
		  // true marks the pre-decision store; the calls after doDecision pass false.
		  storeConfigElementData(config, cd, true);
		  storeConfigSessionData(config, cd, true);
		  storeConfigCustomData(config, cd, true);
		  storeWarnings(config, cd);
		  
		  cd.setDecisionElementConfig(config);
		
		}
	}
	String exitState = null;
	
	// run the element's decision
	try
	{
		exitState = doDecision(elementInstanceName, cd.getDecisionElementData());
		// Ownership is checked after user code. MultipleThreadException is rethrown unwrapped,
		// ahead of the Throwable handler.
		cd.isCurrentThreadOwner();
	}
	catch(MultipleThreadException mte)
	{
		throw mte;
	}
	catch(Throwable t)
	{
		// A failed decision clears the config before rethrowing, matching the cleanup on success.
		cd.removeDecisionElementConfig();
		String message = null;
		// The message separates built-in elements from custom ones; the throwable is kept as the
		// cause.
		if (this instanceof LanrenorElement) {
			message = "A built-in element encountered an exception of type " +  t.getClass().getName() + '.';
		}
		else {
			message = "The element encountered an exception of type " +  t.getClass().getName() + '.';
		}
		throw new LanrenorException(message, t, false);
	}
	
	// store the element, session and custom data of the config held after the decision
	config = cd.getDecisionElementConfig();
	if (config != null)
	{
	  storeConfigElementData(config, cd, false);
	  storeConfigSessionData(config, cd, false);
	  storeConfigCustomData(config, cd, false);
	}
	
	cd.removeDecisionElementConfig();
	
	// The value from doDecision is returned as is, including null.
	return exitState;
}



@Override
ElementConfig determineConfig(String elementInstanceName, HttpSession session) throws LanrenorException {
	  // Null means this instance has no configuration, and service then skips storing.
	  if (configurations == null)
	  return null;
	  
	  CallFlow.ElementConfiguration theConfig = configurations.get(elementInstanceName);
	  
	  if (theConfig == null)
	  return null;
	  
	  DecisionElementConfig toReturn = null;
	  int configType = theConfig.getType();
	  LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(session);
	  
	  ControllerData cd = ControllerData.get(session);
	  ElementAPI elementAPI = cd.getElementAPI();

	  // Static configuration, also handed to a dynamic configuration
	  DecisionElementConfig staticDecisionElementConfig = (DecisionElementConfig) staticConfigObjects.get(elementInstanceName);
	  
	  String source = null;
	  
	  // The source is needed before the type test because an empty source selects the static
	  // config whatever the type.
	  source = theConfig.getDynamicConfigSource(elementAPI);
	  // type 1 is a static configuration; no dynamic setting required
	  if (configType == 1 || "".equals(source))
	  {
		  // An empty source with a static config uses a clone of it. Without one, the message says
		  // whether the empty substitution or the missing static config is the cause.
		  if (staticDecisionElementConfig == null)
		  {
			  if ("".equals(source))
				  throw new LanrenorException("The element was given no configuration because the path for the dynamic configuration class or URI contained a substitution value that evaluated to '' and no base configuration was set.");
			  else
			  throw new LanrenorException("The static element configuration cannot be null.");
		  }
	    // clone so the shared static element config is not changed
		  return (DecisionElementConfig)staticDecisionElementConfig.clone();
	  }
	  
	  // dynamic configuration exists, so use the source to create the configuration object
	  // type 2: Class
	  else if (configType == 2) 
	  {	  
		  DecisionConfigInterface dci = null;
		  try
		  { 
			  // Needs a no-arg constructor. A class that is not a DecisionConfigInterface fails
			  // the cast and is handled by the generic Exception branch.
			  dci = (DecisionConfigInterface)serverConfig.getClassLoader().loadClass(source).newInstance();
		  }
		  catch (ClassNotFoundException ce)
		  { 
		    // These three cases clear the config and throw without an event. The generic branch
		    // below reports through EventFactory instead.
		    cd.removeDecisionElementConfig();
		  	throw new LanrenorException("There was an error trying to obtain the dynamic configuration for the element " + elementInstanceName + " from the Java class " + source + " because this class could not be found."); 
		  }
		  catch (InstantiationException ce)
		  {
			cd.removeDecisionElementConfig();
			throw new LanrenorException("There was an error trying to obtain the dynamic configuration for the element " + elementInstanceName + " from the Java class " + source + " because there was a problem instantiating it."); 
		  } 
		  catch (IllegalAccessException ce)
		  {
			cd.removeDecisionElementConfig();
			throw new LanrenorException("There was an error trying to obtain the dynamic configuration for the element " + elementInstanceName + " from the Java class " + source + "because there was an problem accessing it."); 
		  }
		  catch (Exception e)
		  {
		    String errorMessage = "There was a problem instantiating the dynamic configuration class " + source + ".";
		    EventFactory.handleJavaAPIError(cd, 5, elementInstanceName, errorMessage, e);
		    throw new LanrenorException(errorMessage, e, false);
		  }
		  
		  // if it's not null then clone it so changes don't happen to the actual static element info
		  if (staticDecisionElementConfig != null)
			  staticDecisionElementConfig = (DecisionElementConfig)staticDecisionElementConfig.clone();
		  
		  try
		  {
			toReturn = dci.getConfig(elementInstanceName, elementAPI, staticDecisionElementConfig);
			// Ownership is checked after the dynamic class runs; a MultipleThreadException passes
			// through unwrapped.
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
		  
		  // Null is rejected even when the static config passed in was null.
		  if (toReturn == null)
			  throw new LanrenorException("The dynamic configuration cannot return a null element configuration.");
		  
		  return toReturn;
	  }
	  //URI
	  else
	  {
        // Every type other than 1 and 2 is taken as a URI. It receives the static config text,
        // which is null when no static file exists.
        HttpDecisionConfig dec = new HttpDecisionConfig(source);
		return dec.getConfig(elementInstanceName, elementAPI,staticConfigsAsStrings.get(elementInstanceName));
	  }
}


}
