package com.lanrenor.logger.application.admin;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.logger.events.ApplicationAdminEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.EventException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * The administration logger of an application: it writes each administration
 * action on the application to the file admin_history&lt;yyyy-MM-dd&gt;.txt
 * of its log folder, which the management interface reads
 * (ApplicationCommandObject), one line per action:
 * <pre>
 * MM/dd/yyyy HH:mm:ss,action,result
 * </pre>
 * The action is deploy, update, suspend, resume, release, startup or
 * update_common_classes; the result is success, success_with_error or
 * failure. The logger has no configuration file.
 *
 */
public class ApplicationAdminLogger extends ApplicationLoggerBase {

	/** The name of the history files, before their date. */
	private static final String LOG_NAME = "admin_history";

	private static final String NEW_LINE = System.getProperty("line.separator");

	/** The names of the actions, by ApplicationAdminEvent activity type. */
	private static final String[] ACTIONS = { null, "deploy", "update", "suspend", "resume", "release",
			"startup", "update_common_classes" };

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	/**
	 * Listens for the administration events and creates the log folder.
	 *
	 * @param configurationFile not used
	 * @param api the application API of this logger
	 */
	public void initialize( File configurationFile, LoggerApplicationAPI api ) {
		eventsToListenFor.add(APPLICATION_ADMINISTRATION_EVENT_ID);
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
	 * Appends the line of an administration action to the history of the day
	 * of the action.
	 *
	 * @param event the administration event
	 * @throws EventException if the history file cannot be written
	 */
	public synchronized void log( ApplicationEvent event ) throws EventException {
		ApplicationAdminEvent admin = (ApplicationAdminEvent) event;
		int type = admin.getActivityType();
		String action = ( type > 0 && type < ACTIONS.length ) ? ACTIONS[type] : Integer.toString(type);

		String path = getLogFilePath(LOG_NAME, event.getTimestamp());
		try {
			FileWriter writer = new FileWriter(path, true);
			try {
				writer.write(dateFormat.format(event.getTimestamp().getTime()) + "," + action + ","
						+ admin.getResult() + NEW_LINE);
			}
			finally {
				writer.close();
			}
		}
		catch (IOException e) {
			throw new EventException("The administration history " + path + " could not be written: "
					+ e.getMessage(), e);
		}
	}
}
