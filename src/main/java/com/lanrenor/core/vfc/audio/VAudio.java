package com.lanrenor.core.vfc.audio;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.form.UsedInFilled;
import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.server.controller.GlobalConfigLoader;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * This class represents a single or a group of sequential audio elements.  It is
 * similar to the menu class except that it does not waiting for a DTMF key to be 
 * pressed after time stamping.  It is a function of the browser to decide when to
 * play cached prompts. This is the base class since it defines all of the basic
 * functionality for VAudio object.
 * 
 */
public abstract class VAudio extends VRoot implements UsedInFilled
{

	//======================================================================
	// INSTANCE VARIABLES AND CONSTANTS
	//======================================================================
	protected static final int DEFAULT_PAUSE_LENGTH = 150;

	/**
	 * Values for SingleAudio.type. Only the constructors of SingleAudio set the type.
	 */
	public static final int TTS_ONLY = 0;
	public static final int FILENAME_ONLY = 1;
	public static final int RECORDING = 2;
	public static final int ECMA_SCRIPT = 3;
	public static final int SSML = 4;
	public static final int FILENAME_WITH_TRANSCRIPT = 5;
	public static final int RECORDING_WITH_TRANSCRIPT = 6;

	// Properties of the audio element.
	protected int maxage = -1;
	protected int maxstale = -1;

	/**
	 * One entry in audioParts. As a non-static inner class it belongs to one VAudio, but
	 * add(VAudio) puts the same instances into a second list. A pause or language set through
	 * either VAudio then shows in both.
	 */
	protected class SingleAudio {
		public String filename = null;
		public String transcript = null;
		public String path = null;
		public String format = null;
		public String script = null;
		public String recording = null;
		public int type = 0;
		public boolean containsSSML = false;
		/**
		 * -1 means no pause. handlePause writes a break only when this is set.
		 */
		public int pauseLength = -1;
		/**
		 * When true, calculateAudioSrc puts the preference's default audio path in front of this
		 * part's path.
		 */
		public boolean useDefaultAudio = true;
		private String language = null;

		/**
		 * Only RECORDING, FILENAME_ONLY, SSML and ECMA_SCRIPT get their own field. Any other int,
		 * including FILENAME_WITH_TRANSCRIPT or RECORDING_WITH_TRANSCRIPT, stores data as a plain
		 * transcript but keeps the int as the type.
		 */
		public SingleAudio(String data, int type) {
			this.type = type;
			if (type == RECORDING) {
				this.recording = data;
			} else if (type == FILENAME_ONLY) {
				this.filename = data;
			} else if (type == SSML) {
				this.transcript = data;
				this.containsSSML = true;
			} else if (type == ECMA_SCRIPT) {
				this.script = data;
			} else // TTS ONLY - Text To Speech only.
			{
				this.transcript = data;
			}
		}

		public SingleAudio(String path, String filename, String transcript, String format, boolean containsSSML) {
			this.path = path;
			this.filename = filename;
			this.transcript = transcript;
			this.format = format;
			this.containsSSML = containsSSML;

			// The type is derived from which fields are null. (null, null, null, "hi") gives
			// TTS_ONLY. ("p", "f", null, "wav") gives FILENAME_ONLY. ("p", "f", "hi", null) gives
			// FILENAME_WITH_TRANSCRIPT. A path alone still counts as a file.
			if (path == null && filename == null && format == null) {
				this.type = TTS_ONLY;
			} else if (transcript == null) {
				this.type = FILENAME_ONLY;
			} else {
				this.type = FILENAME_WITH_TRANSCRIPT;
			}
		}

		public String getLanguage() 
		{
			return language;
		}
	}

	/**
	 * Holds only SingleAudio objects; every accessor casts to that type.
	 */
	public ArrayList audioParts = new ArrayList();
	public boolean bargein = true;
	public String bargeinType = null;
	public String lang = null;
	public String base = null;
	/**
	 * Stays at least 1. handlePromptAttributes writes a count attribute only above 1.
	 */
	public int count = 1;
	public String condition = null;

	// Proprietary
	public HashMap itemProprietaryAttributes = new HashMap();

	//======================================================================
	// PUBLIC METHODS
	//======================================================================
	/**
	 * Returns the VAudio instance of the plugin registered for the given
	 * browser type. It is used as a factory for new VAudio objects.
	 * @param browserType The type of browser to return a VAudio for.
	 * @return The VAudio of the browser's plugin.
	 */
	public static VAudio getPluginVAudio(String browserType) 
	{
		// Every getNew overload goes through this, so the concrete class comes from the plugin for
		// the preference's browser type.
		return PluginManager.getInstance().getPlugin(browserType).getVAudio();
	}

