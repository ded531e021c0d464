/*
 * Extends the no-input prompt so both the max-count submit and every per-count log action also
 * carry the no-input and no-match counters, with a separate counter set for prompt names starting
 * with confirm.
 */
package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;

public class NoInputPromptWithCounters extends NoInputPrompt
{
	public NoInputPromptWithCounters(VoiceElementData aVoiceElementData, String aPromptName, String aMaxCountName, String aSubmitURL, int appDefaultMaxNoinputs)
	throws VException
	{
		super(aVoiceElementData, aPromptName, aMaxCountName, aSubmitURL, appDefaultMaxNoinputs);

		// This replaces the submit action the parent constructor already built, so the one
		// getEvent attaches is this one, whose namelist adds the counter variables.
		mSubmitAction = VAction.getNew(mPref, 18, "maxNoInput", "yes", true);
		if (mPromptName.startsWith("confirm"))
		{
			mSubmitAction.add(aSubmitURL, "lanrenor_vxmlLog maxNoInput confirm_noinput_count confirm_nomatch_count");
		}
		else
		{
			mSubmitAction.add(aSubmitURL, "lanrenor_vxmlLog maxNoInput noinput_count nomatch_count");
		}
	}
	
	protected VAction getEventLogAction(int count) throws VException, ElementException
	{		
		// Same two assignments as the parent, followed by the counter assignment.
		VAction action = VoiceElementUtil.getEventInteractionAssignment(2, count, mPref);
		action.add(VoiceElementUtil.getAudioGroupInteractionAssignment(mPromptName, mPref));
		if (mPromptName.startsWith("confirm"))
		{
			action.add(VoiceElementUtil.getEventConfirmationCountersInteractionAssignment(2, mPref));
		}
		else
		{
			action.add(VoiceElementUtil.getEventCollectionCountersInteractionAssignment(2, mPref));
		}
		return action;
	}
	
	
	
}
