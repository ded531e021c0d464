package com.lanrenor.server.voiceElement;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.ThrowableException;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ThrowElementData;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfig;
import com.lanrenor.server.xml.ThrowElementConfig;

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
 * A throw element raises an event in the call flow. The event is handled by the
 * event handlers of the call flow, as an exception thrown by any other element.
 * <p/>
 * A throw element must implement {@link #throwEvent}, which throws the event as a
 * {@link ThrowableException}.
 * <p/>
 */
public abstract class ThrowElementBase extends ElementBase {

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
		return null;
	}

	@Override
	public ElementData[] getElementData() throws ElementException {
		return null;
	}

	/**
	 * Override this method to throw the event of the element.
	 *
	 * @param elementID the name of the element instance.
	 * @param data The application session call data available for the throw element's use.
	 * @exception Exception
	 *               The event, as a ThrowableException, or any error.
	 */
	public abstract void throwEvent(String elementID, ThrowElementData data) throws Exception;

	/**
	 * Initializes the throw element by loading its static configuration files.
	 *
	 * @param callFlow The call flow document.
	 * @param dstruct The <code>DirectoryStructure</code> object for this application.
	 * @param OName The name of the application to which this throw element belongs.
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
		configurations = callFlow.getThrowElementConfigs(getClass().getName());

		Iterator iter = configurations.keySet().iterator();
		String throwElementName = null;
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
			throwElementName = (String) iter.next();
			staticConfigFile = configurations.get(throwElementName).getStaticConfigFile();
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

					staticConfigsAsStrings.put(throwElementName,fileContents.toString());

					ThrowElementConfig configObject = new ThrowElementConfig(doc, null);

					staticConfigObjects.put(throwElementName, configObject);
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
 * An internal method called by the system to run a throw element. The event that
 * {@link #throwEvent} throws is passed on unchanged, for the event handlers of the call flow.
 * <p/>
 *
 * @param session - Contains data about the application session.
 * @exception ThrowableException
 *                   the event thrown by the element.
 * @exception LanrenorException
 *                   if the session has timed out, the configuration cannot be determined or the element
 *                   fails with another exception.
 */
public void service(HttpSession session) throws LanrenorException, ThrowableException {

	ControllerData cd = null;

	if (session == null)
		throw new LanrenorException("The system cannot continue because the session has timed out.");

	cd = ControllerData.get(session);
	String elementInstanceName = cd.getCurrentElement();

	// is the configuration in the memory of this controller (different than the config in the controller data)
	boolean configLoadedLocally = cd.getThrowElementConfig() != null;

	// did we previously load a config
	boolean previouslyLoadedConfig = cd.previouslyLoadedThrowElementConfig();

	// The configuration isn't in local memory but was loaded before: determine it again,
	// storing only its uid
	if (! configLoadedLocally && previouslyLoadedConfig)
	{
		ThrowElementConfig config = (ThrowElementConfig)determineConfig(elementInstanceName, session);

		if (config != null)
		{
			storeConfigUid(config, cd);
			cd.setThrowElementConfig(config);
		}
	}

	ThrowElementConfig config = null;
	if(! previouslyLoadedConfig)
	{
		config = (ThrowElementConfig)determineConfig(elementInstanceName, session);

	    if (config != null)
		{
		  storeConfigUid(config, cd);
		  storeConfigAppSettings(config, cd);
		  storeConfigElementData(config, cd, true);
		  storeConfigSessionData(config, cd, true);
		  storeConfigCustomData(config, cd, true);
		  storeWarnings(config, cd);

		  cd.setThrowElementConfig(config);
		}
	}

	// throw the element's event
	ThrowableException event = null;
	try
	{
		throwEvent(elementInstanceName, cd.getThrowElementData());
		cd.isCurrentThreadOwner();
	}
	catch(ThrowableException te)
	{
		cd.isCurrentThreadOwner();
		event = te;
	}
	catch(MultipleThreadException mte)
	{
		throw mte;
	}
	catch(Throwable t)
	{
		removeThrowElementConfig(cd);
		String message = null;
		if (this instanceof LanrenorElement) {
			message = "A built-in element encountered an exception of type " +  t.getClass().getName() + '.';
		}
		else {
			message = "The element encountered an exception of type " +  t.getClass().getName() + '.';
		}
		throw new LanrenorException(message, t, false);
	}

	// store the element, session and custom data of the config held after the throw
	config = cd.getThrowElementConfig();
	if (config != null)
	{
	  storeConfigElementData(config, cd, false);
	  storeConfigSessionData(config, cd, false);
	  storeConfigCustomData(config, cd, false);
	}

	removeThrowElementConfig(cd);

	if (event != null)
		throw event;
}

/**
 * Removes the configuration of the current element, if one was set: the call keeps
 * no list of loaded throw configurations before the first one.
 */
private void removeThrowElementConfig(ControllerData cd) {
	if (cd.previouslyLoadedThrowElementConfig())
		cd.removeThrowElementConfig();
}

@Override
ElementConfig determineConfig(String elementInstanceName, HttpSession session) throws LanrenorException {
	if (configurations == null)
		return null;

	CallFlow.ElementConfiguration theConfig = configurations.get(elementInstanceName);

	if (theConfig == null)
		return null;

	ThrowElementConfig staticThrowElementConfig = (ThrowElementConfig) staticConfigObjects.get(elementInstanceName);

	// only a static configuration is supported
	if (theConfig.getType() != 1 || staticThrowElementConfig == null)
		throw new LanrenorException("The static element configuration cannot be null.");

	// clone so the shared static element config is not changed
	return (ThrowElementConfig)staticThrowElementConfig.clone();
}

}
