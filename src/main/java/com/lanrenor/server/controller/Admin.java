/*
 * Runs a line-based administration protocol over a socket and keeps the in-memory registry of
 * deployed applications. The registry holds each application's running, suspended or released
 * state and the number of HTTP sessions using it. run() checks the peer address, reads one command
 * line and hands it to executeCommand. That method dispatches to a cmd method that writes readable
 * text to the socket, and run() then sends a single 255 byte as an end marker. Sessions are
 * tracked through the SessionObject binding listener that newConnection and changeConnection
 * attach to each HTTP session; it fills the static mSessions map and the counts in mApplications.
 * Suspend and resume states are saved to status XML files so they survive a restart, and countdown
 * commands block on monitors until session counts fall to zero.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.util.Assert;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.licensing.LicenseManager;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.xml.LanrenorErrorHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Each instance serves one admin connection, but all application and session state is static.
 * Every instance, and the static methods called from session handling, therefore share one
 * registry.
 */
public class Admin implements Runnable {
	/**
	 * Maps each registered application name to its status. Entries are added by initializeApp and
	 * deployApp and removed only by flushApp. The concurrent map lets session threads read and
	 * update it while admin commands iterate over it.
	 */
	private static final Map<String, ApplicationStatus> mApplications = new ConcurrentHashMap<String, ApplicationStatus>(
			16);
	/**
	 * Maps HTTP session ID to ControllerData for each session currently counted against an
	 * application. It is read to split active from ending sessions and to count callers still on
	 * an old configuration.
	 */
	private static final Map<String, ControllerData> mSessions = new ConcurrentHashMap<String, ControllerData>(16);
	/**
	 * One listener instance is bound into every session. It holds no per-session fields and gets
	 * everything it needs from the binding event, so sharing it is enough for the container to
	 * report bind and unbind for each session.
	 */
	private static SessionObject mSessionObject = new SessionObject();
	/**
	 * Server-wide suspend flag loaded from the global status file. While it is true,
	 * newConnection, changeConnection and valueBound refuse callers whatever each application's
	 * own running flag says.
	 */
	private static boolean globalSuspendInEffect = false;

	private static final String SUSPENDED_SERVER_MSG_PART_1 = "The server itself has been suspended. When the suspension is lifted, application '";
	private static final String SUSPENDED_SERVER_MSG_PART_2 = "' will be active.\r\n";

	private static final String COULD_NOT_OPEN_XML_FILE_ERROR = "There was a problem finding or opening the XML file ";
	private static final String COULD_NOT_PARSE_XML_FILE_ERROR = "There was a problem parsing the XML file ";
	private static final String COULD_NOT_WRITE_TO_XML_FILE_ERROR = "There was a problem writing to the XML file ";
	private static final String THE_ROOT_CAUSE_WAS = ".  The root cause of this error was: ";

	private static final String CONSOLE_SEE_APP_LOG_MSG_1 = " Please see the error log for application '";
	private static final String CONSOLE_SEE_APP_LOG_MSG_2 = "' for more details about this error.";
	private static final String CONSOLE_SEE_GLOBAL_LOG_MSG = " Please see the global error log in CVP_HOME\\VXMLServer/logs for more details about this error.";
	private static final String APPLICATION_INITIALIZATION_ERROR = "however errors were encountered while initializing the application. This could happen if logger(s) encountered errors on initialization which " +
			"prevented them from being activated. It could also happen if start of application " +
			"class(es) that were configured not to cancel the deploy/update encountered errors " +
			"while executing. See the application error log or the global error log " +
			"for descriptions of the error(s) encountered.";

	private static final String SUCCESS = "success";
	private static final String FAILURE = "Failure";

	// Strings used for global server status
	private static final String STATUS_HEADER = "Status";
	private static final String STATUS_APPLICATION_NAME_HEADER = "Application Name";
	private static final String STATUS_ACTIVE_CALLERS_HEADER = "Active Callers";
	private static final String STATUS_SESSIONS_ENDING_HEADER = "Sessions Ending";
	private static final String STATUS_ON_HOLD_HEADER = "Callers On Hold";
	private static final String STATUS_INITIAL_COLUMN_SPACING = "     ";
	private static final String STATUS_COLUMN_SPACING = "   ";

	/**
	 * Both this and RETURN hold the platform line separator, while most console messages end in a
	 * literal CRLF instead.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	private static final String RETURN = System.getProperty("line.separator");

	// Commands
	public static final String CMD_APPRESUME = "appresume";
	public static final String CMD_APPSUSPEND = "appsuspend";
	public static final String CMD_APPUPDATE = "appupdate";
	public static final String CMD_APPDEPLOY = "appdeploy";
	public static final String CMD_APPSTATUS = "appstatus";
	public static final String CMD_APPDELETE = "appdelete";
	public static final String CMD_GLOBALRESTOREALL = "globalrestoreall";
	public static final String CMD_GLOBALSUSPENDALL = "globalsuspendall";
	public static final String CMD_GLOBALFLUSHOLDAPPS = "globalflusholdapps";
	public static final String CMD_GLOBALDEPLOY = "globaldeploy";
	public static final String CMD_GLOBALLIST = "globallist";
	public static final String CMD_GLOBALSTATUS = "globalstatus";
	public static final String CMD_GLOBALUPDATE = "globalupdate";
	public static final String CMD_UPDATECOMMONCLASSES = "updatecommonclasses";
	public static final String CMD_PORTINUSE = "portsinuse";
	public static final String CMD_USERSESSIONS = "usersessions";
	/**
	 * The admin connection this instance serves. run() reads the command from it, writes the reply
	 * to it and closes it.
	 */
	private Socket mSocket = null;
	/**
	 * Extra peer address allowed to send commands besides the local host. Null means only
	 * connections whose remote address equals the local address are accepted.
	 */
	private String licenseIP = null;

	// Status query commands
	public static final String CMD_CONCURRENT_CALLERS_STATUS = "concurrentCallersStatus";
	public static final String CMD_LICENSE_PORTS_STATUS = "licensePortsStatus";
	public static final String CMD_AVAILABLE_PORTS_STATUS = "availablePortsStatus";
	public static final String CMD_APPS_STATUS = "appsStatus";

	public Admin() {
	}

	public Admin(Socket aSocket, String licenseIP) {

		this.mSocket = aSocket;
		this.licenseIP = licenseIP;
	}

	/**
	 * Loads the persisted server-wide state at startup: a status file with is_running true clears
	 * the suspend, and anything else sets it. Read or parse failures propagate as
	 * LanrenorException before the flag is assigned, leaving it as it was.
	 */
	public static void initializeGlobal() throws LanrenorException {
		LanrenorErrorHandler handler = new LanrenorErrorHandler();
		String globalStatusFile = DirectoryStructure.getInstance().getGlobalStatusPath();
		boolean globalRunning = getRunningStatus(globalStatusFile, handler);
		if (globalRunning) {
			globalSuspendInEffect = false;
		} else {
			globalSuspendInEffect = true;
		}
	}

	/**
	 * Registers an application at startup with the running flag from its own status file and a
	 * session count of zero, replacing any earlier entry with that name. Logger initialization
	 * errors only change the logged result to success_with_error; registration still happens.
	 */
	public static void initializeApp(String appName,
			boolean loggerInitializationErrors) throws LanrenorException {
		LanrenorErrorHandler handler = new LanrenorErrorHandler();
		String statusFile = DirectoryStructure.getInstance().getApplicationStatusPath(appName);
		handler.resetFilePath(statusFile);
		boolean running = getRunningStatus(statusFile, handler);
		mApplications.put(appName, new ApplicationStatus(appName, running));

		String adminResult;
		if (loggerInitializationErrors) {
			adminResult = SUCCESS + "_with_error";
		} else {
			adminResult = SUCCESS;
		}
		EventFactory.handleAdmin(appName, 6, adminResult);
	}

	public void executeCommand(OutputStream aOut, String aCommand)
			throws IOException {
		// Splits at the first space: "appupdate shop nocountdown" gives command "appupdate" and
		// parameters "shop nocountdown". With no space the index is -1, so substring(0) leaves
		// parameters equal to the whole line; only the commands that take no argument receive it
		// that way, and they ignore it.
		int index = aCommand.indexOf(' ');
		String command;
		if (index == -1) {
			command = aCommand;
		} else {
			command = aCommand.substring(0, index);
		}
		String parameters = aCommand.substring(index + 1);

		// Command names are matched exactly and case-sensitively. An unknown command falls through
		// every branch and writes nothing, so the client sees only the end marker that run()
		// sends.
		if (CMD_APPRESUME.equals(command)) {
			cmdResumeApp(aOut, parameters);
		} else if (CMD_APPSUSPEND.equals(command)) {
			cmdSuspendApp(aOut, parameters);
		} else if (CMD_APPUPDATE.equals(command)) {
			cmdUpdateApp(aOut, parameters);
		} else if (CMD_APPDEPLOY.equals(command)) {
			cmdDeployApp(aOut, parameters);
		} else if (CMD_APPSTATUS.equals(command)) {
			cmdAppStatus(aOut, parameters);
		} else if (CMD_APPDELETE.equals(command)) {
			cmdReleaseApp(aOut, parameters);
		} else if (CMD_GLOBALRESTOREALL.equals(command)) {
			cmdResumeServer(aOut);
		} else if (CMD_GLOBALSUSPENDALL.equals(command)) {
			cmdSuspendServer(aOut);
		} else if (CMD_GLOBALFLUSHOLDAPPS.equals(command)) {
			cmdFlushAllOldApps(aOut);
		} else if (CMD_GLOBALDEPLOY.equals(command)) {
			cmdDeployAllNewApps(aOut);
		} else if (CMD_GLOBALLIST.equals(command)) {
			cmdListAllNewApps(aOut);
		} else if (CMD_GLOBALUPDATE.equals(command)) {
			cmdUpdateAllApps(aOut);
		} else if (CMD_UPDATECOMMONCLASSES.equals(command)) {
			cmdUpdateCommonClasses(aOut);
		} else if (CMD_PORTINUSE.equals(command)) {
			cmdGetPortsInUse(aOut);
		} else if (CMD_USERSESSIONS.equals(command)) {
			cmdGetUserSessions(aOut);
		} else if (CMD_GLOBALSTATUS.equals(command)) {
			cmdGlobalStatus(aOut);
		} else if (CMD_CONCURRENT_CALLERS_STATUS.equals(command)) {
			cmdConcurrentCallersStatus(aOut);
		} else if (CMD_LICENSE_PORTS_STATUS.equals(command)) {
			cmdLicensePortsStatus(aOut);
		} else if (CMD_AVAILABLE_PORTS_STATUS.equals(command)) {
			cmdAvailablePortsStatus(aOut);
		} else if (CMD_APPS_STATUS.equals(command)) {
			cmdAppsStatus(aOut);
		}
	}

