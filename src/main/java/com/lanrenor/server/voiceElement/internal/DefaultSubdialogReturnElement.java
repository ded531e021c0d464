package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.util.SpecialCaseHandler;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ExtraData;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.voiceElement.VoiceElementBase;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Element used by an Lanrenor Server application when this application has been called as a subdialog.
 * This is the element used to return values and control to the calling dialog.
 */
public class DefaultSubdialogReturnElement extends VoiceElementBase implements SubdialogReturn 
{
	public static final String SUCCESS_RETURN_CODE = "success";
	/**
	 * The same name as the cookie parameter of the start elements. It is read here as a session
	 * attribute.
	 */
	private static final String CALLING_APPLICATION_COOKIE = "calling_application_cookie";
	private static final String LOCAL_APPLICATION = "local_application";
	
	 public static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * On the first request this sends a page that submits back. On the next request it builds
	 * a page that returns the configured values to the calling dialog and invalidates the session.
	 */
	@Override
	protected String addXmlBody(VMain vxml, Hashtable reqParameters, VoiceElementData ved) 
		throws VException, ElementException
	{
		VoiceElementConfig config = ved.getVoiceElementConfig();
		VPreference pref = ved.getPreference();
		
		//The "state" scratch data marks whether the first page has already been sent.
		Object voiceBrowserState = ved.getScratchData("state");
		// Null only on the first request for this element.
		if(voiceBrowserState == null)
		{
			// Overwritten with Boolean.TRUE before returning. The check above only tests for null.
			ved.setScratchData("state", "fld_state");
			
			//Declare the dialog
			VForm startForm = VForm.getNew(pref, "start");
			
			VBlock block = VBlock.getNew(pref);
			VAction action = getSubmitVAction("", pref);
			block.add(action);
			startForm.add(block);
			
			//adds the form to the vxml document
			vxml.add(startForm);
			
			ved.setScratchData("state", Boolean.TRUE);
			
			return null;
		}
		else		//if this code runs, then the return page is built
		{
			//This clears the vxml and resets its setup.
			vxml.setup(null, null, null, false);
			// Setup and clear discard everything built so far, so the return page holds only what
			// is added below.
			vxml.clear();
			
			//Let the browser's special case handler add the event handling for pages
			//without a root document.
			String browserType = pref.getBrowserType();
			// The handler comes from the plugin for the browser type in the preferences.
			SpecialCaseHandler scHandler = PluginManager.getInstance().getPlugin(browserType).getSpecialCaseHandler();
			scHandler.handleEventsForNoRootDocPages(pref, vxml, new ExtraData(null, null, ControllerData.get(ved)));
			
			VForm start = VForm.getNew(pref, "start");
			
			VBlock block = VBlock.getNew(pref);
			
			String returnValues = new String();
			
			String values[] = config.getSettingValues("ReturnValue", ved);
			// With no ReturnValue settings the block still returns, with an empty name list.
			if(values != null && values.length > 0)
			{
				VAction var = null;
				for(int i = 0; i < values.length; i++)
				{
					//Get index of first equal sign
					int equalIndex = values[i].indexOf('=');
					
					//if it does not exist, then this cannot be done
					if(equalIndex == -1)
						throw new ElementException("One setting value is incorrectly formatted. It does not have an equal sign. The value entered was: \"" + values[i] + "\".");
					
					//get the name of the return value
					String name = values[i].substring(0, equalIndex).trim();
					// An entry like " =5" trims to an empty name and is rejected.
					if(name == null || name.compareTo("") == 0)
						throw new ElementException("The name of the return value must be provided. The value entered was: \"" + values[i] + "\".");
					
					// The names are joined with spaces into one list below, so a name with a space
					// would be read as two names.
					if(name.indexOf(' ') != -1)
						throw new ElementException("The name of the return value cannot contain any spaces. The value entered was: \"" + values[i] + "\".");
					
					//get the value of the return value
					//if the equal sign is the last character, the value is empty.
					String name_value = null;
					// Only the first '=' splits the entry. "a=b=c" gives name "a" and value "b=c",
					// and "a=" gives an empty value.
					if(values[i].length() == equalIndex + 1)
						name_value = "";
					else
						name_value = values[i].substring(equalIndex + 1).trim();
					
					// The first entry creates the action and later ones are appended to it, so one
					// action carries every assignment.
					if(i == 0)
						var = VAction.getNew(pref, 18, name, name_value, true);
					else
						var.add(18, name, name_value, true);
					
					// For names a and b this builds " a b". The leading space is dropped below to
					// give "a b".
					returnValues = returnValues + " " + name;
				}
				
				//Add the group of variables to the block.
				block.add(var);
			}
			
			//Now, this will remove the beginning space that is created by concatenating the above
			//values with a blank space.
			if(returnValues.length() > 0)
				block.add(VAction.getNew(pref, 7, returnValues.substring(1)));
			else
				block.add(VAction.getNew(pref, 7, returnValues));
				
			start.add(block);
				
			//Add the start page to the document
			vxml.add(start);
			
			//The subdialog ends here, so the session is invalidated.
			ved.invalidateSession(true);
			
			// Returned only after the session is marked invalidated for resetCookie.
			return "done";
		}
	}

