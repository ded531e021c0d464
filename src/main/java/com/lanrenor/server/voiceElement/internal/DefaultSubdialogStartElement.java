package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.voiceElement.VoiceElementBase;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Entry element for an application called as a subdialog. The first request declares the
 * parameters and submits them; the second stores them.
 */
public class DefaultSubdialogStartElement extends VoiceElementBase implements SubdialogStart 
{
	private static final String NAME_ELEMENT_DATA = "Element Data";
	private static final String NAME_SESSION_DATA = "Session Data";
	private static final String SETTING_WHERE     = "Where";
	/**
	 * The same name that DefaultSubdialogReturnElement reads as a session attribute.
	 */
	public static final String COOKIE_PARAM_NAME = "calling_application_cookie";

	/**
	 * On the first request this builds the page that declares the subdialog parameters and
	 * submits them back. On the next request the passed values are stored as element or
	 * session data.
	 */
	@Override
	protected String addXmlBody(VMain vxml, Hashtable reqParameters, VoiceElementData ved) 
		throws VException, ElementException
	{
		VoiceElementConfig config = ved.getVoiceElementConfig();
		VPreference pref = ved.getPreference();
		
		//Log the calling application's cookie if one was passed in.
		Object cookie = reqParameters.get(COOKIE_PARAM_NAME);
		if(cookie != null)
			ved.addToLog(COOKIE_PARAM_NAME, cookie.toString());
		
		//Now, look at the parameter names for the subdialog.
		String paramNames[] = config.getSettingValues("Parameter", ved);
		
		//The "Have Variables" scratch data marks whether the start page has already been sent.
		if(ved.getScratchData("Have Variables") == null)
		{
			//This is the handling for the error event.
			String controllerURL = DirectoryStructure.getInstance().getControllerURL();
			// The error handler submits lanrenor_action, lanrenor_type and lanrenor_message to the
			// controller URL.
			handleStandardEvents(pref, vxml, controllerURL);
			
			//This next line removes the first form automatically added by the VFC.
			ArrayList list = vxml.getForms();
			// This assumes at least one form exists; remove(0) on an empty list throws
			// IndexOutOfBoundsException.
			list.remove(0);
			
			//Declare the dialog
			VForm firstForm = VForm.getNew(pref);
			
			//add the parameters configured for the subdialog.
			if(paramNames != null)
				for(int i = 0; i < paramNames.length; i++)
					firstForm.add(paramNames[i], null);
			
			//Add the log request and default value for the log variable.
			VAction logAssign = VAction.getNew(pref, 20,
												"lanrenor_vxmlLog", "", true);
			
			//Create a submit block for the logging
			VBlock block = VBlock.getNew(pref);
			VAction action = getSubmitVAction(logAssign, "");
			block.add(action);
			
			// The block is added after the parameter variables, so they come first in the form.
			firstForm.add(block);
			
			vxml.add(firstForm);
			
			// Set before returning, so the next request stores the submitted values.
			ved.setScratchData("Have Variables", new Boolean(true));
			
			return null;
		}
		else		//The next XML page is up.
		{
			//Get the values of the parameters which exist in the request
			if(paramNames != null)
			{
				//Where do we store the values?
				String where = config.getSettingValue(SETTING_WHERE, ved);
				
				// equals is null-safe. An unset Where falls through to session data, the same as
				// the default.
				if(NAME_ELEMENT_DATA.equals(where))
				{
					// A parameter missing from the request is stored as null. The cast assumes
					// request values are strings.
					for(int i = 0; i < paramNames.length; i++)
						ved.setElementData(paramNames[i], (String)reqParameters.get(paramNames[i]));
				}
				else
				{	//It is session data
					// The first failing setSessionData ends the loop, so parameters stored before
					// it stay stored.
					try
					{
						for(int i = 0; i < paramNames.length; i++)
							ved.setSessionData(paramNames[i], reqParameters.get(paramNames[i]));
					}
					catch (LanrenorException ex)
					{
						throw new ElementException(ex);
					}
				}
			}
			
			return "done";
		}
	}
	/**
	 * Adds an error event handler that submits a custom disconnect action to the server.
	 *
	 * @param lanrenorServerURL A URL to the controller to submit to.
	 */
	protected void handleStandardEvents(VPreference pref, VMain vxml, String lanrenorServerURL) throws VException { 
		
		String disconnectEvent = "error";
		VEvent event = VEvent.getNew(pref, disconnectEvent);
		
		// Submit a custom disconnect action.
		VAction action = VAction.getNew(pref, 18, 
										"lanrenor_action", 
										"custom_disconnect", 
										true);
		
		// Notify the controller of the type of event that took place.
		action.add(18, 
				   "lanrenor_type", 
				   "_event", 
				   false);
		
		// Add in the error message.
		action.add(18, 
				   "lanrenor_message", 
				   "_message", 
				   false);
		
		//Submit the variables to the server
		action.add(lanrenorServerURL, "lanrenor_action lanrenor_type lanrenor_message");
		
		event.addCount(1, action);
		// Reprompt is off so nothing is replayed before the submit.
		event.setReprompt(1, false);
		
		vxml.add(event);
	}
	
	@Override
	public HashMap getAudioGroups() throws ElementException {
		return null;
	}

	@Override
	public String[] getAudioGroupDisplayOrder() {
		return null;
	}
	
	@Override
	public Setting[] getSettings() throws ElementException {
		// The array size must equal the number of settings filled below: two.
		Setting[] settings = new Setting[2];
		
		Setting param = new Setting("Parameter", "Parameter",
									"This setting holds the name of a parameter passed as input to the subdialog." + NEW_LINE +
									"It must match exactly the value specified in the VoiceXML page that calls the subdialog.",
									false, false, true, 3);
		settings[0] = param;
		
		String where[] = { NAME_SESSION_DATA, NAME_ELEMENT_DATA };
		Setting paramStore = new Setting(SETTING_WHERE, "Store As",
										 "This setting determines whether the parameters passed to the subdialog are stored as " + NEW_LINE +
										 "either element data or session data. By making it element data, the information will \"belong\" " + NEW_LINE +
										 "to this element and so there is no worries that these variables will overwrite any other " + NEW_LINE +
										 "variables. They, however, cannot be changed later on in the call flow. Session data will " + NEW_LINE +
										 "allow that, but there could be naming conflicts later on in the call flow.",
										 false, true, false, where);
		// This default matches the session-data branch of addXmlBody.
		paramStore.setDefaultValue(NAME_SESSION_DATA);
		settings[1] = paramStore;
		
		return settings;
	}
	
	@Override
	public ElementData[] getElementData() throws ElementException {
		return null;
	}
	
	@Override
	public String getElementName() {
		return "Subdialog Start";
	}
	
	@Override
	public String getDescription() {
		return "This element is used as the entry point for a voice application that will be called as a subdialog.";
	}
	
	@Override
	public ExitState[] getExitStates() throws ElementException {
		ExitState[] states = new ExitState[1];
		states[0] = new ExitState(1);
		return states;
	}
	
	@Override
	public String getDisplayFolderName() {
		return "General";
	}
	
	@Override
	public boolean areLocalHotlinksSupported() {
		return false;
	}
}
