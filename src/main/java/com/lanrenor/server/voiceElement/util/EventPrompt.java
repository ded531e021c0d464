package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.util.Arrays;
import java.util.List;

/**
 * Base for nomatch, noinput and help handling: builds a VEvent holding one entry per attempt
 * count, each with its audio, log action and reprompt flag. Subclasses must set mEvent, mMaxCount
 * and mSubmitAction in their constructors, before getEvent is called.
 */
public abstract class EventPrompt 
{
	protected int mCounts[] = null;
	protected int mMaxCount;
	protected String mPromptName;
	protected VoiceElementData mVoiceElementData;
	protected String mVoiceElementName;
	protected String mSubmitURL;
	protected VoiceElementConfig mConfig;
	protected String mPath;
	protected VEvent mEvent;
	protected VPreference mPref;
	protected VAction mSubmitAction;
	protected boolean mReprompt;
	protected String mPromptLogName;
	
	private EventPrompt()
	{
	}
	
	protected EventPrompt(VoiceElementData aVoiceElementData, String aPromptName, String aMaxCountName, String aSubmitURL)
		throws VException
	{
		mPromptName = aPromptName;
		mVoiceElementData = aVoiceElementData;
		mVoiceElementName = aVoiceElementData.getCurrentElement();
		mConfig = aVoiceElementData.getVoiceElementConfig();
		mSubmitURL = aSubmitURL;
			
		// One count per configured audio group. mCounts stays null when there are none, and
		// getEvent branches on that null.
		List AudioGroupList = mConfig.getAudioGroupList(mPromptName);
		Object[] audioGroupArray = AudioGroupList.toArray();
		int numAudioGroups = audioGroupArray.length;
		if (numAudioGroups > 0)
		{
			mCounts = new int[numAudioGroups];
			for (int i = 0; i < numAudioGroups; i++)
			{
				VoiceElementConfig.AudioGroup group =
					(VoiceElementConfig.AudioGroup)audioGroupArray[i];
									
				mCounts[i] = group.getAudioGroupCount();
			}
		}
		else
		{
			mCounts = null;
		}
		
		mPref = aVoiceElementData.getPreference();
		
		mReprompt = false;
	}

	
	public void setReprompt( boolean aReprompt )
	{
		mReprompt = aReprompt;
	}
	
	public void setPromptLogName( String aPromptLogName )
	{
		mPromptLogName = aPromptLogName;
	}

	
	 
	public VEvent getEvent() throws VException, ElementException
	{ 
		// A max count of 0 means no max, so no submit action is attached.
		if( (mMaxCount == 0) && (mCounts == null) )
		{
			case1();
		}
		else if( (mMaxCount == 0) && (mCounts != null) )
		{
			checkForNegativeCounts(mCounts);
			case2();
		}
		else if( (mMaxCount > 0) && (mCounts == null) )
		{
			case3();
		}
		else if( (mMaxCount > 0) && (mCounts != null) )
		{
			checkForNegativeCounts(mCounts);
			case4();
		}
	
		
		return mEvent;
	}

	/**
	 * Counts of zero pass; only negatives are rejected.
	 */
	protected void checkForNegativeCounts(int[] mCounts) throws ElementException 
	{	
		for(int i = 0; i < mCounts.length; i++)
		{
			if( mCounts[i] < 0 )
			{
				throw new ElementException( "The count for Nomatch, Noinput or Help prompts cannot be equal to or less than zero." );
			}
		}
	}

	//This adds counts that are less than the smallest audiogroup count
	private void addPreCountElements(int length) throws VException, ElementException 
	{
		// Counts below the first audio group get only the log action and no audio. For example, a
		// smallest count of 3 adds counts 1 and 2.
		for(int count = 1; count < length; count++)
		{
			mEvent.addCount(count, getEventLogAction(count));
		}
	}


