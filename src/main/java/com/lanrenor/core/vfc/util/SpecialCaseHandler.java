package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBuiltInField;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.session.ExtraData;

/**
 * <br>This class contains the VoiceXML that the server adds in special cases
 * and that may vary with the voice browser type.
 * 
 * <br>Each gateway adapter provides a subclass; the methods here are the
 * defaults for a standard VoiceXML browser. The adapter's instance is
 * obtained with <code>PluginManager.getInstance().getPlugin(browserType).getSpecialCaseHandler()</code>.
 */
public abstract class SpecialCaseHandler
{
	/**
	 * Constructor used by the gateway adapters to make their instance.
	 */
	public SpecialCaseHandler()
	{
	}

	/**
	 * Returns the URL of the application root document as it must appear in the
	 * documents sent to the browser. By default the URL is used as it is.
	 * 
	 * @param url The URL of the root document.
	 * @param sessionId The id of the HTTP session of the call.
	 * @param browser The browser type.
	 * @return The URL to use.
	 */
	public String getRootDocURL(String url, String sessionId, String browser)
	{
		return url;
	}

	/**
	 * Adds to a document that has no application root document the event
	 * handling the root document would provide: an error is submitted to the
	 * server as a custom disconnect, with the event and its message.
	 * 
	 * @param pref The voice browser preference.
	 * @param vxml The document.
	 * @param extraData The HTTP request and response of the call.
	 * @throws VException If the VoiceXML cannot be built.
	 */
	public void handleEventsForNoRootDocPages(VPreference pref, VMain vxml, ExtraData extraData)
		throws VException
	{
		VEvent event = VEvent.getNew(pref, "error");

		// Submit a custom disconnect action.
		VAction action = VAction.getNew(pref, 18, "lanrenor_action", "custom_disconnect", true);

		// Notify the server of the event that took place and its message.
		action.add(18, "lanrenor_type", "_event", false);
		action.add(18, "lanrenor_message", "_message", false);

		action.add(DirectoryStructure.getInstance().getControllerURL(),
				"lanrenor_action lanrenor_type lanrenor_message");

		event.addCount(1, action);
		event.setReprompt(1, false);

		vxml.add(event);
	}

	/**
	 * Makes the browser play the prompts it has queued before it runs an action
	 * that fetches a document. A browser waiting for input plays its queued
	 * prompts, so the form gets a digits field with a 300ms timeout; the action
	 * runs whether the field is filled, gets no input or no match.
	 * 
	 * @param pref The voice browser preference.
	 * @param formName The name of the form to create when <code>form</code> is null.
	 * @param vxml The document.
	 * @param form The form to add the field to, or null to create a new form.
	 * @param action The action to run after the prompts have played.
	 * @param addToDocument If true, the form is added to the document.
	 * @throws VException If the VoiceXML cannot be built.
	 */
	public void addPromptBlockingWorkaround(VPreference pref, String formName, VMain vxml,
		VForm form, VAction action, boolean addToDocument) throws VException
	{
		if (form == null)
			form = VForm.getNew(pref, formName);

		// 9 is the timeout property
		VProperty prop = VProperty.getNew(pref, 9, "300ms");
		form.setProperties(prop);

		VBuiltInField field = VBuiltInField.getNew(pref, "start_fld", 3, 1, 9);

		VEvent nomatch = VEvent.getNew(pref, VEvent.NOMATCH);
		nomatch.addCount(1);
		nomatch.setReprompt(1, false);
		nomatch.addItem(1, action);
		field.add(nomatch);

		VEvent noinput = VEvent.getNew(pref, VEvent.NOINPUT);
		noinput.addCount(1);
		noinput.setReprompt(1, false);
		noinput.addItem(1, action);
		field.add(noinput);

		// Run the action when the field is filled.
		field.add(action);

		form.add(field);

		if (addToDocument)
			vxml.add(form);
	}
}
