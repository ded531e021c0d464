package com.lanrenor.core.voiceelement;

/**
* Description: This interface is for the MiscVoiceElement util class.
*
*
*/
public interface MiscVoiceElementUtilInterface {

}
