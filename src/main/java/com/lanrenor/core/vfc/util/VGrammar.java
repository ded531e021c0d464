package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;

/**
* Responsible for all grammar data.
*/

public abstract class VGrammar extends VRoot {
	//===========================================================================
	// 	Data
	//===========================================================================

/***** Class Constants *****/

	public static final int LOCAL = 1;				// No scope attribute is set on the grammar
	public static final int DIALOG = 2;				// Rendered as scope="dialog"
	public static final int DOCUMENT = 3;			// Rendered as scope="document"

	public static final boolean IN_LINK = true;
	public static final boolean NOT_IN_LINK = false;

	// The type of grammar to be implemented
	public static final int INLINE_SPEECH = 0;
	public static final int INLINE_DTMF = 1;
	public static final int EXTERNAL_SPEECH = 2;
	public static final int EXTERNAL_DTMF = 3;

/***** Static Vars *****/

	// The default root rule IDs for inline grammars
	public static final String DEFAULT_DTMF_GRAMMAR_ID = "ROOTDTMF";
	public static final String DEFAULT_SPEECH_GRAMMAR_ID = "ROOTVOICE";

	// The default root rule IDs for grammars used in <link>
	public static final String DEFAULT_LINK_DTMF_GRAMMAR_ID = "LINKDTMF";
	public static final String DEFAULT_LINK_SPEECH_GRAMMAR_ID = "LINKVOICE";


/***** Class Vars *****/

	// The following constants are internal only
	protected static final int DTMF = 1;
	protected static final int SPEECH = 2;
	protected static final int DTMF_SPEECH = 3;

	protected static final String DEFAULT_LANGUAGE = "grammar_default_language";

	// The vars that do not require getters/setters
	protected int 		grammarType = -1;
	protected String	inlineDtmfString = null;
	protected String	inlineSpeechString = null;
	protected Element	inlineDtmfElement = null;
	protected Element	inlineSpeechElement = null;
	protected boolean 	includeDtmfGrammarInCDATA = false;
	protected boolean 	includeSpeechGrammarInCDATA = false;
	protected VoiceInput	dtmfInputList[] = null;
	protected VoiceInput	speechInputList[] = null;
	protected String	dtmfFile = null;
	protected String	speechFile = null;
	protected boolean	usedInLink = NOT_IN_LINK;

	// The vars for the common information that do require getters/setters
	protected int		scope = LOCAL;
	protected String	lang = null;
	protected float		weight = -1f;

	// The vars for the non-common information that do require setters
	protected String	tagFormat = null;
	protected String	xmlBase = null;
	protected String mediaType = null;
	protected String	version = null;
	protected int		maxage = -1;
	protected int		maxstale = -1;
	protected String	fetchHint = null;
	protected String	fetchTimeout = null;
	protected String	slotName = null;

	// The vars for the XML grammar's root rule ID.
	protected String	dtmfRuleId = null;
	protected String	speechRuleId = null;

	// The hash maps for proprietary attributes.
	protected HashMap	inlineSpeechProprietaryAttributes	= new HashMap();
	protected HashMap	inlineDtmfProprietaryAttributes		= new HashMap();
	protected HashMap	externalSpeechProprietaryAttributes	= new HashMap();
	protected HashMap	externalDtmfProprietaryAttributes	= new HashMap();


	//===========================================================================
	// 	Methods
	//===========================================================================

/***** Creating One *****/

	public static VGrammar getPluginVGrammar(String browserType) {
			return PluginManager.getInstance().getPlugin(browserType).getVGrammar();
	}
	
	public static VGrammar getNew(VPreference pref) throws VException {
		// The plugin's VGrammar for the browser type serves as the factory, and the grammar
		// returned is whatever its create gives back.
		VGrammar vgrammar = getPluginVGrammar(pref.getBrowserType());
		return vgrammar.create(pref);
	}
	
	

	/**
	* A grammar can take new string input in a dialog, override other
	* base grammars, or append to other base grammars. Usually it could
	* be considered "local" to the form that it is in.
	*/ 
	public abstract VGrammar create(VPreference pref) throws VException ;
	

	public static VGrammar getNew(VPreference pref, boolean inLink) throws VException {
		VGrammar vgrammar = getPluginVGrammar(pref.getBrowserType());
		return vgrammar.create(pref,inLink);
	}

	/**
	* Instantiate a grammar element as the result of a link.
	* A grammar can take new string input in a dialog, override other
	* base grammars, or append to other base grammars. Usually it could
	* be considered "local" to the form that it is in.
	*/ 
	public abstract VGrammar create(VPreference pref, boolean inLink) throws VException ;
	
		/**
	* Sets whether this grammar is for a link.
	*/
	protected void setInLink(boolean inLink) {
		// Only the list-based forms read this flag; string, element and file sources are emitted
		// the same way either way.
		usedInLink = inLink;
	}


/***** DTMF Grammar source setting *****
*	Only one of these can be set.
*	The GRAMMARCDATA tag is to be used for grammars created in the GUI.
*/
	/**
	* This method sets the inline content as a string.
	* The CDATA tag might be included in the grammar that is sent.
	*/ 
	public void setDtmfInline(String content) throws VException {
		setDtmfInline(content, true);
	}


	/**
	* This method sets the inline content as a string.
	* The CDATA tag will be inserted in the generated grammar if this parameter is true.
	*	Otherwise, we will parse the string and insert as XML
	*/ 
	public void setDtmfInline(String content, boolean includeInCDATA) throws VException {
		if ((content == null) || (content.compareTo("") == 0))
			throw new VException("The DTMF inline content string must not be null or empty.");
		// Each source setter clears the other sources of the same mode, so at most one of string,
		// element, list and file is set per mode. handleDTMFGrammars checks them in the order
		// file, string, element, list.
		inlineDtmfString = content;
		inlineDtmfElement = null;
		dtmfInputList = null;
		dtmfFile = null;

		// The CDATA flag is written only by the string setters. The element, list and file setters
		// leave an older value in place, where it has no effect because inlineDtmfString is then
		// null.
		includeDtmfGrammarInCDATA = includeInCDATA;
		setType(DTMF);
	}


