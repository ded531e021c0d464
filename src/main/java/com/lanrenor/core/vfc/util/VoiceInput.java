package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;

/**
 A VoiceInput represents a way a user can respond to a <a href="VMenu.html">VMenu</a>
 prompt.  The user responds to a menu by either saying a predefined set of
 allowable keywords and/or pressing a key or set of keys on the keypad.
 Each voice input represents one way of responding to a menu.
 <br><br>

 A VoiceInput can be associated with a <a href="VAction.html">VAction</a> to
 indicate how to handle a response or with a <a href="VLink.html">VLink</a>
 to indicate the new VXML document to retrieve in response to a user input.

 @see VAction
 */
public class VoiceInput {
	/**
	 * When used as the <code>inputType</code> of the constructor, this value
	 * indicates the user can enter DTMF.
	 */
	public static final int DTMF = 1;

	/**
	 * When used as the <code>inputType</code>in the constructor, this value
	 * indicates the user can indicate his option by a specific voicemenu
	 * keyword.
	 */
	public static final int SPEECH = 2;

	/**
	 * When used as the <code>inputType</code> in the constructor, this value
	 * indicates the user can indicate his option by pressing a DTMF key or by
	 * speaking a keyword.
	 */
	public static final int DTMF_SPEECH = 3;

	/**
	 * The voice input type of this option. Possible values are DTMF, SPEECH, or
	 * DTMF_SPEECH.
	 */
	private int inputType = -1;

	/** The keyword to speak. */
	private String keyword = null;

	/** The DTMF key to press. */
	private String dtmf = null;

	/** name attribute of the enclosing dtmf field. */
	private String dtmfFieldName = null;

	/** Value of the enclosing dtmf field */
	private String dtmfFieldValue = null;

	/** name attribute of the enclosing word field */
	private String keywordFieldName = null;

	/** value for word field */
	private String keywordFieldValue = null;

	/** keyword weight */
	private String keywordWeight = null;

	/** lang attribute */
	private String lang = null;

	/**
	 * DTMF Input: accept <br>
	 * Indicate the degree of match required. Possible values are
	 * <em>exact</em> and <em>approximate</em>.
	 * 
	 * exact means that the user menu selection must exactly match the
	 * corresponding input value. approximate means that the user menu selection
	 * may approximately match (in a browser-specific fashion) the corresponding
	 * input value.
	 */
	private String optionAccept = null;

	/**
	 * DTMF Input: value <br>
	 * Specifies the name of the variable holding information of the choice data
	 * collected in a menu.
	 */
	private String optionValue = null;

	/**
	 * Creates a new VoiceInput with no type, keyword or DTMF value defined.
	 */
	public VoiceInput() {
	}

	/**
	 * Creates a new DTMF-based VoiceInput from a given <code>char</code>.
	 * 
	 * @param dtmfValue
	 *            the DTMF value used for this input. The possible values are
	 *            0-9, A-D, * and #.
	 * 
	 * @throws VException
	 *             if any of the arguments are not valid
	 */
	public VoiceInput(char dtmfValue) throws VException {
		// The char is kept as a one-character String so getDtmf and getDtmfSequence read the same
		// field that the String constructors fill.
		dtmf = new Character(dtmfValue).toString();
		inputType = DTMF;
	}

	/**
	 * Creates a new DTMF or SPEECH based VoiceInput.
	 * 
	 * @param keyword
	 *            the keyword for SPEECH or the dtmf value for DTMF.
	 * @param isDtmf
	 *            true if keyword is a DTMF.
	 * 
	 * @throws VException
	 *             if any of the arguments are not valid
	 */
	public VoiceInput(String keyword, boolean isDtmf) throws VException {
		// The DTMF branch stores the value without verifyKeyword, so a null or empty string is
		// accepted there. Only the SPEECH branch throws VException for it.
		if (isDtmf) {
			dtmf = keyword;
			inputType = DTMF;
		} else {
			verifyKeyword(keyword);
			this.keyword = keyword;
			inputType = SPEECH;
		}
	}

	/**
	 * Creates a new speech-based VoiceInput from a given keyword.
	 * 
	 * @throws VException
	 *             if any of the arguments are not valid
	 */
	public VoiceInput(String keyword) throws VException {
		// Throws VException for a null or empty keyword, so a SPEECH input built here always has a
		// non-empty keyword.
		verifyKeyword(keyword);
		this.keyword = keyword;
		inputType = SPEECH;
	}