	@Override
	public String getElementName() {
		return "Subdialog Return";
	}

	@Override
	public String getDescription() {
		return "This element is used in voice applications that have been called as a subdialog," + NEW_LINE + 
			   "to return control to the calling dialog.";
	}

	@Override
	public Setting[] getSettings() throws ElementException {
		Setting[] settings = new Setting[1];
		
		Setting returnValue = new Setting("ReturnValue", "Return Value",
									"This repeatable setting is used to specify the values to return to the calling subdialog context. " + NEW_LINE +
									"The format is the name of the argument followed by an equal sign '=' followed by the value of the " + NEW_LINE +
									"argument. For example; \"name=John Doe\". The element will take the text up to the first equal " + NEW_LINE +
									"sign to be the name of the argument and the value will be all following text.",
									false, false, true, 3);
		
		settings[0] = returnValue;
		return settings;
	}

	@Override
	public ElementData[] getElementData() throws ElementException {
		return null;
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
	public HashMap getAudioGroups() throws ElementException {
		return null;
	}

	@Override
	public String[] getAudioGroupDisplayOrder() {
		return null;
	}

	@Override
	public boolean areLocalHotlinksSupported() {
		return false;
	}

	/**
	 * Resets the JSESSIONID cookie once the session has been invalidated: to the calling
	 * application's cookie for a local application, otherwise to a fresh one.
	 */
	@Override
	public void resetCookie(HttpServletRequest req, HttpServletResponse resp)
		throws LanrenorException 
	{
		// A session must exist; getSession(false) never creates one.
		HttpSession session = req.getSession(false);
		String cookie = (String)session.getAttribute(CALLING_APPLICATION_COOKIE);
		String type = (String)session.getAttribute(LOCAL_APPLICATION);
		
		boolean subdialogType = false;
		// Boolean.valueOf is true only for "true" in any case. Any other text takes the
		// fresh-cookie path.
		if(type != null)
			subdialogType = (Boolean.valueOf(type)).booleanValue();
		
		ControllerData cd = ControllerData.get(session);
		// Nothing is reset unless the session has been invalidated, as the return page does.
		if(cd.sessionInvalidated())
		{
			//For local applications the calling application's cookie is sent back.
			if(subdialogType)
			{
				try{
					// The stored cookie must be non-null here. UTF-8 is always supported by the
					// JVM, so the catch is not reached in practice.
					cookie = URLDecoder.decode(cookie, "UTF-8");
				}catch (UnsupportedEncodingException e) {
					throw new LanrenorException(e);
				}
				
				Controller.resetJSessionID(req, resp, cookie, -1);
			}
			else
				Controller.resetJSessionID(req, resp);
		}
	}
}