	/**
	* This method sets the inline content as an element.
	* The caller should pass in a legal grammar content element from one of the
	* grammar plug-ins. In theory, it is possible to generate a grammar element of
	* a different flavor than the target generator but would not be that useful.
	* Ultimately, this should be used as a way to do an undesired customization of
	* the grammar for that external forum.
	*/ 
	public void setDtmfInline(Element dtmfGrammar) throws VException {
		if (dtmfGrammar == null)
			throw new VException("The DTMF inline element must not be null.");
		inlineDtmfString = null;
		inlineDtmfElement = dtmfGrammar;
		dtmfInputList = null;
		dtmfFile = null;
		setType(DTMF);
	}


	/**
	* Sets the dtmf portion of the grammar in a dialog.
	* Each call replaces any previously set keys, so the passed in list
	* defines all the keys this grammar should match.
	*/ 
	public void setDtmfInline(String[] dtmf) throws VException {
		// An empty array is rejected, so when the list comes from these setters, the builders that
		// read index 0 always find an entry.
		if ((dtmf == null) || (dtmf.length == 0))
			throw new VException("There must be a valid String array for this method.");

		dtmfInputList = new VoiceInput[dtmf.length];
		for (int i=0; i<dtmf.length; i++)
			dtmfInputList[i] = new VoiceInput(dtmf[i], true);
		inlineDtmfString = null;
		inlineDtmfElement = null;
		dtmfFile = null;
		setType(DTMF);
	}


	/**
	* Sets the dtmf portion of the grammar in a dialog with an associated set of languages
	* and form field information for processing by the VoiceInput object.
	*/ 
	public void setDtmfInline(String[] dtmf, String[] names, String[] values, String[] languages) throws VException {
		if ((dtmf == null) || (dtmf.length == 0) || (names == null) || (names.length == 0)
				|| (values == null) || (values.length == 0)
				|| (languages == null) || (languages.length == 0))
			throw new VException("There must be a valid character array, name array, value array, and language array for this method per language.");
		// Compares dtmf.length with the integer average of all four lengths; four arrays of 3 sum
		// to 12, and 12 / 4 is 3. The loop below reads names, values and languages at every index
		// below dtmf.length.
		if (dtmf.length != ((dtmf.length + names.length + values.length + languages.length) / 4))
			throw new VException("The dtmf, field name, field value, and language arrays must all be the same size  per language.");

		dtmfInputList = new VoiceInput[dtmf.length];
		for (int i=0; i<dtmf.length; i++)
			dtmfInputList[i] = new VoiceInput(dtmf[i], names[i], values[i], languages[i], true);
		inlineDtmfString = null;
		inlineDtmfElement = null;
		dtmfFile = null;
		setType(DTMF);
	}


	/**
	* Sets the dtmf portion of the grammar in a dialog with an associated set of form field
	* information for processing by the VoiceInput object.
	*/ 
	public void setDtmfInline(String[] dtmf, String[] names, String[] values) throws VException {
		if ((dtmf == null) || (dtmf.length == 0) || (names == null) || (names.length == 0)
				|| (values == null) || (values.length == 0))
			throw new VException("There must be a valid character array, name array, and value array for this method.");
		if ((dtmf.length != names.length) || (dtmf.length != values.length)
				|| (names.length != values.length))
			throw new VException("The dtmf, field name, and field value arrays must all be the same size.");

		dtmfInputList = new VoiceInput[dtmf.length];
		for (int i=0; i<dtmf.length; i++)
			dtmfInputList[i] = new VoiceInput(dtmf[i], names[i], values[i], true);
		inlineDtmfString = null;
		inlineDtmfElement = null;
		dtmfFile = null;
		setType(DTMF);
	}


	/**
	* This method sets the external source file for this grammar.
	*/
	public void setDtmfSource(String source) throws VException {
		if ((source == null) || (source.compareTo("") == 0))
			throw new VException("The string containing the source for the DTMF grammar must not be null or empty.");
		dtmfFile = source;
		inlineDtmfString = null;
		inlineDtmfElement = null;
		dtmfInputList = null;
		setType(DTMF);
	}



/***** Speech Grammar source stuff *****/


	/**
	* This method sets the inline content as a string.
	*	CDATA tag might be included in the grammar that is sent.
	*	If the string contains non-XML stuff, then the includeInCDATA
	*	parameter must be true.
	*/ 
	public void setSpeechInline(String content) throws VException {
		setSpeechInline(content,true);
	}


	/**
	* This method sets the inline content as a string.
	*	The CDATA tag will be inserted in the generated grammar if this parameter is true.
	*	Otherwise, we will parse the string and insert as XML
	*/ 
	public void setSpeechInline(String content, boolean includeInCDATA) throws VException {
		if ((content == null) || (content.compareTo("") == 0))
			throw new VException("The speech inline content string must not be null or empty.");
		inlineSpeechString = content;
		inlineSpeechElement = null;
		speechFile = null;
		speechInputList = null;

		includeSpeechGrammarInCDATA = includeInCDATA;
		setType(SPEECH);
	}



	/**
	* This method sets the inline content as an element.
	* The caller should pass in a legal grammar content element from one of the
	* grammar plug-ins. In theory, it is possible to generate a grammar element of
	* a different flavor than the target generator but would not be that useful.
	* Ultimately, this should be used as a way to do an undesired customization of
	* the grammar for that external forum.
	*/ 
	public void setSpeechInline(Element speechGrammar) throws VException {
		if (speechGrammar == null)
			throw new VException("The speech inline content string must not be null or empty.");
		inlineSpeechString = null;
		inlineSpeechElement = speechGrammar;
		speechFile = null;
		speechInputList = null;
		setType(SPEECH);
	}


