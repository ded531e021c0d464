package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VBuiltInField;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.vfc.util.VProperty;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.Dependency;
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
 * Element used by a Unified CVP application when this application has been called as a subdialog.
 * This is the element used to do variables and navigation.
 */
public class CiscoSubdialogStartElement extends VoiceElementBase implements SubdialogStart 
{
	//This is the name of the cookie parameter passed by the calling application.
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
		// The cookie is read on both requests, so it is logged on each request that carries it.
		if(cookie != null)
			ved.addToLog(COOKIE_PARAM_NAME, cookie.toString());
		
		// Read for both pages. Null when no Parameter setting is configured; then no variables are
		// declared and none are stored.
		String paramNames[] = config.getSettingValues("Parameter", ved);
		
		//The "Have Variables" scratch data marks whether the start page has already been sent.
		if(ved.getScratchData("Have Variables") == null)
		{
			//This next line removes the first form automatically added by the VFC.
			ArrayList list = vxml.getForms();
			// This assumes the form list is not empty; remove(0) on an empty list throws
			// IndexOutOfBoundsException.
			list.remove(0);
			
			//Declare the dialog
			VForm firstForm = VForm.getNew(pref);
			
			//Add the log request and default value for the log variable.
			VAction logAssign = VAction.getNew(pref, 20, "lanrenor_vxmlLog", "", true);
			
			//Create a submit action for the logging
			VAction action = getSubmitVAction(logAssign, "");
			
			//This is the handling for the error event.
			handleStandardEvents(pref, vxml, DirectoryStructure.getInstance().getControllerURL());
			
			//Now, let's add the parameters we are looking for
			if(paramNames != null)
				for(int i = 0; i < paramNames.length; i++)
					firstForm.add(paramNames[i], null);
			
			//Now, let's find out if we need the digits field workaround
			boolean enableDigitsWorkAround = config.getBooleanSettingValue("enable_digits_bypass", false, ved);
			
			// With the bypass off, a block submits as soon as the form runs. With it on, the same
			// submit is reached only through the digits field and its events.
			if(enableDigitsWorkAround)
			{
				//Submit from a digits field instead of a plain block.
				addDigitsWorkaround(ved, firstForm, action);
			}
			else
			{
				//This adds the submit as a block to the firstForm created above.
				VBlock block = VBlock.getNew(pref);
				block.add(action);
				firstForm.add(block);
			}
			
			// The form is added only after all its parts, so the parameter variables come before
			// the submitting block or field.
			vxml.add(firstForm);
			
			// Set before returning, so the next request for this element takes the storing branch.
			// Returning null gives no exit yet; only that second request returns "done".
			ved.setScratchData("Have Variables", new Boolean(true));
			return null;
		}
		else			//The next XML page is up.
		{
			//Get the values of the parameters which exist in the request
			if(paramNames != null)
			{
				//Where do we store the values?
				String where = config.getSettingValue("Where", ved);
				// Only the exact text "Element Data" selects element data. Any other value,
				// including the "Session Data" default, stores session data.
				if(where.compareTo("Element Data") == 0)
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
		
		// This handler runs on the first error event. It sends lanrenor_action, lanrenor_type and
		// lanrenor_message to the controller URL.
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
		// Reprompt is off so the prompt is not replayed before the submit.
		event.setReprompt(1, false);
		
		vxml.add(event);
	}
	
	/**
	 * Adds a "start_fld" digits field to the form with a short timeout and an optional filler
	 * audio prompt. The submit action runs on nomatch, on noinput and when the field is filled.
	 */
	private void addDigitsWorkaround(VoiceElementData ved, VForm firstForm, VAction action) 
		throws VException, ElementException
	{
		VoiceElementConfig config = ved.getVoiceElementConfig();
		VPreference pref = ved.getPreference();
		
		// The property is set on the whole form, not only on start_fld, so it also applies to the
		// field below.
		VProperty prop = VProperty.getNew(pref, 9, "300ms");
		firstForm.setProperties(prop);
		
		VBuiltInField field = VBuiltInField.getNew(pref, "start_fld", 3, 1, 9);
		//Get the audio_filler_uri from the setting.
		String audio_uri = config.getSettingValue("audio_filler_uri", ved);
		VAudio aud = null;
		// When audio_filler_uri is unset, the field gets no prompt and just waits.
		if(audio_uri != null)
		{
			aud = VAudio.getNew(pref, null, audio_uri, null, null, false);
			//The default path is not used so that the configured URI is used as is.
			aud.setUseDefaultAudioPath(0, false);
			//Add the filler audio as the field's prompt
			field.setPromptCount(1, aud);
		}
		// Nomatch and noinput both submit, like a filled field. Whatever the caller does, the
		// parameters reach the server once.
		VEvent nomatch = VEvent.getNew(pref, 0);
		nomatch.addCount(1);
		nomatch.setReprompt(1, false);
		//When a nomatch event is detected, go to the final submit
		nomatch.addItem(1,action);
		//This adds the event to the start_fld field.
		field.add(nomatch);
		
		VEvent noinput = VEvent.getNew(pref, 1);
		noinput.addCount(1);
		noinput.setReprompt(1, false);
		//When a noinput event is detected, go to the final submit
		noinput.addItem(1, action);
		//this adds the event to the start_fld field.
		field.add(noinput);
		
		//Submit when the field is filled.
		field.add(action);
		
		// The field is added after the parameter variables, so it follows them in the form.
		firstForm.add(field);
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
		// The array size must equal the number of settings filled below: four.
		Setting[] settings = new Setting[4];
		
		Setting param = new Setting("Parameter", "Parameter", "This setting holds the name of a parameter passed as input to the subdialog. It must match " + NEW_LINE +
															  "exactly the value specified in the VoiceXML page that calls the subdialog.",
															   false, false, true, 3);
		settings[0] = param;
		
		String where[] = { "Session Data", "Element Data" };
		Setting paramStore = new Setting("Where", "Store As", "This setting determines whether the parameters passed to the subdialog are stored as " + NEW_LINE +
															  "either element data or session data. By making it element data, the information will \"belong\" " + NEW_LINE +
															  "to this element and so there is no worries that these variables will overwrite any other " + NEW_LINE +
															  "variables. They, however, cannot be changed later on in the call flow. Session data will " + NEW_LINE +
														      "allow that, but there could be naming conflicts later on in the call flow.",
														      false, true, false, where);
		// This default matches the session-data branch of addXmlBody.
		paramStore.setDefaultValue("Session Data");
		settings[1] = paramStore;
		
		Setting digitWorkaround = new Setting("enable_digits_bypass", "Enable Digits Bypass", "This setting determines whether the digits field should be used in this element. " + NEW_LINE +
				   												"By default the digits workaround is disabled.",
				   												true, true, true, 4);
		// Kept in step with the false fallback passed to getBooleanSettingValue.
		digitWorkaround.setDefaultValue("false");
		settings[2] = digitWorkaround;
		
		Setting audioFiller = new Setting("audio_filler_uri", "Audio Filler URI", "This setting is used to configure the URL to a silence wav file for the prompt used in the digits field. ",
				   										false, true, true, 3);
		// audio_filler_uri depends on enable_digits_bypass being "true", the only case where the
		// filler prompt is used.
		Dependency dependency1 = new Dependency(digitWorkaround.getRealName(), "true", 1);
		Dependency[] array1 = { dependency1 };
		audioFiller.setDependencies(array1);
	    settings[3] = audioFiller;
		
		return settings;
	}
	
	@Override
	public ElementData[] getElementData() throws ElementException {
		return null;
	}
	
	@Override
	public String getElementName() {
		return "CVP Subdialog Start";
	}
	
	@Override
	public String getDescription() {
		return "This element is used as the entry point for a Unified CVP voice application that will be called as a subdialog.";
	}
	
	@Override
	public ExitState[] getExitStates() throws ElementException {
		ExitState[] states = new ExitState[1];
		states[0] = new ExitState(1);
		return states;
	}
	
	@Override
	public String getDisplayFolderName() {
		return "Cisco";
	}
	
	@Override
	public boolean areLocalHotlinksSupported() {
		return false;
	}
}