	//======================================================================
	// CONSTRUCTORS
	//======================================================================
	// 1.)Text to speech only
	/**
	 * Creates a VAudio that will only generate Text-To-Speech.
	 */
	public static VAudio getNew(VPreference pref) throws VException 
	{
		// pref must not be null; it is dereferenced before any plugin is reached.
		return getPluginVAudio(pref.getBrowserType()).create(pref);
	}
	/**
	 * Creates a VAudio that will only generate Text-To-Speech.
	 */
	public abstract VAudio create(VPreference pref) throws VException;

	// 2.)Transcription from another object
	/**
	 * Creates a VAudio from another VAudio. This is most commonly
	 * used when setting properties on "otherVAudio" such as the
	 * "Append Numbers" option.
	 * @param pref VPreference for the VAudio
	 * @param otherAudio VAudio to obtain prompts from
	 * @throws VException
	 */
	public static VAudio getNew(VPreference pref, VAudio otherAudio) throws VException 
	{
		return getPluginVAudio(pref.getBrowserType()).create(pref, otherAudio);
	}
	/**
	 * Creates a VAudio from another VAudio. This is most commonly
	 * used when setting properties on "otherVAudio" such as the
	 * "Append Numbers" option.
	 * @param pref VPreference for the VAudio
	 * @param otherAudio VAudio to obtain prompts from
	 * @throws VException
	 */
	public abstract VAudio create(VPreference pref, VAudio otherAudio) throws VException;
	/**
	 * Appends another VAudio. This is most commonly
	 * used when setting properties to the "otherVAudio" such as the
	 * "Append Numbers" option on a Menu object. For example, since 
	 * the Menu's VAudio timeStamp() is a promptSeq of type VAudio, 
	 * this method is used when something needs to be appended to 
	 * it, such as numbers.
	 * @param otherAudio VAudio to append onto the end of 
	 * the existing list of items. Ignored if null.
	 */
	public void add(VAudio otherAudio)
	{
		if (otherAudio == null)
			return;
		// The bound is read once, so add(this) ends: it doubles the list with the same part
		// objects.
		int parts = otherAudio.getNumParts();
		for (int a = 0; a < parts; a++) 
		{
			// The parts are shared, not copied.
			audioParts.add(otherAudio.getSingleAudio(a));
		}
	}

	// 3.)TTS only that is stored internally but referenced through an index number.
	/**
	 * If the content parameter is normal text and contentType is TTS_ONLY, then
	 * this VAudio will only generate Text-To-Speech.  If you are using SSML and
	 * contentType is SSML, then the content is parsed as SSML.
	 * If contentType is ECMA_SCRIPT then the content is assumed to be a valid 
	 * ECMAScript expression that will be evaluated by the browser and the result of
	 * the evaluation will be played.
	 * @param content Content to play in an actual sentence.
	 * @param contentType The type of data being passed as the content parameter or
	 * whether the script is an escaped expression.
	 * @return VAudio.
	 */
	public static VAudio getNew(VPreference pref, String content, int contentType) 
		throws VException 
	{
		return getPluginVAudio(pref.getBrowserType()).create(pref, content, contentType);
	}
	/**
	 * If the content parameter is normal text and contentType is TTS_ONLY, then
	 * this VAudio will only generate Text-To-Speech.  If you are using SSML and
	 * contentType is SSML, then the content is parsed as SSML.
	 * If contentType is ECMA_SCRIPT then the content is assumed to be a valid 
	 * ECMAScript expression that will be evaluated by the browser and the result of
	 * the evaluation will be played.
	 * @param content Content to play in an actual sentence.
	 * @param contentType The type of data being passed as the content parameter or
	 * whether the script is an escaped expression.
	 * @return VAudio.
	 */
	public abstract VAudio create(VPreference pref, String content, int contentType) 
		throws VException;
	/**
	 * Appends an audio item to the list of audio to play.
	 * The content parameter specifies either text-to-speech content, a filename,
	 * a recording name, an ECMAScript expression or SSML. The way the prompt
	 * content is played depends on the contentType parameter.
	 * Nothing is added if content is null.
	 * @param content Either text-to-speech, recording name, filename, etc.
	 * @param contentType The type of data being passed as content.
	 */
	public void add(String content, int contentType) 
	{
		// Only null is skipped; an empty string is added as a part.
		if (content != null)
			audioParts.add(new SingleAudio(content, contentType));
	}