	// It is synchronized to avoid two updates to the same 
	// application from causing corruption.
	private synchronized void cmdUpdateApp(OutputStream aOut, String aParams)
			throws IOException {
		// An optional second word turns off waiting: "shop nocountdown", in any letter case, gives
		// appName "shop" and countdown false. Any other second word keeps the countdown on, and
		// surrounding spaces are trimmed from both parts.
		int delimeterIndex = aParams.indexOf(' ');
		boolean countdown = true;
		String appName = null;
		if (delimeterIndex == -1) {
			appName = aParams.trim();
		} else {
			appName = aParams.substring(0, delimeterIndex).trim();
			countdown = !aParams.substring(delimeterIndex + 1).trim()
					.equalsIgnoreCase("nocountdown");
		}

		// An unknown name is reported to the console only; no admin event is logged and no
		// configuration is touched.
		ApplicationStatus status = mApplications.get(appName);
		if (status == null) {
			aOut.write(("Sorry, '" + appName + "' is not a valid application name.\r\n")
					.getBytes());
		} else {
			// Settings conversion runs before the reload. If conversion fails, the update stops
			// here, a failure is logged, and the currently loaded configuration stays in use.
			if (SettingsConverter.doConverting) {
				try {
					new SettingsConverter().processSettingXmlFile(appName);
				} catch (LanrenorException e) {
					handleError(appName, aOut, e, "update",
							null);
                    String errorMessage = "An error was encountered attempting to update the application settings.";
					EventFactory.handleAdminError(appName,
							2, "failure",
									errorMessage, e);
					return;
				}
			}

			// Update the configuration
			try {
				// The current configuration is fetched before initialize replaces it, so its
				// instance counter still tracks the callers that started under the previous
				// settings.
				LanrenorServerConfiguration oldConfig = LanrenorServerConfiguration
						.get(appName);
				// A true result means the new configuration is in place but some initialization
				// steps reported errors. The console message and the logged result then carry the
				// extra warning text and the _with_error suffix.
				boolean successWithErrors = LanrenorServerConfiguration
						.initialize(appName, 0);
				InstanceCounter counter = oldConfig.getInstanceCounter();

				// Zero instances on the old configuration means nobody can still be using it, so
				// the update is reported as complete at once.
				if (counter.getInstanceCount() == 0) {
					// we're suspended or no existing sessions, all callers using
					// new configuration
					if (successWithErrors) {
						aOut.write(("Application '" + appName + "' has been fully updated "
								+ APPLICATION_INITIALIZATION_ERROR
								+ LINE_SEPARATOR).getBytes());
					}else{
						aOut.write(("Application '" + appName + "' has been fully updated.\r\n")
								.getBytes());
					}
				} else {
					String printout = null;
					if (successWithErrors) {
						printout = "Application '" + appName + "' has been updated for new callers "
								+ APPLICATION_INITIALIZATION_ERROR
								+ LINE_SEPARATOR;
					} else {
						// The count is appended below, giving e.g. "...updated for new callers.
						// There are still 3 callers visiting the application using the old
						// configuration."
						printout = "Application '" + appName + "' has been updated for new callers. ";
					}
					printout += "There are still "
							+ counter.getInstanceCount()
							+ " callers visiting the application using the "
							+ "old configuration.\r\n";
					aOut.write(printout.getBytes());
					if (countdown) {
						aOut.write("\r\nThis script will not exit until all sessions using the old configuration have ended.\r\nInterrupting this script will not cancel the update, the console will simply stop displaying the countdown.\r\n\r\n"
								.getBytes());
						// Waits on the old counter's own monitor. After each wake-up the count is
						// read again and printed, and the loop ends only when it reaches zero.
						// Interrupts are swallowed, so the wait simply resumes.
						synchronized (counter) {
							while (counter.getInstanceCount() != 0) {
								try {
									counter.wait();
								} catch (InterruptedException e) {
									// ignore
								}
								aOut.write(("- A session using the old configuration of the application '"
										+ appName
										+ "' has ended. There are now "
										+ counter.getInstanceCount()
										+ " open sessions using the old configuration.\r\n")
											.getBytes());
								aOut.flush();
							}
							aOut.write(("\r\nApplication '"
											+ appName
											+ "' has been fully updated - all sessions are now using "
											+ "the new configuration.\r\n")
									.getBytes());
						}
					} else {
						// Without a countdown the command returns right away. Sessions on the old
						// configuration keep running, and their progress can be seen through
						// appstatus.
						aOut.write("To check if all callers are using the new configuration, use the 'status' script.\r\n"
								.getBytes());
					}
				}
				aOut.flush();
				String adminResult;
				if (successWithErrors) {
					adminResult = SUCCESS + "_with_error";
				} else {
					adminResult = SUCCESS;
				}
				EventFactory.handleAdmin(appName, 2,
						adminResult);
			} catch (Throwable e) {
				handleError(appName, aOut, e, "update", null);
				EventFactory.handleAdmin(appName, 2,
						"failure");
				EventFactory.handleAdminError(appName,
						2, "failure",
						null, e);
				return;
			}
		}
	}

	// It is synchronized to avoid an update and release
	// of the same application at the same time, which
	// could cause corruption.
	private synchronized void cmdReleaseApp(OutputStream aOut, String aParams)
			throws IOException {
		// Parameters are parsed the same way as for appupdate, so "shop nocountdown" releases shop
		// without waiting.
		int delimeterIndex = aParams.indexOf(' ');
		boolean countdown = true;
		String appName = null;
		if (delimeterIndex == -1) {
			appName = aParams.trim();
		} else {
			appName = aParams.substring(0, delimeterIndex).trim();
			countdown = !aParams.substring(delimeterIndex + 1).trim()
					.equalsIgnoreCase("nocountdown");
		}

		ApplicationStatus status = mApplications.get(appName);
		if (status == null) {
			aOut.write(("Sorry, '" + appName + "' is not a valid application name.\r\n")
					.getBytes());
			return;
		}

		// 1. Mark the application as deleted, which also stops it from
		// accepting new callers.
		status.delete();

		// the only way for count to be 0 after we set the deleted flag is for
		// it to have been 0 before
		if (status.getCount() == 0) {
			// Drops the configuration and the registry entry now. The application's folder on disk
			// is left for the operator to remove.
			flushApp(appName);
			aOut.write(("Application '" + appName + "' has been fully released from memory. " +
			        "Please delete the applications/" + appName + " folder as soon as possible.\r\n").getBytes());
		} else {
			// With sessions still open, this flag makes ApplicationStatus.decrCount call flushApp
			// when the last session ends. The release therefore completes whether or not anyone
			// waits here.
			status.setReadyToFlush();
			aOut.write(("Application '"
					+ appName
					+ "' has been suspended while the remaining "
					+ status.getCount()
					+ " open sessions finish using the application. "
					+ "Once all remaining sessions end, the application will be "
					+ "released from memory.\r\n").getBytes());

			if (countdown) {
				aOut.write("\r\nThis script will not exit until all sessions have ended. Interrupting this script will not cancel the release of the application, the console will simply stop displaying the countdown.\r\n\r\n"
						.getBytes());
				// incrCount and decrCount call notifyAll on this same object, so the loop wakes
				// and reprints each time the count changes. It exits once the count reads zero, by
				// which time decrCount has already released the application.
				synchronized (status) {
					while (status.getCount() != 0) {
						try {
							status.wait();
						} catch (InterruptedException e) {
							// ignore
						}
						aOut.write(("- A session has ended. There are now "
								+ status.getCount()
								+ " open sessions using " + "the application '"
								+ appName + "'.\r\n").getBytes());
						aOut.flush();
					}
				}

				// do this after clearing the synchronized lock on status
				aOut.write(("Application '" + appName + "' has been fully released from memory. " +
				        "Please delete the applications/" + appName + " folder as soon as possible.\r\n")
						.getBytes());
			} else {
				// Returning early does not stop the pending release, which still happens in
				// decrCount when the count reaches zero.
				aOut.write("To check if all sessions have ended, use the 'status' script.\r\n"
						.getBytes());
			}
		}
		aOut.flush();
	}

