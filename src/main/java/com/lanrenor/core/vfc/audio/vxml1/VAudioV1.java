package com.lanrenor.core.vfc.audio.vxml1;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import org.jdom.Element;

import java.util.List;

/**
 * Builds VoiceXML 1 prompt markup from the audio parts held by VAudio. The constructors only set
 * voicePreference and then add parts. Any type checks happen in the add methods.
 */
public abstract class VAudioV1 extends VAudio
{
    public VAudioV1()
    {
        super();
    }
    
    /**
     * Creates a VAudio with a default voice preference element
     *
     * @param voiceType The VoicePreference type to be used if no
     *   audio is passed in.
     */
    protected VAudioV1(VPreference voiceType)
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
    protected VAudioV1(VPreference voiceType, VAudio audio)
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
    protected VAudioV1(VPreference voiceType, String text, int b) throws VException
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
    protected VAudioV1(VPreference voiceType, String url, String recording, 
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
    protected VAudioV1(VPreference voiceType, String url, String recording, 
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
    protected VAudioV1(VPreference voiceType, String tts)
    {
        voicePreference = voiceType;
        // Passes type 0, which addVXML writes as transcript text straight into the prompt.
        add(tts, 0);
    }
    
    /**
     * Appends a pause after the part at index, as an audio element holding a break. For example, a
     * pauseLength of 500 gives <audio><break msecs="500"/></audio>. A pauseLength of -1 means no
     * pause. No break follows the last entry of the audioParts field.
     */
    protected void handlePause(Element prompt, SingleAudio audio, int index)
    {
    	if (audio.pauseLength != -1 && index != (audioParts.size() - 1))
    	{
	    	Element audioElem = new Element("audio");
	    	Element pause = new Element("break").setAttribute("msecs", 
    										Integer.toString(audio.pauseLength));		
	    	audioElem.addContent(pause);
	        prompt.addContent(audioElem);
    	}
    }
    
    /**
     * Writes one prompt element per group returned by getPromptsByLanguage. Each group must hold
     * at least one part, because its first part is read with get(0). An unknown type throws
     * partway through. Prompts finished before it stay in element, and the current one is dropped.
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
            // This local list shadows the audioParts field, which handlePause still reads.
            List audioParts = (List)prompts.get(j);
            
    	    Element prompt = new Element("prompt");
    	    SingleAudio item = (SingleAudio)audioParts.get(0);
    	    
    	    String lang = item.getLanguage();
    	    // The first part's language stands for the whole group. It is set before the attribute
    	    // handlers run, so they see it.
    	    setLanguage(lang);
    	    
    	    // Add all the prompt tag attributes to this prompt
    	    handlePromptAttributes(prompt);
    	    
            // Add the proprietary attributes to this prompt
            setProprietaryAttributes(prompt);                
            
    	    // Build the prompt itself using all the audio objects added to the DTO
    	    int audioCount = audioParts.size();
    	    Element elem = null;
    	    for (int i = 0; i < audioCount; i++)
    	    {
    	        item = (SingleAudio)audioParts.get(i);

    	        // Types 0 and 4 add transcript content straight to the prompt. Types 5 and 1
    	        // become audio with a src. Types 2 and 3 become value elements, read from
    	        // recording and script respectively.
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

                    // Proprietary attributes are looked up by the index within this group, not
                    // within the whole audio.
                    setItemProprietaryAttributes(i, elem);
                    
                    // Handle transcript
                    handleTranscript(elem, item);
                    
                    prompt.addContent(elem);
    	        }
    	        else if (item.type == 2)
    	        {
                    elem = new Element("value");

                    // Set proprietary attributes
                    setItemProprietaryAttributes(i, elem);
                    
                    // The audio is a variable name, so we don't have to set the 
                    // extension like we would if just specifying an audio file.
                    elem.setAttribute("expr", item.recording);
                    elem.setAttribute("mode", "recorded");
                    
                    prompt.addContent(elem);
    	        }
    	        else if (item.type == 3)
    	        {
                    elem = new Element("value");
                    
                    // Set proprietary attributes
                    setItemProprietaryAttributes(i, elem);
                    
                    // The audio is a variable name, so we don't have to set the 
                    // extension like we would if just specifying an audio file.
                    elem.setAttribute("expr", item.script);
                    elem.setAttribute("mode", "tts");
                    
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
}
