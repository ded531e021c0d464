/*
 * Stand-in for com.cisco.ccbu.infra.serviceability.ServiceabilityManager, from
 * Cisco's CCBU infrastructure library (not served by any public registry). Only the
 * members the server calls are here. Traces, errors and alerts go to
 * java.util.logging, to the logger named after the manager: traces at FINE,
 * alerts at WARNING, errors and critical conditions at SEVERE. Whether a trace is
 * wanted is decided by the trace mask in the property "<name>.traceMask"
 * (default 0x41: calls and exceptions). No alert transport (SNMP, syslog) exists:
 * alerts are enabled and go to the log.
 */
package com.cisco.ccbu.infra.serviceability;

import com.cisco.ccbu.infra.properties.PropertyManager;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The trace, log and alert sink of a server.
 */
public final class ServiceabilityManager {

	/**
	 * The trace mask used when none is configured: CALL (1) and exceptions (64).
	 */
	private static final long DEFAULT_TRACE_MASK = 0x41L;

	/**
	 * The managers created so far, by server name.
	 */
	private static final Map<String, ServiceabilityManager> MANAGERS = new HashMap<String, ServiceabilityManager>();

	/**
	 * The name of the server this manager traces for.
	 */
	private final String name;

	/**
	 * Where the messages go.
	 */
	private final Logger logger;

	private ServiceabilityManager(String name) {
		this.name = name;
		this.logger = Logger.getLogger(name);
	}

	/**
	 * Returns the manager of a server, creating it on first use.
	 *
	 * @param name The name of the server.
	 * @return The manager, never null.
	 */
	public static synchronized ServiceabilityManager getManager(String name) {
		ServiceabilityManager manager = MANAGERS.get(name);
		if (manager == null) {
			manager = new ServiceabilityManager(name);
			MANAGERS.put(name, manager);
		}
		return manager;
	}

	/**
	 * Returns whether traces of the given kind are wanted.
	 *
	 * @param mask The trace bits of the message (1 = call, 2 = method entry/exit,
	 * 8 = low-level trace, 64 = exceptions, 1024 = messages).
	 * @return true if one of the bits is set in the configured trace mask.
	 */
	public boolean willTrace(long mask) {
		return (mask & getTraceMask()) != 0;
	}

	/**
	 * Traces a message.
	 *
	 * @param level The trace level name (CALL, METHOD_ENTRY, EXCEPTION, ...).
	 * @param msg The message.
	 */
	public void trace(String level, String msg) {
		logger.log(Level.FINE, "[" + level + "] " + msg);
	}

	/**
	 * Traces a message from a method of an object.
	 *
	 * @param level The trace level name.
	 * @param msg The message.
	 * @param source The object that traces, or null.
	 * @param method The name of the method that traces.
	 */
	public void trace(String level, String msg, Object source, String method) {
		logger.logp(Level.FINE, source == null ? name : source.getClass().getName(), method, "[" + level + "] " + msg);
	}

	/**
	 * Traces a message about a call from a method of an object.
	 *
	 * @param level The trace level name.
	 * @param callGuid The id of the call.
	 * @param msg The message.
	 * @param source The object that traces, or null.
	 * @param method The name of the method that traces.
	 */
	public void trace(String level, String callGuid, String msg, Object source, String method) {
		trace(level, "CALLGUID=" + callGuid + " - " + msg, source, method);
	}

	/**
	 * Logs an error.
	 *
	 * @param id The message, with {0}, {1}, ... for the arguments.
	 * @param args The arguments of the message.
	 */
	public void error(String id, Object[] args) {
		logger.log(Level.SEVERE, MessageFormat.format(id, args));
	}

	/**
	 * Logs a critical condition.
	 *
	 * @param id The message, with {0}, {1}, ... for the arguments.
	 * @param args The arguments of the message.
	 */
	public void critical(String id, Object[] args) {
		logger.log(Level.SEVERE, MessageFormat.format(id, args));
	}

	/**
	 * Raises an alert.
	 *
	 * @param id The message, with {0}, {1}, ... for the arguments.
	 * @param args The arguments of the message.
	 */
	public void alert(String id, Object[] args) {
		logger.log(Level.WARNING, MessageFormat.format(id, args));
	}

	/**
	 * Returns whether alerts are raised.
	 *
	 * @return true: alerts go to the log.
	 */
	public boolean isAlertEnabled() {
		return true;
	}

	/**
	 * Reads the configured trace mask.
	 *
	 * @return The trace mask, or the default when none or a bad one is configured.
	 */
	private long getTraceMask() {
		String mask = PropertyManager.getProperty(name + ".traceMask");
		if (mask == null) {
			return DEFAULT_TRACE_MASK;
		}
		try {
			return Long.decode(mask.trim());
		} catch (NumberFormatException e) {
			return DEFAULT_TRACE_MASK;
		}
	}
}
