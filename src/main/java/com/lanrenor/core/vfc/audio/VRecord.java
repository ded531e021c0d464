package com.lanrenor.core.vfc.audio;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VFormInputItem;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

import java.util.ArrayList;

/**
 * 
 * This class prompts the user for spoken input and records the speech 
 * according to the constraints specified.  It extends VFormInputItem and
 * allows for any non-DTMF grammars to be used.
 * 
 */
public abstract class VRecord extends VFormInputItem 
{
	/** Field serialVersionUID */
	private static final long serialVersionUID = 3015037699576325993L;

	//======================================================================
	// INSTANCE VARIABLES AND CONSTANTS
	//======================================================================
	//choices for the constructor for file type specification
	public static final int WAV = 0;
	/**
	 * These values index AUDIO_TYPES, so the two must stay in the same order.
	 */
	public static final int VOX = 1;
	public static final int AU = 2;
	/**
	 * CUSTOM has no entry in AUDIO_TYPES, so addVXML must test for it before indexing. Being
	 * private, it can't be passed in by callers.
	 */
	private static final int CUSTOM = 3;
	
	
	// String representations of the audio file types in the same
	// order as in the above static constants section.
	protected static final String[] AUDIO_TYPES = 
	{
		"audio/wav",
		"audio/vox",
		"audio/au"
	};
	/**
	 * Flag set to indicate that this beep should occur at the beginning of the 
	 * recording or not. Can be passed to the other constructors to decide whehter or
	 * not a beep should occur to let the caller know they can begin recording. If this
	 * is the case then this beep occurs at the beginning of the recording and those pause
	 * times and silence parameters are based on the recording starting after the beep
	 * finishes. If this constant is not specified then this defaults to USE_BEEP.
	 */
	public static final boolean USE_BEEP = true;
	/**
	 * Flag set to indicate that this beep should occur at the beginning of the 
	 * recording or not. Can be passed to the other constructors to decide whehter or
	 * not a beep should occur to let the caller know they can begin recording. If this
	 * is the case then this beep occurs at the beginning of the recording and those pause
	 * times and silence parameters are based on the recording starting after the beep
	 * finishes. If this constant is not specified then this defaults to USE_BEEP.
	 */
	public static final boolean DONT_USE_BEEP = false;
	/**
	 * Flag set in the constructor of VRecord to indicate whether or to allow
	 * the DTMF keys to determine if the recording has finished. Set to true to
	 * make it so that any DTMF key click when not matching a grammar terminates the
	 * recording.
	 */
	public static final boolean END_RECORDING_WITH_DTMF = true;
	/**
	 * Flag set when to make it so that any DTMF key can not terminate the recording,
	 * i.e. the only DTMF keys that matter are those which match a currently enabled grammars.
	 */
	public static final boolean IGNORE_DTMF_IN_RECORDING = false;
	/**
	 * Flag set to play back the actual recording. This is the only value that
	 * can be set since having a recording that isn't played back isn't really a
	 * recording at all.
	 */
	public static final boolean RECORDING_PLAYBACK = true;
	/**
	 * Flag set to play back the value. This is useful when
	 * not all of the recording is needed such as only the
	 * last 4 digits in a credit card recording, etc.
	 * <br>BY DEFAULT THIS IS NOT SUPPORTED!
	 */
	public static final boolean VALUE_PLAYBACK = false;

	// Used for recording. These should not be used if they are -1
	protected boolean beep = USE_BEEP; 

	/**
	 * Defaults are a beep and ending on any DTMF key; the first parameterised constructor keeps
	 * both.
	 */
	protected boolean termination = END_RECORDING_WITH_DTMF; // End with any key.
	/**
	 * -1 means unset for both. silence is in seconds and silenceMS in milliseconds.
	 */
	protected int silence = -1;
	protected int silenceMS = -1;

	/**
	 * -1 means no type attribute is written.
	 */
	protected int fileType = -1; // The audio file type to use if using the "type" attribute in record.

	/**
	 * Read only while fileType is CUSTOM. It keeps its value if the type is later switched back.
	 */
	protected String customFileType = null;

	/**
	 * At least 1 after any parameterised constructor. It stays 0 after the empty constructor.
	 */
	protected int recordingLength;  // The max recording length in seconds.

	//======================================================================
	// PUBLIC METHODS
	//======================================================================
	/**
	 * Returns the VRecord instance of the plugin registered for the given
	 * browser type. It is used as a factory for new VRecord objects.
	 * @param browserType The type of browser to return a VRecord for.
	 * @return The VRecord of the browser's plugin.
	 */
	public static VRecord getPluginVRecord(String browserType) 
	{
		// Same plugin lookup as VAudio; the plugin decides the concrete VRecord class.
		return PluginManager.getInstance().getPlugin(browserType).getVRecord();
	}

