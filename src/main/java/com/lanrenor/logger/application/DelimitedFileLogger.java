package com.lanrenor.logger.application;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.logger.events.ActivityEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.xml.LanrenorErrorHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The base of the application loggers that write the entries of the calls to
 * the files of their log folder as lines of columns between delimiters (the
 * activity and the error logger). It reads their configuration file and the
 * format of the lines it sets (the delimiter, whether it is removed from the
 * content of the columns, the granularity of the time), and appends the lines.
 *
 */
public abstract class DelimitedFileLogger extends ApplicationLoggerBase {

	/** The date format "standard". */
	private static final String STANDARD_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

	protected static final String NEW_LINE = System.getProperty("line.separator");

	/** The delimiter between the columns of a line. */
	protected String delimiter;

	/** Whether the delimiter is removed from the content of the columns. */
	private boolean removeDelimiterFromContent;

	/** The format of the time column. */
	private SimpleDateFormat dateFormat;

	/**
	 * Reads a configuration file, validated with its DTD, and the format of
	 * the lines it sets.
	 *
	 * @param configurationFile the configuration file
	 * @return the root element of the configuration
	 * @throws EventException if the configuration cannot be read
	 */
	protected Element readConfiguration( File configurationFile ) throws EventException {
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
		return doc.getDocumentElement();
	}

	/**
	 * @param event an event
	 * @return the session id column: that of the call of the event, null for
	 *         an event outside a call
	 */
	protected static String sessionID( ApplicationEvent event ) {
		return ( event instanceof ActivityEvent ) ? ((ActivityEvent) event).getLoggerAPI().getSessionId() : null;
	}

	/**
	 * @param event an event
	 * @return the time column: the time of the event
	 */
	protected String time( ApplicationEvent event ) {
		synchronized (dateFormat) {
			return dateFormat.format(event.getTimestamp().getTime());
		}
	}

	/**
	 * @param value the content of a column
	 * @return the content: empty for null, without the delimiter if so
	 *         configured
	 */
	protected String content( String value ) {
		if (value == null) {
			return "";
		}
		if (removeDelimiterFromContent && delimiter.length() > 0) {
			return value.replace(delimiter, "");
		}
		return value;
	}

	/**
	 * Appends lines to a log file. They are also printed on the console when
	 * the debugger asks for it.
	 *
	 * @param path the path of the log file
	 * @param lines the lines
	 * @param logName what the file is, for the error message ("The error log")
	 * @throws EventException if the log file cannot be written
	 */
	protected synchronized void append( String path, String lines, String logName ) throws EventException {
		try {
			FileWriter writer = new FileWriter(path, true);
			try {
				writer.write(lines);
			}
			finally {
				writer.close();
			}
		}
		catch (IOException e) {
			throw new EventException(logName + " " + path + " could not be written: " + e.getMessage(), e);
		}
		if (isConsoleLoggingEnabled()) {
			System.out.print(lines);
		}
	}
}
