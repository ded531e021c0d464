package com.lanrenor.core.voiceelement;

/**
* Interface that all VoiceElementData entries must implement.
* 
* 
*/
public interface VoiceElementDataInterface {
	
}
