package com.lanrenor.logger.global.admin;

import com.lanrenor.server.global.LoggerGlobalAPI;
import com.lanrenor.server.logger.GlobalLoggerBase;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.GlobalAdminErrorEvent;
import com.lanrenor.server.logger.events.GlobalAdminEvent;
import com.lanrenor.server.logger.events.GlobalEvent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The administration logger of the server: it writes each administration
 * action on the whole server, and each error of one, to the file
 * admin_history&lt;yyyy-MM-dd&gt;.txt of its log folder, which the
 * management interface reads (GlobalCommandObject), one line per entry:
 * <pre>
 * MM/dd/yyyy HH:mm:ss,action,result
 * MM/dd/yyyy HH:mm:ss,error,description
 * </pre>
 * The action is deploy_all_new_apps, update_all_apps, suspend, resume,
 * startup, stop, update_common_classes or flush_all_old_apps; the result is
 * success, success_with_error or failure. The logger has no configuration
 * file.
 *
 */
public class GlobalAdminLogger extends GlobalLoggerBase {

	/** The name of the history files, before their date. */
	private static final String LOG_NAME = "admin_history";

	private static final String NEW_LINE = System.getProperty("line.separator");

	/** The names of the actions, by GlobalAdminEvent activity type. */
	private static final String[] ACTIONS = { null, "deploy_all_new_apps", "update_all_apps", "suspend",
			"resume", "startup", "stop", "update_common_classes", "flush_all_old_apps" };

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	/**
	 * Listens for the administration events and their errors and creates the
	 * log folder.
	 *
	 * @param configurationFile not used
	 * @param api the global API of this logger
	 */
	public void initialize( File configurationFile, LoggerGlobalAPI api ) {
		eventsToListenFor.add(GLOBAL_ADMINISTRATION_EVENT_ID);
		eventsToListenFor.add(GLOBAL_ADMINISTRATION_ERROR_EVENT_ID);
		new File(getLogFileDirectory()).mkdirs();
	}

	/**
	 * Nothing to release: each entry is written with a file opened for it.
	 *
	 * @param api the global API of this logger
	 */
	public void destroy( LoggerGlobalAPI api ) {
	}

	/**
	 * Appends the line of an administration action or error to the history
	 * of its day.
	 *
	 * @param event the administration event or error
	 * @throws EventException if the history file cannot be written
	 */
	public synchronized void log( GlobalEvent event ) throws EventException {
		String entry;
		if (event instanceof GlobalAdminErrorEvent) {
			entry = "error," + ((GlobalAdminErrorEvent) event).getMessage();
		}
		else {
			GlobalAdminEvent admin = (GlobalAdminEvent) event;
			int type = admin.getActivityType();
			String action = ( type > 0 && type < ACTIONS.length ) ? ACTIONS[type] : Integer.toString(type);
			entry = action + "," + admin.getResult();
		}

		Calendar time = event.getTimestamp();
		String path = String.format("%s%s%d-%02d-%02d.txt", getLogFileDirectory(), LOG_NAME,
				time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DATE));
		try {
			FileWriter writer = new FileWriter(path, true);
			try {
				writer.write(dateFormat.format(time.getTime()) + "," + entry + NEW_LINE);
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