	/**
	 * Creates a new keyword and dtmf based VoiceInput from a given
	 * <code>char</code> and keyword.
	 * 
	 * @param dtmf
	 *            the DTMF value used for this input. The possible values are
	 *            0-9, A-D, * and #.
	 * @param keyword
	 *            the keyword for this input.
	 * 
	 * @throws VException
	 *             if any of the arguments are not valid
	 */
	public VoiceInput(char dtmf, String keyword) throws VException {
		// The keyword is checked before anything is stored. The type is DTMF_SPEECH, so getKeyword
		// and getDtmf both return values.
		verifyKeyword(keyword);
		this.dtmf = new Character(dtmf).toString();
		this.keyword = keyword;
		inputType = DTMF_SPEECH;
	}

	/**
	 * Creates a new keyword and dtmf based VoiceInput from a given String value
	 * and keyword.
	 * 
	 * @param dtmf
	 *            the DTMF value used for this input. The possible values are
	 *            0-9, A-D, * and #.
	 * @param keyword
	 *            the keyword for this input.
	 * 
	 * @throws VException
	 *             if any of the arguments are not valid
	 */
	public VoiceInput(String dtmf, String keyword) throws VException {
		// Only the keyword is checked. The DTMF string is stored as given and may be null or
		// longer than one key.
		verifyKeyword(keyword);
		this.dtmf = dtmf;
		this.keyword = keyword;
		inputType = DTMF_SPEECH;
	}

	/**
	 * Creates a new dtmf based VoiceInput from a given
	 * <code>char</code> and field name and field value.
	 * 
	 * @param dtmf
	 *            the DTMF value used for this input. The possible values are
	 *            0-9, A-D, * and #.
	 * @param fieldName
	 *            the field name.
	 * @param fieldValue
	 *            the value of this field.
	 * 
	 * @throws VException
	 *             if any of the arguments are not valid
	 */
	public VoiceInput(char dtmf, String fieldName, String fieldValue)
			throws VException {
		// Only the DTMF field pair is filled. The keyword field name and value stay null.
		this.dtmf = new Character(dtmf).toString();
		this.inputType = DTMF;
		dtmfFieldName = fieldName;
		dtmfFieldValue = fieldValue;
	}

	/**
	 * Creates a new dtmf or keyword based VoiceInput from a given
	 * String and field name and field value.
	 * 
	 * @param word
	 *            the DTMF value or the keyword used for this input.
	 * @param fieldName
	 *            the field name.
	 * @param fieldValue
	 *            the value of this field.
	 * @param isDtmf
	 *            the DTMF flag for this input. When <code>true</code> it will
	 *            be DTMF, when <code>false</code> it will be SPEECH.
	 * 
	 * @throws VException
	 *             if any of the arguments are not valid
	 */
	public VoiceInput(String word, String fieldName, String fieldValue,
			boolean isDtmf) throws VException {
		// A DTMF input fills only the DTMF field pair, and a SPEECH input fills only the keyword
		// field pair.
		if (isDtmf) {
            dtmf = word;
            this.inputType = DTMF;
            dtmfFieldName = fieldName;
            dtmfFieldValue = fieldValue;
        } else {
            // The field must be assigned before verifyKeyword, because the check reads
            // this.keyword. There is no parameter of that name here.
            this.keyword = word;
            this.inputType = SPEECH;
            verifyKeyword(keyword);
            keywordFieldName = fieldName;
            keywordFieldValue = fieldValue;
        }
	}

	/**
	 * Behaves like the constructor above, and in both branches it also stores the language
	 * returned by getLanguage.
	 */
	public VoiceInput(String word, String fieldName, String fieldValue,
			String language, boolean isDtmf) throws VException {
		if (isDtmf) {
			dtmf = word;
			this.inputType = DTMF;
			dtmfFieldName = fieldName;
			this.lang = language;
			dtmfFieldValue = fieldValue;
		} else {
			// As above, this.keyword is read by verifyKeyword, so this assignment has to come
			// first.
			this.keyword = word;
			this.inputType = SPEECH;
			verifyKeyword(keyword);
			keywordFieldName = fieldName;
			keywordFieldValue = fieldValue;
			this.lang = language;
		}
	}
	/**
	 * Creates a new keyword based VoiceInput from a given
	 * keyword and field name and field value.
	 * 
	 * @param keyword
	 *            the keyword for this input.
	 * @param fieldName
	 *            the field name.
	 * @param fieldValue
	 *            the value of this field.
	 * 
	 * @throws VException
	 *             if any of the arguments are not valid
	 */
	public VoiceInput(String keyword, String fieldName, String fieldValue)
			throws VException {
		// Here the parameter named keyword shadows the field, so verifyKeyword checks the argument
		// itself.
		this.keyword = keyword;
		this.inputType = SPEECH;
		verifyKeyword(keyword);
		keywordFieldName = fieldName;
		keywordFieldValue = fieldValue;
	}