	/**
	* Sets the keyword portion of the grammar in a dialog. Only the keywords are set.
	*/ 
	public void setSpeechInline(String[] keywords) throws VException {
		if ((keywords == null) || (keywords.length == 0))
			throw new VException("There must be a valid keyword array for this method.");

		speechInputList = new VoiceInput[keywords.length];
		for (int i=0; i<keywords.length; i++)
			speechInputList[i] = new VoiceInput(keywords[i].toLowerCase(), false);
		inlineSpeechString = null;
		inlineSpeechElement = null;
		speechFile = null;
		setType(SPEECH);
	}


	/**
	* Sets the keyword portion of the grammar in a dialog with an associated set of form field
	* information for processing by the VoiceInput object.
	*/ 
	public void setSpeechInline(String[] keywords, String[] names, String[] values) throws VException {
		if ((keywords == null) || (keywords.length == 0) || (names == null) || (names.length == 0)
				|| (values == null) || (values.length == 0))
			throw new VException("There must be a valid keyword array, name array, and value array for this method.");
		if ((keywords.length != names.length) || (keywords.length != values.length)
				|| (names.length != values.length))
			throw new VException("The keyword, field name, and field value arrays must all be the same size.");

		speechInputList = new VoiceInput[keywords.length];
		for (int i=0; i<keywords.length; i++)
			speechInputList[i] = new VoiceInput(keywords[i].toLowerCase(), names[i], values[i], false);
		inlineSpeechString = null;
		inlineSpeechElement = null;
		speechFile = null;
		setType(SPEECH);
	}


	/**
	* Sets the keyword portion of the grammar in a dialog with an associated set of form field
	* information for processing by the VoiceInput object.  Includes a languages array.
	*/ 
	public void setSpeechInline(String[] keywords, String[] names, String[] values, String[] languages) throws VException {
		if ((keywords == null) || (keywords.length == 0) || (names == null) || (names.length == 0)
				|| (values == null) || (values.length == 0))
			throw new VException("There must be a valid keyword array, name array, and value array for this method per language.");
		if ((keywords.length != names.length) || (keywords.length != values.length)
				|| (names.length != values.length))
			throw new VException("The keyword, field name, and field value arrays must all be the same size per language.");

		speechInputList = new VoiceInput[keywords.length];
		for (int i=0; i<keywords.length; i++)
			speechInputList[i] = new VoiceInput(keywords[i].toLowerCase(), names[i], values[i], languages[i], false);
		inlineSpeechString = null;
		inlineSpeechElement = null;
		speechFile = null;
		setType(SPEECH);
	}


	/**
	* Sets the keyword portion of the grammar in a dialog with an associated set of form field
	* information for processing by the VoiceInput object.  Includes a languages array
	* and a weights array.
	*/ 
	public void setSpeechInline(String[] keywords, String[] names, String[] values, String[] weights, String[] languages) throws VException {
		if ((keywords == null) || (keywords.length == 0) || (names == null) || (names.length == 0)
				|| (values == null) || (values.length == 0) || (weights == null) || (weights.length == 0)
				|| (languages == null) || (languages.length == 0))
			throw new VException("There must be a valid keyword array, name array, value array, weight,  and language array for this method per language.");
		// The same averaging check over five arrays: five arrays of 4 sum to 20, and 20 / 5 is 4.
		// The loop below reads each of the five at every index below keywords.length.
		if (keywords.length != ((keywords.length + names.length + values.length + weights.length + languages.length) / 5))
			throw new VException("The keyword, field name, field value, weight,  and language arrays must all be the same size per language.");

		speechInputList = new VoiceInput[keywords.length];
		for (int i=0; i<keywords.length; i++)
			speechInputList[i] = new VoiceInput(keywords[i].toLowerCase(), names[i], values[i], weights[i], languages[i]);
		inlineSpeechString = null;
		inlineSpeechElement = null;
		speechFile = null;
		setType(SPEECH);
	}


	/**
	* This method sets the external source for this grammar.
	*/
	public void setSpeechSource(String source) throws VException {
		if ((source == null) || (source.compareTo("") == 0))
			throw new VException("The string containing the source for the speech grammar must not be null or empty.");
		speechFile = source;
		inlineSpeechString = null;
		inlineSpeechElement = null;
		speechInputList = null;
		setType(SPEECH);
	}



/***** Set and Gets *****/

	/**
	* Sets the type on the grammar. Just a helper method.
	* The list could get all messed up when doing inheritance stuff!
	* Therefore, only allow dtmf or speech to be entered. Don't make
	* assumptions as to which one it could be without explictly setting it.
	*/
	protected void setType(int newType) {
		// The first setter fixes the type. A later setter of the other mode turns it into
		// DTMF_SPEECH, and nothing turns it back to a single mode, so a grammar that has both
		// stays both. Setting the same mode again leaves the type unchanged. Passing DTMF_SPEECH
		// only takes effect as the very first call.
		if (grammarType == -1)
			// First one. Simple!
			grammarType = newType;
		else {
			if (newType == DTMF_SPEECH)
				// We really don't support setting this guy. Ignore it.
				return;
			// If its the same type as we are currently set, then we won't change.
			// If not, then we need to specify the DTMF_SPEECH flag.
			if (newType != grammarType)
				grammarType = DTMF_SPEECH;
		}
	}


	public int getType() {
		return grammarType;
	}


	public void setScope(int scope) throws VException {
		// Any value other than the three scope constants is rejected, and the current scope is
		// kept.
		if ((scope == DIALOG) || (scope == DOCUMENT) || (scope == LOCAL))
			this.scope = scope;
		else
			throw new VException("Illegal scope attribute value for a grammar. Can be either DIALOG, DOCUMENT, or LOCAL.");
	}