	//This adds the counts from mCounts[i] up to the next audiogroup count (or the max count) to the VEvent
	private void addElements(VAudio aud, int i) throws VException, ElementException
	{
		int actualIntValue = mCounts[i];
		int upperLimitInt = 0;
		
		// The last group stops one below the max count because addMaxCountElement adds the max
		// itself. With counts {2,5} and max 6, group 2 covers 2..4 and group 5 covers 5.
		if( ( mCounts.length - i ) == 1 )
		{
			upperLimitInt = mMaxCount - 1;
		}
		else
		{
			int nextIntValue = mCounts[ i + 1 ];
			upperLimitInt = nextIntValue - 1;
		}
		
		for (int j = actualIntValue; j <= upperLimitInt; j++)
		{
			mEvent.addCount(j, aud, getEventLogAction(j)); 
			mEvent.setReprompt(j, mReprompt);
		}
	}

	protected abstract VAction getEventLogAction(int count) throws VException, ElementException;
	 
	//This compiles the audio of the audiogroup from the element config
	protected VAudio compileAudios( int countIndex ) throws VException, ElementConfigException
	{

		// Looks the group up by count value, so mCounts must already be sorted when the index is
		// meant to follow count order.
		VoiceElementConfig.AudioGroup group = mConfig.getAudioGroup(mPromptName, mCounts[countIndex]);
		VAudio aud = group.constructAudio(mVoiceElementData);
		return aud;
	}
	
	//This adds the max count of a VEvent, which also performs the submit action
	private void addMaxCountElement(VAudio aud) throws VException, ElementException 
	{		
		
		VAction action = getEventLogAction(mMaxCount);
		action.add(mSubmitAction);
		mEvent.addCount(mMaxCount, aud, action);
		// The max count never reprompts because it ends with the submit action.
		mEvent.setReprompt(mMaxCount, false);
	}

	//Counts are empty and no maxcount
	private void case1() throws VException, ElementException
	{
		mEvent.addCount(1, getEventLogAction(1));
	}
	
	//These are counts with no max count
	private void case2() throws VException, ElementConfigException, ElementException 
	{		
		VAudio aud; 
			
		//sort the counts 
		Arrays.sort(mCounts);
		
		//add any prompts with a count less than the first count found
		addPreCountElements(mCounts[0]);
		
		//add the rest of the prompts in the all the counts
		for(int i = 0;i < mCounts.length; i++)
		{
			aud = compileAudios(i);
			mEvent.addCount(mCounts[i], aud, getEventLogAction(mCounts[i]));
			mEvent.setReprompt(mCounts[i], mReprompt);
		}	
		 
	}


	//No counts and only a max count
	private void case3() throws VException, ElementConfigException, ElementException 
	{
		// Counts 1 to max get no audio; only the last one carries the submit action.
		for(int i = 1;i <= mMaxCount; i++)
		{
			if( i == mMaxCount )
			{
				VAction action = getEventLogAction(i);
				action.add(mSubmitAction);
				mEvent.addCount(i, action);
			}
			else
			{
				mEvent.addCount(i, getEventLogAction(i));
			}
		}
	}

	//Same as case2 but with a max count
	private void case4() throws VException, ElementConfigException, ElementException
	{
		//sort the counts
		Arrays.sort( mCounts );

		if( mMaxCount < mCounts[ 0 ] )
		{
			addPreCountElements( mMaxCount );
			// With a max below every audio group, the max count has no audio.
			addMaxCountElement( null );
		}
		else
		{
			addPreCountElements( mCounts[ 0 ] );
		}
		
		// A non-negative result means the max count equals a configured count, and that group's
		// audio plays at the max.
		int exists = Arrays.binarySearch( mCounts, mMaxCount );

		if (exists >= 0)
		{
			for(int i = 0; i <= exists; i++)
			{
				VAudio aud = compileAudios(i);
			
				if( i == exists )
				{
					addMaxCountElement(aud);
				}
				else
				{
					addElements(aud,i);
				}
	  		}
		}
		else
		{
			// index of the largest count below the max count
			int index = -exists;
			// binarySearch returns -(insertion point) - 1, so this gives insertion point - 1. With
			// counts {1,3} and max 4, exists is -3 and index is 1, so group 3 covers count 3 and
			// its audio is reused for count 4.
			index = index - 2;
			if(index >= 0)
			{
				for(int i = 0; i <= index; i++)
				{
					VAudio aud = compileAudios(i);
					addElements(aud,i);

					if( i == index )
					{
						addMaxCountElement( aud );
					}
				}
			} // end if
		}
	}
}