	/**
	 * Creates a new keyword based VoiceInput from a given
	 * keyword and field name, field value, and weight value.
	 * 
	 * @param keyword
	 *            the keyword for this input.
	 * @param fieldName
	 *            the field name.
	 * @param fieldValue
	 *            the value of this field.
	 * @param weightValue
	 *            the weight value for this input.
	 * 
	 * @throws VException
	 *             if any of the arguments are not valid
	 */
	public VoiceInput(String keyword, String fieldName, String fieldValue,
			String weightValue) throws VException {
		this.keyword = keyword;
		this.inputType = SPEECH;
		verifyKeyword(keyword);
		keywordFieldName = fieldName;
		keywordFieldValue = fieldValue;
		// A null weight skips the check and stays null. Any text that Float.parseFloat accepts,
		// such as "0.5" or "1e2", is stored exactly as written and is not normalised.
		if (weightValue != null) {
            try {
                // Verify that the weightValue is parsable as a float.
                Float.parseFloat(weightValue);
            } catch (NumberFormatException ne) {
                throw new VException("The weight value for a voice keyword"
                        + " should be a parsable float.");
            }
        }
        keywordWeight = weightValue;
	}
	
	/**
	 * Same checks as the constructor above, plus a language. This exception message also carries
	 * the parser's own message.
	 */
	public VoiceInput(String keyword, String fieldName, String fieldValue,
			String weightValue, String language) throws VException {
		this.keyword = keyword;
		this.inputType = SPEECH;
		verifyKeyword(keyword);
		keywordFieldName = fieldName;
		keywordFieldValue = fieldValue;
		if (weightValue != null) {
			try {
				// Verify that the weightValue is parsable as a float.
				Float.parseFloat(weightValue);
			} catch (NumberFormatException ne) {
                throw new VException(
                        "The weight value for a voice keyword"
                                + " should be a parsable float."
                                + ne.getMessage());
            }
		}
		keywordWeight = weightValue;
		lang = language;
	}

	/**
	 * Creates a new grammar based VoiceInput from a given <code>char</code>.
	 * and field names
	 * 
	 * @param dtmf
	 *            the DTMF value used for this input. The possible values are
	 *            0-9, A-D, * and #.
	 * @param dtmfFieldName
	 *            the name for the dtmf field.
	 * @param dtmfFieldValue
	 *            the field value for the dtmf field.
	 * @param keyword
	 *            the keyword for this input.
	 * @param keywordFieldName
	 *            the name for the keyword field.
	 * @param keywordFieldValue
	 *            the field value for the keyword field.
	 * 
	 * @throws VException
	 *             if any of the arguments are not valid
	 */
	public VoiceInput(char dtmf, String dtmfFieldName, String dtmfFieldValue,
			String keyword, String keywordFieldName, String keywordFieldValue)
			throws VException {
		// The DTMF char is always stored. Only the keyword is validated, and a null or empty
		// keyword throws VException.
		this.dtmf = new Character(dtmf).toString();
		this.keyword = keyword;
		this.inputType = DTMF_SPEECH;
		verifyKeyword(keyword);
		this.dtmfFieldName = dtmfFieldName;
		this.dtmfFieldValue = dtmfFieldValue;
		this.keywordFieldName = keywordFieldName;
		this.keywordFieldValue = keywordFieldValue;
	}

	/**
	 * Creates a new grammar based VoiceInput from a given String and field
	 * names
	 * 
	 * @param dtmf
	 *            the DTMF value used for this input. The possible values are
	 *            0-9, A-D, * and #.
	 * @param dtmfFieldName
	 *            the name for the dtmf field.
	 * @param dtmfFieldValue
	 *            the field value for the dtmf field.
	 * @param keyword
	 *            the keyword for this input.
	 * @param keywordFieldName
	 *            the name for the keyword field.
	 * @param keywordFieldValue
	 *            the field value for the keyword field.
	 * 
	 * @throws VException
	 *             if any of the arguments are not valid
	 */
	public VoiceInput(String dtmf, String dtmfFieldName, String dtmfFieldValue,
			String keyword, String keywordFieldName, String keywordFieldValue)
			throws VException {
		// The DTMF string is stored unchecked, so it may hold a multi-key sequence or null.
		this.dtmf = dtmf;
		this.keyword = keyword;
		this.inputType = DTMF_SPEECH;
		verifyKeyword(keyword);
		this.dtmfFieldName = dtmfFieldName;
		this.dtmfFieldValue = dtmfFieldValue;
		this.keywordFieldName = keywordFieldName;
		this.keywordFieldValue = keywordFieldValue;
	}

	/**
	 * Returns the type of this VoiceInput.  The type can be DTMF, SPEECH, or DTMF_SPEECH.
	 * @return the option type, which can be DTMF, SPEECH, or DTMF_SPEECH.
	 */
	public int getType() {
		// This is -1 for an instance made with the no-argument constructor, because that
		// constructor sets no type.
		return inputType;
	}

