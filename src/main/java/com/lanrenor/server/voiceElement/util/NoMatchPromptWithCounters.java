/*
 * Extends the no-match prompt so the max-count submit and each per-count log action carry the
 * no-match and no-input counters, choosing the confirmation counter set when the prompt name
 * starts with confirm.
 */
package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;

public class NoMatchPromptWithCounters extends NoMatchPrompt
{

	public NoMatchPromptWithCounters(VoiceElementData aVoiceElementData, String aPromptName, String aMaxCountName, String aSubmitURL, int appDefaultMaxNomatches)
	throws VException
	{
		super(aVoiceElementData, aPromptName, aMaxCountName, aSubmitURL, appDefaultMaxNomatches);

		// Built after the parent constructor, this replaces its submit action, so the one getEvent
		// attaches at the max count submits the counters too.
		mSubmitAction = VAction.getNew(mPref, 18, "maxNoMatch", "yes", true);
		if (mPromptName.startsWith("confirm"))
		{
			mSubmitAction.add(aSubmitURL, "lanrenor_vxmlLog maxNoMatch confirm_nomatch_count confirm_noinput_count");
		}
		else
		{
			mSubmitAction.add(aSubmitURL, "lanrenor_vxmlLog maxNoMatch nomatch_count noinput_count");
		}
	}

	protected VAction getEventLogAction(int count) throws VException, ElementException
	{		
		// Keeps the parent's two assignments, then appends the counter assignment.
		VAction action = VoiceElementUtil.getEventInteractionAssignment(1, count, mPref);
		action.add(VoiceElementUtil.getAudioGroupInteractionAssignment(mPromptName, mPref));
		if (mPromptName.startsWith("confirm"))
		{
			action.add(VoiceElementUtil.getEventConfirmationCountersInteractionAssignment(1, mPref));
		}
		else
		{
			action.add(VoiceElementUtil.getEventCollectionCountersInteractionAssignment(1, mPref));
		}
		return action;
	}
	
}