	// this method is synchronized to avoid a suspend
	// and release at the same time, since that could cause
	// order of operation/timing problems
	//
	// Should not be able to run in parallel with the
	// update or deploy methods either
	private synchronized void cmdSuspendApp(OutputStream aOut, String aParams)
			throws IOException {
		int delimeterIndex = aParams.indexOf(' ');
		boolean countdown = true;
		String appName = null;
		if (delimeterIndex == -1) {
			appName = aParams.trim();
		} else {
			appName = aParams.substring(0, delimeterIndex).trim();
			countdown = !aParams.substring(delimeterIndex + 1).trim()
					.equalsIgnoreCase("nocountdown");
		}

		ApplicationStatus status = mApplications.get(appName);
		if (status == null) {
			aOut.write(("Sorry, '" + appName + "' is not a valid application name.\r\n")
					.getBytes());
		} else {
			// Suspending changes only the in-memory running flag. Sessions already counted keep
			// running, and their count is not touched.
			if (!status.isRunning()) {
				aOut.write(("Application '" + appName + "' has already been suspended.\r\n")
						.getBytes());
			} else {
				status.suspend();
				if (status.getCount() == 0) {
					aOut.write(("Application '" + appName + "' has been fully suspended.\r\n")
							.getBytes());
				} else {
					aOut.write(("Application '"
							+ appName
							+ "' has been suspended for new callers. There are still "
							+ status.getCount()
							+ " open sessions using the application "
							+ "and they remain unaffected.\r\n").getBytes());
				}
				
				// Save the application suspended state.
				try {
					// Writing the status file is what keeps the application suspended after a
					// restart. A failure here is reported and logged with _with_error, but it does
					// not undo the in-memory suspend.
					setAppRunningStatus(appName, false, new LanrenorErrorHandler());
					EventFactory.handleAdmin(appName, 3, SUCCESS);
				} catch (LanrenorException e) {
					String errorMsg = "However, an error was encountered that will prevent this application from being loaded "
							+ "if the application server or web application were to be restarted. The error was: "
							+ e.getClass().getName() + ": " + e.getMessage();
					aOut.write((errorMsg + "\r\n").getBytes());
					errorMsg = "An error was encountered while suspending the application. The application was suspended but this application "
							+ "will be unable to load if the application server or web application were to be restarted.";
					EventFactory.handleAdmin(appName, 3, SUCCESS + "_with_error");
					EventFactory.handleAdminError(appName, 3, SUCCESS + "_with_error",
							errorMsg, e);
				}

				// The count is read again after the file write, so sessions that ended in the
				// meantime are not waited for. If none remain, the "fully suspended" message
				// printed earlier stands alone.
				if (status.getCount() != 0) {
					if (countdown) {
						aOut.write(("\r\nThis script will not exit until all sessions using"
								+ " the application have ended. Interrupting this script will not cancel the suspension, "
								+ "the console will simply stop displaying the countdown."
								+ RETURN + RETURN).getBytes());
						// Woken by notifyAll from incrCount and decrCount; each wake-up prints the
						// new count until it is zero.
						synchronized (status) {
							while (status.getCount() != 0) {
								try {
									status.wait();
								} catch (InterruptedException e) {
									// ignore
								}
								aOut.write(("- A session has ended. There are now "
										+ status.getCount()
										+ " open sessions using the application '"
										+ appName + "'.\r\n").getBytes());
								aOut.flush();
							}
						}

						// do this after clearing the synchronized lock on
						// status
						aOut.write(("\r\nApplication '" + appName + "' has been fully suspended.\r\n")
										.getBytes());
					} else {
						aOut.write("To check if all pre-suspension sessions have ended, use the 'status' script.\r\n"
								.getBytes());
					}
				}
			}
		}
		aOut.flush();
	}

	// this method is synchronized because a resume and 
	// delete at the same time could cause problems
	//
	// Apart from that, it should be safe to run without
	// synchronization - there could be problems if it
	// was run at the same time as itself but we should 
	// not issue any commands that could queue up such
	// that it might be thread-unsafe
	private synchronized void cmdResumeApp(OutputStream aOut, String appName)
			throws IOException {
		// Here appName is the whole parameter string, untrimmed, unlike the commands that accept a
		// nocountdown option.
		ApplicationStatus status = mApplications.get(appName);
		if (status == null) {
			aOut.write(("Sorry, '" + appName + "' is not a valid application name.\r\n")
					.getBytes());
		} else {
			if (status.isRunning()) {
				aOut.write(("The application '" + appName + "' was not suspended.\r\n")
						.getBytes());
			} else {
				// Resuming only sets the running flag; the session count and any pending release
				// flag are left as they are.
				status.resume();
				aOut.write(("Application '"
						+ appName
						+ "' has been resumed. All callers will now be let into the application.\r\n")
						.getBytes());

				// Save the application running state.
				try {
					// Writes is_running true so the application is loaded as running on the next
					// startup. A failure leaves it running in memory only and is logged with
					// _with_error.
					setAppRunningStatus(appName, true, new LanrenorErrorHandler());
					EventFactory.handleAdmin(appName, 4, SUCCESS);
				} catch (LanrenorException e) {
					String errorMsg = "However, an error was encountered that will prevent this application from being loaded "
							+ "if the application server or web application were to be restarted. The error was: "
							+ e.getMessage();
					aOut.write((errorMsg + "\r\n").getBytes());
					errorMsg = "An error was encountered while resuming the application. The application was resumed but this application "
							+ "will be unable to load if the application server or web application were to be restarted.";
					EventFactory.handleAdmin(appName, 4, SUCCESS + "_with_error");
					EventFactory.handleAdminError(appName, 4, SUCCESS + "_with_error",
							errorMsg, e);
				}
			}
		}

		// An application marked running still refuses callers while the server-wide suspend is on,
		// so the operator is told why callers are not yet let in.
		if (Admin.globalSuspendInEffect) {
			aOut.write((SUSPENDED_SERVER_MSG_PART_1 + appName + SUSPENDED_SERVER_MSG_PART_2)
					.getBytes());
		}
	}

	// this method is synchronized because a resume and 
	// delete at the same time could cause problems
	//
	// Also should not be able to run in parallel with the
	// update and release methods
	private synchronized void cmdDeployApp(OutputStream aOut, String appName)
			throws IOException {
		// Only add the application if it does not exist.
		if (mApplications.get(appName) == null) {
			// Names already in the registry are not deployed again here; reloading a registered
			// application is what appupdate does.
			deployApp(appName, aOut);
		} else {
			aOut.write(("Application '" + appName + "' has already been deployed.\r\n")
					.getBytes());
		}
	}

	// this method is synchronized because it modifies
	// the application table and it would not be safe
	// to have multiple modifications to the table going
	// on at once.
	//
	// Also should not be able to run in parallel with the
	// update and release methods
	private synchronized String deployApp(String appName, OutputStream aOut)
			throws IOException {

		// Parse the XML settings file and add missing values for new settings.
		if (SettingsConverter.doConverting) {
			// Returns FAILURE only when settings conversion or configuration initialization fails,
			// and cmdDeployAllNewApps collects those names. Every other outcome returns SUCCESS,
			// possibly followed by the text of a status-file error.
			try {
				new SettingsConverter().processSettingXmlFile(appName);
			} catch (LanrenorException e) {
				handleError(appName, aOut, e, "deploy", null);
				EventFactory
						.handleGlobalAdminError("There was an error attempting to convert the application's settings to conform to " +
								"the setting format required by this system. " +
								"The error was: " +
								e.getClass().getName() +
								": " +
								e.getMessage());
				return FAILURE;
			}
		}

		String result = SUCCESS;
		boolean successWithErrors = false;
		try {
			// Initialization must succeed before the application is registered. If it throws,
			// nothing is added to mApplications and the name stays undeployed, so a later deploy
			// can try again.
			successWithErrors = LanrenorServerConfiguration.initialize(appName, 1);
		} catch (Throwable e) {
			handleError(appName, aOut, e, "deploy", null);
			EventFactory
					.handleGlobalAdminError("There was an error attempting to deploy the application. The error was: "
							+ e.getClass().getName() + ": " + e.getMessage());
			return FAILURE;
		}

		try {
			String statusFile = DirectoryStructure.getInstance().getApplicationStatusPath(appName);
			// The persisted flag decides whether the newly deployed application starts out running
			// or suspended; the console message follows the same choice.
			boolean running = getRunningStatus(statusFile, new LanrenorErrorHandler());
			mApplications.put(appName, new ApplicationStatus(appName, running));
			if (running) {
				if (successWithErrors) {
					// this message displays if application is running
					aOut.write(("Application '" + appName + "' has been loaded and is now running "
											+ APPLICATION_INITIALIZATION_ERROR
											+ RETURN).getBytes());
				} else {
					aOut
							.write(("Application '" + appName + "' has been loaded and is now running.\r\n")
									.getBytes());
				}
			} else {
				if(successWithErrors){
					aOut.write(("Application '" + appName + "' has been loaded but is currently " 
							+ "suspended (Use the 'resumeApp' script to start this application running) "
							+ APPLICATION_INITIALIZATION_ERROR
							+ RETURN).getBytes());
				}
				else{
					    // this message displays if application is suspended
					aOut.write(("Application '" + appName + "' has been loaded but is currently "
									+ "suspended. Use the 'resumeApp' script to start this application running.\r\n")
									.getBytes());
				}
			}
			String adminResult;
			if (successWithErrors) {
				adminResult = SUCCESS + "_with_error";
			} else {
				adminResult = SUCCESS;
			}
			EventFactory.handleAdmin(appName, 1,
					adminResult);
		} catch (LanrenorException e) {
			String errorMsg = "However, an error was encountered that will prevent this application from being loaded "
					+ "if the application server or web application were to be restarted. The error was: "
					+ e.getMessage();
			// Reaching here means getRunningStatus threw before the put above. Because the
			// configuration is already initialized, the application is registered anyway as
			// running. The returned result still starts with SUCCESS, so the caller does not count
			// it as a failed deploy.
			if (!mApplications.containsKey(appName)) {
				mApplications.put(appName, new ApplicationStatus(appName, true));
			}
			aOut.write((errorMsg + "\r\n").getBytes());
			result = SUCCESS + ". " + errorMsg;
			errorMsg = "An error was encountered while deploying the application. The application was deployed but this application "
					+ "will be unable to load if the application server or web application were to be restarted.";
			EventFactory.handleAdmin(appName, 1,
					SUCCESS + "_with_error");
			EventFactory.handleAdminError(appName, 1,
					SUCCESS + "_with_error", errorMsg, e);
		}
		aOut.flush();
		return result;
	}

