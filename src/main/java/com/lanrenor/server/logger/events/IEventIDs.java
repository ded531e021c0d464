package com.lanrenor.server.logger.events;

/**
 * This interface defines the Lanrenor logging event IDs.
 * All of the event IDs are set here in order to make
 * a centralized code location for any dynamic re-organization
 * of events that needs to take place.  THe alphabetical ordering of the
 * constants doesn't necessarily match the code so beware.
 */
public interface IEventIDs
{
    /**
     * Denotes that the event is a General System Error
     * and it occurred outside the context of an application.
     */
	public static final String GLOBAL_SYSTEM_ERROR_EVENT_ID = "globalError";

    /**
     * Denotes that the event is a invalid global request.
     */
    public static final String GLOBAL_INVALID_REQUEST_EVENT_ID = "globalInvalidRequest";

   /**
     * Denotes that the event is triggered by attempt to place a call.
     */
    public static final String GLOBAL_CALL_EVENT_ID = "globalCall";

    /**
     * Denotes that the event is a Global Administration Event
     * and it occurred outside the context of an application.
     */
    public static final String GLOBAL_ADMINISTRATION_EVENT_ID = "globalAdmin";

    /**
     * Denotes that the event is a Global Administration Error
     * and it occurred outside the context of an application.
     */
    public static final String GLOBAL_ADMINISTRATION_ERROR_EVENT_ID = "globalAdminError";

	/**
     * Denotes that the event is an Application Administration Event
     */
    public static final String APPLICATON_ADMINISTRATION_EVENT_ID = "appAdmin";
    /**
     * Alias holding the very same string as APPLICATON_ADMINISTRATION_EVENT_ID, so events built
     * with either name report one id. Both names must keep one value. Giving them different
     * strings would split one event type into two ids, and removing either breaks code that refers
     * to it.
     */
    public static final String APPLICATION_ADMINISTRATION_EVENT_ID = APPLICATON_ADMINISTRATION_EVENT_ID;

    /**
     * Denotes that the event is an Application Administration Error
     */
    public static final String APPLICATON_ADMINISTRATION_ERROR_EVENT_ID = "appAdminError";
    /**
     * The same pairing for the administration error id. The two names must keep one value.
     */
    public static final String APPLICATION_ADMINISTRATION_ERROR_EVENT_ID = APPLICATON_ADMINISTRATION_ERROR_EVENT_ID;

	/**
	 * Denotes that the event is triggered by a request for a servlet page.
	 */
	public static final String HTTP_REQUEST_EVENT_ID = "httpRequest";

	/**
	 * Denotes that the event is triggered by a response from a servlet page.
	 */
	public static final String HTTP_RESPONSE_EVENT_ID = "httpResponse";

  	/**
	 * Denotes that the event is invoked when the application opens.
	 */
	public static final String START_EVENT_ID = "start";

	/**
	 * Denotes that the event is invoked when the application closes.
	 */
  	public static final String END_EVENT_ID = "end";

	/**
	 * Denotes that the event is invoked when an application
     * first receives a call from a telephone service.
  	 */
	public static final String ON_CALL_START_EVENT_ID = "onCallStart";

	/**
	 * Denotes that the event is invoked when an application
     * has finished handling a call from a telephone service.
     */
	public static final String ON_CALL_END_EVENT_ID = "onCallEnd";

	/**
	 * Denotes that the event is application-defined.
	 */
	public static final String CUSTOM_EVENT_ID = "custom";

  	/**
	 * Denotes that the event is invoked by using an
     * application URL hotlink.
     */
	public static final String HOTLINK_EVENT_ID = "hotlink";

	/**
	 * Denotes that the event is based on URL GET parameters on the event.
	 */
	public static final String HOTEVENT_EVENT_ID = "hotevent";

  	/**
	 * Denotes that the event denotes a non-critical error occurred.
	 */
	public static final String WARNING_EVENT_ID = "warning";

	/**
	 * Denotes that the event is invoked each time an element is enexted.
	 */
	public static final String ELEMENT_ENTER_EVENT_ID = "elementEnter";

	/**
	 * Denotes that the event is invoked each time an element is exited.
	 * Note than an element is exited when it either completes
     * its execution or another event interrupts it.
	 */
  	public static final String ELEMENT_EXIT_EVENT_ID = "elementExit";

  	/**
	 * Denotes that the event is invoked each time an element flag is exited.
	 */
  	public static final String ELEMENT_FLAG_EVENT_ID = "elementFlag";

	/**
	 * Denotes that the event is triggered by 'do nothing' interactions with
     * an element or an application which has not defined any default interactions.
	 */
	public static final String ELEMENT_DEFAULT_INTERACTION_EVENT_ID = "defaultInteraction";

	/**
	 * Denotes that the event is triggered by interesting data
     * that occurs in an active element.
	 */
	public static final String ELEMENT_DATA_EVENT_ID = "elementData";

	/**
	 * Denotes that the event is invoked when an application
     * sets application-defined data to a session.
	 */
	public static final String SESSION_DATA_EVENT_ID = "sessionData";

	/**
	 * Denotes that the event is triggered by a system-level error.
	 */
	public static final String SYSTEM_ERROR_EVENT_ID = "systemError";

	/**
	 * Denotes that the event is triggered by a Java API error.
	 */
	public static final String JAVA_API_ERROR_EVENT_ID = "javaApiError";

	/**
	 * Denotes that the event is triggered by an XML API error.
	 */
	public static final String XML_API_ERROR_EVENT_ID = "xmlApiError";

	/**
	 * Denotes that the event is triggered by a VoiceXML error.
	 */
	public static final String VXML_ERROR_EVENT_ID = "vxmlError";

	/**
	 * Denotes that the event is triggered by a VoiceXML SessionTimeout error.
	 */
	public static final String VXML_SESSION_TIMEOUT_EVENT_ID = "vxmlSessionTimeout";
}
