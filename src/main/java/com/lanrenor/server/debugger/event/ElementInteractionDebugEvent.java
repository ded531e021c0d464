/*
 * Event carrying the current element name and a single string of VoiceXML history, both stored as
 * passed.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

public class ElementInteractionDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = 8409146401840046553L;

	private String currentElement;
	
	private String voiceXMLHistory;
	
	public ElementInteractionDebugEvent(long eventTimeStamp, 
		String applicationName, 
		ApplicationAPI applicationAPI, 
		ManagementAPI managementAPI,
		String currentElement,
		String voiceXMLHistory) {
			
			// The ID is "defaultInteraction" rather than anything derived from the class name, so
			// matching on getEventID must use this exact string.
			super("defaultInteraction", eventTimeStamp, applicationName, applicationAPI, managementAPI);
			
			this.currentElement = currentElement;
			this.voiceXMLHistory = voiceXMLHistory;
	}
	
	public String getCurrentElement() {
		return currentElement;
	}
	
	public String getVoiceXMLHistory() {
		return voiceXMLHistory;
	}
}