	// 4.)Filename only or With Transcript.
	/**
	 * When the audio is constructed, each menu, prompt, etc. added
	 * after that are used to prompt for items in the grammars. The filename,
	 * transcript, and recording parameters specify either one or a combination
	 * of these prompt constents at the current location in the list of audio to
	 * play if a match is made.
	 * @param path The path of the audio file.
	 * @param filename The filename of the audio file.
	 * @param transcript Either transcribed TTS, SSML, etc., or null value.
	 * @param format A String representing the audio format for file. Ignored if
	 * filename param is null. 
	 * @param containsSSML true if a transcript is used and it contains SSML.
	 * @exception VException
	 */
	public static VAudio getNew(VPreference pref, String path, String filename,
		String transcript, String format, boolean containsSSML) throws VException 
	{
		return getPluginVAudio(pref.getBrowserType()).create(pref, path, filename, 
			transcript, format, containsSSML);
	}
	/**
	 * When the audio is constructed, each menu, prompt, etc. added
	 * after that are used to prompt for items in the grammars. The filename,
	 * transcript, and recording parameters specify either one or a combination
	 * of these prompt constents at the current location in the list of audio to
	 * play if a match is made.
	 * @param path The path of the audio file.
	 * @param filename The filename of the audio file.
	 * @param transcript Either transcribed TTS, SSML, etc. or null value.
	 * @param format A String representing the audio format for file. Ignored if
	 * filename param is null. 
	 * @param containsSSML true if a transcript is used and it contains SSML.
	 * @exception VException
	 */
	public abstract VAudio create(VPreference pref, String path, String filename, 
		String transcript, String format, boolean containsSSML) throws VException;
	/**
	 * Appends an audio item made of a path, filename, transcript and format.
	 * Nothing is added if all of path, filename, transcript and format are null.
	 * @param path The path of the audio file.
	 * @param filename The filename of the audio file.
	 * @param transcript Either transcribed TTS, SSML, etc. or null value.
	 * @param format A String representing the audio format for file.
	 * @param containsSSML true if a transcript is used and it contains SSML.
	 */
	public void add(String path, String filename, String transcript,
		String format, boolean containsSSML) 
	{
		// Skips only when all four are null; containsSSML alone does not make a part.
		if ((path == null) && (filename == null) && (transcript == null) && (format == null))
			return;
		audioParts.add(new SingleAudio(path, filename, transcript, format, containsSSML));
	}

	// 5.)TTS only that is not stored internally. This is usually used to pass
	// data about entered items when complete.
	/**
	 * Plays a simple text to speech response.
	 * @param phrase Response to play in text to speech
	 * @return VAudio
	 */
	public static VAudio getNew(VPreference pref, String phrase) 
		throws VException 
	{
		return getPluginVAudio(pref.getBrowserType()).create(pref, phrase);
	}
	/**
	 * Plays a simple text to speech response.
	 * @param phrase Response to play in text to speech
	 * @return VAudio
	 */
	public abstract VAudio create(VPreference pref, String phrase) throws VException;
	/**
	 * Plays a simple text to speech response.
	 * This is usually used to play simple messages using TTS such as reading
	 * items back to the caller, but can also be used for normal prompting. 
	 * @param phrase Response to play in text to speech
	 */
	public void add(String phrase) 
	{
		add(phrase, TTS_ONLY);
	}

	// 6.)Filename with an optional transcript, without SSML.
	/**
	 * When the audio is constructed, each menu, prompt, etc. added
	 * after that are used to prompt for items in the grammars. The filename, 
	 * recording parameters specify either one or a combination of these
	 * prompt contents at the current location in the list of audio to play 
	 * if a match is made.
	 * @param path The path of the audio file.
	 * @param filename The filename of the audio file.
	 * @param transcript The transcript, or null.
	 * @param format A String representing the audio format for file.
	 * @exception VException
	 */
	public static VAudio getNew(VPreference pref, String path, String filename,
		String transcript, String format) throws VException
	{
		return getPluginVAudio(pref.getBrowserType()).create(pref, path, filename, transcript, format);
	}
	/**
	 * When the audio is constructed, each menu, prompt, etc. added
	 * after that are used to prompt for items in the grammars. The filename, 
	 * recording parameters specify either one or a combination of these
	 * prompt contents at the current location in the list of audio to play 
	 * if a match is made.
	 * @param path The path of the audio file.
	 * @param filename The filename of the audio file.
	 * @param transcript The transcript, or null.
	 * @param format A String representing the audio format for file.
	 * @exception VException
	 */
	public abstract VAudio create(VPreference pref, String path, String filename, String transcript, String format) throws VException;
	/**
	 * Appends an audio item made of a path, filename, transcript and format.
	 * The transcript is not treated as SSML.
	 * @param path The path of the audio file.
	 * @param filename The filename of the audio file.
	 * @param transcript The transcript, or null.
	 * @param format A String representing the audio format for file.
	 */
	public void add(String path, String filename, String transcript, String format)
	{
		// Unlike the five-argument add, this has no null guard. All-null arguments add a TTS_ONLY
		// part with no transcript.
		audioParts.add(new SingleAudio(path, filename, transcript, format, false));
	}

