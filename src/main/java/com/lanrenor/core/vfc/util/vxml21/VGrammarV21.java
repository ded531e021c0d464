package com.lanrenor.core.vfc.util.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.vxml2.VGrammarV2;
import org.jdom.CDATA;
import org.jdom.Element;

/**
 * VGrammarV21 extends VGrammarV2 to handle VoiceXML 2.1 specifics.
 *
 */
public abstract class VGrammarV21 extends VGrammarV2 {

	///////////////////////////////////////////
	///////////// Protected data. /////////////
	///////////////////////////////////////////

    protected boolean speechExpression = false;
    
    /**
     * These flags switch the written attribute from src to srcexpr; nothing in this class resets
     * them to false.
     */
    protected boolean dtmfExpression = false;

	///////////////////////////////////////////
	///////////////// Constructors. ///////////
	///////////////////////////////////////////

	/**
	 * Empty constructor.
	 */
	public VGrammarV21() {
        super();
    }
    
	/**
	 * Constructor. The object created with this constructor will not be able to be written to VXML yet. Further
	 * information must be added to the object before this method will work.
	 * 
	 * @param preference	The VPreference object holding any stored user preferences
	 */
	protected VGrammarV21(VPreference preference) {
	    voicePreference = preference;
	    setDefaultLanguage();
	}
	
	/**
	 * Constructor. The object created with this constructor will not be able to be written to VXML yet. Further
	 * information must be added to the object before this method will work.
	 * 
	 * @param preference	The VPreference object holding user preferences.
	 * @param inLink		Flag to say if the grammar will be used for a link.
	 */
	protected VGrammarV21(VPreference preference, boolean inLink) {
		voicePreference = preference;
		usedInLink = inLink;
		setDefaultLanguage();
	}

	/** 
	 * Sets the source expression to be used as the source for a grammar.
	 * 
	 * @param source	The expression used as the grammar source (i.e. "user.speechGrammar")
	 * @throws VException	If errors occurr.
	 */
    public void setSpeechSourceExpression(String source)
    throws VException {
        // Stored through setSpeechSource; the flag then makes handleSpeechGrammars write the value
        // as srcexpr.
        if (source == null || source.compareTo("") == 0)
            throw new VException("The string containing the source expression for the speech grammar must not be null or empty.");
        
        super.setSpeechSource(source);
        speechExpression = true;
    }
    
	/** 
	 * Sets the source expression to be used as the source for a grammar.
	 * 
	 * @param source	The expression used as the grammar source (i.e. "user.dtmfGrammar")
	 * @throws VException	If errors occurr.
	 */
    public void setDtmfSourceExpression(String source)
    throws VException {
        if (source == null || source.compareTo("") == 0)
            throw new VException("The string containing the source expression for the DTMF grammar must not be null or empty.");
        
        // Stored through setDtmfSource; the flag then makes handleDTMFGrammars write the value as
        // srcexpr.
        super.setDtmfSource(source);
        dtmfExpression = true;
    }
    
