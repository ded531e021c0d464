package com.lanrenor.logger.application.activity;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.logger.application.DelimitedFileLogger;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.events.APIErrorEvent;
import com.lanrenor.server.logger.events.ApplicationErrorEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.CustomEvent;
import com.lanrenor.server.logger.events.DefaultInteractionEvent;
import com.lanrenor.server.logger.events.ElementDataEvent;
import com.lanrenor.server.logger.events.ElementEnterEvent;
import com.lanrenor.server.logger.events.ElementExitEvent;
import com.lanrenor.server.logger.events.ElementFlagEvent;
import com.lanrenor.server.logger.events.EndEvent;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.HoteventEvent;
import com.lanrenor.server.logger.events.HotlinkEvent;
import com.lanrenor.server.logger.events.StartEvent;
import com.lanrenor.server.logger.events.VXMLSessionTimeoutEvent;
import com.lanrenor.server.logger.events.VoiceXMLErrorEvent;
import com.lanrenor.server.logger.events.WarningEvent;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The activity logger of an application: it writes what the calls do (their
 * start and end, the elements entered and exited, the interactions, the
 * element data, the custom entries and the errors) to the file
 * activity_log&lt;yyyy-MM-dd&gt;.txt of its log folder, one line per entry:
 * <pre>
 * session id,time,element,category,action,value
 * </pre>
 * Its configuration file (DTD dtds/ActivityLoggerConfig.dtd) sets the format
 * of the lines, the events logged (the level of the scope that is named by
 * logging_level) and the size at which a file is continued in a new one
 * (activity_log&lt;yyyy-MM-dd&gt;-1.txt, -2, ...).
 *
 */
public class ActivityLogger extends DelimitedFileLogger {

	/** The name of the log files, before their date. */
	private static final String LOG_NAME = "activity_log";

	/** The size in bytes at which a log file is continued in a new one, 0 for no limit. */
	private long sizeLimit = 0;