	// This should be safe to run unsynchronized
	private void cmdAppStatus(OutputStream aOut, String appName)
			throws IOException {
		ApplicationStatus status = mApplications.get(appName);
		if (status == null) {
			aOut.write(("Sorry, '" + appName + "' is not a valid application name.\r\n")
					.getBytes());
			return;
		}

		// insert finishes the sentence explaining why open callers are still inside. It is set
		// only when new callers are being refused, so the count line can say they entered before
		// the suspension or release.
		String insert = null;
		if (status.isRunning()) {
			if (Admin.globalSuspendInEffect) {
				aOut
						.write((SUSPENDED_SERVER_MSG_PART_1 + appName + SUSPENDED_SERVER_MSG_PART_2)
								.getBytes());
				insert = "server was suspended";
			} else {
				aOut.write(("- Application '" + appName + "' is running.\r\n")
						.getBytes());
			}
		} else {
			// delete() also clears the running flag, so a released application lands in this
			// branch and is told apart from a plain suspend by its deleted flag.
			if (status.isDeleted()) {
				aOut.write(("- Application '" + appName + "' has been scheduled for release.\r\n")
								.getBytes());
				insert = "application was scheduled for release";
			} else {
				aOut.write(("- Application '" + appName + "' has been suspended.\r\n")
						.getBytes());
				insert = "application was suspended";
			}
		}

		// Both numbers come from calculateActiveAndEndingSessions, which moves subdialog sessions
		// out of the active figure.
		int[] results = calculateActiveAndEndingSessions(appName);
		int activeCallerCount = results[0];
		int endingSessions = results[1];

		String endingSessionsString = endingSessions + "";
		// "no" replaces 0 so the line reads "...active callers and no sessions waiting to end...".
		if (endingSessions == 0) {
			endingSessionsString = "no";
		}

		if (activeCallerCount == 0) {
			aOut.write(("- There are no active callers and " + endingSessionsString + " sessions waiting to end for the application '"
							+ appName + "'.\r\n").getBytes());
		} else {
			if (insert != null) {
				aOut.write(("- There are " + activeCallerCount
						+ " active callers and " + endingSessionsString 
						+ " sessions waiting to end that are still using the application '"
						+ appName
						+ "' as they were already in the application at the time the "
						+ insert + ".\r\n").getBytes());
			} else {
				aOut.write(("- There are " + activeCallerCount
						+ " active callers and " + endingSessionsString + " sessions waiting to end for the application '"
						+ appName + "'.\r\n").getBytes());
			}
		}
		// Counts sessions whose configuration was replaced by an update after they began; see
		// getNumCallersWithOldConfig.
		int oldConfigCallers = getNumCallersWithOldConfig(appName);
		if (oldConfigCallers > 0) {
			aOut
					.write(("- Of these open sessions, "
							+ oldConfigCallers
							+ " are experiencing the application with an old "
							+ "configuration (i.e. the application was updated after they called in).\r\n")
							.getBytes());
		}
		// The on-hold queue is kept by the license manager, not by this registry, so these callers
		// are not part of the counts above.
		int onHoldCallers = LicenseManager.getInstance().getOnHoldSessions(appName);
		// If the application has any callers in the on-hold queue, display this information
		if (onHoldCallers > 0) {
			aOut.write(("- There are " + onHoldCallers
					+ " callers queued to use this application, currently hearing "
					+ "on-hold prompts due to license limits being exceeded.\r\n").getBytes());
		}
	}