	//======================================================================
	// CONSTRUCTORS
	//======================================================================
	/**
	 * This constructor can be used when the only 
	 * the name and recording length for the element is specified and all other variables
	 * default to their appropriate values. The silence period following the recording
	 * of user input is not set by default; it can be set to a value greater
	 * than 0 seconds using setTerminationSilence().
	 * @param preference The VPreference that specifies the VBS preferences
	 * @param name The variable name associated with this VForm object.
	 * @param recordingLength The recording length in seconds of the user input. If the
	 * length of the grammars matched by the callers voice are greater than this length when
	 * the audio file is analyzed, then the value in the said variable contains up to
	 * recordingLength seconds of audio.
	 * @return The instance of the class.
	 */
	public static VRecord getNew(VPreference preference, String name, int recordingLength) 
		throws VException 
	{
		// preference must not be null; it is dereferenced here.
		return getPluginVRecord(preference.getBrowserType()).create(preference, name, recordingLength);
	}
	/**
	 * This constructor can be used when the only 
	 * the name and recording length for the element is specified and all other variables
	 * default to their appropriate values. The silence period following the recording
	 * of user input is not set by default; it can be set to a value greater
	 * than 0 seconds using setTerminationSilence().
	 * @param preference The VPreference that specifies the VBS preferences
	 * @param name The variable name associated with this VForm object.
	 * @param recordingLength The recording length in seconds of the user input. If the
	 * length of the grammars matched by the callers voice are greater than this length when
	 * the audio file is analyzed, then the value in the said variable contains up to
	 * recordingLength seconds of audio.
	 * @return The instance of the class.
	 */
	public abstract VRecord create(VPreference preference, String name, 
		int recordingLength) 
		throws VException;
	/**
	 * This constructor is used when the name, recording length,
	 * file type, beep usage, and termination type for the element are specified.
	 * The silence period following the recording
	 * of user input is not set by default; it can be set to a value greater
	 * than 0 seconds using setTerminationSilence().
	 * @param preference The VPreference that specifies the VBS preferences
	 * @param name The variable name associated with this VRecord object.
	 * @param recordingLength The recording length in seconds of the user input. If the
	 * length of the grammars matched by the callers voice are greater than this length when
	 * the audio file is analyzed, then the value in the said variable contains up to
	 * recordingLength seconds of audio.
	 * @param audioFileType The file type to use for the recording. Must be one of WAV/VOX/AU.
	 * If any other value is passed then that parameter is ignored for VXML generation and determined
	 * through the browser itself.
	 * @param useBeep true if the caller should hear a beep signal, false if not. You can also
	 * use the constants USE_BEEP and DONT_USE_BEEP.
	 * @param appTerminate true if any DTMF key will terminate the recording, false if only the
	 * keys which match grammars will terminate the recording. You can also use the constants 
	 * END_RECORDING_WITH_DTMF and IGNORE_DTMF_IN_RECORDING.
	 * @return The instance of the class.
	 */
	public static VRecord getNew(VPreference preference, String name, 
		int recordingLength, int audioFileType, boolean useBeep, boolean appTerminate)
		throws VException 
	{
		return getPluginVRecord(preference.getBrowserType()).create(preference, name, 
			recordingLength, audioFileType, useBeep, appTerminate);
	}
	/**
	 * This constructor is used when the name, recording length,
	 * file type, beep usage, and termination type for the element are specified.
	 * The silence period following the recording
	 * of user input is not set by default; it can be set to a value greater
	 * than 0 seconds using setTerminationSilence().
	 * @param preference The VPreference that specifies the VBS preferences
	 * @param name The variable name associated with this VRecord object.
	 * @param recordingLength The recording length in seconds of the user input. If the
	 * length of the grammars matched by the callers voice are greater than this length when
	 * the audio file is analyzed, then the value in the said variable contains up to
	 * recordingLength seconds of audio.
	 * @param audioFileType The file type to use for the recording. Must be one of WAV/VOX/AU.
	 * If any other value is passed then that parameter is ignored for VXML generation and determined
	 * through the browser itself.
	 * @param useBeep true if the caller should hear a beep signal, false if not. You can also
	 * use the constants USE_BEEP and DONT_USE_BEEP.
	 * @param appTerminate true if any DTMF key will terminate the recording, false if only the
	 * keys which match grammars will terminate the recording. You can also use the constants 
	 * END_RECORDING_WITH_DTMF and IGNORE_DTMF_IN_RECORDING.
	 * @return The instance of the class.
	 */
	public abstract VRecord create(VPreference preference, String name, 
		int recordingLength, int audioFileType, boolean useBeep, boolean appTerminate) 
		throws VException;
	/**
	 * This constructor is used when the name, recording length,
	 * file type, beep usage, and termination type for the element are specified.
	 * The silence period following the recording
	 * of user input is not set by default; it can be set to a value greater
	 * than 0 seconds using setTerminationSilence().
	 * @param preference The VPreference that specifies the VBS preferences
	 * @param name The variable name associated with this VRecord object.
	 * @param recordingLength The recording length in seconds of the user input. If the
	 * length of the grammars matched by the callers voice are greater than this length when
	 * the audio file is analyzed, then the value in the said variable contains up to
	 * recordingLength seconds of audio.
	 * @param audioFileType The file type to use for the recording.
	 * @param useBeep true if the caller should hear a beep signal, false if not. You can also
	 * use the constants USE_BEEP and DONT_USE_BEEP.
	 * @param appTerminate true if any DTMF key will terminate the recording, false if only the
	 * keys which match grammars will terminate the recording. You can also use the constants 
	 * END_RECORDING_WITH_DTMF and IGNORE_DTMF_IN_RECORDING.
	 * @return The instance of the class.
	 */
	public static VRecord getNew(VPreference preference, String name, 
		int recordingLength, String audioFileType, boolean useBeep, 
		boolean appTerminate) throws VException 
	{
		return getPluginVRecord(preference.getBrowserType()).create(preference, name, 
			recordingLength, audioFileType, useBeep, appTerminate);
	}
	/**
	 * This constructor is used when the name, recording length,
	 * file type, beep usage, and termination type for the element are specified.
	 * The silence period following the recording
	 * of user input is not set by default; it can be set to a value greater
	 * than 0 seconds using setTerminationSilence().
	 * @param preference The VPreference that specifies the VBS preferences
	 * @param name The variable name associated with this VRecord object.
	 * @param recordingLength The recording length in seconds of the user input. If the
	 * length of the grammars matched by the callers voice are greater than this length when
	 * the audio file is analyzed, then the value in the said variable contains up to
	 * recordingLength seconds of audio.
	 * @param audioFileType The file type to use for the recording.
	 * @param useBeep true if the caller should hear a beep signal, false if not. You can also
	 * use the constants USE_BEEP and DONT_USE_BEEP.
	 * @param appTerminate true if any DTMF key will terminate the recording, false if only the
	 * keys which match grammars will terminate the recording. You can also use the constants 
	 * END_RECORDING_WITH_DTMF and IGNORE_DTMF_IN_RECORDING.
	 * @return The instance of the class.
	 */
	public abstract VRecord create(VPreference preference, String name, int recordingLength, 
		String audioFileType, boolean useBeep, boolean appTerminate) throws VException;

