package com.lanrenor.server.voiceElement;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.HttpVoiceElementConfig;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.proxy.VoiceElementInterface;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.util.ParameterMap;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Use this abstract class to create voice elements. A voice element produces
 * the VoiceXML that the voice browser runs, one page per request, until it
 * returns an exit state.
 * <p/>
 * A voice element must implement {@link #addXmlBody}, which adds the content of
 * each page, and describe its audio groups.
 * <p/>
 */
public abstract class VoiceElementBase extends ElementBase {

	/**
	 * The VoiceXML variable holding the interactions logged on a page. It is
	 * submitted with every request that comes back to the element.
	 */
	public static final String VXML_LOG_VARIABLE_NAME = "lanrenor_vxmlLog";

	/**
	 * The VoiceXML variable holding the time the element's page started, from
	 * which the elapsed time of each interaction is computed.
	 */
	public static final String ELEMENT_START_TIME_MILLISECS = "lanrenor_element_start_time_millisecs";

	/**
	 * The name of the form that starts every page. It resets the log and the
	 * start time and goes to the form named "start".
	 */
	private static final String START_FORM_NAME = "lanrenor_start_form";

	/**
	 * The name of the form the start form goes to.
	 */
	private static final String FIRST_FORM_NAME = "start";

	/**
	 * Override this method to add the VoiceXML of the element to the page. It is
	 * called once for each request of the voice browser while the call is inside
	 * the element. The page already holds a first form that goes to the form
	 * named "start".
	 * 
	 * @param vxml The page sent back to the voice browser.
	 * @param reqParameters The parameters of the request.
	 * @param ved The data of the call available to the element.
	 * @return The exit state once the element is done, or null if the element
	 *         continues: the page is then sent and the next request comes back to
	 *         the element.
	 * @exception VException If the VoiceXML cannot be built.
	 * @exception ElementException If the element fails.
	 */
	protected abstract String addXmlBody(VMain vxml, Hashtable reqParameters, VoiceElementData ved)
		throws VException, ElementException;

	/**
	 * Returns the audio groups of the element.
	 * 
	 * @return The audio groups by name.
	 * @exception ElementException If the audio groups cannot be made.
	 */
	public abstract HashMap getAudioGroups() throws ElementException;

	/**
	 * Returns the order in which the audio groups of the element are displayed.
	 * 
	 * @return The names of the audio groups.
	 */
	public abstract String[] getAudioGroupDisplayOrder();

	/**
	 * Tells whether the element supports local hotlinks.
	 * 
	 * @return true
	 */
	public boolean areLocalHotlinksSupported() {
		return true;
	}

	/**
	 * Resets the JSESSIONID cookie of the voice browser when needed. Called after
	 * {@link #service} for every page that is sent, before the page is written.
	 * Does nothing unless overridden.
	 * 
	 * @param req The request of the voice browser.
	 * @param resp The response the page is written to.
	 * @exception LanrenorException If the cookie cannot be reset.
	 */
	public void resetCookie(HttpServletRequest req, HttpServletResponse resp) throws LanrenorException {
	}

	/**
	 * Returns the URL that the pages of the element submit to.
	 * 
	 * @return The URL of the controller.
	 */
	public String getSubmitURL() {
		return directory.getControllerURL();
	}

	/**
	 * Returns a new action that submits the given variables and the log of the
	 * page to the controller.
	 * 
	 * @param args The names of the variables to submit, separated by spaces.
	 * @param pref The preferences of the call.
	 * @return The submit action.
	 * @exception VException If the action cannot be built.
	 */
	public VAction getSubmitVAction(String args, VPreference pref) throws VException {
		return VAction.getNew(pref, getSubmitURL(), args + " " + VXML_LOG_VARIABLE_NAME);
	}

	/**
	 * Adds to an action the submit of the given variables and the log of the
	 * page to the controller.
	 * 
	 * @param existing The action to add the submit to.
	 * @param args The names of the variables to submit, separated by spaces.
	 * @return The given action.
	 * @exception VException If the submit cannot be added.
	 */
	public VAction getSubmitVAction(VAction existing, String args) throws VException {
		existing.add(getSubmitURL(), args + " " + VXML_LOG_VARIABLE_NAME);
		return existing;
	}

	/**
	 * Initializes the voice element. If overriding, verify that this method is
	 * called by a super.init() method before you attempt to initialize the
	 * voice element.
	 * 
	 * @param callFlow The call flow document.
	 * @param dstruct The <code>DirectoryStructure</code> object for this application.
	 * @param OName The name of the application to which this voice element belongs.
	 * @param aleh The error handler for the configuration files.
	 * @param defaultLanguage The default language of the application.
	 * @exception LanrenorException
	 *                   if a static element configuration file cannot be read or parsed.
	 */
	@Override
	public void init(CallFlow callFlow, DirectoryStructure dstruct, String OName, LanrenorErrorHandler aleh, String defaultLanguage)
		throws LanrenorException {

		directory = dstruct;
		staticConfigObjects = new HashMap<>();
		staticConfigsAsStrings = new HashMap<String, String>();
		configurations = callFlow.getVoiceElementConfigs(getClass().getName());

		Iterator iter = configurations.keySet().iterator();
		String voiceElementName = null;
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
			voiceElementName = (String) iter.next();
			staticConfigFile = configurations.get(voiceElementName).getStaticConfigFile();
			//get the static configuration if it exists and create a config object
			if (staticConfigFile != null) {
				try {
					if(null != callFlow.getSubflowName()
					   && !callFlow.getSubflowName().isEmpty()){
						staticConfigFile = callFlow.getSubflowName() + File.separator
						   			       + staticConfigFile;
					}
					staticConfigFilePath = dstruct.getElementConfigPath(OName, staticConfigFile);
					aleh.resetFilePath( staticConfigFilePath );
					doc = XmlAccessUtil.getDocument(new File(staticConfigFilePath), aleh);
					if (aleh.foundError())
							throw new LanrenorException(aleh.getErrorMsg(), false);

					fileContents = new StringBuffer();
					reader = new BufferedReader(new FileReader(staticConfigFilePath));

					while ((line = reader.readLine()) != null)
						fileContents.append(line);

					reader.close();

					fileContentsStr = fileContents.toString().toLowerCase();
					docTypeBegin = fileContentsStr.indexOf("<!doctype");

					if (docTypeBegin != -1) {
						docTypeEnd = fileContentsStr.indexOf(">",docTypeBegin);
						fileContents.delete(docTypeBegin,docTypeEnd + 1);
					}

					staticConfigsAsStrings.put(voiceElementName,fileContents.toString());

					VoiceElementConfig configObject = new VoiceElementConfig(doc, defaultLanguage);

					staticConfigObjects.put(voiceElementName, configObject);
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
 * An internal method called by the system for each request of the voice browser while the call is
 * inside the voice element. It builds the page, lets {@link #addXmlBody} fill it and stores the
 * data of the element configuration. It does not write the page: the caller sends the page of the
 * result, after calling {@link #resetCookie}.
 * <p/>
 * 
 * @param req The request of the voice browser.
 * @param resp The response to the request.
 * @return The exit state, once the element is done, and the page to send, if the element produced one.
 * @exception LanrenorException
 *                   if the session has timed out, the configuration cannot be determined or the element fails.
 */
public VoiceElementResult service(HttpServletRequest req, HttpServletResponse resp) throws LanrenorException {

	HttpSession session = req.getSession(false);

	if (session == null)
		throw new LanrenorException("The system cannot continue because the session has timed out.");

	ControllerData cd = ControllerData.get(session);
	String elementInstanceName = cd.getCurrentElement();

	// is the configuration in the memory of this controller (different than the config in the controller data)
	boolean configLoadedLocally = cd.getVoiceElementConfig() != null;

	// did we previously load a config
	boolean previouslyLoadedConfig = cd.previouslyLoadedVoiceElementConfig();

	// The configuration isn't in local memory but was loaded before: determine it again,
	// storing only its uid
	if (! configLoadedLocally && previouslyLoadedConfig)
	{
		VoiceElementConfig config = (VoiceElementConfig)determineConfig(elementInstanceName, session);

		if (config != null)
		{
			storeConfigUid(config, cd);
			cd.setVoiceElementConfig(config);
		}
	}

	VoiceElementConfig config = null;
	if(! previouslyLoadedConfig)
	{
		config = (VoiceElementConfig)determineConfig(elementInstanceName, session);

	    if (config != null)
		{
		  storeConfigUid(config, cd);
		  storeConfigAppSettings(config, cd);
		  storeConfigElementData(config, cd, true);
		  storeConfigSessionData(config, cd, true);
		  storeConfigCustomData(config, cd, true);
		  storeWarnings(config, cd);

		  cd.setVoiceElementConfig(config);
		}
	}

	// the parameters of the request
	Hashtable<String, String> reqParameters = new Hashtable<String, String>();
	ParameterMap parameterMap = ParameterMap.get(req);
	Enumeration<String> names = parameterMap.getParameterNames();
	while (names.hasMoreElements()) {
		String name = names.nextElement();
		String value = parameterMap.getParameter(name);
		if (value != null)
			reqParameters.put(name, value);
	}

	// the page, starting with the form that resets the log and the start time
	VPreference pref = cd.getPreference();
	VMain vxml = null;
	VForm startForm = null;
	try
	{
		String rootDocURL = directory.getRootDocURL(cd.getApplicationName(), session.getId(), pref.getBrowserType());
		vxml = VMain.getNew(pref, rootDocURL, null, cd.getDocumentLanguage());

		VAction startActions = VAction.getNew(pref, VAction.ASSIGN, VXML_LOG_VARIABLE_NAME, "", true);
		startActions.add(VAction.ASSIGN, ELEMENT_START_TIME_MILLISECS, "new Date().getTime()", false);
		startActions.add(VAction.DOCUMENT, FIRST_FORM_NAME);
		VBlock block = VBlock.getNew(pref);
		block.add(startActions);
		startForm = VForm.getNew(pref, START_FORM_NAME);
		startForm.add(block);
		vxml.add(startForm);
	}
	catch (VException e)
	{
		throw new LanrenorException("The VoiceXML page of the element " + elementInstanceName + " could not be created.", e);
	}

	cd.setInsideVoiceElement(true);
	String exitState = null;

	// run the element
	try
	{
		exitState = addXmlBody(vxml, reqParameters, cd.getVoiceElementData());
		cd.isCurrentThreadOwner();
	}
	catch(MultipleThreadException mte)
	{
		throw mte;
	}
	catch(Throwable t)
	{
		cd.removeVoiceElementConfig();
		cd.removeScratchData();
		cd.setInsideVoiceElement(false);
		String message = null;
		if (this instanceof LanrenorElement) {
			message = "A built-in element encountered an exception of type " +  t.getClass().getName() + '.';
		}
		else {
			message = "The element encountered an exception of type " +  t.getClass().getName() + '.';
		}
		throw new LanrenorException(message, t, false);
	}

	// the element continues on the next request
	if (exitState == null)
		return new VoiceElementResult(null, vxml);

	// the element is done: store the element, session and custom data of the config held now
	config = cd.getVoiceElementConfig();
	if (config != null)
	{
	  storeConfigElementData(config, cd, false);
	  storeConfigSessionData(config, cd, false);
	  storeConfigCustomData(config, cd, false);
	}

	cd.removeVoiceElementConfig();
	cd.removeScratchData();
	cd.setInsideVoiceElement(false);

	// a page holding only the start form is no page
	boolean vxmlProduced = false;
	for (VForm form : vxml.getForms()) {
		if (form != startForm)
			vxmlProduced = true;
	}

	return new VoiceElementResult(exitState, vxmlProduced ? vxml : null);
}



@Override
ElementConfig determineConfig(String elementInstanceName, HttpSession session) throws LanrenorException {
	  if (configurations == null)
	  return null;

	  CallFlow.ElementConfiguration theConfig = configurations.get(elementInstanceName);

	  if (theConfig == null)
	  return null;

	  VoiceElementConfig toReturn = null;
	  int configType = theConfig.getType();

	  ControllerData cd = ControllerData.get(session);
	  ElementAPI elementAPI = cd.getElementAPI();

	  // Static configuration, also handed to a dynamic configuration
	  VoiceElementConfig staticVoiceElementConfig = (VoiceElementConfig) staticConfigObjects.get(elementInstanceName);

	  String source = null;

	  source = theConfig.getDynamicConfigSource(elementAPI);
	  // type 1 is a static configuration; no dynamic setting required
	  if (configType == 1 || "".equals(source))
	  {
		  if (staticVoiceElementConfig == null)
		  {
			  if ("".equals(source))
				  throw new LanrenorException("The element was given no configuration because the path for the dynamic configuration class or URI contained a substitution value that evaluated to '' and no base configuration was set.");
			  else
			  throw new LanrenorException("The static element configuration cannot be null.");
		  }
	    // clone so the shared static element config is not changed
		  return (VoiceElementConfig)staticVoiceElementConfig.clone();
	  }

	  // dynamic configuration exists, so use the source to create the configuration object
	  // type 2: Class
	  else if (configType == 2)
	  {
		  LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(session);
		  VoiceElementInterface vei = null;
		  try
		  {
			  vei = (VoiceElementInterface)serverConfig.getClassLoader().loadClass(source).newInstance();
		  }
		  catch (ClassNotFoundException ce)
		  {
		    cd.removeVoiceElementConfig();
		  	throw new LanrenorException("There was an error trying to obtain the dynamic configuration for the element " + elementInstanceName + " from the Java class " + source + " because this class could not be found.");
		  }
		  catch (InstantiationException ce)
		  {
			cd.removeVoiceElementConfig();
			throw new LanrenorException("There was an error trying to obtain the dynamic configuration for the element " + elementInstanceName + " from the Java class " + source + " because there was a problem instantiating it.");
		  }
		  catch (IllegalAccessException ce)
		  {
			cd.removeVoiceElementConfig();
			throw new LanrenorException("There was an error trying to obtain the dynamic configuration for the element " + elementInstanceName + " from the Java class " + source + "because there was an problem accessing it.");
		  }
		  catch (Exception e)
		  {
		    String errorMessage = "There was a problem instantiating the dynamic configuration class " + source + ".";
		    EventFactory.handleJavaAPIError(cd, 5, elementInstanceName, errorMessage, e);
		    throw new LanrenorException(errorMessage, e, false);
		  }

		  // if it's not null then clone it so changes don't happen to the actual static element info
		  if (staticVoiceElementConfig != null)
			  staticVoiceElementConfig = (VoiceElementConfig)staticVoiceElementConfig.clone();

		  try
		  {
			toReturn = vei.getConfig(elementInstanceName, elementAPI, staticVoiceElementConfig);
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

		  if (toReturn == null)
			  throw new LanrenorException("The dynamic configuration cannot return a null element configuration.");

		  return toReturn;
	  }
	  //URI
	  else
	  {
        HttpVoiceElementConfig vec = new HttpVoiceElementConfig(source);
		return vec.getConfig(elementInstanceName, elementAPI, staticConfigsAsStrings.get(elementInstanceName));
	  }
}

}