	/**
	 * Returns the keyword for this VoiceInput or <code>null</code> if none was
	 * defined.
	 * @return the keyword associated with this VoiceInput
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * Returns the DTMF key of this VoiceInput or the '\0' if none was defined.
	 * @return the DTMF key associated with this VoiceInput
	 */
	public char getDtmf() {
		// Only the first key of a sequence is returned, so "123" gives '1'. A null or empty
		// sequence gives '\0'.
		if (dtmf != null && dtmf.length() > 0) {
			return dtmf.charAt(0);
		}
		return '\0';
	}

	/**
	 * Returns the DTMF sequence of this VoiceInput or <code>null</code> if none
	 * was defined.
	 * 
	 * @return the DTMF sequence associated with this VoiceInput
	 */
	public String getDtmfSequence() {
		return dtmf;
	}

	/**
	 * Returns the name of the enclosing field, if any.
	 * @return the name of the VXML input field which encloses the DTMF input
	 *		   (for example, telephone), null if none.
	 */
	public String getDtmfFieldName() {
		return dtmfFieldName;
	}

	/**
	 * Returns the field value of the enclosing field, if any.
	 * @return the field value of the VXML input field which encloses the DTMF
	 *		   input, or null if there is none.
	 */
	public String getDtmfFieldValue() {
		return dtmfFieldValue;
	}

	/**
	 * Returns the field name of the enclosing field, if any.
	 * @return the field name of the VXML input field which holds the keyword
	 *		   (for example, dtmf_fieldname), or null if there is none.
	 */
	public String getKeywordFieldName() {
		return keywordFieldName;
	}
	
	/**
	 * Null unless a constructor that takes a keyword field pair was used with isDtmf false, or one
	 * without that flag.
	 */
	public String getKeywordFieldValue() {
		return keywordFieldValue;
	}

	/**
	 * The weight is kept as the original text. When it was set through a constructor it is null or
	 * parseable as a float.
	 */
	public String getKeywordWeight() {
		return keywordWeight;
	}
	
	/**
	 * Null unless one of the constructors taking a language was used.
	 */
	public String getLanguage() {
		return lang;
	}

	/**
	 * Gets the accept attribute of the DTMF input as exact or approximate.
	 * 
	 * @return a String which indicates the accept attribute, or null if there
	 *		   is none.
	 */
	public String getOptionAccept() {
		return optionAccept;
	}

	/**
	 * Sets the accept attribute of the DTMF input.
	 * 
	 * @param accept
	 *            the accept attribute, which can be exact or approximate.
	 * 
	 * @exception VException
	 *                	if the value is other than exact and approximate
	 */
	public void setOptionAccept(String accept) throws VException {
		// Null passes and clears the attribute. The comparison is case-sensitive, so "Exact" is
		// rejected.
		if (accept != null && !accept.equals("exact")
				&& !accept.equals("approximate")) {
			throw new VException(
					"The accept attribute for Option tag can only set to exact or approximate.");
		}
		optionAccept = accept;
	}

	/**
	 * Gets the value of the Option.
	 * 
	 * @return the value String.
	 */
	public String getOptionValue() {
		return optionValue;
	}

	/**
	 * Sets the value of the Option.
	 * 
	 * @param value
	 *            the value String.
	 */
	public void setOptionValue(String value) {
		optionValue = value;
	}

	/**
	 * Determines if the provided input is the same as this one.
	 * 
	 * @param input
	 *            the input to compare to this one.
	 */
	public boolean isSameInput(VoiceInput input) {
		// Only the type, keyword and DTMF sequence are compared. Field names, field values,
		// weight, language and option attributes are ignored.
		if (input == null) {
			return false;
		}

		String k = input.getKeyword(), d = input.getDtmfSequence();

		// Each branch avoids calling equals on null. A null on one side matches only a null on the
		// other, so two no-argument instances, both of type -1, are the same input.
		if (k == null && d == null) {
			if ((input.getType() == inputType) && (dtmf == null)
					&& (keyword == null)) {
				return true;
			}
		} else {
			if (d == null) {
				if ((input.getType() == inputType) && (dtmf == null)
						&& (k.equals(keyword))) {
					return true;
				}
			} else {
				if (k == null) {
					if ((input.getType() == inputType) && (d.equals(dtmf))
							&& (keyword == null)) {
						return true;
					}
				} else {
					if ((input.getType() == inputType) && (d.equals(dtmf))
							&& (k.equals(keyword))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private void verifyKeyword(String keyword) throws VException {
	    // compareTo("") is zero only for the empty string, so a keyword of spaces passes.
	    if (keyword == null || keyword.compareTo("") == 0) {
            throw new VException(
                            "The speech recognition keyword cannot be null or empty.");
        }
	}
}