	public int getScope() {
		return scope;
	}

	public void setSlotName(String slot) {
		slotName = slot;
	}

	public String getSlotName() {
		return slotName;
	}


	public void setLanguage(String lang) {
		this.lang = lang;
	}


	public String getLanguage() {
		return lang;
	}


	public void setMaxage(int maxage) {
		this.maxage = maxage;
	}


	public int getMaxage() {
		return maxage;
	}
	
	public void setMaxstale(int maxstale) {
		this.maxstale = maxstale;
	}

	public int getMaxstale() {
		return maxstale;
	}


	public void setWeight(float weight) {
		this.weight = weight;
	}


	public float getWeight() {
		return weight;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaType() {
		return mediaType;
	}
	
  public void setTagFormat(String tagFormat) {
    this.tagFormat = tagFormat;
  }

  public String getTagFormat() {
    return tagFormat;
  }

	public void setXmlBase(String xmlBase) {
		this.xmlBase = xmlBase;
	}

	public String getXmlBase() {
		return xmlBase;
	}

  public void setFetchHint(String fetchHint) {
    this.fetchHint = fetchHint;
  }

  public String getFetchHint() {
    return fetchHint;
  }

	public void setFetchTimeout(String fetchTimeout) {
		this.fetchTimeout = fetchTimeout;
	}
	
	public String getFetchTimeout() {
		return fetchTimeout;
	}
	
	
	/**
	* Sets the ID to be used as the root rule for XML DTMF grammars.
	* Used instead of the default "ROOTDTMF".
	*/
	public void setInlineDtmfXmlGrammarId(String ruleId) {
		dtmfRuleId = ruleId;
	}


	public String getInlineDtmfXmlGrammarId() {
		return dtmfRuleId;
	}


	/**
	* Sets the ID to be used as the root rule for XML Speech grammars.
	* Used instead of the default "ROOTVOICE".
	*/
	public void setInlineSpeechXmlGrammarId(String ruleId) {
		speechRuleId = ruleId;
	}


	public String getInlineSpeechXmlGrammarId() {
		return speechRuleId;
	}




	/**
	* Returns true if the DTMF that the user is interested in is contained
	* within the grammar. Returns false if it is not a grammar of type 'dtmf'
	* or if there is no 'dtmfInputList' and just elements.
	*/
	public boolean contains(char character) {
		String	value = null;

		// Only the list form is searched, so a grammar set from a string, element or file always
		// returns false. A match can be at any position: a sequence "12" contains both '1' and
		// '2'.
		if (dtmfInputList != null) {
			for (int i = 0; i < dtmfInputList.length; i++) {
				value = dtmfInputList[i].getDtmfSequence();
				for (int j = 0; j < value.length(); j++) {
					if (value.charAt(j) == character) {
						return true;
					}
				}
			}
		}

		return false;
	}


/***** Create *****/

	@Override
	public void addVXML(Element element) throws VException {
		if (element == null) {
			throw new VException("The element passed to the addVXML method is null!");
		}

		// Speech is handled first, so when both modes are present the voice grammar comes before
		// the DTMF grammar in the element.
		handleSpeechGrammars(element);
		handleDTMFGrammars(element);
	} // addVXML


/***** Set the non-common information *****/

	protected void setAttributes(Element grammar) {
		if (version != null) {
			grammar.setAttribute("version", version);
		}

		if (lang != null) {
			// Passing the XML namespace renders this as xml:lang; xml:base below works the same
			// way.
			grammar.setAttribute("lang", lang, Namespace.XML_NAMESPACE);
		}

		// The test is against -1 rather than 0, so a maxage of 0 is still written and -1, the
		// default, means unset. maxstale below follows the same rule.
		if (maxage > -1) {
			grammar.setAttribute("maxage", Integer.toString(maxage));
		}
		
		if (maxstale > -1) {
			grammar.setAttribute("maxstale", Integer.toString(maxstale));
		}

		if (tagFormat != null) {
			grammar.setAttribute("tag-format", tagFormat);
		}

		if (xmlBase != null) {
			grammar.setAttribute("base", xmlBase, Namespace.XML_NAMESPACE);
		}

		if (fetchHint != null) {
			grammar.setAttribute("fetchhint", fetchHint);
		}

		if (fetchTimeout != null) {
			grammar.setAttribute("fetchtimeout", fetchTimeout);
		}
	} // setAttributes


/***** Proprietary Attributes *****/

/**
* Adds a new proprietary attribute to within the <grammar> element.  Global
* attribute adds are applied to all four types of grammars being generated.
* A proprietary feature should not interfere with the standard VoiceXML/CCXML
*	elements and attributes.
* Replaces any existing proprietary attribute with the same name.
*/
	@Override
	public void addProprietaryAttribute(String name, String value) {
		// Writes into all four maps. A later per-type call with the same name replaces the value
		// for that type only, and a later global call replaces it in all four.
		inlineSpeechProprietaryAttributes.put(name, value);
		inlineDtmfProprietaryAttributes.put(name, value);
		externalSpeechProprietaryAttributes.put(name, value);
		externalDtmfProprietaryAttributes.put(name, value);
	}


/**
* Adds a new proprietary attribute to within the <grammar> element for a
* specific type of grammar being generated.  A proprietary feature should not
* interfere with the standard VoiceXML/CCXML elements and attributes.
* Replaces any existing proprietary attribute with the same name.
*/
	public void addProprietaryAttribute(String name, String value, int type) throws VException {
		if (type == INLINE_SPEECH) {
			inlineSpeechProprietaryAttributes.put(name, value);
		} else if (type == INLINE_DTMF) {
			inlineDtmfProprietaryAttributes.put(name, value);
		} else if (type == EXTERNAL_SPEECH) {
			externalSpeechProprietaryAttributes.put(name, value);
		} else if (type == EXTERNAL_DTMF) {
			externalDtmfProprietaryAttributes.put(name, value);
		} else {
			throw new VException("The addProprietaryAttribute method accepts only the following types: INLINE_SPEECH, INLINE_DTMF, EXTERNAL_SPEECH, and EXTERNAL_DTMF.");
		}
	}


	protected void setProprietaryAttributes(Element grammar, int type) {
		String key = null;
		HashMap props = null;

		if (type == INLINE_SPEECH) {
			props = inlineSpeechProprietaryAttributes;
		} else if (type == INLINE_DTMF) {
			props = inlineDtmfProprietaryAttributes;
		} else if (type == EXTERNAL_SPEECH) {
			props = externalSpeechProprietaryAttributes;
		} else { // any other type uses the external DTMF attributes
	 		props = externalDtmfProprietaryAttributes;
		}

		// HashMap gives no fixed iteration order, so the order of the proprietary attributes in
		// the output is not tied to the order in which they were added.
		if (!props.isEmpty()) {
			Iterator itr = props.keySet().iterator();
			while (itr.hasNext()) {
				key = (String)itr.next();
				grammar.setAttribute(key, (String)props.get(key));
			}
		}
	}


/***** Speech Grammars *****/

	protected void handleSpeechGrammars(Element element)
			throws VException {
		Element grammar = null;

		if ((grammarType == SPEECH) || (grammarType == DTMF_SPEECH)) {
			grammar = new Element("grammar");
			// Proprietary attributes are applied before the standard ones. JDOM setAttribute
			// replaces an attribute of the same name and namespace, so a proprietary "mode" is
			// always overwritten, and "type" or "scope" are overwritten whenever those values are
			// set.
			if (speechFile != null) {
				setProprietaryAttributes(grammar, EXTERNAL_SPEECH);
			} else {
				setProprietaryAttributes(grammar, INLINE_SPEECH);
			}
			grammar.setAttribute("mode", "voice");
			
			if (mediaType != null) {
				grammar.setAttribute("type", mediaType);
			}
			
			if (scope == DIALOG)
				grammar.setAttribute("scope", "dialog");
			else if (scope == DOCUMENT)
				grammar.setAttribute("scope", "document");
			setAttributes(grammar);

			if (speechFile != null) {
				// Weight is emitted only for an external speech grammar and only when it is
				// positive; the default -1 and a value of 0 both leave it out.
				if (weight > 0.0)
					grammar.setAttribute("weight", Float.toString(weight));
				grammar.setAttribute("src", speechFile);
			} else if (inlineSpeechString != null) {
				if (!includeSpeechGrammarInCDATA) {
					try {
						// The wrapper gives the fragment a single root, so several top-level
						// elements or bare text can be parsed; only the wrapper's children are
						// kept.
						String tmpStr = "<dummy>" + inlineSpeechString + "</dummy>";
						convertStringToElement(element, tmpStr);
						// The parsed children go straight into the parent element and the
						// <grammar> built above is dropped, so mode, scope and the other
						// attributes are not emitted in this case. Returning here ends only the
						// speech part; addVXML still calls handleDTMFGrammars afterwards.
						return;
					} catch (Exception e) {
						// Any parse or I/O failure surfaces as this VException, which quotes the
						// whole grammar text.
						throw new VException("There was a problem parsing the XML grammar content passed as input. Please go back and make sure it contains valid XML content. The offending grammar was:\n\n" + inlineSpeechString);
					}
				}
				grammar.addContent(new CDATA(inlineSpeechString));
			} else if (inlineSpeechElement != null) {
				// The caller's element is emitted as it is, in place of the one built above, so
				// none of the attributes set above reach the output.
				grammar = inlineSpeechElement;
			} else if (speechInputList != null) {
				setSpeechInputList(grammar);
			}

			element.addContent(grammar);
		}
	} // handleSpeechGrammars


	protected void handleDTMFGrammars(Element element)
			throws VException {
		Element dtmf = null;

		if ((grammarType == DTMF) || (grammarType == DTMF_SPEECH))  {
			dtmf = new Element("grammar");
			if (dtmfFile != null) {
				setProprietaryAttributes(dtmf, EXTERNAL_DTMF);
			} else {
				setProprietaryAttributes(dtmf, INLINE_DTMF);
			}
			dtmf.setAttribute("mode", "dtmf");
			
			if (mediaType != null) {
				dtmf.setAttribute("type", mediaType);
			}
			
			if (scope == DIALOG)
				dtmf.setAttribute("scope", "dialog");
			else if (scope == DOCUMENT)
				dtmf.setAttribute("scope", "document");
			setAttributes(dtmf);

			if (dtmfFile != null) {
				dtmf.setAttribute("src", dtmfFile);
			} else if (inlineDtmfString != null) {
				if (!includeDtmfGrammarInCDATA) {
					try {
						String tmpStr = "<dummy>" + inlineDtmfString + "</dummy>";
						convertStringToElement(element, tmpStr);
						return;
					} catch (Exception e) {
						throw new VException("There was a problem parsing the XML grammar content passed as input. Please go back and make sure it contains valid XML content. The offending grammar was:\n\n" + inlineDtmfString);
					}
				}
				dtmf.addContent(new CDATA(inlineDtmfString));
			} else if (inlineDtmfElement != null) {
				dtmf = inlineDtmfElement;
			} else if (dtmfInputList != null) {
				setDtmfInputList(dtmf);
			}

			element.addContent(dtmf);
		}
	} // handleDTMFGrammars


/***** Link grammars *****/

	/**
	* These methods are only to be used for <link> grammars.
	* Depending on the notation, each one will be handled.
	*/

	protected String getABNFLinkDtmf() {
		String	toReturn = new String("");
		String	dtmf = new String("");
		String	dtmfSequence = null;

		// Index 0 is read without a check, so the DTMF list must be set and non-empty. For
		// example, sequences "1" and "*2" give "1 {1}  | \*2 {\*2} ".
		dtmfSequence = dtmfInputList[0].getDtmfSequence();
		for (int j=0; j<dtmfSequence.length(); j++)
			dtmf = dtmf + handleDtmf(true, dtmfSequence.charAt(j));
		toReturn = toReturn + dtmf + " {" + dtmf + "} ";

		for (int i=1; i<dtmfInputList.length; i++) {
			dtmf = "";
			dtmfSequence = dtmfInputList[i].getDtmfSequence();
			for (int j=0; j<dtmfSequence.length(); j++)
				dtmf = dtmf + handleDtmf(true, dtmfSequence.charAt(j));

			toReturn = toReturn + " | " + dtmf + " {" + dtmf + "} ";
		}

		return toReturn;
	} // getABNFLinkDtmf


	protected String getGSLLinkDtmf() {
		StringBuffer	toReturn = new StringBuffer(50);
		String			dtmfSequence = null;
		char			ch;

		// Whitespace in a sequence is skipped and every other character becomes a dtmf- token, so
		// a single sequence "1#" gives "[ ( dtmf-1 dtmf-pound ) ]".
		toReturn.append("[");

		for (int i = 0; i < dtmfInputList.length; i++) {
			toReturn.append(" (");
			dtmfSequence = dtmfInputList[i].getDtmfSequence();
			for (int j = 0; j < dtmfSequence.length(); j++) {
				ch = dtmfSequence.charAt(j);
				if (!Character.isWhitespace(ch)) {
					toReturn.append(' ').append(handleDtmf(false, ch));
				}
			}

			toReturn.append(" )");
		}

		toReturn.append(" ]");

		return toReturn.toString();
	} // getGSLLinkDtmf


	protected Element getXMLLinkDtmf() {
		Element		rule = new Element("rule");
		Element		oneOf;
		Element		item;

		if (dtmfRuleId == null) {
			rule.setAttribute("id", DEFAULT_LINK_DTMF_GRAMMAR_ID);
		} else {
			rule.setAttribute("id", dtmfRuleId);
		}

		// Only DIALOG makes the rule private; LOCAL and DOCUMENT both give a public rule. This is
		// the rule's scope inside the grammar and is separate from the grammar's own scope
		// attribute.
		if (scope == DIALOG) {
			rule.setAttribute("scope", "private");
		} else {
			rule.setAttribute("scope", "public");
		}

		oneOf = new Element("one-of");
		for (int i = 0; i < dtmfInputList.length; i++) {
			item = new Element("item");
			// The sequence is added as raw text, without the escaping that handleDtmf applies in
			// the ABNF and GSL forms.
			item.addContent(dtmfInputList[i].getDtmfSequence());
			oneOf.addContent(item);
		}
		rule.addContent(oneOf);

		return rule;
	} // getXMLLinkDtmf


	protected String getABNFLinkSpeech() {
		String	toReturn = new String("");
		// The speech list must be set and non-empty. For example, keywords "yes" and "no" give
		// "yes {yes}  | no {no} ".
		String	keyword = speechInputList[0].getKeyword();

		toReturn = toReturn + keyword + " {" + keyword + "} ";
		for (int i=1; i<speechInputList.length; i++) {
			keyword = speechInputList[i].getKeyword();
			toReturn = toReturn + " | " + keyword + " {" + keyword + "} ";
		}

		return toReturn;
	} // getABNFLinkSpeech


	protected String getGSLLinkSpeech() {
		String	toReturn = new String("");
		// For example, keywords "yes" and "no" give "[ ( yes ) ( no )  ]".
		toReturn = toReturn + "[ ( " + speechInputList[0].getKeyword() + " ) ";
		for (int i = 1; i < speechInputList.length; i++) {
			toReturn = toReturn + "( " + speechInputList[i].getKeyword() + " ) ";
		}
		toReturn = toReturn + " ]";
		return toReturn;
	} // getGSLLinkSpeech


	protected Element getXMLLinkSpeech() {
		Element		rule = new Element("rule");
		Element		oneOf;
		Element		item = null;

		if (speechRuleId == null) {
			rule.setAttribute("id", DEFAULT_LINK_SPEECH_GRAMMAR_ID);
		} else {
			rule.setAttribute("id", speechRuleId);
		}

		if (scope == DIALOG) {
			rule.setAttribute("scope", "private");
		} else {
			rule.setAttribute("scope", "public");
		}

		oneOf = new Element("one-of");
		for (int i = 0; i < speechInputList.length; i++) {
			item = new Element("item");
			item.addContent(speechInputList[i].getKeyword());
			oneOf.addContent(item);
		}

		rule.addContent(oneOf);

		return rule;
	} // getXMLLinkSpeech



/***** Inline grammars *****/

	/**
	* These methods are only to be used for inline grammars.  Depending on the
	* notation, each one will be handled.
	*/

	protected String getABNFInlineDtmf() {
		String	toReturn = new String("");
		String	dtmf = new String("");
		String	dtmfSequence = null;
		String	fieldValue = null;

		dtmfSequence = dtmfInputList[0].getDtmfSequence();
		for (int j=0; j<dtmfSequence.length(); j++) {
			dtmf = dtmf + handleDtmf(true, dtmfSequence.charAt(j));
		}

		fieldValue = dtmfInputList[0].getDtmfFieldValue();
		// With slotName "s" and no field value, sequence "1" gives "1 {s='1'; }"; without a slot
		// it gives "1 {1}". When a field value is set, it replaces the sequence inside the braces.
		toReturn = toReturn + dtmf + " {";
		if (slotName != null) {
			toReturn = toReturn + slotName + "='";
		}
		if (fieldValue == null) {
			toReturn = toReturn + dtmf;
		} else {
			toReturn = toReturn + fieldValue;
		}
		if (slotName != null) {
			toReturn = toReturn + "'; }";
		} else {
			toReturn = toReturn + "}";
		}

		for (int i=1; i<dtmfInputList.length; i++) {
			dtmf = "";
			dtmfSequence = dtmfInputList[i].getDtmfSequence();
			for (int j=0; j<dtmfSequence.length(); j++) {
				dtmf = dtmf + handleDtmf(true, dtmfSequence.charAt(j));
			}

			fieldValue = dtmfInputList[i].getDtmfFieldValue();
			toReturn = toReturn + " | " + dtmf + " {";
			if (slotName != null) {
				toReturn = toReturn + slotName + "='";
			}
			if (fieldValue == null) {
				toReturn = toReturn + dtmf;
			} else {
				toReturn = toReturn + fieldValue;
			}
			if (slotName != null) {
				toReturn = toReturn + "'; }";
			} else {
				toReturn = toReturn + "}";
			}
		}

		return toReturn;
	} // getABNFInlineDtmf


	protected String getGSLInlineDtmf() {
		StringBuffer	toReturn = new StringBuffer(50);
		String			dtmfSequence = null;
		String			fieldName = null;
		String			fieldValue = null;
		char			ch;

		toReturn.append("[");

		for (int i = 0; i < dtmfInputList.length; i++) {
			fieldName = dtmfInputList[i].getDtmfFieldName();
			fieldValue = dtmfInputList[i].getDtmfFieldValue();

			toReturn.append("( ");
			dtmfSequence = dtmfInputList[i].getDtmfSequence();
			for (int j = 0; j < dtmfSequence.length(); j++) {
				ch = dtmfSequence.charAt(j);
				if (!Character.isWhitespace(ch)) {
					toReturn.append(handleDtmf(false, ch)).append(' ');
				}
			}
			toReturn.append(") ");

			// slotName takes priority over the item's own field name. When neither is set, the
			// item's tokens are still emitted, but without a tag.
			if (slotName != null) {
				toReturn.append("{<").append(slotName).append(" \"");
			} else if (fieldName != null) {
				toReturn.append("{<").append(fieldName).append(" \"");
			} else {
				continue;
			}

			if (fieldValue != null) {
				toReturn.append(fieldValue).append("\">} ");
			} else {
				// The fallback value is the raw sequence, not the dtmf- tokens: "12" with slot "s"
				// and no field value gives "( dtmf-1 dtmf-2 ) {<s "12">} ".
				toReturn.append(dtmfSequence).append("\">} ");
			}
		}

		toReturn.append("]");

		return toReturn.toString();
	} // getGSLInlineDtmf


	protected Element getXMLInlineDtmf() {
		Element		rule = new Element("rule");
		Element		oneOf;
		Element		item = null;

		if (dtmfRuleId == null) {
			rule.setAttribute("id", DEFAULT_DTMF_GRAMMAR_ID);
		} else {
			rule.setAttribute("id", dtmfRuleId);
		}

		if (scope == DIALOG) {
			rule.setAttribute("scope", "private");
		} else {
			rule.setAttribute("scope", "public");
		}

		oneOf = new Element("one-of");
		for (int i = 0; i < dtmfInputList.length; i++) {
			String dtmfSequence = dtmfInputList[i].getDtmfSequence();
			String fieldValue = dtmfInputList[i].getDtmfFieldValue();
			String itemLang = dtmfInputList[i].getLanguage();

			item = new Element("item");
			if (fieldValue == null) {
				item.setAttribute("tag",(slotName + "='" + dtmfSequence + "'"));
			} else {
				item.setAttribute("tag",(slotName + "='" + fieldValue + "'"));
			}
			// An empty language string is treated like null and adds no xml:lang.
			if ((itemLang != null) && (itemLang.length() > 0)) {
				item.setAttribute("lang", itemLang, Namespace.XML_NAMESPACE);
			}
			item.addContent(dtmfSequence);
			oneOf.addContent(item);
		}
		rule.addContent(oneOf);

		return rule;
	} // getXMLInlineDtmf


	protected String getABNFInlineSpeech() {
		String	toReturn = new String("");
		String	keyword = speechInputList[0].getKeyword();
		String	fieldValue = speechInputList[0].getKeywordFieldValue();
		String	weight = speechInputList[0].getKeywordWeight();
		String	keywordWithWeight = speechInputList[0].getKeyword();

		if (weight != null) {
			// The weight goes before the keyword, between backslashes: weight "0.5" and keyword
			// "yes" give "\0.5\ yes". With slot "s" and no field value, the entry becomes "\0.5\
			// yes {s:yes}".
			keywordWithWeight = "\\" + weight + "\\ " + keywordWithWeight;
		}

		toReturn = toReturn + keywordWithWeight + " {";
		if (slotName != null) {
			toReturn = toReturn + slotName + ":";
		}
		if (fieldValue == null) {
			toReturn = toReturn + keyword;
		} else {
			toReturn = toReturn + fieldValue;
		}
		toReturn = toReturn + "}";

		for (int i=1; i<speechInputList.length; i++) {
			keyword = speechInputList[i].getKeyword();
			fieldValue = speechInputList[i].getKeywordFieldValue();
			weight = speechInputList[i].getKeywordWeight();
			keywordWithWeight = speechInputList[i].getKeyword();

			if (weight != null) {
				keywordWithWeight = "\\" + weight + "\\ " + keywordWithWeight;
			}

			toReturn = toReturn + " | " + keywordWithWeight + " {";
			if (slotName != null) {
				toReturn = toReturn + slotName + ":";
			}
			if (fieldValue == null) {
				toReturn = toReturn + keyword;
			} else {
				toReturn = toReturn + fieldValue;
			}
			toReturn = toReturn + "} ";
		}

		return toReturn;
	} // getABNFInlineSpeech


	protected String getGSLInlineSpeech() {
		String	toReturn = new String("[");
		String	keyword;
		String	fieldValue;
		String	fieldName;
		String	weight;

		for (int i = 0; i < speechInputList.length; i++) {
			keyword = speechInputList[i].getKeyword();
			fieldValue = speechInputList[i].getKeywordFieldValue();
			fieldName = speechInputList[i].getKeywordFieldName();
			weight = speechInputList[i].getKeywordWeight();

			// For example, keyword "yes" with weight "0.5", slot "s" and no field value gives "(
			// yes )~0.5 {<s "yes">} ".
			toReturn = toReturn + "( " + keyword + " )";
			if (weight != null) {
				toReturn = toReturn + "~" + weight;
			}

			if (slotName != null) {
				toReturn = toReturn + " {<" + slotName + " \"";
			} else if (fieldName != null) {
				toReturn = toReturn + " {<" + fieldName + " \"";
			} else {
				continue;
			}

			if (fieldValue != null) {
				toReturn = toReturn + fieldValue + "\">} ";
			} else {
				toReturn = toReturn + keyword + "\">} ";
			}
		}

		toReturn = toReturn + "]";

		return toReturn;
	} // getGSLInlineSpeech


	protected Element getXMLInlineSpeech() {
		Element		rule = new Element("rule");
		Element		oneOf;
		Element		item = null;
		String		keyword;
		String		fieldValue;
		String		keywordWeight;

		if (speechRuleId == null) {
			rule.setAttribute("id", DEFAULT_SPEECH_GRAMMAR_ID);
		} else {
			rule.setAttribute("id", speechRuleId);
		}

		if (scope == DIALOG) {
			rule.setAttribute("scope", "private");
		} else {
			rule.setAttribute("scope", "public");
		}

		oneOf = new Element("one-of");
		for (int i = 0; i < speechInputList.length; i++) {
 			keyword = speechInputList[i].getKeyword();
			fieldValue = speechInputList[i].getKeywordFieldValue();
			keywordWeight = speechInputList[i].getKeywordWeight();
			String itemLang = speechInputList[i].getLanguage();

			item = new Element("item");
			// The item weight is set only when the VoiceInput carries one; otherwise the item has
			// no weight attribute.
			if (keywordWeight != null) {
				item.setAttribute("weight", keywordWeight);
			}
			if ((itemLang != null) && (itemLang.length() > 0)) {
				item.setAttribute("lang", itemLang, Namespace.XML_NAMESPACE);
			}
			if (fieldValue == null) {
				item.setAttribute("tag", (slotName + "='" + keyword + "'"));
			} else {
				item.setAttribute("tag", (slotName + "='" + fieldValue + "'"));
			}
			item.addContent(keyword);
			oneOf.addContent(item);
		}
		rule.addContent(oneOf);

		return rule;
	} // getXMLInlineSpeech


/***** Helpers *****/

	/**
	* Since all vendors are a little different on how we represent special
	* characters, this helper method will deal with said characters.
	* The generic form only escapes '*'; the other form spells each
	* character out as a "dtmf-" token.
	*/
	protected String handleDtmf(boolean generic, char theChar) {
		// The generic form escapes only '*' and passes everything else through, so "*1" becomes
		// "\*1". The other form maps '#' to "dtmf-pound" and '*' to "dtmf-star", and prefixes any
		// other character, so '5' gives "dtmf-5".
		if (generic) {
			if (theChar == '*')
				return "\\*";
			else
				return "" + theChar;
		} else {
			// else they are not generic grammars.
			if (theChar == '#')
				return "dtmf-pound";
			else if (theChar == '*')
				return "dtmf-star";
			else
				return "dtmf-" + theChar;
		}
	} // handleDtmf


	/**
	* Parses the given inline grammar string and adds the content of its
	* root element to the given element. Throws if the string is not valid XML.
	*/
	protected void convertStringToElement(Element element, String inlineGrammarString) throws JDOMException, IOException {
		// A default SAXBuilder needs only well-formed XML and does not validate it. The root's
		// children are detached with removeContent before they are added, because JDOM rejects
		// content that still has a parent.
		SAXBuilder builder = new SAXBuilder();

		// Try and build it.
		Document doc = builder.build(new StringReader(inlineGrammarString));
		// If that was successful, then add the root's content to the element given.
		element.addContent(doc.getRootElement().removeContent());
	} // convertStringToElement


	protected void setDtmfInputList(Element dtmf) {
		// The root attribute and the rule id come from the same choice between null and default,
		// so the root always names the rule added below.
		if (usedInLink) {
			if (dtmfRuleId == null) {
				dtmf.setAttribute("root", DEFAULT_LINK_DTMF_GRAMMAR_ID);
			} else {
				dtmf.setAttribute("root", dtmfRuleId);
			}

			dtmf.addContent(getXMLLinkDtmf());
		} else {
			if (dtmfRuleId == null) {
				dtmf.setAttribute("root", DEFAULT_DTMF_GRAMMAR_ID);
			} else {
				dtmf.setAttribute("root", dtmfRuleId);
			}

			dtmf.addContent(getXMLInlineDtmf());
		}
	}


	/**
	 * The speech counterpart of setDtmfInputList: the root and the rule id are chosen the same
	 * way, so they always match.
	 */
	protected void setSpeechInputList(Element grammar) {
		if (usedInLink) {
			if (speechRuleId == null) {
				grammar.setAttribute("root", DEFAULT_LINK_SPEECH_GRAMMAR_ID);
			} else {
				grammar.setAttribute("root", speechRuleId);
			}

			grammar.addContent(getXMLLinkSpeech());
		} else {
			if (speechRuleId == null) {
				grammar.setAttribute("root", DEFAULT_SPEECH_GRAMMAR_ID);
			} else {
				grammar.setAttribute("root", speechRuleId);
			}

			grammar.addContent(getXMLInlineSpeech());
		}
	}

} // VGrammar
