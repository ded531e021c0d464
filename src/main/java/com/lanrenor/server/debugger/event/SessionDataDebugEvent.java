package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.List;

/**
 * This event represents any session data that is set or stored upon the
 * current session. This information consists of:
 * <ul>
 * <li> The current date and time at the moment the
 * activity occurred.
 * <li> The name of the application.
 * <li> An {@link ApplicationAPI application reference} that the event occurred.  </li>
 * <li> A {@link ManagementAPI session reference} that the event occurred.  </li>
 * <li> A list of names for the session data that was modified.  </li>
 * <li> A list of values for the session data that was modified.  </li>
 * <li> A list of types for the session data that was modified.  </li>
 * </ul>
 */
public class SessionDataDebugEvent extends ActivityDebugEvent {

	/**
	 * Changing this value makes previously serialized instances of this event fail to deserialize.
	 */
	private static final long serialVersionUID = 2587625267123635882l;

	/**
	 * A list of names for the session data that was modified.
	 * This list should not be modified.
	 */
	private List<String> dataNames = null;

	/**
	 * A list of values for the session data that was modified.
	 * This list should not be modified.
	 */
	private List<String> dataValues = null;

	/**
	 * A list of types for the session data that was modified.
	 * This list should not be modified.
	 */
	private List<String> dataTypes = null;

	/**
	 * Creates a new session data event.
	 *
	 * @param eventTimestamp The time in milliseconds when the activity occurred.
	 * @param applicationName The name of this application in which the activity occurred.
	 * @param applicationReference A reference to the application in which the activity occurred.
	 * @param sessionReference A reference to the session on which the activity occurred.
	 * @param dataNames A list of names for the session data that was modified.  This list should not be modified.
	 * @param dataValues A list of values for the session data that was modified.  This list should not be modified.
	 * @param dataTypes A list of types for the session data that was modified.  This list should not be modified.
	 */
	public SessionDataDebugEvent(long eventTimestamp, String applicationName, ApplicationAPI applicationReference, ManagementAPI sessionReference, List<String> dataNames, List<String> dataValues, List<String> dataTypes) {
		// The type name is fixed here, so every instance reports "sessionData" whatever arguments
		// are passed.
		super("sessionData", eventTimestamp, applicationName, applicationReference, sessionReference);
		// The three lists are kept by reference, not copied, so changes the caller makes later
		// show through this event. Null lists are stored as given.
		this.dataNames = dataNames;
		this.dataValues = dataValues;
		this.dataTypes = dataTypes;
	}

	/**
	 * A list of names for the session data that was modified.
	 *
	 * @return The list of names. This list should not be modified.
	 */
	public List<String> getDataNames() {
		// The stored list itself is returned, so a caller that modifies it changes this event's
		// data for every other reader.
		return dataNames;
	}

	/**
	 * A list of values for the session data that was modified.
	 *
	 * @return The list of values. This list should not be modified.
	 */
	public List<String> getDataValues() {
		return dataValues;
	}

	/**
	 * A list of types for the session data that was modified.
	 *
	 * @return The list of types. This list should not be modified.
	 */
	public List<String> getDataTypes() {
		return dataTypes;
	}
}
