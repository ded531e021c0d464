package com.lanrenor.core.vfc.audio.vxml2;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import org.jdom.Element;
import org.jdom.Namespace;

import java.util.List;

/**
 * Builds VoiceXML 2 prompt markup. Unlike VAudioV1, recordings (types 2 and 6) play through audio
 * with an expr attribute. Audio elements can carry maxage and maxstale, and the prompt gets
 * bargeintype, xml:lang and xml:base.
 */
public abstract class VAudioV2 extends VAudio
{
    public VAudioV2()
    {
        super();
    }
    
    /**
     * Creates a VAudio with a default voice preference element
     *
     * @param voiceType The VoicePreference type to be used if no
     *   audio is passed in.
     */
    protected VAudioV2(VPreference voiceType)
    {
        voicePreference = voiceType;
    }
    
    /**
     * Creates a VAudio with a default voice preference element and with the
     * given audio element.
     *
     * @param voiceType The VoicePreference type to be used if no
     *   audio is passed in.
     *
     * @param audio The VAudio object, which can be null.
     */
    protected VAudioV2(VPreference voiceType, VAudio audio)
    {
        voicePreference = voiceType;
        add(audio);
    }
    
    /**
     * Creates a VAudio and adds that text with the given desired audio type. Only
     * TTS and RECORDING are allowed. If the audio type is RECORDING than the text
     * passed in is actually the URL of the audio recording.
     *
     * @param voiceType The VoicePreference type to be used if no
     *   audio is passed in.
     *
     * @param text The String to be used to construct a part of the VAudio
     *
     * @param b This parameter can be TTS or RECORDING. Everything else is
     *          invalid data.
     */
    protected VAudioV2(VPreference voiceType, String text, int b) throws VException
    {
        voicePreference = voiceType;
        add(text, b);
    }
    
    /**
     * Creates a VAudio object from a recording and the URL of the audio file. An
     * audio element will be generated in the XML.
     *
     * @param voiceType The VoicePreference type to be used if no
     *   audio is passed in.
     *
     * @param url The URL of the audio file.
     *
     * @param recording The name of the audio file.
     *
     * @param transcript The transcript of the audio file. Put a space to
     *   cause more than one prompt object
     *
     * @param audioFormat The audio format of the audio file (i.e. "ulaw").
     */
    protected VAudioV2(VPreference voiceType, String url, String recording, 
    				   String transcript, String audioFormat)
    	throws VException
    {
        voicePreference = voiceType;
        add(url, recording, transcript, audioFormat, false);
    }

    /**
     * Creates a VAudio object from a recording and the URL of the audio file. An
     * audio element will be generated in the XML. This method can be used to 
     * specify whether or not the transcript argument to that method contains
     * SSML. 
     *
     * @param voiceType The VoicePreference type to be used if no
     *   audio is passed in.
     *
     * @param url The URL of the audio file.
     *
     * @param recording The name of the audio file.
     *
     * @param transcript The transcript of the audio file. Put a space to
     *   cause more than one prompt object
     *
     * @param audioFormat The audio format of the audio file (i.e. "ulaw").
     *
     * @param containsSSML Whether the transcript argument contains SSML.
     */
    protected VAudioV2(VPreference voiceType, String url, String recording, 
    				   String transcript, String audioFormat, boolean containsSSML)
    	throws VException
    {
        voicePreference = voiceType;
        add(url, recording, transcript, audioFormat, containsSSML);
    }
    
    /**
     * Creates a VAudio and adds that text with a desired audio type of TTS.
     *
     * @param voiceType The VoicePreference type to be used if no
     *   audio is passed in.
     *
     * @param tts The String to be used to construct a part of the VAudio
     */
    protected VAudioV2(VPreference voiceType, String tts)
    {
        voicePreference = voiceType;
        add(tts, 0);
    }

    /**
     * Sets the mode for bargeins on this audio prompt. The valid modes are
     * "speech" or "hotword".
     * 
     * @param type either "speech" or "hotword"
     */
    public void setBargeinType(String type)
    {
        bargeinType = type;
    }
    
    /**
     * Gets the mode for bargeins on this audio prompt. 
     * 
     * @return the bargein mode, or null if it has not been set
     */
    public String getBargeinType()
    {
        return bargeinType;
    }

	/**
	 * Method used to set the maxage attribute of an audio tag used to playback an cache.
	 * This value specifies how old the content can be before it must be refetched
	 * from the server.
	 * @param maxage
	 */
	public void setMaxage(int maxage) {
		this.maxage = maxage;
	}
	
	/**
	 * Gets the maxage attribute of an audio tag used to playback an cache.
	 * This value specifies how old the content can be before it must be refetched
	 * from the server.
	 * @return maxage
	 */
	public int getMaxage() {
		return maxage;
	}
	
	/**
	 * Method used to set the maxstale attribute of an audio tag used to playback an cache.
	 * This value specifies how out of date the content can be before it must be refetched
	 * from the server.
	 * @param maxstale
	 */
	public void setMaxstale(int maxstale) {
		this.maxstale = maxstale;
	}
	