	/**
	 * Deleted the audio data from the audio list that was located at the 
	 * position passed to this method. All audio data located after the position
	 * of the deleted data are shifted up by one position in the audio list.
	 * @param index The position that the data was previously located at prior
	 * to deleting it.
	 */
	public void delete(int index) throws VException 
	{
		// Later parts move down one position, but entries in itemProprietaryAttributes stay keyed
		// by the old positions.
		checkForIndexOutOfBounds(index);
		audioParts.remove(index);
	}

	/**
	 * Sets all audio parts to specify whether to use the default audio path or not.
	 */
	public void setUseDefaultAudioPathForAll(boolean useDefaultAudio)
		throws VException 
	{
		// No index check is needed; an empty list leaves this doing nothing.
		int size = audioParts.size();
		for (int a = 0; a < size; a++) 
		{
			((SingleAudio) audioParts.get(a)).useDefaultAudio =
				useDefaultAudio;
		}
	}

	/**
	 * Sets a single audio part to specify whether to use the default audio path or not.
	 */
	public void setUseDefaultAudioPath(int index, boolean useDefaultAudio)
		throws VException 
	{
		checkForIndexOutOfBounds(index);
		((SingleAudio) audioParts.get(index)).useDefaultAudio =
			useDefaultAudio;
	}

	/**
	 * Gets a single audio parts specification as to whether or not to use the default
	 * audio path or not.
	 */
	public boolean getUseDefaultAudioPath(int index) throws VException 
	{
		checkForIndexOutOfBounds(index);
		return ((SingleAudio) audioParts.get(index)).useDefaultAudio;
	}

	/**
	 * Returns the number of audio parts contained in this object.
	 * @return int
	 */
	public int getNumParts() 
	{
		return audioParts.size();
	}

	/**
	 * VXML or other format only
	 * Returns the path of the audio file for the audio object located at the position
	 * passed to this method.
	 * @param index The position that the audio object is currently located at.
	 * @return String The path of the audio file for the audio object located at the
	 * position passed.
	 */
	public String getPath(int index) throws VException 
	{
		checkForIndexOutOfBounds(index);
		return ((SingleAudio) audioParts.get(index)).path;
	}

	/**
	 * VXML or other format only
	 * Returns the filename of the audio file for the audio object located at the position
	 * passed to this method.
	 * @param index The position that the audio object is currently located at.
	 * @return String The filename of the audio file for the audio object located at the
	 * position passed.
	 */
	public String getFilename(int index) throws VException 
	{
		checkForIndexOutOfBounds(index);
		return ((SingleAudio) audioParts.get(index)).filename;
	}

	/**
	 * VXML or other format only
	 * Returns the format of the audio file for the audio object located at the 
	 * position passed to this method.
	 * @param index The position that the audio object is currently located at.
	 * @return String The format of the audio file for the audio object located at the
	 * position passed.
	 */
	public String getFormat(int index) throws VException 
	{
		checkForIndexOutOfBounds(index);
		return ((SingleAudio) audioParts.get(index)).format;
	}

	/**
	 * VXML or other format only
	 * Returns the format of the audio file for the audio object located at the 
	 * position passed to this method.
	 * @param index The position that the audio object is currently located at.
	 * @return String The format of the audio file for the audio object located at the
	 * position passed.
	 */
	public String getFormatStr(int index) throws VException 
	{
		// Same value as getFormat, including the bounds check.
		return getFormat(index);
	}

	/**
	 * Returns the language of the audio file for the audio object located at the 
	 * position passed to this method.
	 * @param index The position that the audio object is currently located at.
	 * @return String The language of the audio file for the audio object located at the
	 * position passed.
	 */
	public String getLanguage(int index) throws VException
	{
		checkForIndexOutOfBounds(index);
		return ((SingleAudio) audioParts.get(index)).language;
	}

	/**
	 * Sets the language of the audio file for the audio object located at the 
	 * position passed to this method.
	 * @param index The position that the audio object is currently located at.
	 * @param language The language of the audio file for the audio object.
	 */
	public void setLanguage(int index, String language) throws VException
	{
		checkForIndexOutOfBounds(index);
		((SingleAudio)audioParts.get(index)).language = language;
	}

	/**
	 * Returns the transcript of the audio object located at the 
	 * position passed to this method.
	 * @param index The position that the audio object is currently located at.
	 * @return String The transcript of the audio object located at the
	 * position passed.
	 */
	public String getTranscript(int index) throws VException 
	{
		checkForIndexOutOfBounds(index);
		return ((SingleAudio) audioParts.get(index)).transcript;
	}

