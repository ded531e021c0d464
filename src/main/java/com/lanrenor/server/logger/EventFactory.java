package com.lanrenor.server.logger;

import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.debugger.event.ActivityDebugEvent;
import com.lanrenor.server.debugger.event.ApplicationErrorDebugEvent;
import com.lanrenor.server.debugger.event.ApplicationWarningDebugEvent;
import com.lanrenor.server.debugger.event.CallEndDebugEvent;
import com.lanrenor.server.debugger.event.CallStartDebugEvent;
import com.lanrenor.server.debugger.event.CustomDataDebugEvent;
import com.lanrenor.server.debugger.event.ElementDataDebugEvent;
import com.lanrenor.server.debugger.event.ElementEnterDebugEvent;
import com.lanrenor.server.debugger.event.ElementExitDebugEvent;
import com.lanrenor.server.debugger.event.ElementFlagDebugEvent;
import com.lanrenor.server.debugger.event.ElementInteractionDebugEvent;
import com.lanrenor.server.debugger.event.HttpRequestDebugEvent;
import com.lanrenor.server.debugger.event.HttpResponseDebugEvent;
import com.lanrenor.server.debugger.util.DebugEventObservable;
import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.global.LoggerGlobalAPI;
import com.lanrenor.server.logger.events.APIErrorEvent;
import com.lanrenor.server.logger.events.ApplicationAdminErrorEvent;
import com.lanrenor.server.logger.events.ApplicationAdminEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.CustomEvent;
import com.lanrenor.server.logger.events.DefaultInteractionEvent;
import com.lanrenor.server.logger.events.ElementDataEvent;
import com.lanrenor.server.logger.events.ElementEnterEvent;
import com.lanrenor.server.logger.events.ElementExitEvent;
import com.lanrenor.server.logger.events.ElementFlagEvent;
import com.lanrenor.server.logger.events.EndEvent;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.GlobalAdminErrorEvent;
import com.lanrenor.server.logger.events.GlobalAdminEvent;
import com.lanrenor.server.logger.events.GlobalEvent;
import com.lanrenor.server.logger.events.GlobalSystemErrorEvent;
import com.lanrenor.server.logger.events.HttpRequestEvent;
import com.lanrenor.server.logger.events.HttpResponseEvent;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.logger.events.JavaAPIErrorEvent;
import com.lanrenor.server.logger.events.OnCallEndEvent;
import com.lanrenor.server.logger.events.OnCallStartEvent;
import com.lanrenor.server.logger.events.StartEvent;
import com.lanrenor.server.logger.events.SystemErrorEvent;
import com.lanrenor.server.logger.events.VXMLSessionTimeoutEvent;
import com.lanrenor.server.logger.events.VoiceXMLErrorEvent;
import com.lanrenor.server.logger.events.WarningEvent;
import com.lanrenor.server.management.ApplicationEventActivityManager;
import com.lanrenor.server.management.ApplicationEventAdminManager;
import com.lanrenor.server.management.EventObservable;
import com.lanrenor.server.management.GlobalEventAdminManager;
import com.lanrenor.server.management.event.ManagementApplicationAdminEvent;
import com.lanrenor.server.management.event.ManagementCallEndEvent;
import com.lanrenor.server.management.event.ManagementCallStartEvent;
import com.lanrenor.server.management.event.ManagementHttpResponseTimeEvent;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ElementDataStore;
import com.lanrenor.server.session.LoggerAPI;
import com.lanrenor.server.session.ManagementAPI;
import com.lanrenor.server.substitution.SessionAPIFacade;
import com.lanrenor.server.util.ParameterMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This class turns what happens on the server into the event objects that are
 * handed to the loggers, to the management observers and, when the server runs
 * in debug mode, to the debugger.
 * <p/>
 * Every application or global logger listening for an event id receives its
 * own event object, built with the APIs of that logger instance, through
 * {@link LoggerManager#addToList(com.lanrenor.server.logger.events.LoggerEvent, LoggerBase)}.
 * The loggers then run on the logger thread pool.
 * <p/>
 * No method of this class lets an error that occurs while handing out an
 * event reach its caller.
 *
 */
public final class EventFactory implements IEventIDs {

	// given the event ID
	private static final String ERROR_HANDING_OUT_EVENT =
			"An error was encountered while handing out an event with the ID \"";

	/**
	 * Whether the server runs in debug mode, in which case the debug events
	 * are also sent to the debugger.
	 */
	private static volatile boolean debugMode = false;


	/**
	 * Builds the event object handed to one application logger.
	 */
	private static abstract class ApplicationEventMaker {

		/**
		 * @param applicationAPI the application API of the logger instance
		 * @param loggerAPI the API of the call for the logger instance, null
		 *                  for an event that does not belong to a call
		 * @return the event to hand to that logger
		 */
		abstract ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI );
	}


	/**
	 * Builds the event object handed to one global logger.
	 */
	private static abstract class GlobalEventMaker {

		/**
		 * @param globalAPI the global API of the logger instance
		 * @return the event to hand to that logger
		 */
		abstract GlobalEvent make( LoggerGlobalAPI globalAPI );
	}


	/**
	 * Construction prohibited, use static methods
	 */
	private EventFactory() {
	}


	/*----------------------------- Debug mode -----------------------------*/

	/**
	 * Tells whether the server runs in debug mode.
	 *
	 * @return true if the debug events are sent to the debugger
	 */
	public static boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * Switches the debug mode on or off.
	 *
	 * @param debug true to send the debug events to the debugger
	 */
	public static void setDebugMode( boolean debug ) {
		debugMode = debug;
	}


	/*--------------------------- HTTP requests ----------------------------*/

	/**
	 * Reads all the headers of a request.
	 *
	 * @param req the HTTP request
	 * @return the header values by header name
	 */
	public static HashMap<String, String[]> getHttpHeaders( HttpServletRequest req ) {
		HashMap<String, String[]> headers = new HashMap<String, String[]>();
		Enumeration<String> names = req.getHeaderNames();
		if (names != null) {
			while (names.hasMoreElements()) {
				String name = names.nextElement();
				ArrayList<String> values = Collections.list(req.getHeaders(name));
				headers.put(name, values.toArray(new String[values.size()]));
			}
		}
		return headers;
	}

	/**
	 * Reads all the parameters of a request, as the server reads them.
	 *
	 * @param req the HTTP request
	 * @return the parameter values by parameter name
	 */
	public static HashMap<String, String[]> getHttpParameters( HttpServletRequest req ) {
		return new HashMap<String, String[]>(ParameterMap.get(req).getParameterMap());
	}


	/*-------------------------- Administration ----------------------------*/

	/**
	 * Handles an administration action on an application: the loggers of the
	 * application and the administration observers are told about it.
	 *
	 * @param appName the name of the application
	 * @param activityType the action, one of the ApplicationAdminEvent types
	 * @param result success, success_with_error or failure
	 */
	public static void handleAdmin( final String appName, final int activityType, final String result ) {
		try {
			final Calendar now = Calendar.getInstance();
			sendToApplicationLoggers(APPLICATION_ADMINISTRATION_EVENT_ID, null, appName,
					new ApplicationEventMaker() {
						ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
							return new ApplicationAdminEvent(now, applicationAPI, appName, activityType, result);
						}
					});
			notifyManagement(APPLICATION_ADMINISTRATION_EVENT_ID, ApplicationEventAdminManager.getInstance(),
					new ManagementApplicationAdminEvent(now, new ApplicationAPI(appName), appName,
							activityType, result));
		}
		catch (Throwable t) {
			reportError(APPLICATION_ADMINISTRATION_EVENT_ID, t);
		}
	}

	/**
	 * Handles an error that occurred during an administration action on an
	 * application.
	 *
	 * @param appName the name of the application
	 * @param activityType the action, one of the ApplicationAdminEvent types
	 * @param result success_with_error or failure
	 * @param message the description of the error
	 * @param exception the cause of the error, may be null
	 */
	public static void handleAdminError( final String appName, final int activityType, final String result,
										 final String message, final Throwable exception ) {
		try {
			final Calendar now = Calendar.getInstance();
			sendToApplicationLoggers(APPLICATION_ADMINISTRATION_ERROR_EVENT_ID, null, appName,
					new ApplicationEventMaker() {
						ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
							return new ApplicationAdminErrorEvent(now, applicationAPI, appName, activityType,
									result, message, exception);
						}
					});
		}
		catch (Throwable t) {
			reportError(APPLICATION_ADMINISTRATION_ERROR_EVENT_ID, t);
		}
	}

	/**
	 * Handles an administration action on the whole server.
	 *
	 * @param activityType the action, one of the GlobalAdminEvent types
	 * @param result success, success_with_error or failure
	 */
	public static void handleGlobalAdminAction( final int activityType, final String result ) {
		try {
			final Calendar now = Calendar.getInstance();
			sendToGlobalLoggers(GLOBAL_ADMINISTRATION_EVENT_ID, new GlobalEventMaker() {
				GlobalEvent make( LoggerGlobalAPI globalAPI ) {
					return new GlobalAdminEvent(now, globalAPI, activityType, result);
				}
			});
			notifyManagement(GLOBAL_ADMINISTRATION_EVENT_ID, GlobalEventAdminManager.getInstance(),
					new GlobalAdminEvent(now, null, activityType, result));
		}
		catch (Throwable t) {
			reportError(GLOBAL_ADMINISTRATION_EVENT_ID, t);
		}
	}

	/**
	 * Handles an error that occurred during an administration action on the
	 * whole server.
	 *
	 * @param message the description of the error
	 */
	public static void handleGlobalAdminError( final String message ) {
		try {
			final Calendar now = Calendar.getInstance();
			sendToGlobalLoggers(GLOBAL_ADMINISTRATION_ERROR_EVENT_ID, new GlobalEventMaker() {
				GlobalEvent make( LoggerGlobalAPI globalAPI ) {
					return new GlobalAdminErrorEvent(now, globalAPI, message);
				}
			});
			notifyManagement(GLOBAL_ADMINISTRATION_ERROR_EVENT_ID, GlobalEventAdminManager.getInstance(),
					new GlobalAdminErrorEvent(now, null, message));
		}
		catch (Throwable t) {
			reportError(GLOBAL_ADMINISTRATION_ERROR_EVENT_ID, t);
		}
	}


	/*------------------------------ Errors --------------------------------*/

	/**
	 * Handles an error of the server that does not belong to a call.
	 *
	 * @param message the description of the error
	 * @param exception the cause of the error, may be null
	 */
	public static void handleGlobalSystemError( final String message, final Throwable exception ) {
		try {
			final Calendar now = Calendar.getInstance();
			sendToGlobalLoggers(GLOBAL_SYSTEM_ERROR_EVENT_ID, new GlobalEventMaker() {
				GlobalEvent make( LoggerGlobalAPI globalAPI ) {
					return new GlobalSystemErrorEvent(now, globalAPI, message, exception);
				}
			});
		}
		catch (Throwable t) {
			reportError(GLOBAL_SYSTEM_ERROR_EVENT_ID, t);
		}
	}

	/**
	 * Handles an error that a logger encountered while logging an event that
	 * does not belong to a call.
	 *
	 * @param message the description of the error
	 * @param exception the cause of the error, may be null
	 */
	public static void handleGlobalLoggerErrorEvent( String message, Throwable exception ) {
		handleGlobalSystemError(message, exception);
	}

	/**
	 * Handles an error that an application logger encountered while logging
	 * an event of a call.
	 *
	 * @param api the API of the call that came with the event
	 * @param message the description of the error
	 * @param exception the cause of the error, may be null
	 */
	public static void handleLoggerErrorEvent( LoggerAPI api, String message, Throwable exception ) {
		try {
			handleJavaAPIError(ControllerData.get(api), APIErrorEvent.LOGGER, null, message, exception);
		}
		catch (Throwable t) {
			reportError(JAVA_API_ERROR_EVENT_ID, t);
		}
	}

	/**
	 * Handles an error thrown by Java code of the application: a start of call
	 * class, an element, a dynamic configuration, a logger, ...
	 *
	 * @param cd the data of the call
	 * @param source where the error occurred, one of the APIErrorEvent sources
	 * @param element the element the error occurred in, may be null
	 * @param message the description of the error
	 * @param exception the cause of the error, may be null
	 */
	public static void handleJavaAPIError( final ControllerData cd, final int source, final String element,
										   final String message, final Throwable exception ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			sendToApplicationLoggers(JAVA_API_ERROR_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new JavaAPIErrorEvent(now, applicationAPI, appName, loggerAPI, message, element,
							source, exception);
				}
			});
			if (isDebugMode()) {
				notifyDebugger(new ApplicationErrorDebugEvent(now.getTimeInMillis(), appName,
						cd.getApplicationAPI(), new ManagementAPI(cd), element, message, exception));
			}
		}
		catch (Throwable t) {
			reportError(JAVA_API_ERROR_EVENT_ID, t);
		}
	}

	/**
	 * Handles an error of the server that occurred during a call.
	 *
	 * @param cd the data of the call
	 * @param message the description of the error
	 * @param exception the cause of the error, may be null
	 */
	public static void handleSystemError( final ControllerData cd, final String message,
										  final Throwable exception ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			sendToApplicationLoggers(SYSTEM_ERROR_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new SystemErrorEvent(now, applicationAPI, appName, loggerAPI, message, exception);
				}
			});
			if (isDebugMode()) {
				notifyDebugger(new ApplicationErrorDebugEvent(now.getTimeInMillis(), appName,
						cd.getApplicationAPI(), new ManagementAPI(cd), exception));
			}
		}
		catch (Throwable t) {
			reportError(SYSTEM_ERROR_EVENT_ID, t);
		}
	}

	/**
	 * Handles a VoiceXML error event reported by the voice browser.
	 *
	 * @param cd the data of the call
	 * @param element the element the error occurred in, may be null
	 * @param voiceXMLEvent the name of the VoiceXML event
	 * @param message the description of the error
	 */
	public static void handleVoiceXMLError( final ControllerData cd, final String element,
											final String voiceXMLEvent, final String message ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			sendToApplicationLoggers(VXML_ERROR_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new VoiceXMLErrorEvent(now, applicationAPI, appName, loggerAPI, message, element,
							voiceXMLEvent);
				}
			});
			if (isDebugMode()) {
				notifyDebugger(new ApplicationErrorDebugEvent(now.getTimeInMillis(), appName,
						cd.getApplicationAPI(), new ManagementAPI(cd), element, voiceXMLEvent, message));
			}
		}
		catch (Throwable t) {
			reportError(VXML_ERROR_EVENT_ID, t);
		}
	}

	/**
	 * Handles the timeout of the session of a call.
	 *
	 * @param cd the data of the call
	 * @param element the element the call was in
	 * @param message the description of the timeout
	 */
	public static void handleVXMLSessionTimeout( final ControllerData cd, final String element,
												 final String message ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			sendToApplicationLoggers(VXML_SESSION_TIMEOUT_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new VXMLSessionTimeoutEvent(now, applicationAPI, appName, loggerAPI, element, message);
				}
			});
		}
		catch (Throwable t) {
			reportError(VXML_SESSION_TIMEOUT_EVENT_ID, t);
		}
	}

	/**
	 * Handles a warning raised during a call.
	 *
	 * @param cd the data of the call
	 * @param element the element the warning was raised in, may be null
	 * @param message the warning
	 */
	public static void handleWarning( final ControllerData cd, final String element, final String message ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			sendToApplicationLoggers(WARNING_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new WarningEvent(now, applicationAPI, appName, loggerAPI, element, message);
				}
			});
			if (isDebugMode()) {
				notifyDebugger(new ApplicationWarningDebugEvent(now.getTimeInMillis(), appName,
						cd.getApplicationAPI(), new ManagementAPI(cd), element, message));
			}
		}
		catch (Throwable t) {
			reportError(WARNING_EVENT_ID, t);
		}
	}

	/**
	 * Handles a warning raised while evaluating a substitution; the warning
	 * belongs to the current element of the call.
	 *
	 * @param facade the session facade the substitution was evaluated with
	 * @param message the warning
	 */
	public static void handleWarning( SessionAPIFacade facade, String message ) {
		try {
			handleWarning(ControllerData.get(facade.getComponentAPI()), facade.getCurrentElement(), message);
		}
		catch (Throwable t) {
			reportError(WARNING_EVENT_ID, t);
		}
	}


	/*------------------------------ Call data -----------------------------*/

	/**
	 * Handles a custom entry added to the log of a call. A cached entry waits
	 * in the data of the call until the log events are purged.
	 *
	 * @param cd the data of the call
	 * @param name the name of the entry
	 * @param value the value of the entry
	 * @param cache true to hold the entry back until the log events are purged
	 */
	public static void handleCustomEvent( ControllerData cd, String name, String value, boolean cache ) {
		try {
			Calendar now = Calendar.getInstance();
			if (cache) {
				cd.cacheLogEvent(now, name, value);
			}
			else {
				sendEventToLoggers(cd, now, name, value);
			}
			if (isDebugMode()) {
				notifyDebugger(new CustomDataDebugEvent(now.getTimeInMillis(), cd.getApplicationName(),
						cd.getApplicationAPI(), new ManagementAPI(cd), name, value));
			}
		}
		catch (Throwable t) {
			reportError(CUSTOM_EVENT_ID, t);
		}
	}

	/**
	 * Sends a custom entry of the log of a call to the loggers.
	 *
	 * @param cd the data of the call
	 * @param timestamp when the entry was added
	 * @param name the name of the entry
	 * @param value the value of the entry
	 */
	public static void sendEventToLoggers( final ControllerData cd, final Calendar timestamp, final String name,
										   final String value ) {
		try {
			final String appName = cd.getApplicationName();
			sendToApplicationLoggers(CUSTOM_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new CustomEvent(timestamp, applicationAPI, appName, loggerAPI, name, value);
				}
			});
		}
		catch (Throwable t) {
			reportError(CUSTOM_EVENT_ID, t);
		}
	}

	/**
	 * Handles the element data of an element that is to be logged: every
	 * variable is a separate logger event.
	 *
	 * @param cd the data of the call
	 * @param element the name of the element
	 * @param names the names of the variables
	 * @param values the values of the variables
	 * @param types the types of the variables (ElementDataTypes)
	 */
	public static void handleElementData( final ControllerData cd, final String element, List<String> names,
										  List<String> values, List<Integer> types ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			for (int i = 0; i < names.size(); i++) {
				final String name = names.get(i);
				final String value = values.get(i);
				final int type = types.get(i).intValue();
				sendToApplicationLoggers(ELEMENT_DATA_EVENT_ID, cd, appName, new ApplicationEventMaker() {
					ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
						return new ElementDataEvent(now, applicationAPI, appName, loggerAPI, element, name, value,
								type);
					}
				});
			}
			if (isDebugMode() && !names.isEmpty()) {
				notifyDebugger(new ElementDataDebugEvent(now.getTimeInMillis(), appName, cd.getApplicationAPI(),
						new ManagementAPI(cd), element, names, values, types));
			}
		}
		catch (Throwable t) {
			reportError(ELEMENT_DATA_EVENT_ID, t);
		}
	}

	/**
	 * Handles the flag an action element sets when it runs.
	 *
	 * @param cd the data of the call
	 * @param element the name of the element
	 */
	public static void handleElementFlag( final ControllerData cd, final String element ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			sendToApplicationLoggers(ELEMENT_FLAG_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new ElementFlagEvent(now, applicationAPI, appName, loggerAPI, element);
				}
			});
			if (isDebugMode()) {
				notifyDebugger(new ElementFlagDebugEvent(now.getTimeInMillis(), appName, cd.getApplicationAPI(),
						new ManagementAPI(cd), element));
			}
		}
		catch (Throwable t) {
			reportError(ELEMENT_FLAG_EVENT_ID, t);
		}
	}


	/*------------------------------ Call flow -----------------------------*/

	/**
	 * Handles the start of a call, once its data exists.
	 *
	 * @param cd the data of the call
	 * @param initialParams the parameters of the first request of the call
	 */
	public static void handleCallStart( final ControllerData cd, final HashMap initialParams ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			sendToApplicationLoggers(START_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new StartEvent(now, applicationAPI, appName, loggerAPI, cd.getAni(), cd.getDnis(),
							cd.getUui(), cd.getIIDigits(), cd.getSrcAppName(), initialParams);
				}
			});
			ManagementAPI managementAPI = new ManagementAPI(cd);
			notifyManagement(START_EVENT_ID, ApplicationEventActivityManager.getInstance(),
					new ManagementCallStartEvent(appName, now, cd.getApplicationAPI(), managementAPI,
							cd.getAni(), cd.getDnis(), cd.getUui(), cd.getIIDigits(), cd.getSrcAppName(),
							initialParams));
			if (isDebugMode()) {
				notifyDebugger(new CallStartDebugEvent(now.getTimeInMillis(), appName, cd.getApplicationAPI(),
						managementAPI, cd.getAni(), cd.getDnis(), cd.getUui(), cd.getIIDigits(),
						cd.getSrcAppName(), initialParams));
			}
		}
		catch (Throwable t) {
			reportError(START_EVENT_ID, t);
		}
	}

	/**
	 * Handles the end of a call, with how and with what result it ended as
	 * stored in its data.
	 *
	 * @param cd the data of the call
	 */
	public static void handleCallEnd( final ControllerData cd ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			final String result = cd.getCallResult();
			final String howEnded = cd.getHowCallEnded();
			sendToApplicationLoggers(END_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new EndEvent(now, applicationAPI, appName, loggerAPI, result, howEnded);
				}
			});
			ManagementAPI managementAPI = new ManagementAPI(cd);
			notifyManagement(END_EVENT_ID, ApplicationEventActivityManager.getInstance(),
					new ManagementCallEndEvent(appName, now, cd.getApplicationAPI(), managementAPI,
							cd.getStartDate(), howEnded, result));
			if (isDebugMode()) {
				notifyDebugger(new CallEndDebugEvent(now.getTimeInMillis(), appName, cd.getApplicationAPI(),
						managementAPI, cd.getStartDate().getTime(), howEnded, result));
			}
		}
		catch (Throwable t) {
			reportError(END_EVENT_ID, t);
		}
	}

	/**
	 * Handles the start of the class or URI run at the start of a call.
	 *
	 * @param cd the data of the call
	 * @param onCallStartName the name of the class or the URI
	 */
	public static void handleOnCallStart( final ControllerData cd, final String onCallStartName ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			sendToApplicationLoggers(ON_CALL_START_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new OnCallStartEvent(now, applicationAPI, appName, loggerAPI, onCallStartName);
				}
			});
		}
		catch (Throwable t) {
			reportError(ON_CALL_START_EVENT_ID, t);
		}
	}

	/**
	 * Handles the start of the class or URI run at the end of a call.
	 *
	 * @param cd the data of the call
	 * @param onCallEndName the name of the class or the URI
	 */
	public static void handleOnCallEnd( final ControllerData cd, final String onCallEndName ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			sendToApplicationLoggers(ON_CALL_END_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new OnCallEndEvent(now, applicationAPI, appName, loggerAPI, onCallEndName);
				}
			});
		}
		catch (Throwable t) {
			reportError(ON_CALL_END_EVENT_ID, t);
		}
	}

	/**
	 * Handles the entry of a call into an element.
	 *
	 * @param cd the data of the call
	 * @param element the name of the element
	 */
	public static void handleElementEnter( final ControllerData cd, final String element ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			sendToApplicationLoggers(ELEMENT_ENTER_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new ElementEnterEvent(now, applicationAPI, appName, loggerAPI, element);
				}
			});
			if (isDebugMode()) {
				List<String> elementDataNames = new ArrayList<String>();
				List<String> elementDataValues = new ArrayList<String>();
				List<Integer> elementDataTypes = new ArrayList<Integer>();
				List<String> sessionDataNames = new ArrayList<String>();
				List<String> sessionDataValues = new ArrayList<String>();
				List<String> sessionDataTypes = new ArrayList<String>();
				collectElementData(cd, element, elementDataNames, elementDataValues, elementDataTypes);
				collectSessionData(cd, sessionDataNames, sessionDataValues, sessionDataTypes);
				notifyDebugger(new ElementEnterDebugEvent(now.getTimeInMillis(), appName, cd.getApplicationAPI(),
						new ManagementAPI(cd), element, cd.getCurrentSubflow(), elementDataNames,
						elementDataValues, elementDataTypes, sessionDataNames, sessionDataValues,
						sessionDataTypes));
			}
		}
		catch (Throwable t) {
			reportError(ELEMENT_ENTER_EVENT_ID, t);
		}
	}

	/**
	 * Handles the exit of a call from an element.
	 *
	 * @param cd the data of the call
	 * @param element the name of the element
	 * @param howEnded how the element was left, one of the ElementExitEvent
	 *                 ELEMENT_EXIT_ values
	 * @param exitState the exit state of an element left normally
	 */
	public static void handleElementExit( final ControllerData cd, final String element, final int howEnded,
										  final String exitState ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			sendToApplicationLoggers(ELEMENT_EXIT_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new ElementExitEvent(now, applicationAPI, appName, loggerAPI, element, howEnded,
							exitState);
				}
			});
			if (isDebugMode()) {
				List<String> elementDataNames = new ArrayList<String>();
				List<String> elementDataValues = new ArrayList<String>();
				List<Integer> elementDataTypes = new ArrayList<Integer>();
				List<String> sessionDataNames = new ArrayList<String>();
				List<String> sessionDataValues = new ArrayList<String>();
				List<String> sessionDataTypes = new ArrayList<String>();
				collectElementData(cd, element, elementDataNames, elementDataValues, elementDataTypes);
				collectSessionData(cd, sessionDataNames, sessionDataValues, sessionDataTypes);
				notifyDebugger(new ElementExitDebugEvent(now.getTimeInMillis(), appName, cd.getApplicationAPI(),
						new ManagementAPI(cd), element, howEnded, exitState, elementDataNames,
						elementDataValues, elementDataTypes, sessionDataNames, sessionDataValues,
						sessionDataTypes));
			}
		}
		catch (Throwable t) {
			reportError(ELEMENT_EXIT_EVENT_ID, t);
		}
	}

	/**
	 * Handles the interaction data a voice browser posts for an element, in
	 * the default interaction format. Data that does not match the format is
	 * reported as a warning.
	 *
	 * @param cd the data of the call
	 * @param element the name of the element
	 * @param content the interaction data
	 */
	public static void handleDefaultInteraction( final ControllerData cd, final String element,
												 final String content ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			final String[] parseError = new String[1];
			sendToApplicationLoggers(ELEMENT_DEFAULT_INTERACTION_EVENT_ID, cd, appName,
					new ApplicationEventMaker() {
						ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
							DefaultInteractionEvent event = new DefaultInteractionEvent(now, applicationAPI,
									appName, loggerAPI, element, content);
							try {
								event.parseContent();
							}
							catch (EventException e) {
								parseError[0] = e.getMessage();
							}
							return event;
						}
					});
			if (parseError[0] != null) {
				handleWarning(cd, element, parseError[0]);
			}
			if (isDebugMode()) {
				notifyDebugger(new ElementInteractionDebugEvent(now.getTimeInMillis(), appName,
						cd.getApplicationAPI(), new ManagementAPI(cd), element, cd.getVoiceXMLHistory()));
			}
		}
		catch (Throwable t) {
			reportError(ELEMENT_DEFAULT_INTERACTION_EVENT_ID, t);
		}
	}


	/*---------------------------- HTTP traffic ----------------------------*/

	/**
	 * Handles an HTTP request of a call.
	 *
	 * @param cd the data of the call
	 * @param req the HTTP request
	 */
	public static void handleHttpRequest( ControllerData cd, HttpServletRequest req ) {
		try {
			handleHttpRequest(cd, getHttpHeaders(req), getHttpParameters(req), req.getMethod(),
					req.getRequestedSessionId(), req.getContentLength(), req.getContentType(),
					req.getCharacterEncoding(), req.getLocale(), Collections.list(req.getLocales()),
					req.getProtocol(), req.getRemoteAddr(), req.getRemoteHost(), req.getScheme(),
					req.getServerPort());
		}
		catch (Throwable t) {
			reportError(HTTP_REQUEST_EVENT_ID, t);
		}
	}

	/**
	 * Hands out the events of an HTTP request. Each logger gets its own
	 * enumeration of the locales.
	 */
	private static void handleHttpRequest( final ControllerData cd, final HashMap<String, String[]> headers,
										   final HashMap<String, String[]> parameters, final String method,
										   final String sessionID, final int contentLength,
										   final String contentType, final String encoding,
										   Locale locale, final List<Locale> locales,
										   final String protocol, final String remoteAddress,
										   final String remoteHost, final String scheme, final int port ) {
		final Calendar now = Calendar.getInstance();
		final String appName = cd.getApplicationName();
		sendToApplicationLoggers(HTTP_REQUEST_EVENT_ID, cd, appName, new ApplicationEventMaker() {
			ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
				return new HttpRequestEvent(now, applicationAPI, appName, loggerAPI, headers, parameters, method,
						sessionID, contentLength, contentType, encoding, Collections.enumeration(locales),
						protocol, remoteAddress, remoteHost, scheme, port);
			}
		});
		if (isDebugMode()) {
			notifyDebugger(new HttpRequestDebugEvent(now.getTimeInMillis(), appName, cd.getApplicationAPI(),
					new ManagementAPI(cd), headers, parameters, method, sessionID, contentLength, contentType,
					encoding, locale, protocol, remoteAddress, remoteHost, scheme, port));
		}
	}

	/**
	 * Handles the HTTP response to a request of a call.
	 *
	 * @param cd the data of the call
	 * @param encoding the character encoding of the response
	 * @param locale the locale of the response
	 * @param vxmlPage the VoiceXML page sent
	 * @param elapsedTime the milliseconds taken to answer the request
	 */
	public static void handleHttpResponse( final ControllerData cd, final String encoding, final Locale locale,
										   final StringBuffer vxmlPage, long elapsedTime ) {
		try {
			final Calendar now = Calendar.getInstance();
			final String appName = cd.getApplicationName();
			sendToApplicationLoggers(HTTP_RESPONSE_EVENT_ID, cd, appName, new ApplicationEventMaker() {
				ApplicationEvent make( LoggerApplicationAPI applicationAPI, LoggerAPI loggerAPI ) {
					return new HttpResponseEvent(now, applicationAPI, appName, loggerAPI, encoding, locale,
							vxmlPage);
				}
			});
			ManagementAPI managementAPI = new ManagementAPI(cd);
			notifyManagement(HTTP_RESPONSE_EVENT_ID, ApplicationEventActivityManager.getInstance(),
					new ManagementHttpResponseTimeEvent(appName, now, cd.getApplicationAPI(), managementAPI,
							elapsedTime));
			if (isDebugMode()) {
				notifyDebugger(new HttpResponseDebugEvent(now.getTimeInMillis(), appName, cd.getApplicationAPI(),
						managementAPI, encoding, locale, vxmlPage));
			}
		}
		catch (Throwable t) {
			reportError(HTTP_RESPONSE_EVENT_ID, t);
		}
	}


	/*------------------------------ Helpers -------------------------------*/

	/**
	 * Hands an event to every logger of the application that listens for it,
	 * each with its own event object. The application is the one of the
	 * call when there is a call, else the one named.
	 *
	 * @param eventID the ID of the event
	 * @param cd the data of the call, null for an event outside a call
	 * @param appName the name of the application
	 * @param maker builds the event for one logger
	 */
	private static void sendToApplicationLoggers( String eventID, ControllerData cd, String appName,
												  ApplicationEventMaker maker ) {
		try {
			LanrenorServerConfiguration config = ( cd != null ) ?
					LanrenorServerConfiguration.get(cd) : LanrenorServerConfiguration.get(appName);
			if (config == null) {
				return;
			}
			HashMap<String, ApplicationLoggerBase> loggers = config.getLoggers();
			if (loggers == null) {
				return;
			}
			for (Map.Entry<String, ApplicationLoggerBase> entry : loggers.entrySet()) {
				try {
					ApplicationLoggerBase logger = entry.getValue();
					if (logger.getEventsListeningFor().contains(eventID)) {
						String loggerInstanceName = entry.getKey();
						LoggerAPI loggerAPI = ( cd != null ) ? cd.getLoggerAPI(loggerInstanceName) : null;
						ApplicationEvent event =
								maker.make(new LoggerApplicationAPI(config, loggerInstanceName), loggerAPI);
						LoggerManager.getInstance().addToList(event, logger);
					}
				}
				catch (Throwable t) {
					reportError(eventID, t);
				}
			}
		}
		catch (Throwable t) {
			reportError(eventID, t);
		}
	}

	/**
	 * Hands an event to every global logger that listens for it, each with
	 * its own event object.
	 *
	 * @param eventID the ID of the event
	 * @param maker builds the event for one logger
	 */
	private static void sendToGlobalLoggers( String eventID, GlobalEventMaker maker ) {
		try {
			HashMap<String, GlobalLoggerBase> loggers = LanrenorServerConfiguration.getGlobalLoggers();
			if (loggers == null) {
				return;
			}
			for (Map.Entry<String, GlobalLoggerBase> entry : loggers.entrySet()) {
				try {
					GlobalLoggerBase logger = entry.getValue();
					if (logger.getEventsListeningFor().contains(eventID)) {
						GlobalEvent event = maker.make(new LoggerGlobalAPI(entry.getKey()));
						LoggerManager.getInstance().addToList(event, logger);
					}
				}
				catch (Throwable t) {
					reportError(eventID, t);
				}
			}
		}
		catch (Throwable t) {
			reportError(eventID, t);
		}
	}

	/**
	 * Hands an event to the observers of a management observable.
	 *
	 * @param eventID the ID of the event
	 * @param observable the management observable
	 * @param event the event
	 */
	private static void notifyManagement( String eventID, EventObservable observable, Object event ) {
		try {
			observable.notifyObservers(event);
		}
		catch (Throwable t) {
			reportError(eventID, t);
		}
	}

	/**
	 * Hands a debug event to the debugger.
	 *
	 * @param event the debug event
	 */
	private static void notifyDebugger( ActivityDebugEvent event ) {
		try {
			DebugEventObservable.getInstance().notifyObservers(event);
		}
		catch (Throwable t) {
			reportError(event.getEventID(), t);
		}
	}

	/**
	 * Reads the element data of an element of the call.
	 */
	private static void collectElementData( ControllerData cd, String element, List<String> names,
											List<String> values, List<Integer> types ) {
		for (Map.Entry<String, ElementDataStore> entry : cd.getAllElementDataAndTypes(element).entrySet()) {
			names.add(entry.getKey());
			values.add(entry.getValue().value);
			types.add(Integer.valueOf(entry.getValue().type));
		}
	}

	/**
	 * Reads the session data of the call; the type of a value is the name of
	 * its class.
	 */
	private static void collectSessionData( ControllerData cd, List<String> names, List<String> values,
											List<String> types ) {
		HashMap<String, Object> sessionData = cd.getAllSessionData();
		synchronized (sessionData) {
			for (Map.Entry<String, Object> entry : sessionData.entrySet()) {
				Object value = entry.getValue();
				names.add(entry.getKey());
				values.add(String.valueOf(value));
				types.add(( value == null ) ? "null" : value.getClass().getName());
			}
		}
	}

	/**
	 * Reports an error encountered while handing out an event. It goes to the
	 * standard error stream since the loggers may be the cause.
	 *
	 * @param eventID the ID of the event
	 * @param t the error
	 */
	private static void reportError( String eventID, Throwable t ) {
		System.err.println(ERROR_HANDING_OUT_EVENT + eventID + "\". The error was: " +
						   t.getClass().getName() + ": " + t.getMessage());
		t.printStackTrace();
	}
}
