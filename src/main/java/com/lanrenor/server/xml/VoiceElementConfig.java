package com.lanrenor.server.xml;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.sayitsmart.SayItSmartBase;
import com.lanrenor.server.sayitsmart.SayItSmartContent;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.VoiceElementData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This class is a VoiceElementConfig.
 * It extends all the properties that ElementConfig
 * already has with the audio groups a voice element plays:
 * <pre>
 * &lt;audio_group name="initial_audio_group" count="1" bargein="true"&gt;
 *     &lt;audio src="welcome.wav" use_default_path="true"&gt;Welcome&lt;/audio&gt;
 *     &lt;say_it_smart class="my.DigitsPlugin" output_format="digits" fileset="standard"&gt;
 *         &lt;value format="digits"&gt;{0}&lt;/value&gt;
 *     &lt;/say_it_smart&gt;
 * &lt;/audio_group&gt;
 * </pre>
 */
public class VoiceElementConfig extends ElementConfig {

	/**
	 * Error message value
	 */
	protected static final String SUBSTITUTION_SRC_ERROR = "audio file URI";
	protected static final String SUBSTITUTION_TTS_ERROR = "audio text";
	protected static final String SUBSTITUTION_VALUE_ERROR = "Say It Smart value";

	// Voice Element Tag Names
	static final String TAG_AUDIO_GROUP = "audio_group";
	static final String TAG_AUDIO = "audio";
	static final String ATTR_COUNT = "count";
	static final String ATTR_BARGEIN = "bargein";
	static final String ATTR_SRC = "src";
	static final String ATTR_USE_DEFAULT_PATH = "use_default_path";
	static final String TAG_SAY_IT_SMART = "say_it_smart";
	static final String TAG_VALUE = "value";
	static final String ATTR_CLASS = "class";
	static final String ATTR_OUTPUT_FORMAT = "output_format";
	static final String ATTR_FILESET = "fileset";
	static final String ATTR_FORMAT = "format";

	/**
	 * The audio groups, order: key audio group name, value ArrayList of the
	 * AudioGroups of that name in ascending count.
	 */
	private HashMap<String, ArrayList<AudioGroup>> audioGroupHash;

	/**
	 * Constructor
	 *
	 * @param appName the name of the application that the xml file is in
	 * @param fileName name of the file (including .xml)
	 *
	 * @exception IOException with broken file
	 * @exception SAXException with parsing errors
	 * @exception ParserConfigurationException if a DocumentBuilder cannot be created which satisfies the configuration requested
	 * @exception TransformerException when it is not possible to create a Transformer instance
	 * @exception ElementConfigException
	 */
	public VoiceElementConfig(String appName, String fileName) throws SAXException, IOException,
			ParserConfigurationException, TransformerException, ElementConfigException {

		super(appName, fileName);
	}

	/**
	 * Constructor
	 *
	 * @param doc the XML document being used
	 * @param defaultLanguage the default language
	 *
	 * @exception ElementConfigException with DOM errors
	 */
	public VoiceElementConfig(Document doc, String defaultLanguage) throws ElementConfigException {

		super(doc, defaultLanguage);
	}

	/**
	 * Constructor used to clone the class.
	 */
	public VoiceElementConfig() {

		super();
	}

	/**
	 * Initialize fields.
	 */
	@Override
	protected void init() {

		super.init();
		audioGroupHash = new LinkedHashMap<String, ArrayList<AudioGroup>>();
	}

//////////////////
// Parsing
//////////////////

	/**
	 * Parses the document.
	 *
	 * @param doc XML document
	 * @param defaultLanguage the default language
	 *
	 * @exception ElementConfigException if there is an error parsing the XML file
	 */
	@Override
	void parseDocument(Document doc, String defaultLanguage) throws ElementConfigException {

		super.parseDocument(doc, defaultLanguage);

		try {
			List groups = XmlAccessUtil.getAllChildTags(TAG_AUDIO_GROUP, doc.getDocumentElement());
			for (int i = 0; i < groups.size(); i++) {
				Element groupTag = (Element) groups.get(i);

				String count = groupTag.getAttribute(ATTR_COUNT);
				AudioGroup group = new AudioGroup(groupTag.getAttribute(ATTR_NAME),
						"".equals(count) ? 1 : Integer.parseInt(count.trim()),
						!"false".equals(groupTag.getAttribute(ATTR_BARGEIN)));

				List audios = XmlAccessUtil.getAllElementChildTags(groupTag);
				for (int j = 0; j < audios.size(); j++) {
					Element audioTag = (Element) audios.get(j);
					if (TAG_SAY_IT_SMART.equals(audioTag.getTagName())) {
						Element valueTag = (Element) XmlAccessUtil.getChildTag(TAG_VALUE, audioTag);
						group.items.add(new SayItSmartItem(substitute.parseSubstitution(valueTag.getTextContent()),
								audioTag.getAttribute(ATTR_CLASS), valueTag.getAttribute(ATTR_FORMAT),
								audioTag.getAttribute(ATTR_OUTPUT_FORMAT), audioTag.getAttribute(ATTR_FILESET)));
						continue;
					}
					if (!TAG_AUDIO.equals(audioTag.getTagName())) {
						continue;
					}
					String src = audioTag.getAttribute(ATTR_SRC);
					String tts = audioTag.getTextContent();
					group.items.add(new AudioItem(
							"".equals(src) ? null : substitute.parseSubstitution(src),
							tts.trim().length() == 0 ? null : substitute.parseSubstitution(tts),
							!"false".equals(audioTag.getAttribute(ATTR_USE_DEFAULT_PATH))));
				}
				addAudioGroup(group);
			}
		}
		catch (NumberFormatException nfe) {
			throw new ElementConfigException("The count of an audio group is not an integer.", nfe);
		}
		catch (SubstitutionException se) {
			throw new ElementConfigException(se.getMessage(), se);
		}
	}

