/*
 * Sets up the inherited event-prompt logic for no-input events: it builds the submit action fired
 * at the max count, creates the event and resolves the max count, after which the inherited
 * getEvent picks how counts and audio are added.
 */
package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.xml.ElementConfigException;

public class NoInputPrompt extends EventPrompt
{
	public NoInputPrompt(VoiceElementData aVoiceElementData, String aPromptName, String aMaxCountName, String aSubmitURL, int appDefaultMaxNoinputs)
		throws VException
	{
		super(aVoiceElementData, aPromptName, aMaxCountName, aSubmitURL);

		mSubmitAction = VAction.getNew(mPref, 18, "maxNoInput", "yes", true);
		mSubmitAction.add(aSubmitURL, "lanrenor_vxmlLog maxNoInput");
			
		mEvent = VEvent.getNew(mPref, 1);
		
		// The application default holds unless the named setting reads as zero or more; a negative
		// value or an ElementConfigException keeps the default, and zero leads getEvent to add
		// counts without a submit.
		mMaxCount = appDefaultMaxNoinputs;

		if(aMaxCountName !=  null)
		{
			try
			{
				int temp = mConfig.getIntSettingValue(aMaxCountName, aVoiceElementData);
				if( temp >= 0 )
					mMaxCount = temp;
			}
			catch (ElementConfigException e) {}
		}
	}
	
	protected VAction getEventLogAction(int count) throws VException, ElementException
	{		
		VAction action = VoiceElementUtil.getEventInteractionAssignment(2, count, mPref);
		action.add(VoiceElementUtil.getAudioGroupInteractionAssignment(mPromptName, mPref));
		return action;
		
	
	}
	
	
}
