package com.lanrenor.core.voiceelement;

/**
* Description: This interface is for the DateUtil class.
*
*
*/
public interface DateVoiceElementUtilInterface {

	/**
		Method setGrammarURLDirectory set the complete grammar path url for the date class.
		The format is: HTTP.URL.path/ISOLanguage/calendar_ISOCountry/
		for the UK english folder:HTTP.URL.path/en/calendar_gb/
	*/
	public void setGrammarURLDirectory(String grammarURLDirectory);

}
