package com.lanrenor.logger.application.error;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.logger.events.APIErrorEvent;
import com.lanrenor.server.logger.events.ActivityEvent;
import com.lanrenor.server.logger.events.ApplicationAdminErrorEvent;
import com.lanrenor.server.logger.events.ApplicationErrorEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.JavaAPIErrorEvent;
import com.lanrenor.server.logger.events.SystemErrorEvent;
import com.lanrenor.server.logger.events.VXMLSessionTimeoutEvent;
import com.lanrenor.server.logger.events.VoiceXMLErrorEvent;
import com.lanrenor.server.logger.events.WarningEvent;
import com.lanrenor.server.xml.LanrenorErrorHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.w3c.dom.Document;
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
public class ApplicationErrorLogger extends ApplicationLoggerBase {

	/** The name of the log files, before their date. */
	private static final String LOG_NAME = "error_log";

	/** The date format "standard". */
	private static final String STANDARD_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

	private static final String NEW_LINE = System.getProperty("line.separator");

	/** The names of the sources of API errors, by APIErrorEvent source. */
	private static final String[] API_ERROR_SOURCES = { null, "start_of_call", "end_of_call",
			"configurable_element", "standard_element", "dynamic_configuration", "hotevent",
			"say_it_smart_plugin", "logger", "xml_decision" };

	/** The delimiter between the columns of a line. */
	private String delimiter;

	/** Whether the delimiter is removed from the content of the columns. */
	private boolean removeDelimiterFromContent;

	/** The format of the time column. */
	private SimpleDateFormat dateFormat;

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
		LanrenorErrorHandler handler = new LanrenorErrorHandler();
		handler.resetFilePath(configurationFile.getPath());
		Document doc;
		try {
			doc = XmlAccessUtil.getDocument(configurationFile, handler);
		}
		catch (Exception e) {
			throw new EventException("The configuration file " + configurationFile + " could not be read: "
					+ e.getMessage(), e);
		}
		if (handler.foundError()) {
			throw new EventException(handler.getErrorMsg());
		}

		Element format = (Element) XmlAccessUtil.getChildTag("format", doc.getDocumentElement());
		delimiter = format.getAttribute("delimiter");
		removeDelimiterFromContent = Boolean.parseBoolean(format.getAttribute("remove_delimiter_from_content"));
		dateFormat = new SimpleDateFormat("milliseconds".equals(format.getAttribute("date_granularity")) ?
				STANDARD_DATE_FORMAT + ".SSS" : STANDARD_DATE_FORMAT);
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

		String sessionID = ( event instanceof ActivityEvent ) ?
				((ActivityEvent) event).getLoggerAPI().getSessionId() : null;
		String time;
		synchronized (dateFormat) {
			time = dateFormat.format(event.getTimestamp().getTime());
		}
		StringBuilder line = new StringBuilder();
		line.append(content(sessionID)).append(delimiter)
				.append(time).append(delimiter)
				.append(content(element)).append(delimiter)
				.append(content(category)).append(delimiter)
				.append(content(description)).append(NEW_LINE);
		if (printStackTraces && exception != null) {
			line.append(ApplicationErrorEvent.getStackTrace(exception));
		}

		write(event, line.toString());
	}

	/*
	 * The content of a column: empty for null, without the delimiter if so
	 * configured.
	 */
	private String content( String value ) {
		if (value == null) {
			return "";
		}
		if (removeDelimiterFromContent && delimiter.length() > 0) {
			return value.replace(delimiter, "");
		}
		return value;
	}

	/*
	 * Appends the line to the log file of the day of the event. It is also
	 * printed on the console when the debugger asks for it.
	 */
	private synchronized void write( ApplicationEvent event, String line ) throws EventException {
		String path = getLogFilePath(LOG_NAME, event.getTimestamp());
		try {
			FileWriter writer = new FileWriter(path, true);
			try {
				writer.write(line);
			}
			finally {
				writer.close();
			}
		}
		catch (IOException e) {
			throw new EventException("The error log " + path + " could not be written: " + e.getMessage(), e);
		}
		if (isConsoleLoggingEnabled()) {
			System.out.print(line);
		}
	}
}