	/**
	 * Gets the maxstale attribute of an audio tag used to playback an cache.
	 * This value specifies how out of date the content can be before it must be refetched
	 * from the server.
	 * @return maxstale
	 */
	public int getMaxstale() {
		return maxstale;
	}
	
    /**
     * Sets the transcript of an element. If the element is not a 
     * recording object, then an exception will be thrown.
     */
	public void setRecordingTranscript(int index, String transcript, boolean containsSSML)
		throws VException
	{
		checkForIndexOutOfBounds(index);
		
		SingleAudio audio = (SingleAudio)audioParts.get(index);

		// If the audio item is not a recording, then throw an exception
		if (audio.type != 2 && audio.type != 6)
		{
			throw new VException("The index of " + index + 
								 " does not refer to a recording.");
		}
		else
		{
			audio.transcript = transcript;                         
			audio.type = 6;
            audio.containsSSML = containsSSML;
			// The part was already changed in place; this writes the same object back to the same
			// index.
			audioParts.set(index, audio);
		}
	}
    
    /**
     * Writes one prompt per language group, as in VAudioV1. Each group must be non-empty, because
     * its first part sets the language. An unknown type throws after earlier prompts were already
     * added to element.
     */
    public void addVXML(Element element)
        throws VException
    {
        if (element == null)
        {
            throw new VException("The element passed to the addVXML method is null!");
        }

        List prompts = getPromptsByLanguage();

        int count = prompts.size();
        for (int j = 0; j < count; j++)
        {
            List audioParts = (List)prompts.get(j);
            
    	    Element prompt = new Element("prompt");

            SingleAudio item = (SingleAudio)audioParts.get(0);
            String lang = item.getLanguage();
            setLanguage(lang);
    	    
            // Add all the prompt tag attributes to this prompt
            handlePromptAttributes(prompt);
            
            setProprietaryAttributes(prompt);
            
            // Build the prompt itself using all the audio objects added to the DTO
            int audioCount = audioParts.size();
            Element elem = null;
            for (int i = 0; i < audioCount; i++)
            {
                item = (SingleAudio)audioParts.get(i);
                
                if (item.type == 0 || item.type == 4)
    	        {
                    // Handle transcript
                    handleTranscript(prompt, item);
    	        }
                else if (item.type == 5 || item.type == 1)
                {
                    elem = new Element("audio");

                    // Get the source of the item
                    elem.setAttribute("src", calculateAudioSrc(item));
                    
                    // Cache attributes are set before proprietary ones. JDOM replaces an attribute
                    // of the same name, so a proprietary maxage or maxstale would take its place.
                    handleMaxageMaxstale(elem);

                    setItemProprietaryAttributes(i, elem);
                    
                    // Handle transcript
                    handleTranscript(elem, item);
                    
                    prompt.addContent(elem);
                }
                else if (item.type == 6 ||
                		 item.type == 2)
                {
                    elem = new Element("audio");
                    elem.setAttribute("expr", item.recording);                    
                    
                    handleMaxageMaxstale(elem);
                    
                    setItemProprietaryAttributes(i, elem);
                    
                    // Handle transcript
                    handleTranscript(elem, item);
                    
                    prompt.addContent(elem);
                }
                else if (item.type == 3)
                {
                    // Using the value element
                    elem = new Element("value");
                    // Unlike VAudioV1, type 3 gets no mode attribute here, only expr taken from
                    // script.
                    setItemProprietaryAttributes(i, elem);
                    elem.setAttribute("expr", item.script);
                    prompt.addContent(elem);
                }
                else {
                    throw new VException("The audio item type " + item.type +
                                         " is not defined in VAudio.");
                }
                
                handlePause(prompt, item, i);
            }
            element.addContent(prompt);            
        }
    }

	/**
	 * Writes each attribute only when its value is 0 or more. For example, maxage 60 and maxstale
	 * -1 give maxage="60" and no maxstale.
	 */
	protected void handleMaxageMaxstale(Element elem) {
        if (maxage > -1) {
				elem.setAttribute("maxage", Integer.toString(maxage));
        }
        if (maxstale > -1) {
			elem.setAttribute("maxstale", Integer.toString(maxstale));
        }
	}
	
	/**
	 * Runs the base handler first, then adds the VoiceXML 2 attributes. lang and base go into the
	 * XML namespace, so they serialize as xml:lang and xml:base. A null value leaves each one out.
	 */
	protected void handlePromptAttributes(Element element)
    {
		super.handlePromptAttributes(element);
		
		if (bargeinType != null) {
			element.setAttribute("bargeintype", bargeinType);	
		}
		if (lang != null) {
			element.setAttribute("lang", lang, Namespace.XML_NAMESPACE);
		}
		if (base != null) {
			element.setAttribute("base", base, Namespace.XML_NAMESPACE);
		}
    }
}