	/**
	 * Returns the name of the recording that is used for the audio object located at
	 * the position passed to this method.
	 * @param index The position that the audio object is currently located at.
	 * @return String The name of the recording that is used for the audio object
	 * located at the position passed.
	 */
	public String getRecordingName(int index) throws VException 
	{
		checkForIndexOutOfBounds(index);
		return ((SingleAudio) audioParts.get(index)).recording;
	}

	/**
	 * Returns the ECMAScript that is used for the audio object
	 * located at the position passed to this method.
	 * @param index The position that the audio object is currently located at.
	 * @return String The ECMAScript that is used for the audio object
	 * located at the position passed.
	 */
	public String getECMAExpression(int index) throws VException 
	{
		checkForIndexOutOfBounds(index);
		return ((SingleAudio) audioParts.get(index)).script;
	}

	/**
	 * Returns whether or not the transcript of the audio file for the audio object located 
	 * at the position passed to this method contains SSML.
	 * @param index The position that the audio object is currently located at.
	 * @return boolean true if the transcript contains SSML, false otherwise.
	 */
	public boolean getContainsSSML(int index) throws VException 
	{
		checkForIndexOutOfBounds(index);
		return ((SingleAudio) audioParts.get(index)).containsSSML;
	}

	/**
	 * Returns the type of audio element for the audio object located at the position
	 * passed to this method. Use these flags to determine what type of audio object
	 * it is. 
	 * @param index The position that the audio object is currently located at.
	 */
	public int getType(int index) throws VException 
	{
		checkForIndexOutOfBounds(index);
		return ((SingleAudio) audioParts.get(index)).type;
	}

	/**
	 * Returns whether the audio element passed is an ECMAScript expression or not.
	 */
	public boolean isValue(int index) throws VException
	{
		checkForIndexOutOfBounds(index);
		// True only for parts created with type ECMA_SCRIPT.
		return ((SingleAudio) audioParts.get(index)).type == ECMA_SCRIPT;
	}
	
	/**
	 * Returns whether the audio element passed is a recording or not.
	 */
	public boolean isRecording(int index) throws VException
	{
		checkForIndexOutOfBounds(index);
		int type = ((SingleAudio) audioParts.get(index)).type;
		// Both recording types count, whichever constructor produced them.
		return (type == RECORDING || type == RECORDING_WITH_TRANSCRIPT);
	}

	/**
	 * Sets the language to use for the a given set of prompts and audio files.
	 * @param language Language designation according to the ISO language designations.
	 */
	public void setLanguage(String language) 
	{
		// Prompt-level language. It is separate from the per-part language used by
		// getPromptsByLanguage.
		lang = language;
	}
	
	/**
	 * Returns the language to use for prompts and audio files.
	 */
	public String getLanguage() 
	{
		return lang;
	}
	
	/**
	 * Sets the xmlbase for the variable. An alternative attribute which specifies
	 * the base URI for the initial document. The base URI can also be set through
	 * other methods (browser-specific), such as the address of the page. The base
	 * URI for the initial document is required. 
	 * @param b The xmlbase String to use.
	 */
	public void setXmlBase(String b) 
	{
		base = b;
	}
	
	/**
	 * Returns the xmlbase String used for this variable.
	 */
	public String getXmlBase() 
	{
		return base;
	}
	
	/**
	 * Sets whether bargein is allowed; i.e. true means any DTMF input that
	 * is input will stop playback of audio. Default is true.
	 */
	public void setBargein(boolean b) 
	{
		bargein = b;
	}
	
	/**
	 * Returns the bargein setting.
	 */
	public boolean getBargein() 
	{
		return bargein;
	}
	
	/**
	 * Sets the counter for how many time this audio component repeats.
	 * The count parameter must be a positive number.
	 * @param count The number of times to repeat.
	 * @exception VException.
	 */
	public void setCount(int count) throws VException 
	{
		// A rejected count leaves the previous value in place.
		if (count < 1)
			throw new VException("The count cannot be less than 1.");
		this.count = count;
	}
	
	/**
	 * Returns the repeat count.
	 */
	public int getCount() 
	{
		return count;
	}
	
	/**
	 * Sets the cond attribute of the prompt.
	 * @param cond The value to use.
	 */
	public void setCondition(String cond) 
	{
		condition = cond;
	}
	
	/**
	 * Returns the value of cond attribute of the prompt.
	 */
	public String getCondition() 
	{
		return condition;
	}
	
	/**
	 * Adds a pause after the last audio element in this VAudio. The pause
	 * length defaults to DEFAULT_PAUSE_LENGTH milliseconds. Nothing happens
	 * if there are no audio elements.
	 * @exception VException
	 */
	public void addPause() throws VException 
	{
		// On an empty list the position is -1, so setPause throws and the catch turns this into a
		// no-op. No VException ever leaves this method.
		try
		{
			setPause(audioParts.size() - 1, DEFAULT_PAUSE_LENGTH);
		}
		catch (VException ve) {} // Do nothing
	}
	