	/**
	 * Adds an audio group, keeping the groups of a name in ascending count.
	 */
	private void addAudioGroup(AudioGroup group) {

		ArrayList<AudioGroup> list = audioGroupHash.get(group.name);
		if (list == null) {
			list = new ArrayList<AudioGroup>();
			audioGroupHash.put(group.name, list);
		}
		int index = 0;
		while (index < list.size() && list.get(index).count <= group.count) {
			index++;
		}
		list.add(index, group);
	}

//////////////////
// Audio groups
//////////////////

	/**
	 * Returns the audio groups of the given name, in ascending count.
	 *
	 * @param name the name of the audio group
	 *
	 * @return the audio groups, an empty list if there is none
	 */
	public List getAudioGroupList(String name) {

		ArrayList<AudioGroup> list = audioGroupHash.get(name);
		return list == null ? new ArrayList<AudioGroup>() : new ArrayList<AudioGroup>(list);
	}

	/**
	 * Returns the audio group of the given name and count.
	 *
	 * @param name the name of the audio group
	 * @param count the count of the audio group
	 *
	 * @return the audio group, null if there is none
	 */
	public AudioGroup getAudioGroup(String name, int count) {

		ArrayList<AudioGroup> list = audioGroupHash.get(name);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).count == count) {
					return list.get(i);
				}
			}
		}
		return null;
	}

//////////////////
// Clone
//////////////////

	@Override
	@SuppressWarnings("unchecked")
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("CN_IDIOM_NO_SUPER_CALL")
	public Object clone() {

		VoiceElementConfig voiceElementConfigClone = new VoiceElementConfig();

		voiceElementConfigClone.settingsHash = cloneMap(settingsHash);
		voiceElementConfigClone.elementVarHash = cloneMap(elementVarHash);
		voiceElementConfigClone.sessionVarHash = cloneMap(sessionVarHash);
		voiceElementConfigClone.logDataHash = cloneMap(logDataHash);

		voiceElementConfigClone.warningArray = (ArrayList) warningArray.clone();

		voiceElementConfigClone.substitute = (SubstitutionConfig) substitute.clone();

		voiceElementConfigClone.elementVarOrder = (ArrayList<String>) elementVarOrder.clone();
		voiceElementConfigClone.sessionVarOrder = (ArrayList<String>) sessionVarOrder.clone();
		voiceElementConfigClone.logElementVarList = (ArrayList<LogElementVar>) logElementVarList.clone();

		if (uid != null) {
			voiceElementConfigClone.uid = (SubstitutionContent) uid.clone();
		}
		if (defaultPath != null) {
			voiceElementConfigClone.defaultPath = (SubstitutionContent) defaultPath.clone();
		}
		if (maintainer != null) {
			voiceElementConfigClone.maintainer = (SubstitutionContent) maintainer.clone();
		}
		if (timeout != null) {
			voiceElementConfigClone.timeout = (SubstitutionContent) timeout.clone();
		}
		if (encoding != null) {
			voiceElementConfigClone.encoding = (SubstitutionContent) encoding.clone();
		}
		if (language != null) {
			voiceElementConfigClone.language = (SubstitutionContent) language.clone();
		}

		voiceElementConfigClone.invalidateSession = invalidateSession;

		//VOICE ELEMENT FIELDS
		voiceElementConfigClone.audioGroupHash = new LinkedHashMap<String, ArrayList<AudioGroup>>();
		for (Map.Entry<String, ArrayList<AudioGroup>> entry : audioGroupHash.entrySet()) {
			ArrayList<AudioGroup> groups = new ArrayList<AudioGroup>();
			for (AudioGroup group : entry.getValue()) {
				groups.add(voiceElementConfigClone.new AudioGroup(group));
			}
			voiceElementConfigClone.audioGroupHash.put(entry.getKey(), groups);
		}

		return voiceElementConfigClone;
	}