	/**
	 * Reads the configuration file and creates the log folder.
	 *
	 * @param configurationFile the configuration file of this logger
	 * @param api the application API of this logger
	 * @throws EventException if the configuration cannot be read or names no
	 *                        defined level
	 */
	public void initialize( File configurationFile, LoggerApplicationAPI api ) throws EventException {
		if (configurationFile == null) {
			throw new EventException("The activity logger \"" + getLoggerInstanceName()
					+ "\" needs a configuration file.");
		}
		Element root = readConfiguration(configurationFile);

		Element scope = (Element) XmlAccessUtil.getChildTag("scope", root);
		String loggingLevel = scope.getAttribute("logging_level");
		Element definitions = (Element) XmlAccessUtil.getChildTag("definitions", scope);
		Element level = null;
		for (Iterator it = XmlAccessUtil.getAllChildTags("level", definitions).iterator(); it.hasNext();) {
			Element candidate = (Element) it.next();
			if (loggingLevel.equals(candidate.getAttribute("name"))) {
				level = candidate;
			}
		}
		if (level == null) {
			throw new EventException("The logging level \"" + loggingLevel + "\" of the configuration file "
					+ configurationFile + " is not defined.");
		}
		for (Iterator it = XmlAccessUtil.getAllChildTags("event", level).iterator(); it.hasNext();) {
			eventsToListenFor.add(((Element) it.next()).getAttribute("id"));
		}

		Element rotation = (Element) XmlAccessUtil.getChildTag("rotation", root);
		if (rotation != null) {
			Element bySize = (Element) XmlAccessUtil.getChildTag("by_size", rotation);
			try {
				sizeLimit = Long.parseLong(bySize.getAttribute("mb_limit").trim()) * 1024L * 1024L;
			}
			catch (NumberFormatException e) {
				throw new EventException("The mb_limit of the configuration file " + configurationFile
						+ " is not a number.", e);
			}
		}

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
	 * Writes the lines of an event of a call.
	 *
	 * @param event the event
	 * @throws EventException if the log file cannot be written
	 */
	public void log( ApplicationEvent event ) throws EventException {
		StringBuilder lines = new StringBuilder();

		if (event instanceof StartEvent) {
			StartEvent start = (StartEvent) event;
			if (start.isNewCall()) {
				addLine(lines, event, null, "start", "newcall", null);
			}
			else {
				addLine(lines, event, null, "start", "source", start.getSrcAppName());
			}
			addLine(lines, event, null, "start", "ani", start.getAni());
			if (start.getAni() != null) {
				addLine(lines, event, null, "start", "areacode", start.getAreaCode());
				addLine(lines, event, null, "start", "exchange", start.getExchange());
			}
			addLine(lines, event, null, "start", "dnis", start.getDnis());
			addLine(lines, event, null, "start", "iidigits", start.getIIDigits());
			addLine(lines, event, null, "start", "uui", start.getUui());
			if (start.getInitialURLParameters() != null) {
				for (Iterator it = start.getInitialURLParameters().entrySet().iterator(); it.hasNext();) {
					Map.Entry parameter = (Map.Entry) it.next();
					Object values = parameter.getValue();
					String[] all = values instanceof String[] ? (String[]) values :
							new String[] { String.valueOf(values) };
					for (int i = 0; i < all.length; i++) {
						addLine(lines, event, null, "start", "parameter", parameter.getKey() + "=" + all[i]);
					}
				}
			}
		}
		else if (event instanceof EndEvent) {
			EndEvent end = (EndEvent) event;
			addLine(lines, event, null, "end", "how", end.getHowCallEnded());
			addLine(lines, event, null, "end", "result", end.getCallResult());
		}
		else if (event instanceof ElementEnterEvent) {
			addLine(lines, event, ((ElementEnterEvent) event).getElementName(), "element", "enter", null);
		}
		else if (event instanceof ElementExitEvent) {
			ElementExitEvent exit = (ElementExitEvent) event;
			addLine(lines, event, exit.getElementName(), "element", "exit",
					exit.didElementExitNormally() ? exit.getExitState() : howExited(exit.getHowElementExited()));
		}
		else if (event instanceof ElementFlagEvent) {
			ElementFlagEvent flag = (ElementFlagEvent) event;
			addLine(lines, event, flag.getElementName(), "element", "flag", flag.getElementName());
		}
		else if (event instanceof HotlinkEvent) {
			addLine(lines, event, null, "element", "hotlink", ((HotlinkEvent) event).getHotlinkName());
		}
		else if (event instanceof HoteventEvent) {
			addLine(lines, event, null, "element", "hotevent", ((HoteventEvent) event).getHoteventName());
		}
		else if (event instanceof DefaultInteractionEvent) {
			DefaultInteractionEvent interaction = (DefaultInteractionEvent) event;
			for (int i = 0; i < interaction.getNumberOfInteractions(); i++) {
				addLine(lines, event, interaction.getElementName(), "interaction", interaction.getAction(i),
						interaction.getValue(i));
			}
		}
		else if (event instanceof ElementDataEvent) {
			ElementDataEvent data = (ElementDataEvent) event;
			addLine(lines, event, data.getElementName(), "data", data.getElementDataName(),
					data.getElementDataValue());
		}
		else if (event instanceof CustomEvent) {
			CustomEvent custom = (CustomEvent) event;
			addLine(lines, event, null, "custom", custom.getName(), String.valueOf(custom.getValue()));
		}
		else if (event instanceof WarningEvent) {
			WarningEvent warning = (WarningEvent) event;
			addLine(lines, event, warning.getElementOccurredIn(), "warning", null, warning.getWarningMessage());
		}
		else if (event instanceof ApplicationErrorEvent) {
			String element = null;
			if (event instanceof VoiceXMLErrorEvent) {
				element = ((VoiceXMLErrorEvent) event).getElementOccurredIn();
			}
			else if (event instanceof APIErrorEvent) {
				element = ((APIErrorEvent) event).getElementOccurredIn();
			}
			else if (event instanceof VXMLSessionTimeoutEvent) {
				element = ((VXMLSessionTimeoutEvent) event).getCurrentElement();
			}
			addLine(lines, event, element, "error", event.getID(),
					((ApplicationErrorEvent) event).getErrorMessage());
		}
		else {
			addLine(lines, event, null, event.getID(), null, null);
		}

		write(event, lines.toString());
	}

	/*
	 * Adds a line: session id (none for an event outside a call), time,
	 * element, category, action, value.
	 */
	private void addLine( StringBuilder lines, ApplicationEvent event, String element, String category,
						  String action, String value ) {
		lines.append(content(sessionID(event))).append(delimiter)
				.append(time(event)).append(delimiter)
				.append(content(element)).append(delimiter)
				.append(category).append(delimiter)
				.append(content(action)).append(delimiter)
				.append(content(value)).append(NEW_LINE);
	}

	/*
	 * How an element was left, when not by an exit state.
	 */
	private static String howExited( int how ) {
		switch (how) {
			case ElementExitEvent.ELEMENT_EXIT_INVALIDATED:
				return "invalidated";
			case ElementExitEvent.ELEMENT_EXIT_HOTEVENT:
				return "hotevent";
			case ElementExitEvent.ELEMENT_EXIT_HOTLINK:
				return "hotlink";
			case ElementExitEvent.ELEMENT_EXIT_HANGUP:
				return "hangup";
			case ElementExitEvent.ELEMENT_EXIT_ERROR:
				return "error";
			case ElementExitEvent.ELEMENT_EXIT_TRANSFER:
				return "transfer";
			default:
				return null;
		}
	}

	/*
	 * Appends the lines to the log file of the day of the event, continued in
	 * a new file once it has reached the size limit.
	 */
	private synchronized void write( ApplicationEvent event, String lines ) throws EventException {
		if (lines.length() == 0) {
			return;
		}
		String path = getLogFilePath(LOG_NAME, event.getTimestamp());
		for (int part = 1; sizeLimit > 0 && new File(path).length() >= sizeLimit; part++) {
			path = getLogFilePath(LOG_NAME, event.getTimestamp(), "-" + part);
		}
		append(path, lines, "The activity log");
	}
}