	/**
	 * Adds a pause after the last audio element in this VAudio. Nothing
	 * happens if there are no audio elements.
	 * @param length The length of the pause in milliseconds.
	 * @exception VException if the length is not positive.
	 */
	public void addPause(int length) throws VException 
	{
		// The length is checked outside the try, so a bad length still throws even when the list
		// is empty.
		if (length <= 0)
			throw new VException("The pause length must be a positive number of milliseconds");
		try
		{
			setPause(audioParts.size() - 1, length);
		}
		catch (VException ve) {} // Do nothing
	}

	/**
	 * Inserts a pause in between audio elements depicted by the position
	 * passed. This position is deemed as where the pause will occur after. In 
	 * other words if the position was 0 then the pause would occur after the 
	 * first audio element in this VAudio. The pause length defaults to
	 * DEFAULT_PAUSE_LENGTH milliseconds.
	 * @param where The position of the audio element to insert the pause after.
	 * @exception VException
	 */
	public void setPause(int where) throws VException 
	{
		setPause(where, DEFAULT_PAUSE_LENGTH);
	}
	
	/**
	 * Inserts a pause in between audio elements depicted by the position
	 * passed. This position is deemed as where the pause will occur after. In 
	 * other words if the position was 0 then the pause would occur after the 
	 * first audio element in this VAudio.
	 * @param where The position of the audio element to insert the pause after.
	 * @param length The length of the pause in milliseconds.
	 * @exception VException
	 */
	public void setPause(int where, int length) throws VException 
	{
		// The pause is stored on the part itself. Setting it again overwrites it, and deleting the
		// part removes it.
		if (where < 0 || where >= audioParts.size())
			throw new VException("Illegal audio item position.");
		if (length <= 0)
			throw new VException("The pause length must be a positive number of milliseconds");
		((SingleAudio) audioParts.get(where)).pauseLength = length;
	}
	
	/**
	 * Returns the pause length depicted by the position passed to this
	 * method.
	 * @param index The position of the pause to retrieve the length of.
	 * @exception VException
	 */
	public int getPause(int index) throws VException 
	{
		checkForIndexOutOfBounds(index);
		// Returns -1 when no pause was set for that part.
		return ((SingleAudio) audioParts.get(index)).pauseLength;
	}

	/**
	 * It may be possible for all classes that extend VRoot to have a need
	 * for this.  If so they will have to have their own implementation since
	 * they may have multiple varieties of grammars since they may have
	 * multiple VGrammar objects as local variables.  Those classes may not
	 * be subclasses of VFormInputItem.
	 * However VFormInputItem classes can utilize this to process their
	 * grammars internally.
	 * @param args  
	 */
	@Override
	public void setSubmitArguments(String args) 
	{
		/* 
		 * IMPLEMENTED FOR THE SO CALLED INTERFACE. VAUDIO'S
		 * ARE NOT GRAMMAR CAPABLE AND DO NOT IMPLEMENT THIS
		 * METHOD TO ENFORCE THIS.
		 */
	}

	/**
	 * It may be possible for all classes that extend VRoot to have a need
	 * for this.  If so they will have to have their own implementation since
	 * they may have multiple varieties of grammars since they may have
	 * multiple VGrammar objects as local variables.  Those classes may not
	 * be subclasses of VFormInputItem.
	 * However VFormInputItem classes can utilize this to process their
	 * grammars internally.
	 * @param args  
	 */
	@Override
	public void addSubmitArguments(String args) 
	{
		/* 
		 * IMPLEMENTED FOR THE SO CALLED INTERFACE. VAUDIO'S
		 * ARE NOT GRAMMAR CAPABLE AND DO NOT IMPLEMENT THIS
		 * METHOD TO ENFORCE THIS.
		 */
	}

	/**
	 * Inserts a HashMap of proprietary attributes to be used for the audio
	 * item at the given position.
	 * @param position The 0-based position of the prompt in this element
	 * @param attributes The HashMap containing the attribute name to value mapping.
	 */
	public void insertItemProprietaryAttributes(int position, HashMap attributes) 
	{
		// Keyed by the position as a decimal string, for example 2 becomes "2". A second call for
		// the same position replaces the earlier map, and the map object itself is stored.
		itemProprietaryAttributes.put(Integer.toString(position), attributes);
	}

