package com.lanrenor.core.serviceability;

import com.cisco.ccbu.infra.Version;
import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;

/**
 * A utility for using the CC Serviceability products. This class
 * acts as a centralized place where the serviceability manager may
 * be setup and used.
 */
public final class SvcMgrUtil {

	/**
	 * A constant serverName for subsystem and server trace levels.
	 */
	private static final String _serverName = "VXML_SERVER";

	/**
	 * A private constructor to force a static method call.
	 */
	private SvcMgrUtil () {}

	/**
	 * Created lazily by getSvcMgr() and then reused for the life of the class.
	 */
	private static ServiceabilityManager m_svcMgr = null;
	public static final long TRACE_ACTIVITY_LOGGER = 65536;
	public static final String TRACE_ACTIVITY_LOGGER_STR = "ACT_LOG";

	/**
	 * Returns the current instance of the Serviceability Manager object.
	 *
	 * @return The current instance of the Serviceability Manager.
	 * This instance determines where trace messages will go.
	 */
	public static ServiceabilityManager getSvcMgr () {
		// Defaults are written only on the first call. Later property changes do not rebuild the
		// manager.
		if (m_svcMgr == null) {
			Version _currentVer = Version.getInstance();
			// Defaults apply only from major version 8 up. Older versions go straight to
			// getManager.
			if (_currentVer.getMajorVersion() >= 8) {
				// Fall back to default log level and trace mask when none are configured.
				String loglevelVXMLServer = PropertyManager.getProperty(_serverName + ".logLevel");
				String tracemaskVXMLServer = PropertyManager.getProperty(_serverName + ".traceMask");

				// Everything below depends on the server log level being unset. A missing trace
				// mask alone triggers nothing, and inside this branch VXML.logLevel is always set
				// to DEBUG, even if it was already configured.
				if (loglevelVXMLServer == null) {
					PropertyManager.setProperty("VXML", _serverName + ".logLevel", "DEBUG", true);

					if (tracemaskVXMLServer == null) {
						PropertyManager.setProperty("VXML", _serverName + ".traceMask", "0x00000041", true);
					}
					PropertyManager.setProperty("VXML", "VXML.logLevel", "DEBUG", true);

					String tracemaskVXMLSubsystem = PropertyManager.getProperty("VXML.traceMask");

					if (tracemaskVXMLSubsystem == null) {
						PropertyManager.setProperty("VXML", "VXML.traceMask", "0x00000041", true);
					}
				}
			}

			// Runs after the defaults, so the properties already exist when the manager is first
			// requested.
			m_svcMgr = ServiceabilityManager.getManager(_serverName);
		}

		return m_svcMgr;
	}

	/**
	 * A general method that can be used to trace a message.
	 *
	 * @param level This is the severity level that determines how the message
	 * 		is sent to subscribers.
	 * @param callguid The call guid used to tie related messages together
	 * 		within a thread.
	 * @param dnis The DNIS currently in use.
	 * @param ani The ANI currently in use.
	 * @param msg The message to send.
	 */
	public static final void trace (String level, String callguid, String dnis, String ani, String msg) {
		// The message sits between the call GUID and DNIS/ANI, e.g. "CALLGUID=g1 - started
		// DNIS=1000 ANI=2000". Null arguments print as "null".
		getSvcMgr().trace(level,
			String.format("CALLGUID=%s - %s DNIS=%s ANI=%s", callguid, msg, dnis, ani));
	}

	/**
	 * A general method that can be used to trace a message.
	 *
	 * @param level This is the severity level that determines how the message
	 * 		is sent to subscribers.
	 * @param callguid The call guid used to tie related messages together
	 * 		within a thread.
	 * @param dnis The DNIS currently in use.
	 * @param ani The ANI currently in use.
	 * @param msg The message to send.
	 * @param obj An optional object that relates to the current
	 * 		context. This object is queried for a subclass name and
	 * 		appended to identifying information for the message.
	 * @param methodName The name of the method that was in use at the
	 * 		point of message.
	 */
	public static final void trace (String level, String callguid, String dnis, String ani, String msg, Object obj, String methodName) {
		getSvcMgr().trace(level,
			String.format("CALLGUID=%s - %s DNIS=%s ANI=%s", callguid, msg, dnis, ani), obj, methodName);
	}

	/**
	 * A general method that can be used to trace a message.
	 *
	 * @param level This is the severity level that determines how the message
	 * 		is sent to subscribers.
	 * @param callguid The call guid used to tie related messages together
	 * 		within a thread.
	 * @param msg The message to send.
	 * @param obj An optional object that relates to the current
	 * 		context. This object is queried for a subclass name and
	 * 		appended to identifying information for the message.
	 * @param methodName The name of the method that was in use at the
	 * 		point of message.
	 */
	public static final void trace (String level, String callguid, String msg, Object obj, String methodName) {
		getSvcMgr().trace(level,
			String.format("CALLGUID=%s - %s", callguid, msg), obj, methodName);
	}

	/**
	 * A general method that can be used to trace a message.
	 *
	 * @param level This is the severity level that determines how the message
	 * 		is sent to subscribers.
	 * @param msg The message to send.
	 * @param obj An optional object that relates to the current
	 * 		context. This object is queried for a subclass name and
	 * 		appended to identifying information for the message.
	 * @param methodName The name of the method that was in use at the
	 * 		point of message.
	 */
	public static final void trace (String level, String msg, Object obj, String methodName) {
		// The leading "- " keeps lines without a call GUID in the same shape as those that have
		// one.
		getSvcMgr().trace(level,
			String.format("- %s", msg), obj, methodName);
	}

	/**
	 * A general method that can be used to trace a message.
	 *
	 * @param level This is the severity level that determines how the message
	 * 		is sent to subscribers.
	 * @param callguid The call guid used to tie related messages together
	 * 		within a thread.
	 * @param msg The message to send.
	 */
	public static final void trace (String level, String callguid, String msg) {
		getSvcMgr().trace(level, String.format("CALLGUID=%s - %s", callguid, msg));
	}

	/**
	 * A general method that can be used to trace a message.
	 *
	 * @param level This is the severity level that determines how the message
	 * 		is sent to subscribers.
	 * @param msg The message to send.
	 */
	public static final void trace (String level, String msg) {
		// Passes msg through with no prefix.
		getSvcMgr().trace(level, msg);
	}
}
