package com.lanrenor.server.voiceElement;

/**
 * Represents a VoiceXML event reported by the voice browser, such as
 * "error.badfetch", when the event handlers of the call flow are searched.
 */
public class VxmlEventException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The name of the VoiceXML event.
	 */
	private final String eventName;

	/**
	 * Constructor.
	 * 
	 * @param vxmlEvent the name of the VoiceXML event
	 */
	public VxmlEventException(String vxmlEvent) {
		super(vxmlEvent);
		eventName = vxmlEvent;
	}

	/**
	 * Returns the name of the VoiceXML event, which the VoiceXML event
	 * handlers are matched against.
	 * 
	 * @return the event name
	 */
	public String getEventName() {
		return eventName;
	}
}