	/**
	 * Called by subclasses to add an items proprietary attributes.
	 * @param pos The position of the item.
	 * @param e The Element to add the attributes to.
	 */
	protected void setItemProprietaryAttributes(int pos, Element e) 
	{
		// Positions without an entry add nothing. Keys and values must be Strings or the casts
		// below fail.
		if (itemProprietaryAttributes.get(Integer.toString(pos)) != null) 
		{
			HashMap attributes = (HashMap) itemProprietaryAttributes.get(Integer.toString(pos));
			Iterator iterator = attributes.keySet().iterator();
			while (iterator.hasNext()) 
			{
				String name = (String) iterator.next();
				String value = (String) attributes.get(name);
				e.setAttribute(name, value);
			}
		}
	}
	
	/**
	 * returns the SingleAudio object associated with the that array position passed.
	 * @return VAudio.SingleAudio representing the item.
	 */
	protected SingleAudio getSingleAudio(int position) 
	{
		// No bounds check here; an out-of-range position throws IndexOutOfBoundsException rather
		// than VException.
		return (SingleAudio) audioParts.get(position);
	}

	//======================================================================
	// PROTECTED METHODS
	//======================================================================
	/**
	 * Checks to see if the index passed is within bounds. It is called
	 * before any method that uses the passed index.
	 * @param index The index to check for.
	 * @exception VException
	 */
	protected void checkForIndexOutOfBounds(int index) throws VException 
	{
		// Valid range is 0 to size minus 1, so every index-based accessor throws on an empty list.
		if (index < 0 || index >= audioParts.size())
			throw new VException("The index given is out of bounds.");
	}

	/**
	 * Given the information collected that represents a single audio element
	 * this method calculates the full path of the audio file.
	 */
	protected String calculateAudioSrc(SingleAudio item) 
	{
		// voicePreference must be set when useDefaultAudio is true. Its path is never null, but it
		// is not trimmed, while path and filename are.
		String result = "";
		if (item.useDefaultAudio == true)
			result = voicePreference.getDefaultAudioPath();

		String path = item.path;
		if (path == null)
			path = "";
		else
			path = path.trim();

		int resultLength = result.length();
		int pathLength = path.length();

		// Joins with exactly one slash. "audio" + "/p" gives "audio/p", "audio/" + "/p" gives
		// "audio/p", and "audio" + "p" gives "audio/p". An empty path still makes sure a slash
		// ends a non-empty result: "audio" becomes "audio/".
		if (resultLength == 0)
			result = path;
		else if (pathLength == 0) {
			if (result.charAt(resultLength - 1) != '/')
				result += "/";
		} else if ((result.charAt(resultLength - 1) != '/')
			&& (path.charAt(0) != '/'))
			result += "/" + path;
		else if ((result.charAt(resultLength - 1) == '/')
			&& (path.charAt(0) == '/'))
			result += path.substring(1);
		else
			result += path;

		String filename = null;
		if (item.filename == null)
			filename = "";
		else
			filename = item.filename.trim();

		resultLength = result.length();
		int filenameLength = filename.length();

		// Same joining rule for the filename. If default path, path and filename are all empty the
		// result is "/".
		if (resultLength == 0)
		{
			if (filenameLength == 0)
				result = "/";
			else {
				if (filename.charAt(0) == '/')
					result = filename;
				else
					result = filename;
			}
		} else if (filenameLength == 0) {
			if (result.charAt(resultLength - 1) != '/')
				result = result + "/";
		} else if ((result.charAt(resultLength - 1) != '/')
			&& (filename.charAt(0) != '/'))
			result += "/" + filename;
		else if ((result.charAt(resultLength - 1) == '/')
			&& (filename.charAt(0) == '/'))
			result += filename.substring(1);
		else
			result += filename;

		// Read on every call, so a configuration change takes effect on the next generated source.
		boolean extTruncated = GlobalConfigLoader
			.isAudioFilenameExtensionTruncated();

		// Unless extensions are configured to be truncated, append the
		// format as the file extension.
		if (extTruncated == false && item.format != null) {
			// Don't add a second period if the format already starts with one.
			String trimFormat = item.format.trim();
			// Trimmed first, so " .wav" and "wav" both end the result in ".wav". Worked example:
			// default "audio", path "/prompts", filename "hello", format "wav" gives
			// "audio/prompts/hello.wav".
			if (!trimFormat.startsWith("."))
				result += ".";

			result += trimFormat;
		}
		return result;
	}

	/**
	 * This method is called by subclasses when creating their VXML.  It is
	 * used to add the SingleAudio item's transcript to the properly VXML element.
	 * Normally this is called by subclasses when setting up the VXML for the
	 * prompt element.
	 * @param content The Element to add the transcript to.
	 * @param item The SingleAudio item that contains the transcript to add.
	 * @exception VException
	 */
	protected void handleTranscript(Element content, SingleAudio item) throws VException 
	{
		// A null transcript adds nothing, for SSML and plain text alike.
		if (item.transcript != null) 
		{
			// Plain text is added with a leading space so it does not run into the content before
			// it.
			if (item.containsSSML == true) 
			{
				try 
				{
					// Any exception from parsing or adding becomes a VException carrying the whole
					// transcript. The original exception is dropped.
					addSSML(item.transcript, content);
				}
				catch (Exception jdome) 
				{
					throw new VException("There was a problem parsing the SSML " + 
						"content passed as input. Please go back and make sure it " + 
						"contains valid XML content. The offending SSML was:\n\n" + 
						item.transcript);
				}
			} 
			else
				content.addContent(" " + item.transcript);
		}
	}