	/**
	 * Empty constructor to prevent subclasses from needing this if they want.
	 */
	public VRecord() 
	{
	}
	/**
	 * Constructs a VRecord with the given name and recording length.
	 */
	protected VRecord(VPreference preference, String name, int recordingLength) 
		throws VException 
	{
		// Only null and the empty string are rejected; a name of spaces passes.
		super();
		this.voicePreference = preference;
		if (name == null || name.compareTo("") == 0)
			throw new VException("A record must have a name.");
		this.name = name;
		if (recordingLength < 1)
			throw new VException("The length of the recording must be at least " + 
				"1 second.");
		this.recordingLength = recordingLength;	
		// This constructor always writes type="audio/vox".
		this.fileType = VRecord.VOX;
		// Records are modal by default in every constructor.
		this.modal = true;
	}

	/**
	 * Constructs a VRecord with the given file type, beep and termination settings.
	 */
	protected VRecord(VPreference preference, String name, int recordingLength, 
		int audioFileType, boolean useBeep, boolean appTerminate) throws VException 
	{
		super();
		this.voicePreference = preference;
		if (name == null || name.compareTo("") == 0)
			throw new VException("A record must have a name.");
		// Unknown ints quietly become -1, so no type attribute is written. setFileType(int) throws
		// for the same input instead.
		if (audioFileType != VRecord.WAV && audioFileType != VRecord.VOX &&
			audioFileType != VRecord.AU)
			audioFileType = -1;
		if (recordingLength < 1)
			throw new VException("The length of the recording must be at least " + 
				"1 second.");
		this.name = name;
		this.recordingLength = recordingLength;
		// Always WAV, VOX, AU or -1 at this point.
		this.fileType = audioFileType; // Must be a value from the constant section above.
		this.beep = useBeep;
		this.termination = appTerminate;
		this.modal = true;
	}

