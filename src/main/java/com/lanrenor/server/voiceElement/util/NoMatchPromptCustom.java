/*
 * Builds the no-match event like the plain no-match prompt but with a fuller submit action, which
 * the inherited getEvent attaches at the max count; it extends the base class directly, not the
 * plain no-match prompt.
 */
package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.xml.ElementConfigException;

public class NoMatchPromptCustom extends EventPrompt
{

	public NoMatchPromptCustom(VoiceElementData aVoiceElementData, String aPromptName, String aMaxCountName, String aSubmitURL, int appDefaultMaxNomatches, String fieldName)
		throws VException
	{
		super(aVoiceElementData, aPromptName, aMaxCountName, aSubmitURL);

		// The submit action starts from the audio group assignment, then sets the max flag, runs a
		// no-match prompt action on the field's inputmode shadow variable and submits input_mode
		// with the log.
		mSubmitAction = VoiceElementUtil.getAudioGroupInteractionAssignment(mPromptName, mPref);
		mSubmitAction.add(18, "maxNoMatch", "yes", true);
		mSubmitAction.addNoMatchPromptAction(fieldName+"$.inputmode");
		mSubmitAction.add(aSubmitURL, "lanrenor_vxmlLog maxNoMatch input_mode");
			
		mEvent = VEvent.getNew(mPref, 0);

		mMaxCount = appDefaultMaxNomatches;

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
	
	protected VAction getEventLogAction( int count ) throws VException, ElementException
	{		
		VAction action = VoiceElementUtil.getEventInteractionAssignment( 1, count, mPref );
		action.add( VoiceElementUtil.getAudioGroupInteractionAssignment( mPromptName, mPref ) );
		return action;
	}
}