	/**
	 * Walks every tracked session and counts those of this application whose configuration object
	 * is no longer the active one, that is, callers who started before the latest update. Null
	 * entries are skipped.
	 */
	private synchronized int getNumCallersWithOldConfig(String appName) {
		int toReturn = 0;
		Iterator<Entry<String, ControllerData>> it = mSessions.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ControllerData> entry = (Map.Entry<String, ControllerData>) it.next();
			ControllerData cd = (ControllerData) entry.getValue();
			if (cd != null) {
				String appForSession = cd.getApplicationName();
				if (appName.equals(appForSession)) {
					if (!LanrenorServerConfiguration.get(cd).getActive()) {
						toReturn++;
					}
				}
			}
		}
		return toReturn;
	}

	/**
	 * Exposes the server-wide suspend flag to other classes in this package.
	 */
	protected static boolean getGlobalSuspendStatus() {
		return globalSuspendInEffect;
	}

	// It is synchronized to avoid an update and various
	// other operations from clashing.
	private synchronized void cmdUpdateAllApps(OutputStream aOut)
			throws IOException {
		String result = null;
		// Iterators of the concurrent map do not throw if sessions or other commands change it
		// during the walk; an application removed meanwhile may or may not be visited.
		Iterator<Entry<String, ApplicationStatus>> appNamesIterator = mApplications.entrySet()
				.iterator();
		String anApp = null;
		while (appNamesIterator.hasNext()) {
			anApp = (String) appNamesIterator.next().getKey();
			// Each application is converted and reloaded inside its own try, so a failure is
			// reported and logged for that application and the loop moves on to the rest.
			try {
				if (SettingsConverter.doConverting) {
					new SettingsConverter().processSettingXmlFile(anApp);
				}

				LanrenorServerConfiguration oldConfig = LanrenorServerConfiguration.get(anApp);
				boolean successWithErrors = LanrenorServerConfiguration.initialize(
						anApp, 0);
				// Unlike appupdate there is no countdown; the count of callers still on the old
				// configuration is only printed.
				int count = oldConfig.getInstanceCounter().getInstanceCount();
				if (count == 0) {
					// we're suspended or no existing sessions, all callers
					// using new configuration
					if (successWithErrors) {
						aOut.write(("- Application '"
								+ anApp
								+ "' has been updated for all callers "
								+ APPLICATION_INITIALIZATION_ERROR
								+ RETURN)
								.getBytes());
					} else {
						aOut.write(("- Application '" + anApp + "' has been updated for all callers.\r\n")
										.getBytes());
					}
				} else {
					// we've run into a case where there are still existing callers
					// on the old configuration
					if (successWithErrors) {
						aOut.write(("- Application '"
								+ anApp
								+ "' has been updated for new callers "
								+ APPLICATION_INITIALIZATION_ERROR
								+ " There are still "
								+ oldConfig.getInstanceCounter().getInstanceCount()
								+ " open sessions usng the application with the old configuration.\r\n")
								.getBytes());
					} else {
						aOut.write(("- Application '"
								+ anApp
								+ "' has been updated for new callers."
								+ " There are still "
								+ oldConfig.getInstanceCounter().getInstanceCount()
								+ " open sessions usng the application with the old configuration.\r\n")
								.getBytes());
					}
				}
				String adminResult;
				if (successWithErrors) {
					adminResult = SUCCESS + "_with_error";
				} else {
					adminResult = SUCCESS;
				}
				EventFactory.handleAdmin(anApp,
						2, adminResult);
			} catch (Throwable e) {
				handleError(anApp, aOut, e, "update",
						"All other applications are unaffected.");
				// result collects one phrase per failed application: failures in a then b give
				// "failure updating 'a', failure updating 'b'". That string is logged as the
				// global action result in place of success.
				if (result == null) {
					result = "failure updating '" + anApp + "'";
				} else {
					result += ", failure updating '" + anApp + "'";
				}
				EventFactory.handleAdmin(anApp, 2,
						"failure");
				
				EventFactory.handleAdminError(anApp,
						2, "failure",
						null, e);
			}
		}

		if (result == null) {
			result = SUCCESS;
			aOut.write("\r\nAll new applications updated successfully.\r\n".getBytes());
		} else {
			EventFactory
					.handleGlobalAdminError("There was at least one error encountered while updating all applications. Refer to the global admin log for a list of applications that encountered problems and the individual application's error log for a description of the error encountered.");
		}
		// Printed whether or not any update failed, because callers on old configurations are
		// tracked per application.
		aOut.write("\r\nTo check if all callers to a particular application are using the new configuration, use the 'status' script in that application's admin folder.\r\n"
				.getBytes());
		aOut.flush();
		EventFactory.handleGlobalAdminAction(2,
				result);
	}
	
	
	// It is synchronized to avoid an update and various
	// other operations from clashing.
	private synchronized void cmdUpdateCommonClasses(OutputStream aOut)
			throws IOException {
		// The common class loader flag is reset once, before any application is processed, not
		// between applications.
		LanrenorServerConfiguration.resetCommonClassLoaderFlag();
		
		String result = null;
		Iterator<String> appNamesIterator = mApplications.keySet().iterator();
		String anApp = null;
		LanrenorServerConfiguration anAppConfig;
		while (appNamesIterator.hasNext()) {
			anApp = (String) appNamesIterator.next();
			// The configuration is looked up outside the try, so only errors from
			// updateCommonClasses and the console write are caught for each application.
			anAppConfig = LanrenorServerConfiguration.get(anApp);
			try {
				anAppConfig.updateCommonClasses();
				aOut.write(("- Common classes updated for application '" + anApp + "'.\r\n")
								.getBytes());
				EventFactory.handleAdmin(anApp,
						7, SUCCESS);
			} catch (Throwable e) {				
				String exceptionMsg = "Unable to update common classes for application '" + anApp + "'. The error was: ";
				String msgToDisplay = "\r\n*** " + exceptionMsg + e.getClass().getName() + ": "+ e.getMessage() + " All other applications are unaffected. ***\r\n";
				aOut.write(msgToDisplay.getBytes());
				aOut.flush();
				// Failed application names build up the same way as in cmdUpdateAllApps, e.g.
				// "failure updating common classes for 'a', failure updating common classes for
				// 'b'".
				if (result == null) {
					result = "failure updating common classes for '" + anApp + "'";
				} else {
					result += ", failure updating common classes for '"+ anApp + "'";
				}			
				EventFactory.handleAdmin(anApp, 7,
						"failure");
				EventFactory.handleAdminError(anApp, 7,
						"failure", null, e);
			}
		}
		
		if (result == null) {
			result = SUCCESS;
			aOut.write("\r\nCommon classes updated successfully for all applications.\r\n".getBytes());
		} else {
			EventFactory.handleGlobalAdminError("There was at least one error encountered while updating the common classes for each application. Refer to the global admin log for a list of applications that encountered problems and the individual application's error log for a description of the error encountered.");
		}
		
		EventFactory.handleGlobalAdminAction(
				7,
				result);
	}

	// It is synchronized to avoid a delete and various
	// other operations from clashing.
	private synchronized void cmdFlushAllOldApps(OutputStream aOut)
			throws IOException {
		String result = SUCCESS;
		// Applications still in the registry but no longer listed by getAllAppNames are the ones
		// released; names still present on disk are left alone.
		TreeSet<String> allAppNamesInDir = DirectoryStructure.getInstance().getAllAppNames();
		Iterator<Entry<String, ApplicationStatus>> appsIterator = mApplications.entrySet()
				.iterator();
		String appName = null;
		// Removing entries through flushApp during this walk is allowed because the concurrent
		// map's iterators never throw ConcurrentModificationException.
		while (appsIterator.hasNext()) {
			appName = (String) appsIterator.next().getKey();
			if (!allAppNamesInDir.contains(appName)) {
				ApplicationStatus status = mApplications.get(appName);
				int currentSessionCount = status.getCount();
				if (currentSessionCount > 0) {
					// Suspending stops new callers, and the ready flag lets the last decrCount
					// release the application. The deleted flag is not set here, so appstatus
					// shows it as suspended rather than scheduled for release.
					status.suspend();
					status.setReadyToFlush();
					aOut.write(("- Application '"
							+ appName
							+ "' has been suspended while the remaining "
							+ currentSessionCount
							+ " open sessions finish using the application. Once all remaining "
							+ "sessions end, the application will be released from memory.\r\n")
							.getBytes());
				} else {
					// no open sessions, so the application can be released now
					flushApp(appName);
					aOut.write(("- Application '" + appName + "' has been fully released from memory.\r\n").getBytes());
				}
				aOut.flush();
			}
		}

		// The logged result is always success; per-application outcomes appear only on the
		// console.
		EventFactory.handleGlobalAdminAction(
				8, result);
	}

	// run flushApp without synchronization
	// synchronization of the deployment methods ensures
	// that there won't be two running in parallel
	private static void flushApp(String appName) {
		// Logs the release, destroys the configuration and drops the registry entry. Afterwards
		// lookups by this name return null and the name can be deployed again. Besides the admin
		// commands, this is called from ApplicationStatus.decrCount on the thread ending the last
		// session.
		EventFactory.handleAdmin(appName, 5, SUCCESS);
		LanrenorServerConfiguration.destroy(appName);
		mApplications.remove(appName);
	}

	private synchronized void cmdSuspendServer(OutputStream aOut)
			throws IOException {
		// Verify the server is running.
		if (Admin.globalSuspendInEffect) {
			aOut.write("The server has already been suspended.\r\n".getBytes());
		} else {
			// set global flag to suspended
			Admin.globalSuspendInEffect = true;
			aOut
					.write("The server has been suspended. Run 'resumeServer' to return the applications to their individual running or suspended states.\r\n"
							.getBytes());

			// Save the global suspended state.
			String result = SUCCESS;
			try {
				// Saves is_running false to the global status file so initializeGlobal restores
				// the suspend after a restart. A write failure is added to the console output and
				// the logged result but does not undo the in-memory suspend.
				setGlobalRunningStatus(false, new LanrenorErrorHandler());
			} catch (LanrenorException e) {
				String errorMsg = "However, an error was encountered that will prevent Acme Unified CVP VXML Server from starting if "
						+ "the application server were to be restarted. The error was: "
						+ e.getClass().getName() + ": " + e.getMessage();
				aOut.write((errorMsg + "\r\n").getBytes());
				result = SUCCESS + ". " + errorMsg;
				EventFactory
						.handleGlobalSystemError(
								"An error was encountered while suspending Acme Unified CVP VXML Server. It was suspended successfully "
										+ "but will not start up if the application server or web application were to be restarted. "
										+ "The error was: ", e);
			}
			EventFactory.handleGlobalAdminAction(3,
					result);
		}
	}

	private synchronized void cmdResumeServer(OutputStream aOut)
			throws IOException {
		// Verify the server is stopped.
		if (!Admin.globalSuspendInEffect) {
			aOut.write("The server was not suspended.\r\n".getBytes());
		} else {
			// set global flag to running
			Admin.globalSuspendInEffect = false;
			aOut
					.write("The server has been resumed. All applications have been returned to their individual running or suspended states.\r\n"
							.getBytes());

			// Save the global running state.
			String result = SUCCESS;
			try {
				// Mirrors the save in cmdSuspendServer, so the next startup begins with the server
				// running.
				setGlobalRunningStatus(true, new LanrenorErrorHandler());
			} catch (LanrenorException e) {
				String errorMsg = "However, an error was encountered that will prevent the server from starting when the application "
						+ "server or web application is restarted. The error was: "
						+ e.getClass().getName() + ": " + e.getMessage();
				aOut.write((errorMsg + "\r\n").getBytes());
				result = SUCCESS + ". " + errorMsg;
				EventFactory
						.handleGlobalSystemError(
								"An error was encountered while resuming Acme Unified CVP VXML Server. It was resumed successfully "
										+ "but will not start up if the application server or web application were to be restarted. The error was: ",
								e);
			}
			EventFactory.handleGlobalAdminAction(4,
					result);
		}
	}

	// It is synchronized to avoid a deployment and various
	// other operations from clashing.
	private synchronized void cmdDeployAllNewApps(OutputStream aOut)
			throws IOException {
		DirectoryStructure ds = DirectoryStructure.getInstance();
		// Every application directory name not yet in the registry is deployed. getAllAppNames
		// returns a TreeSet, so deployment happens in sorted name order.
		TreeSet<String> allAppNamesInDir = ds.getAllAppNames();
		Iterator<String> appNamesInDirIterator = allAppNamesInDir.iterator();
		String appName = null;
		int newCount = 0;
		ArrayList<String> failedApps = new ArrayList<String>();

		while (appNamesInDirIterator.hasNext()) {
			appName = (String) appNamesInDirIterator.next();
			if (mApplications.get(appName) == null) {
				newCount++;
				// Only FAILURE counts as failed; a SUCCESS result carrying a status-file error is
				// treated as deployed.
				if (deployApp(appName, aOut).equals(FAILURE)) {
					failedApps.add(appName);
				}
			}
		}

		// With nothing new to deploy, no global admin action is logged.
		if (newCount == 0) {
			aOut.write("\r\nAll applications are already deployed.\r\n".getBytes());
		} else {
			String result = "";
			int size = failedApps.size();

			// for multiple plurality, the string will work out like this:
			
			// size==0: No return as All new applications deployed successfully.
			
			// size==1: The application 'x' failed to deploy. 
			
			// size==2: The applications 'x' and 'y' failed to deploy.
			
			// size>=3: The applications 'x', 'y' ... and 'z' failed to deploy.

			if (size == 0) {
				result = SUCCESS;
				aOut.write("\r\nAll new applications deployed successfully.\r\n".getBytes());
			} else {
				if (size == 1) {
					result += "The application '" + failedApps.get(0) + "' failed to deploy.";
				} else {
					result += "The applications ";
					if (size == 2) {
						result += "'" + failedApps.get(0) + "' and '" + failedApps.get(1);
						
					} else {
						// For three failures a, b and c the loop adds "'a', 'b', ", then "and 'c",
						// and the line below closes it, giving "The applications 'a', 'b', and 'c'
						// failed to deploy."
						int i;
						for (i = 0; i < (size - 1); i++)
							result += "'" + failedApps.get(i) + "', ";
						result += "and '" + failedApps.get(i);
					}
					result += "' failed to deploy.";
				}
				aOut.write((result + " The remaining applications were deployed successfully." + System
								.getProperty("line.separator")).getBytes());

				EventFactory
						.handleGlobalAdminError("There was at least one error encountered while deploying all new applications. "
								+ "Refer to the global admin and error logs and/or the individual application's error log "
								+ "for a description of the error encountered.");
			}

			EventFactory.handleGlobalAdminAction(1,
					result);
		}
	}

	// It is synchronized to avoid a deployment and various
	// other operations from clashing.
	private synchronized void cmdListAllNewApps(OutputStream aOut)
			throws IOException {
		DirectoryStructure ds = DirectoryStructure.getInstance();
		Set<String> allAppNamesInDir = ds.getAllAppNames();
		Iterator<String> appNamesInDirIterator = allAppNamesInDir.iterator();
		String appName = null;
		StringBuffer newApps = new StringBuffer(16);
		// Names found on disk but not yet registered are listed one per line, in the set's
		// iteration order.
		while (appNamesInDirIterator.hasNext()) {
			appName = (String) appNamesInDirIterator.next();
			if (mApplications.get(appName) == null) {
				newApps.append(appName + LINE_SEPARATOR);
			}
		}
		if (newApps.length() == 0) {
			aOut.write((RETURN + LINE_SEPARATOR + "All applications are already deployed." + RETURN + LINE_SEPARATOR).getBytes());
		} else {
			aOut.write(newApps.toString().getBytes());
		}
	}

	private void cmdGlobalStatus(OutputStream aOut) throws IOException {
		// A fixed banner comes first. Everything after it is computed from the license manager and
		// the registry at the time of the call.
		aOut.write("Copyright (C) 1999-2013 Acme Corp. All rights reserved.\n\nAcme Unified Customer Voice Portal VXML Server v10.5(1)\nCustomer Voice Portal is a trademark of Acme Corp.\r\n\r\n"
				.getBytes());
		
		if (Admin.globalSuspendInEffect) {
			aOut.write("*** The server has been suspended.\r\n\r\n".getBytes());
		}
		
		LicenseManager lic = LicenseManager.getInstance();
		int totalCallCount = lic.getPortsInUse();
		int licensePorts = lic.getNumberOfPorts();
		int callsOnHold = lic.getOnHoldSessions();
		
		aOut.write(("Total Concurrent Callers: " + totalCallCount + RETURN).getBytes());
		if(callsOnHold > 0){
			aOut.write(("Total Calls On Hold:      " + callsOnHold + RETURN).getBytes());
		}
		aOut.write(("License Ports:            " + licensePorts + RETURN).getBytes());
		// Available ports are license ports minus ports in use: 48 licensed with 30 in use shows
		// 18.
		aOut.write(("Available Ports:          " + (licensePorts - totalCallCount) + RETURN).getBytes());	
		
		// The first pass finds the widest application name so the Status column starts at the same
		// offset in every row. The 16-character header is the minimum width.
		int longestLength = STATUS_APPLICATION_NAME_HEADER.length();
		Iterator<Entry<String, ApplicationStatus>> it = mApplications.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ApplicationStatus> entry = (Map.Entry<String, ApplicationStatus>)it.next();
			String appName = ((String)entry.getKey());
			int nameLength = appName.length();
			if (nameLength > longestLength) {
				longestLength = nameLength;
			}	
		}
		
		String padString = "";
		String padString2 = "";
		String padString3 = "";
		// The header gets the width difference plus five spaces. With a widest name of 18
		// characters that is 2 + 5 = 7. A 3-character name in a row then gets 18 - 3 + 5 = 20, so
		// both reach 23 characters before Status.
		int nSpaces = ((longestLength - STATUS_APPLICATION_NAME_HEADER.length()) + STATUS_INITIAL_COLUMN_SPACING.length());
		for (int i=0; i<nSpaces; i++) {
			padString += " ";
		}
		String headerString = null;
		// The on-hold column is added only when some caller is on hold anywhere on the server; the
		// rows below follow the same rule.
		if (callsOnHold > 0){
			headerString = STATUS_APPLICATION_NAME_HEADER + padString
			+ STATUS_HEADER + STATUS_INITIAL_COLUMN_SPACING
			+ STATUS_ACTIVE_CALLERS_HEADER + STATUS_COLUMN_SPACING
			+ STATUS_SESSIONS_ENDING_HEADER + STATUS_COLUMN_SPACING
			+ STATUS_ON_HOLD_HEADER;
		}else{
			headerString = STATUS_APPLICATION_NAME_HEADER + padString
			+ STATUS_HEADER + STATUS_INITIAL_COLUMN_SPACING
			+ STATUS_ACTIVE_CALLERS_HEADER + STATUS_COLUMN_SPACING
			+ STATUS_SESSIONS_ENDING_HEADER;			
		}
		int headerStringLength = headerString.length();
		String separator = "";
		for (int i=0; i<headerStringLength; i++) {
			separator += "-";
		}
		aOut.write(("\r\n" + headerString + "\r\n").getBytes());
		aOut.write((separator + "\r\n").getBytes());
		
		it = mApplications.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ApplicationStatus> entry = (Map.Entry<String, ApplicationStatus>)it.next();
			String appName = (String)entry.getKey();
			
			padString = "";
			nSpaces = ((longestLength - appName.length()) + STATUS_INITIAL_COLUMN_SPACING.length());
			for (int i=0; i<nSpaces; i++) {
				padString += " ";
			}

			ApplicationStatus status = mApplications.get(appName);
			String statusString = null;
			// Both status strings are 11 characters, the width of "Status" plus its five-space
			// gap, so the next column lines up in every row.
			if (status.isRunning()) {
				statusString = "Running    ";
			} else {
				statusString = "Suspended  ";
			}
			
			int[] results = calculateActiveAndEndingSessions(appName);
			String activeCount = results[0] + "";
			String sessionsEnding = results[1] + "";
			
			padString2 = "";
			// Pads the active count to 17 characters, the header width plus gap: a count of 5 gets
			// 16 spaces, and 120 gets 14.
			nSpaces = ((STATUS_ACTIVE_CALLERS_HEADER.length() + STATUS_COLUMN_SPACING.length()) - activeCount.length());
			for (int i=0; i<nSpaces; i++) {
				padString2 += " ";
			}
			if(callsOnHold > 0){
				padString3 = "";
				// Same idea for the 18-character Sessions Ending column, so the per-application
				// on-hold count lines up under its header.
				nSpaces = ((STATUS_SESSIONS_ENDING_HEADER.length() + STATUS_COLUMN_SPACING.length()) - sessionsEnding.length());
				for (int i=0; i<nSpaces; i++) {
					padString3 += " ";
				}
				aOut.write((appName + padString + statusString + activeCount
						+ padString2 + sessionsEnding
						+ padString3 + lic.getOnHoldSessions(appName)
					   + "\r\n").getBytes());				
			}else{
				aOut.write((appName + padString + statusString + activeCount
					+ padString2 + sessionsEnding + "\r\n").getBytes());
			}
			// Flushing after each row lets the client see rows as they are produced.
			aOut.flush();
		}
	}

	private int[] calculateActiveAndEndingSessions(String appName) {
		ApplicationStatus status = mApplications.get(appName);
		// Returns {active callers, sessions ending} for one application. With 10 counted sessions
		// and 7 active callers across all revisions, ending starts at 3. Two tracked subdialog
		// sessions, one of them ending, then give active 7 - 1 = 6 and ending 3 - 1 = 2.
		int totalApplicationSessionCount = status.getCount();
		int activeCallerCount = LanrenorServerConfiguration.getActiveCallerCountForAllRevisions(appName);
		int endingSessions = totalApplicationSessionCount - activeCallerCount;
		// Subtract the sessions to subdialogs from Active Callers.
		// These need to be tabulated separately since these are not toplevel sessions
		// and don't involve the license as it stands now.
		// Totals for these sessions go to "Sessions Ending".
	    // Does not count sessions waiting in on-hold queue.
		int activeSubdialogCount = 0;
		int totalEndingSubdialogSessionCount = 0;
		// Only sessions of this application started as subdialogs are counted here; each lowers
		// whichever of the two figures it was included in.
		Iterator<Entry<String, ControllerData>> it = mSessions.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ControllerData> entry = (Map.Entry<String, ControllerData>) it.next();
			ControllerData cd = (ControllerData) entry.getValue();
			if (cd != null) {
				String appForSession = cd.getApplicationName();
				if (appName.equals(appForSession)) {
					if (cd.isAppCalledAsSubdialog()) {
						if (cd.isSessionInEnding()) {
							totalEndingSubdialogSessionCount++;
						} else {
							activeSubdialogCount++;
						}
					}
				}

			}
		}
		activeCallerCount = activeCallerCount - activeSubdialogCount;
		endingSessions = endingSessions - totalEndingSubdialogSessionCount;
		return new int[] { activeCallerCount, endingSessions };
	}
	
	private void cmdGetPortsInUse(OutputStream aOut) throws IOException {
		// Writes only the number, with no line break, for scripts that parse the value.
		aOut.write(Integer.toString(LicenseManager.getInstance()
				.getPortsInUse()).getBytes());
		aOut.flush();
	}
	private void cmdGetUserSessions(OutputStream aOut) throws IOException {
		aOut.write(Integer.toString(LicenseManager.getInstance()
				.getUserSessions()).getBytes());
		aOut.flush();
	}

	@Override
	public void run() {

		try {
			// Poll the socket until a command arrives.
			if (isSocketAccepted()) {
				String command = getCommand(mSocket.getInputStream());
				// getCommand returns null while no bytes are available, so this loop keeps
				// polling, without sleeping, until the client sends something.
				while (command == null) {
					command = getCommand(mSocket.getInputStream());
				}
				executeCommand(mSocket.getOutputStream(), command);

				// Signals to external callers that the output is done.
				mSocket.getOutputStream().write(255);
			} else {
				// A rejected peer gets this text and no end marker, and no command is read.
				mSocket.getOutputStream().write(
						"Connection cannot be established from remote host\n"
								.getBytes());
			}
			// Closing again in finally has no effect on an already closed socket. It only matters
			// when an exception skipped this line.
			mSocket.close();
		} catch (Throwable t) {
			// Any throwable, including one from a command, is logged globally; nothing more is
			// written to the client.
			EventFactory
					.handleGlobalSystemError(
							"There was an error encountered having to do with the socket connection required to perform administration functionality. "
									+ "The error was: ", t);
		} finally {
			try {
				mSocket.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}
	
	 private boolean isSocketAccepted() {
		if (licenseIP == null) {
			// The peer is accepted when its address equals the socket's local address, as for a
			// client on the same host.
			if (mSocket.getInetAddress().equals(mSocket.getLocalAddress())) {
				return true;
			} else {
				return false;
			}
		} else {

			// When licenseIP is set, a peer whose textual address exactly equals it is also
			// accepted, because the comparison is on the address text and not on resolved
			// addresses.
			if (mSocket.getInetAddress().equals(mSocket.getLocalAddress())
					|| licenseIP
					.compareTo(mSocket.getInetAddress().getHostAddress())==0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Reads one command line from the stream, one byte per character.
	 * Returns null when no input is available yet.
	 */
	private String getCommand(InputStream aIn) throws IOException {
		// Each byte becomes one char, so only single-byte text arrives intact. Reading stops at
		// the first line feed, at end of stream, or when available() reports zero, returning what
		// has been read so far. Carriage returns are dropped, so CRLF and LF clients produce the
		// same command.
		if (aIn.available() > 0) {
			String command = "";
			while (aIn.available() > 0) {
				int b = aIn.read();

				// End of stream or end of line terminates the command.
				if (b == -1) {
					return command;
				} else if (b == '\n') {
					return command;
				} else if (b == '\r') {
					// a return character. Ignore.
					continue;
				} else {
					command += (char) b;
				}
			}
			return command;
		} else {
			return null;
		}
	}

	public static boolean newConnection(HttpSession aSession) {
		// Called for a new caller's session. It requires ControllerData in the session and an
		// application name present in mApplications. Both the server-wide flag and the
		// application's own flag must allow callers before the session is bound and counted.
		ControllerData contData = ControllerData.get(aSession);
		Assert.assertTrue("ControllerData must be set in session",
				contData != null);

		// Verify the server is running.
		if (Admin.globalSuspendInEffect) {
			return false;
		}

		// verify the application is running before taking the
		// connection.
		String appName = contData.getApplicationName();
		if (!mApplications.get(appName).isRunning()) {
			return false;
		}

		// Register a Session Object in the session that will
		// automatically be unregistered when the session ends.
		aSession.setAttribute(SessionObject.KEY, mSessionObject);
		return true;
	}

	// Re-registers a resumed session: increments the application's
	// session count and tracks the session again.
	public static void restoreConnection(ControllerData contData) {
		// Unlike newConnection, no suspend checks are made and no attribute is bound. The
		// application count and the session map entry are updated directly, which also wakes any
		// countdown waiting on that application's status.
		String appName = contData.getApplicationName();
		String sessionID = contData.getHttpSessionId();
		mApplications.get(appName).incrCount();
		mSessions.put(sessionID, contData);
	}

	public static boolean changeConnection(HttpSession aSession) {
		// Used when a session's ControllerData may now name a different application; the same
		// server and application checks as newConnection apply before anything changes.
		ControllerData contData = ControllerData.get(aSession);
		Assert.assertTrue("ControllerData must be set in session",
				contData != null);

		// Verify the server is running.
		if (Admin.globalSuspendInEffect) {
			return false;
		}

		// verify the application is running before modifying the connection
		String appName = contData.getApplicationName();
		if (!mApplications.get(appName).isRunning()) {
			return false;
		}

		// Re-register the Session Object in the session
		aSession.removeAttribute(SessionObject.KEY);
		// The attribute was removed first, so valueUnbound has already decremented the application
		// recorded in mSessions for this ID. Setting it again fires valueBound, which counts the
		// session against the application named in the current ControllerData.
		aSession.setAttribute(SessionObject.KEY, mSessionObject);
		return true;
	}

	/**
	 * Reads the is_running attribute from a status XML file.
	 * 
	 * Throw an exception if any errors are encountered.
	 */
	private static boolean getRunningStatus(String statusFile, LanrenorErrorHandler handler)
			throws LanrenorException {
		boolean running = false;
		// The handler is pointed at this file so any parse error it records names the right path.
		handler.resetFilePath(statusFile);
		Document doc = null;

		try {
			doc = XmlAccessUtil.getDocument(new File(statusFile), handler);
			// Parse problems reported to the handler rather than thrown still abort, with the
			// handler's message.
			if (handler.foundError()) {
				throw new LanrenorException(handler.getErrorMsg());
			}
			XPath xpath = XPathFactory.newInstance().newXPath();
			// A missing attribute, or any value other than "true" in some letter case, gives
			// false.
			running = Boolean.valueOf(xpath.evaluate("/status/@is_running", doc));
		} catch (IOException io) {
			// Each checked failure is wrapped with the file path and the cause's message, so
			// callers deal with LanrenorException only.
			throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS +
					io.getMessage(), io);
		}catch (SAXException e) {
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS +
					e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS +
					e.getMessage(), e);
		} catch (XPathExpressionException e) {
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS +
					e.getMessage(), e);
		}
		return running;
	}

	/**
	 * This method is responsible for setting the status of an application in an
	 * XML file.
	 */
	private static void setAppRunningStatus(String appName, boolean running,
			LanrenorErrorHandler handler) throws LanrenorException {

		// 1. Get the status file path.
		DirectoryStructure ds = DirectoryStructure.getInstance();
		// The status file and its DTD path come from the same directory layout that
		// getRunningStatus and initializeApp read.
		String statusFile = ds.getApplicationStatusPath(appName);
		String dtdPath = ds.getApplicationStatusDtdPath();
		handler.resetFilePath(statusFile);

		// 2. Parse the file in question
		Document doc = null;
		Node runningNode = null;

		try {
			doc = XmlAccessUtil.getDocument(new File(statusFile), handler);
			if (handler.foundError()) {
				throw new LanrenorException(handler.getErrorMsg());
			}
			XPath xpath = XPathFactory.newInstance().newXPath();
			// The attribute node itself is fetched so its value can be changed in place and the
			// rest of the document written back as it was read.
			runningNode = (Node) xpath.evaluate("/status/@is_running", doc,
					XPathConstants.NODE);
		} catch (IOException io) {
			throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS +
					io.getMessage(), io);
		}catch (SAXException e) {
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS +
					e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS + e.getMessage(), e);
		} catch (XPathExpressionException e) {
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS +
					e.getMessage(), e);
		}

		// 3. Update the dom object
		runningNode.setNodeValue(String.valueOf(running));

		// 4. Write the xml to disk.
		try {
			// FileWriter with append set to false truncates the file before outputXml writes the
			// updated document along with the DTD path.
			XmlAccessUtil.outputXml(doc, dtdPath, new FileWriter(statusFile, false));
		} catch (Exception e) {
			throw new LanrenorException(COULD_NOT_WRITE_TO_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS +
					e.getMessage(), e);
		}
	}

	/**
	 * This method is responsible for setting the global status in an XML file.
	 */
	private static void setGlobalRunningStatus(boolean running,
			LanrenorErrorHandler handler) throws LanrenorException {

		// 1. Get the status file path.
		DirectoryStructure ds = DirectoryStructure.getInstance();
		// Same read, modify and write cycle as setAppRunningStatus, but on the global status file
		// that initializeGlobal reads at startup.
		String statusFile = ds.getGlobalStatusPath();
		String dtdPath = ds.getGlobalStatusDtdPath();
		handler.resetFilePath(statusFile);

		// 2. Parse the file in question
		Document doc = null;
		Node runningNode = null;
		try {
			doc = XmlAccessUtil.getDocument(new File(statusFile), handler);
			if (handler.foundError()) {
				throw new LanrenorException(handler.getErrorMsg());
			}
			XPath xpath = XPathFactory.newInstance().newXPath();
			runningNode = (Node) xpath.evaluate("/status/@is_running", doc,
					XPathConstants.NODE);
		} catch (IOException io) {
			throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS +
					io.getMessage(), io);
		}catch (SAXException e) {
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS +
					e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS + e.getMessage(), e);
		} catch (XPathExpressionException e) {
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS +
					e.getMessage(), e);
		}
		
		// 3. Update the dom object
		runningNode.setNodeValue(String.valueOf(running));

		// 4. Write the xml to disk.
		try {
			XmlAccessUtil.outputXml(doc, dtdPath, new FileWriter(statusFile,
					false));
		} catch (Exception e) {
			throw new LanrenorException(COULD_NOT_WRITE_TO_XML_FILE_ERROR + statusFile + THE_ROOT_CAUSE_WAS +
					e.getMessage(), e);
		}
	}

	// The method to handle an error event.
	private void handleError(String appName, OutputStream aOut, Throwable exception, String function, String footer)
			throws IOException {
		// A non-LanrenorException shows its class name, then its message if any, then ". ". For
		// example an IllegalStateException with message "bad state" during update gives "Unable to
		// update the application 'shop'. The error was: java.lang.IllegalStateException: bad
		// state. " and then the log hint.
		String displayMessage = "Unable to " + function + " the application '" + appName
				+ "'. The error was: ";
		String exceptionClassName = exception.getClass().getName();
		
		// The match is on the exact class name, so a subclass of LanrenorException is shown with
		// its class name like any other throwable.
		if (exceptionClassName.equals(LanrenorException.class.getName())) {
			displayMessage += exception.getMessage();
		} else {
			displayMessage += exceptionClassName;
			String errorMessage = exception.getMessage();
			if (errorMessage != null) {
				displayMessage += ": " + errorMessage;
			}
			displayMessage += ". ";
		}
		// Deploy failures point to the global error log; every other function points to the
		// application's own error log.
		if ("deploy".equals(function)) {
			displayMessage += CONSOLE_SEE_GLOBAL_LOG_MSG;

		} else {
			displayMessage += CONSOLE_SEE_APP_LOG_MSG_1 + appName + CONSOLE_SEE_APP_LOG_MSG_2;
		}
		if (footer != null) {
			displayMessage += footer;
		}
		// The message is framed by asterisks and blank lines so it stands out among the other
		// console output.
		aOut.write(("\r\n*** " + displayMessage + " ***\r\n\r\n").getBytes());
		aOut.flush();
	}

	public void setSocket(Socket socket) {
		// For instances built with the no-argument constructor; run() needs a socket set first.
		this.mSocket = socket;
	}

	public void setLocalHost(String ip) {
		this.licenseIP = ip;
	}

	static class SessionObject implements HttpSessionBindingListener,
			Serializable {
		private static final long serialVersionUID = 7153379947029025275L;
		/**
		 * Both callbacks ignore events for any other attribute name, so only this key affects
		 * counts and tracking.
		 */
		public static final String KEY = "ADMIN_SESSION_OBJECT";

		public void valueUnbound(HttpSessionBindingEvent aEvent) {
			if (!Admin.SessionObject.KEY.equals(aEvent.getName())) {
				return;
			}

			// Marks the session as ending, decrements its application's count, and then stops
			// tracking the session. The decrement wakes countdown waiters and may release an
			// application waiting to be flushed. The application comes from the ControllerData
			// stored at bind time, not from the session's current data.
			String sessionID = aEvent.getSession().getId();
			ControllerData data = (ControllerData) Admin.mSessions.get(sessionID);
			data.setSessioninEnding(true);
			String appName = data.getApplicationName();
			ApplicationStatus status = (ApplicationStatus) Admin.mApplications.get(appName);
			status.decrCount();
			Admin.mSessions.remove(sessionID);
		}

		public void valueBound(HttpSessionBindingEvent aEvent) {
			if (!Admin.SessionObject.KEY.equals(aEvent.getName())) {
				return;
			}

			// The checks run before the session is tracked, so a refused session is neither in
			// mSessions nor counted.
			HttpSession session = aEvent.getSession();
			String sessionID = session.getId();
			ControllerData data = ControllerData.get(session);
			if (Admin.globalSuspendInEffect) {
				throw new AdminException(
						"The server has been suspended.  New calls are not accepted.");
			}
			// Without ControllerData the binding succeeds but nothing is tracked or counted.
			if (data != null) {
				String appName = data.getApplicationName();
				ApplicationStatus status = (ApplicationStatus) Admin.mApplications.
						get(appName);
				if (!status.isRunning()) {
					throw new AdminException("The application '" + appName 
							+ "' has been suspended.  New calls are not accepted.");
				}

				Admin.mSessions.put(sessionID, data);
				status.incrCount();
			}
		}
	}

	static class ApplicationStatus {
		/**
		 * mRunning false means new sessions are refused. mDeleted marks a release in progress and,
		 * once set by delete, is never cleared.
		 */
		private boolean mRunning;
		private boolean mDeleted;
		/**
		 * Number of sessions counted against the application; it is changed and read only under
		 * this object's monitor.
		 */
		private int mCount;
		/**
		 * When set, the application is released as soon as mCount reaches zero.
		 */
		private boolean mReadyToFlush;
		private String mName;

		public ApplicationStatus(String name, boolean running) {
			this.mName = name;
			this.mRunning = running;
			this.mDeleted = false;
			this.mCount = 0;
			this.mReadyToFlush = false;
		}

		public void suspend() {
			this.mRunning = false;
		}

		public void resume() {
			this.mRunning = true;
		}

		public void delete() {
			this.mRunning = false;
			this.mDeleted = true;
		}

		public boolean isRunning() {
			return this.mRunning;
		}

		public boolean isDeleted() {
			return this.mDeleted;
		}

		public synchronized void incrCount() {
			this.mCount++;
			// notifyAll wakes the countdown loops in the suspend and release commands, which wait
			// on this object.
			notifyAll();
		}

		public synchronized void decrCount() {
			this.mCount--;
			notifyAll();
			// The release runs on the thread ending the last session, while holding this monitor.
			// With mCount at 1 and the ready flag set, the decrement to 0 calls flushApp.
			if (this.mCount == 0) {
				if (this.mReadyToFlush)
					Admin.flushApp(this.mName);
			}
		}

		public synchronized int getCount() {
			return this.mCount;
		}

		public void setReadyToFlush() {
			mReadyToFlush = true;
		}
	}

	static class AdminException extends RuntimeException {
		private static final long serialVersionUID = -498454896159129909L;

		/**
		 * Unchecked so it can be thrown from the binding callbacks, which declare no checked
		 * exceptions.
		 */
		public AdminException(String aMsg) {
			super(aMsg);
		}
	}

	private void cmdConcurrentCallersStatus(OutputStream aOut) throws IOException {
		// These status queries write a bare number with no line break, preceded by a suspension
		// notice while the server is suspended.
		if (globalSuspendInEffect) {
			aOut.write("*** The server has been suspended.\r\n\r\n".getBytes());
		}
		
		LicenseManager lic = LicenseManager.getInstance();
		int totalCallCount = lic.getPortsInUse();
		aOut.write((totalCallCount + "").getBytes());
		aOut.flush();
	}
	
	private void cmdLicensePortsStatus(OutputStream aOut) throws IOException {
		if (globalSuspendInEffect) {
			aOut.write("*** The server has been suspended.\r\n\r\n".getBytes());
		}
		
		LicenseManager lic = LicenseManager.getInstance();
		int licensePorts = lic.getNumberOfPorts();
		aOut.write((licensePorts + "").getBytes());
		aOut.flush();
	}
	
	private void cmdAvailablePortsStatus(OutputStream aOut) throws IOException {
		if (globalSuspendInEffect) {
			aOut.write("*** The server has been suspended.\r\n\r\n".getBytes());
		}
		
		LicenseManager lic = LicenseManager.getInstance();
		int totalCallCount = lic.getPortsInUse();
		int licensePorts = lic.getNumberOfPorts();
		// Same difference as the Available Ports line of globalstatus: license ports minus ports
		// in use.
		aOut.write(((licensePorts - totalCallCount) + "").getBytes());
		aOut.flush();
	}
	
	private void cmdAppsStatus(OutputStream aOut) throws IOException {
		// Builds the same table as cmdGlobalStatus, with the same padding rules, but without the
		// banner and totals.
		if (globalSuspendInEffect) {
			aOut.write("*** The server has been suspended.\r\n\r\n".getBytes());
		}
		
		LicenseManager lic = LicenseManager.getInstance();
		int callsOnHold = lic.getOnHoldSessions();
		
		int longestLength = STATUS_APPLICATION_NAME_HEADER.length();
		Iterator<Entry<String, ApplicationStatus>> it = mApplications.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ApplicationStatus> entry = (Map.Entry<String, ApplicationStatus>)it.next();
			String appName = ((String)entry.getKey());
			int nameLength = appName.length();
			if (nameLength > longestLength) {
				longestLength = nameLength;
			}	
		}
		
		String padString = "";
		String padString2 = "";
		String padString3 = "";
		int nSpaces = ((longestLength - STATUS_APPLICATION_NAME_HEADER.length()) + STATUS_INITIAL_COLUMN_SPACING.length());
		for (int i=0; i<nSpaces; i++) {
			padString += " ";
		}
		String headerString = null;
		if (callsOnHold > 0){
			headerString = STATUS_APPLICATION_NAME_HEADER + padString
			+ STATUS_HEADER + STATUS_INITIAL_COLUMN_SPACING
			+ STATUS_ACTIVE_CALLERS_HEADER + STATUS_COLUMN_SPACING
			+ STATUS_SESSIONS_ENDING_HEADER + STATUS_COLUMN_SPACING
			+ STATUS_ON_HOLD_HEADER;
		}else{
			headerString = STATUS_APPLICATION_NAME_HEADER + padString
			+ STATUS_HEADER + STATUS_INITIAL_COLUMN_SPACING
			+ STATUS_ACTIVE_CALLERS_HEADER + STATUS_COLUMN_SPACING
			+ STATUS_SESSIONS_ENDING_HEADER;			
		}
		int headerStringLength = headerString.length();
		String separator = "";
		for (int i=0; i<headerStringLength; i++) {
			separator += "-";
		}
		aOut.write(("\r\n" + headerString + "\r\n").getBytes());
		aOut.write((separator + "\r\n").getBytes());
		
		it = mApplications.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ApplicationStatus> entry = (Map.Entry<String, ApplicationStatus>)it.next();
			String appName = (String)entry.getKey();
			
			padString = "";
			nSpaces = ((longestLength - appName.length()) + STATUS_INITIAL_COLUMN_SPACING.length());
			for (int i=0; i<nSpaces; i++) {
				padString += " ";
			}

			ApplicationStatus status = mApplications.get(appName);
			String statusString = null;
			if (status.isRunning()) {
				statusString = "Running    ";
			} else {
				statusString = "Suspended  ";
			}
			
			// Subdialog sessions are moved out of the active figure exactly as in the global
			// status table.
			int[] results = calculateActiveAndEndingSessions(appName);
			String activeCount = results[0] + "";
			String sessionsEnding = results[1] + "";
			
			padString2 = "";
			nSpaces = ((STATUS_ACTIVE_CALLERS_HEADER.length() + STATUS_COLUMN_SPACING.length()) - activeCount.length());
			for (int i=0; i<nSpaces; i++) {
				padString2 += " ";
			}
			// The on-hold column appears only when the server-wide on-hold count is above zero,
			// matching the header chosen above.
			if(callsOnHold > 0){
				padString3 = "";
				nSpaces = ((STATUS_SESSIONS_ENDING_HEADER.length() + STATUS_COLUMN_SPACING.length()) - sessionsEnding.length());
				for (int i=0; i<nSpaces; i++) {
					padString3 += " ";
				}
				aOut.write((appName + padString + statusString + activeCount
						+ padString2 + sessionsEnding
						+ padString3 + lic.getOnHoldSessions(appName)
					   + "\r\n").getBytes());				
			}else{
				aOut.write((appName + padString + statusString + activeCount
					+ padString2 + sessionsEnding + "\r\n").getBytes());
			}
			// Rows are flushed one at a time, so a slow calculation for one application does not
			// hold back rows already written.
			aOut.flush();
		}
	}
}