	/**
	 * Constructs a VRecord with a custom file type and the given beep and
	 * termination settings.
	 */
	protected VRecord(VPreference preference, String name, int recordingLength, 
		String audioFileType, boolean useBeep, boolean appTerminate) 
		throws VException 
	{
		super();
		this.voicePreference = preference;
		if (name == null || name.compareTo("") == 0)
			throw new VException("A record must have a name.");
		// Only null is rejected; the string is written as the type attribute exactly as given, so
		// an empty string passes.
		if (audioFileType == null)
			throw new VException("The audio file format used for the recording " + 
				"cannot be null.");
		if (recordingLength < 1)
			throw new VException("The length of the recording must be at least " + 
				"1 second.");
		this.name = name;
		this.recordingLength = recordingLength;
		this.customFileType = audioFileType;
		this.fileType = VRecord.CUSTOM;
		this.beep = useBeep;
		this.termination = appTerminate;
		this.modal = true;
	}

	/**
	 * IF THE AMOUNT OF SILENCE AFTER THE RECORDING IS GREATER THAN
	 * THIS STOP RECORDING ANY FURTHER AND USE THE RECORDING SO
	 * FAR AS THE USERS RECORDING.
	 * @param s The amount of seconds of silence used as one of
	 * the criteria for determining whether or when the utterance has finished.
	 * @exception VException
	 */
	public void setTerminationSilence(int s) throws VException 
	{
		if (s < 1)
			throw new VException("The length of silence to denote the end of " + 
				"the recording must be at least 1 second.");
		this.silence = s;
	}

	/**
	 * IF THE AMOUNT OF SILENCE AFTER THE RECORDING IS GREATER THAN
	 * THIS STOP RECORDING ANY FURTHER AND USE THE RECORDING SO
	 * FAR AS THE USERS RECORDING.
	 * @param ms The amount of millisecond of silence used as one of
	 * the criteria for determining whether or when the utterance has finished is complete.
	 * @exception VException
	 */
	public void setTerminationSilenceMS(int ms) throws VException 
	{
		// The minimum is 1000 ms. When both values are set, addVXML uses this one: silence 3 and
		// silenceMS 1500 give finalsilence="1500ms".
		if (ms < 1000)
			throw new VException("The length of silence to denote the end of " + 
				"the recording must be at least 1000 millisecond.");
		this.silenceMS = ms;
	}

	/**
	 * Returns the amount of silence to use at the end of a recording to
	 * determine that recording has finished. This is the amount of time
	 * measured in seconds.
	 * 
	 * @return int The amount of seconds of silence at the end of the recording
	 * to denote that the recording is over.
	 */
	public int getTerminationSilence() 
	{
		return this.silence;
	}

	/**
	 * Returns the amount of silence to use at the end of a recording to
	 * determine that recording has finished. This is the amount of time
	 * measured in milliseconds.
	 * 
	 * @return int The amount of milliseconds of silence at the end of the recording
	 * to denote that the recording is over.
	 */
	public int getTerminationSilenceMS() 
	{
		return this.silenceMS;
	}

	/**
	 * Sets the file type for the audio file to use when recording.
	 * This is set to the value passed and will override the type passed
	 * in the constructor.
	 * @param ft The file type to use for the recording. Must be one of WAV/VOX/AU.
	 * @exception VException if any other value is passed.
	 */
	public void setFileType(int ft) throws VException 
	{
		// Also rejects -1 and CUSTOM, so an int cannot clear the type or select the custom string.
		if (ft != WAV && ft != VOX && ft != AU)
			throw new VException("The audio file format used for the recording " + 
				"is not supported. Only WAV, VOX, or AU are supported at this time.");
		this.fileType = ft;
	}

	/**
	 * Sets the file type for the audio file to use when recording.
	 * This is set to the value passed and will override the type passed
	 * in the constructor.
	 * @param ft The file type to use for the recording.
	 * @exception VException if the value is null.
	 */
	public void setFileType(String ft) throws VException 
	{
		if (ft == null)
			throw new VException("The audio file format used for the recording " + 
				"cannot be null.");
		this.customFileType = ft;
		// The custom string takes effect only through CUSTOM; setting just the string would not be
		// written.
		this.fileType = VRecord.CUSTOM;
	}

	/**
	 * Returns the file type for the audio file.
	 * @return int 
	 */
	public int getFileType() 
	{
		return this.fileType;
	}

	/**
	 * Returns the custom file type for the audio file.
	 * @return String 
	 */
	public String getCustomFileType() 
	{
		return this.customFileType;
	}

