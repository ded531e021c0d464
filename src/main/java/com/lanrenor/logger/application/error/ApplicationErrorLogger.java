package com.lanrenor.logger.application.error;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.logger.application.DelimitedFileLogger;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.events.APIErrorEvent;
import com.lanrenor.server.logger.events.ApplicationAdminErrorEvent;
import com.lanrenor.server.logger.events.ApplicationErrorEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.JavaAPIErrorEvent;
import com.lanrenor.server.logger.events.SystemErrorEvent;
import com.lanrenor.server.logger.events.VXMLSessionTimeoutEvent;
import com.lanrenor.server.logger.events.VoiceXMLErrorEvent;
import com.lanrenor.server.logger.events.WarningEvent;

import java.io.File;

import org.w3c.dom.Element;

/**
 * The error logger of an application: it writes the errors and warnings of
 * the calls, and the errors of the administration of the application, to the
 * file error_log&lt;yyyy-MM-dd&gt;.txt of its log folder, one line per entry:
 * <pre>
 * session id,time,element,category,description
 * </pre>
 * The category is the VoiceXML event of a VoiceXML error (error.badfetch,
 * ...), where a Java or XML API error came from (start_of_call, element,
 * logger, ...), system, session_timeout, warning, or admin for an
 * administration error. Its configuration file (DTD
 * dtds/ApplicationErrorLoggerConfig.dtd) sets the format of the lines and
 * whether the stack trace of an exception follows its line.
 *
 */
public class ApplicationErrorLogger extends DelimitedFileLogger {

	/** The name of the log files, before their date. */
	private static final String LOG_NAME = "error_log";

	/** The names of the sources of API errors, by APIErrorEvent source. */
	private static final String[] API_ERROR_SOURCES = { null, "start_of_call", "end_of_call",
			"configurable_element", "standard_element", "dynamic_configuration", "hotevent",
			"say_it_smart_plugin", "logger", "xml_decision" };

	/** Whether the stack trace of an exception follows its line. */
	private boolean printStackTraces;

	/**
	 * Reads the configuration file, listens for the error and warning events
	 * and creates the log folder.
	 *
	 * @param configurationFile the configuration file of this logger
	 * @param api the application API of this logger
	 * @throws EventException if the configuration cannot be read
	 */
	public void initialize( File configurationFile, LoggerApplicationAPI api ) throws EventException {
		if (configurationFile == null) {
			throw new EventException("The error logger \"" + getLoggerInstanceName()
					+ "\" needs a configuration file.");
		}
		Element format = (Element) XmlAccessUtil.getChildTag("format", readConfiguration(configurationFile));
		printStackTraces = Boolean.parseBoolean(format.getAttribute("print_stack_traces"));

		eventsToListenFor.add(SYSTEM_ERROR_EVENT_ID);
		eventsToListenFor.add(JAVA_API_ERROR_EVENT_ID);
		eventsToListenFor.add(XML_API_ERROR_EVENT_ID);
		eventsToListenFor.add(VXML_ERROR_EVENT_ID);
		eventsToListenFor.add(VXML_SESSION_TIMEOUT_EVENT_ID);
		eventsToListenFor.add(WARNING_EVENT_ID);
		eventsToListenFor.add(APPLICATION_ADMINISTRATION_ERROR_EVENT_ID);

		new File(getLogFileDirectory()).mkdirs();
	}

	/**
	 * Nothing to release: each entry is written with a file opened for it.
	 *
	 * @param api the application API of this logger
	 */
	public void destroy( LoggerApplicationAPI api ) {
	}

	/**
	 * Writes the line of an error or warning event.
	 *
	 * @param event the event
	 * @throws EventException if the log file cannot be written
	 */
	public void log( ApplicationEvent event ) throws EventException {
		String element = null;
		String category;
		String description;
		Throwable exception = null;

		if (event instanceof ApplicationAdminErrorEvent) {
			ApplicationAdminErrorEvent admin = (ApplicationAdminErrorEvent) event;
			category = "admin";
			description = admin.getErrorMessage();
			exception = admin.getException();
		}
		else if (event instanceof WarningEvent) {
			WarningEvent warning = (WarningEvent) event;
			element = warning.getElementOccurredIn();
			category = "warning";
			description = warning.getWarningMessage();
		}
		else {
			description = ((ApplicationErrorEvent) event).getErrorMessage();
			if (event instanceof VoiceXMLErrorEvent) {
				element = ((VoiceXMLErrorEvent) event).getElementOccurredIn();
				category = ((VoiceXMLErrorEvent) event).getVoiceXMLEvent();
			}
			else if (event instanceof APIErrorEvent) {
				APIErrorEvent apiError = (APIErrorEvent) event;
				element = apiError.getElementOccurredIn();
				int source = apiError.getErrorSource();
				category = ( source > 0 && source < API_ERROR_SOURCES.length ) ?
						API_ERROR_SOURCES[source] : event.getID();
				if (event instanceof JavaAPIErrorEvent) {
					exception = ((JavaAPIErrorEvent) event).getException();
				}
			}
			else if (event instanceof VXMLSessionTimeoutEvent) {
				element = ((VXMLSessionTimeoutEvent) event).getCurrentElement();
				category = "session_timeout";
			}
			else if (event instanceof SystemErrorEvent) {
				category = "system";
				exception = ((SystemErrorEvent) event).getException();
			}
			else {
				category = event.getID();
			}
		}

		StringBuilder line = new StringBuilder();
		line.append(content(sessionID(event))).append(delimiter)
				.append(time(event)).append(delimiter)
				.append(content(element)).append(delimiter)
				.append(content(category)).append(delimiter)
				.append(content(description)).append(NEW_LINE);
		if (printStackTraces && exception != null) {
			line.append(ApplicationErrorEvent.getStackTrace(exception));
		}

		// to the log file of the day of the event
		append(getLogFilePath(LOG_NAME, event.getTimestamp()), line.toString(), "The error log");
	}
}
