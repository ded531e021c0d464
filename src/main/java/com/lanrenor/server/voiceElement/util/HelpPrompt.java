/*
 * Builds the help event from the audio groups configured under the prompt name; it overrides
 * getEvent, so there is no max count and no submit action.
 */
package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;

public class HelpPrompt extends EventPrompt
{
	public HelpPrompt(VoiceElementData aVoiceElementData, String aPromptName) throws VException
	{
		super(aVoiceElementData, aPromptName, null, null);

		mEvent = VEvent.getNew(mPref, 2);
	}
	
	public VEvent getEvent() throws VException, ElementException 
	{ 
		VAudio aud = null;
		
		int i;

		checkForNegativeCounts(mCounts);
		
		// Counts are added in the order the configuration lists them, not sorted, each with its
		// group's audio and the current reprompt flag.
		for (i = 0; i < mCounts.length; i++)
		{
			aud = compileAudios(i);
			int thisCount = mCounts[i];
			mEvent.addCount(thisCount, aud, getEventLogAction(thisCount));
			mEvent.setReprompt(thisCount, mReprompt);
		}
		
		return mEvent;
	}

	protected VAction getEventLogAction(int count) throws VException
	{		
		// The count is ignored: every count gets the same assignment for this prompt name.
		VAction action = VoiceElementUtil.getAudioGroupInteractionAssignment(mPromptName, mPref);
		return action;
	}
	
	
}