	/**
	 * Sets whether or not a beep will be played. When a grammar is matched and
	 * a beep is heard, the caller knows they can begin recording at that point in time.
	 * @param useBeep true if a beep is desired.
	 */
	public void setBeep(boolean useBeep) 
	{
		this.beep = useBeep;
	}

	/**
	 * Returns whether or not a beep will be played before the recording.
	 * @return boolean true if a beep will be played, false otherwise.
	 */
	public boolean getBeep() 
	{
		return this.beep;
	}

	/**
	 * Sets whether or not any DTMF keys that are terminations to the recording. If
	 * this is false then only the DMTF keys that match an active grammar are terminations 
	 * to the recording.
	 * @param appTerminate Is there any DTMF termination to the recording or not.
	 */
	public void setAnyKeyTermination(boolean appTerminate) 
	{
		this.termination = appTerminate;
	}

	/**
	 * Returns whether or not any DTMF key is a termination to the recording or not.
	 * If false is being returned then only the DTMF keys that match grammars will
	 * terminate the recording.
	 * @return boolean true if recording is terminated by any DTMF key, false if only matched grammars terminate the recording.
	 */
	public boolean getAnyKeyTermination() 
	{
		return this.termination;
	}

	/**
	 * Local grammars only. The modal attribute controls how grammars are
	 * activated. When set to true, only the grammars that are local to the current language
	 * object are active, and all others are deactivated. A value of false causes all grammars 
	 * within scope to be active. 
	 * 
	 * Defaults to true.
	 */
	public void setLocalGrammarsOnly(boolean modal) throws VException 
	{
		this.modal = modal;
	}

	/**
	 * Returns whether or not only local grammars are used or all grammars within scope.
	 */
	public boolean getLocalGrammarsOnly() 
	{
		return modal;
	}

	/**
	 * Adds the VGrammar passed to it to its collection of grammars for
	 * form level grammars.
	 * @param grammar The VGrammar object to add to the set of grammars
	 * for this particular class. This value can not be null.
	 * @exception VException 
	 */
	@Override
	public void setGrammar(VGrammar grammar) throws VException 
	{
		// The type check runs only after super.setGrammar has finished, so whatever that call did
		// is not undone when this throws.
		super.setGrammar(grammar);
		if (grammar.getType() != 2)
			throw new VException("A grammar in a recording cannot have any " + 
				"DTMF grammars.");
	}

	/**
	 * Returns the ArrayList containing the grammars for a recording.
	 */
	@Override
	public ArrayList getGrammar() 
	{
		// Returns the inherited list itself, so changes by the caller affect this record.
		return this.grammar;
	}

	//======================================================================
	// PUBLIC METHODS
	//======================================================================
	/**
	 * Builds the record VXML element and adds it to the element passed.
	 * @param e The VoiceXML Element reference that the generated VXML
	 * Element will be added to.
	 * @exception VException if e is null.
	 */
	@Override
	public void addVXML(Element e) throws VException 
	{
		if (e == null)
			throw new VException("The element passed to the addVXML method is " + 
				"null!");
		Element record = createElement("record");

		setModalAttribute(record);

		if (!this.beep)
			record.setAttribute("beep", "false");
		else
			record.setAttribute("beep", "true");

		// Seconds, for example a recordingLength of 30 gives maxtime="30s".
		record.setAttribute("maxtime", recordingLength + "s");

		if (this.silenceMS != -1)
			record.setAttribute("finalsilence", this.silenceMS + "ms");
		else if (this.silence != -1)
			record.setAttribute("finalsilence", this.silence + "s");

		if (this.termination)
			record.setAttribute("dtmfterm", "true");
		else
			record.setAttribute("dtmfterm", "false");

		// CUSTOM must be excluded before indexing AUDIO_TYPES, which has only three entries. WAV
		// gives "audio/wav", and -1 writes nothing.
		if (this.fileType != -1 && this.fileType != VRecord.CUSTOM)
			record.setAttribute("type", AUDIO_TYPES[this.fileType]);
		else if (this.fileType == VRecord.CUSTOM)
			record.setAttribute("type", this.customFileType);

		// Set after the built-in attributes, so a proprietary attribute with the same name, such
		// as beep, replaces them.
		setProprietaryAttributes(record);
		assembleAll(record);

		// Add the record to the parent item.
		e.addContent(record);
	}

	//======================================================================
	// PROTECTED METHODS
	//======================================================================
	protected void setModalAttribute(Element record) 
	{
		// modal is always written explicitly, true or false.
		if (modal)
			record.setAttribute("modal", "true");
		else
			record.setAttribute("modal", "false");
	}

}