	/**
	 * This method is called by subclasses when creating their VXML.  It is
	 * used by adding the break element containing the pause that is stored
	 * in the SingleAudio item.
	 * Normally this is called by subclasses when setting up their VXML for the
	 * prompt element.
	 * @param prompt The Element to add the pause to.
	 * @param item The SingleAudio item that contains the pause to add.
	 * @param position The position of the item in the list of audio parts.
	 */
	protected void handlePause(Element prompt, SingleAudio item, int position) 
	{
		// A pause on the last part is never written, since nothing follows it. position must be
		// the item's index in audioParts for this test to hold.
		if (item.pauseLength != -1 && position != (audioParts.size() - 1))
			prompt.addContent(new Element("break").setAttribute("time",
				Integer.toString(item.pauseLength) + "ms"));
	}
	
	/**
	 * This method is called by subclasses when creating their VXML.  It is
	 * used by adding the prompt level attributes to their prompts.
	 * Normally this is called by subclasses when setting up their VXML for the
	 * prompt element.
	 * @param prompt The Element to add the attributes to.
	 */
	protected void handlePromptAttributes(Element prompt) 
	{
		// bargein is always written. cond is written only when set, and count only when above 1.
		if (bargein == true)
			prompt.setAttribute("bargein", "true");
		else
			prompt.setAttribute("bargein", "false");
		if (condition != null)
			prompt.setAttribute("cond", condition);
		if (count > 1)
			prompt.setAttribute("count", Integer.toString(count));
	}
	
	/**
	 * This method is called by subclasses when creating their VXML.  It is
	 * used convert the SSML content held in ssml to elements and append it
	 * to the element passed to this method.
	 * Normally this is called by subclasses when setting up the VXML for the
	 * prompt element.
	 * @param ssml The SSML that is to be converted to elements and appended
	 * to root.
	 * @param root The Element to append ssml to after conversion from distinct
	 * elements.
	 * @throws JDOMException
	 * @throws IOException
	 */
	protected static void addSSML(String ssml, Element root) 
		throws JDOMException, IOException 
	{
		// Wrapping in one root lets a fragment with several top-level elements or bare text parse
		// as a single XML document. The SSML must still be well-formed.
		ssml = "<lanrenor_non_repeatable_root_element>" + ssml + 
			"</lanrenor_non_repeatable_root_element>";
		SAXBuilder builder = new SAXBuilder();
		Document doc = builder.build(new StringReader(ssml));

		// removeContent detaches the wrapper's children, because JDOM content can have only one
		// parent. The wrapper element itself is not copied.
		root.addContent(doc.getRootElement().removeContent());
	}

	/**
	 * Should be used by subclasses as much as possible. It collates the 
	 * audio parts list into individual relative lists based on the language
	 * of each audio part (language of an audio part is the language of the 
	 * element to which the audio part is added in a menu or conditional).
	 * 
	 * @return The list of lists sorted into child lists based on language.
	 */
	protected List getPromptsByLanguage() 
	{
		// audioParts must not be empty, or get(0) throws. Only adjacent parts are grouped, with
		// case ignored. Languages en, EN, null, en give three lists: [en, EN], [null], [en].
		List prompts = new ArrayList(16);
		List audioItems = new ArrayList(16);

		// Add the first one.
		SingleAudio audioItem = (SingleAudio) audioParts.get(0);
		String language = audioItem.language;
		audioItems.add(audioItem);
		prompts.add(audioItems);

		int length = audioParts.size();
		boolean languageChanged = false;
		for (int a = 1; a < length; a++) 
		{
			audioItem = (SingleAudio) audioParts.get(a);
			String audioItemLang = audioItem.language;

			if ((language == null) && (audioItemLang != null))
				languageChanged = true;
			else if ((language != null) && (audioItemLang == null))
				languageChanged = true;
			else if ((language != null) && (audioItemLang != null)) 
			{
				if (language.equalsIgnoreCase(audioItemLang) == false)
					languageChanged = true;
			}

			if (languageChanged) 
			{
				language = audioItemLang;
				audioItems = new ArrayList(16);
				prompts.add(audioItems);
				// Reset so the next part is compared against the new group's language.
				languageChanged = false;
			}

			audioItems.add(audioItem);
		}
		return prompts;
	}

}