//////////////////
// Inner classes
//////////////////

	/**
	 * An audio group of the configuration: the audio a voice element plays
	 * for the given name and count.
	 */
	public class AudioGroup {

		/** The name of the audio group. */
		final String name;

		/** The count of the audio group. */
		final int count;

		/** Whether the caller may barge in. */
		final boolean bargein;

		/** The audio items, in the order they are played. */
		final ArrayList<AudioItem> items;

		/**
		 * Constructor
		 *
		 * @param name the name of the audio group
		 * @param count the count of the audio group
		 * @param bargein whether the caller may barge in
		 */
		AudioGroup(String name, int count, boolean bargein) {

			this.name = name;
			this.count = count;
			this.bargein = bargein;
			this.items = new ArrayList<AudioItem>();
		}

		/**
		 * Constructor used to clone an audio group.
		 */
		AudioGroup(AudioGroup other) {

			this(other.name, other.count, other.bargein);
			for (AudioItem item : other.items) {
				items.add(item.copy());
			}
		}

		/**
		 * Returns the count of the audio group.
		 */
		public int getAudioGroupCount() {

			return count;
		}

		/**
		 * Returns whether the caller may barge in.
		 */
		public boolean getBargein() {

			return bargein;
		}

		/**
		 * Builds the audio of this group for the call, with the VFC of the
		 * call's voice browser.
		 *
		 * @param voiceElementData the data of the call
		 *
		 * @exception VException if the audio cannot be built
		 * @exception ElementConfigException if a substitution cannot be evaluated
		 *
		 * @return the audio
		 */
		public VAudio constructAudio(VoiceElementData voiceElementData) throws VException, ElementConfigException {

			VAudio audio = VAudio.getNew(voiceElementData.getPreference());
			for (AudioItem item : items) {
				if (item instanceof SayItSmartItem) {
					SayItSmartItem sayItSmart = (SayItSmartItem) item;
					sayItSmart.addTo(audio, evaluate(sayItSmart.value, voiceElementData, SUBSTITUTION_VALUE_ERROR),
							voiceElementData);
					continue;
				}
				String src = evaluateString(item.src, voiceElementData, SUBSTITUTION_SRC_ERROR);
				String tts = evaluateString(item.tts, voiceElementData, SUBSTITUTION_TTS_ERROR);
				int index = audio.getNumParts();
				audio.add(null, src, tts, null, false);
				if (audio.getNumParts() > index) {
					audio.setUseDefaultAudioPath(index, item.useDefaultPath);
				}
			}
			return audio;
		}
	}

	/**
	 * An audio item of an audio group: an audio file, its text or both.
	 */
	static class AudioItem {

		/** The URI of the audio file, null if none. */
		final SubstitutionContent src;

		/** The text to speak, the fallback of the file when both are given, null if none. */
		final SubstitutionContent tts;

		/** Whether the default audio path of the call prefixes the URI. */
		final boolean useDefaultPath;

		AudioItem(SubstitutionContent src, SubstitutionContent tts, boolean useDefaultPath) {

			this.src = src;
			this.tts = tts;
			this.useDefaultPath = useDefaultPath;
		}

		AudioItem copy() {

			return new AudioItem(src == null ? null : (SubstitutionContent) src.clone(),
					tts == null ? null : (SubstitutionContent) tts.clone(), useDefaultPath);
		}
	}

	/**
	 * A Say It Smart item of an audio group: a value the application's Say It
	 * Smart plug-in turns into audio files (under the call's default audio path)
	 * and their text.
	 */
	static class SayItSmartItem extends AudioItem {

		/** The value to say. */
		final SubstitutionContent value;

		/** The class name of the plug-in, an application class. */
		final String pluginClass;

		/** The input format, the output format and the fileset given to the plug-in. */
		final String inputFormat, outputFormat, fileset;

		SayItSmartItem(SubstitutionContent value, String pluginClass, String inputFormat, String outputFormat,
				String fileset) {

			super(null, null, true);
			this.value = value;
			this.pluginClass = pluginClass;
			this.inputFormat = inputFormat;
			this.outputFormat = outputFormat;
			this.fileset = fileset;
		}

		@Override
		AudioItem copy() {

			return new SayItSmartItem((SubstitutionContent) value.clone(), pluginClass, inputFormat, outputFormat,
					fileset);
		}

		/**
		 * Appends the files, text and pauses the plug-in of the call's application
		 * makes of the value.
		 */
		void addTo(VAudio audio, Object data, VoiceElementData voiceElementData)
				throws VException, ElementConfigException {

			SayItSmartContent content;
			try {
				SayItSmartBase plugin = (SayItSmartBase) Class.forName(pluginClass, true,
						LanrenorServerConfiguration.get(ControllerData.get(voiceElementData)).getClassLoader())
						.getDeclaredConstructor().newInstance();
				content = plugin.convertToFiles(data, inputFormat, outputFormat, fileset);
			}
			catch (Exception e) {
				throw new ElementConfigException("The Say It Smart plug-in " + pluginClass
						+ " could not convert the value \"" + data + "\".", e);
			}
			for (int i = 0; i < content.size(); i++) {
				if (content.isPause(i)) {
					audio.addPause(content.getPauseLength(i));
				}
				else {
					audio.add(null, content.getFilename(i), content.getTranscript(i), null, content.containsSSML(i));
				}
			}
		}
	}
}