    /**
     * Writes the elements of the speech grammar to the VXML element.
     * 
     * @param element   Element to which to add the speech grammar elements.
     * @throws VException   Thrown if an essential element is missing or null.
     */
    protected void handleSpeechGrammars(Element element)
    throws VException {
        // grammarType 2 or 3 writes a speech grammar; 1 or 3 writes a DTMF one, so 3 produces
        // both.
        if (grammarType == 2 || grammarType == 3) {
            //sets speech grammar attributes
            Element grammar = new Element("grammar");
            
            // A file-based grammar and an inline one take different proprietary attribute sets.
            if (speechFile != null)
                setProprietaryAttributes(grammar, 2);
            else
                setProprietaryAttributes(grammar, 0);
                
            grammar.setAttribute("mode", "voice");
            
            if (mediaType != null)
                grammar.setAttribute("type", mediaType);
            
            // scope 2 maps to dialog and 3 to document; any other value writes no scope attribute.
            if(scope == 2) {
                grammar.setAttribute("scope","dialog");
            }else if(scope == 3) {
                grammar.setAttribute("scope","document");
            }
            
            setAttributes(grammar);
            
            // Sources are tried in a fixed order: file, inline string, inline element, input list;
            // only the first one present is used.
            if (speechFile != null) {
                // weight is written only when positive, so 0 or below leaves it out.
                if (weight > 0)
                    grammar.setAttribute("weight",Float.toString(weight));
                
                if (speechExpression)
                    grammar.setAttribute("srcexpr", speechFile);
                else
                    grammar.setAttribute("src", speechFile);
            }
            else if (inlineSpeechString != null) {
                if (!includeSpeechGrammarInCDATA) {
                    // convert string to xml; if there are problems parsing, throw meaningful exception
                    try {
                        // even if there is no root element, we need to make it look like there is
                        // in order to avoid an exception parsing XML string
                        String tmpStr = "<dummy>" + inlineSpeechString + "</dummy>";
                        // The wrapper lets a fragment with several top-level elements parse. On
                        // success the method returns here without appending the grammar element
                        // built above.
                        convertStringToElement(element, tmpStr);
                        return;
                    }
                    catch (Exception e) { // catch all parsing problems
                        throw new VException("There was a problem parsing the XML grammar content passed as input. Please go back and make sure it contains valid XML content. The offending grammar was:\n\n" + inlineSpeechString);
                    }
                }
                else {
                    // CDATA keeps the grammar text literal, so markup in it is not parsed.
                    grammar.addContent(new CDATA(inlineSpeechString));
                }
            }
            else if (inlineSpeechElement != null) {
                grammar =inlineSpeechElement;
            }
            else if (speechInputList != null) {
                setSpeechInputList(grammar);
            }

            element.addContent(grammar);
        }
    }
    
    /**
     * Writes the elements of the DTMF grammar to the VXML element.
     * 
     * @param element	Element to which to add the DTMF grammar elements.
     * @throws VException	Thrown if an essential element is missing or null.
     */
    protected void handleDTMFGrammars(Element element)
    throws VException {
        // Unlike the speech grammar, no weight is written for DTMF.
        if (grammarType == 1 || grammarType == 3) {
            //sets DTMF grammar attributes
            Element dtmf = new Element("grammar");
            
            if (dtmfFile != null)
                setProprietaryAttributes(dtmf, 3);
            else
                setProprietaryAttributes(dtmf, 1);
            
            dtmf.setAttribute("mode", "dtmf");
            
            if (mediaType != null)
                dtmf.setAttribute("type", mediaType);
            
            if(scope == 2) {
                dtmf.setAttribute("scope","dialog");
            }else if(scope == 3) {
                dtmf.setAttribute("scope","document");
            }
            
            setAttributes(dtmf);
            
            if (dtmfFile != null) {
                // srcexpr is used only when the source came from setDtmfSourceExpression.
                if (dtmfExpression)
                    dtmf.setAttribute("srcexpr", dtmfFile);
                else
                    dtmf.setAttribute("src", dtmfFile);
            }
            else if (inlineDtmfString != null) {
                if (!includeDtmfGrammarInCDATA) {
                    // convert string to xml; if there are problems parsing, throw meaningful exception
                    try {
                        // even if there is no root element, we need to make it look like there is
                        // in order to avoid an exception parsing XML string
                        String tmpStr = "<dummy>" + inlineDtmfString + "</dummy>";
                        // Same wrapping and early return as for the speech grammar.
                        convertStringToElement(element, tmpStr);
                        return;
                    }
                    catch (Exception e) { // catch all parsing problems
                        throw new VException("There was a problem parsing the XML grammar content passed as input. Please go back and make sure it contains valid XML content. The offending grammar was:\n\n" + inlineDtmfString);
                    }
                }
                else {
                    dtmf.addContent(new CDATA(inlineDtmfString));
                }
            }
            else if (inlineDtmfElement != null) {
                dtmf = inlineDtmfElement;
            }
            else if (dtmfInputList != null) {
                setDtmfInputList(dtmf);
            }

			element.addContent(dtmf);
        }
    }
}
