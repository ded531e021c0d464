package com.lanrenor.server.voiceElement.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.server.logger.events.DefaultInteractionEvent;
import com.lanrenor.server.voiceElement.VoiceElementBase;

/**
 * Builds the VoiceXML actions with which voice elements record what happens
 * between the caller and the voice browser. Each interaction is appended to the
 * VoiceXML variable lanrenor_vxmlLog as "|||action$$$value^^^elapsed", the
 * elapsed milliseconds since the element started, and the variable is submitted
 * with the next request.
 */
public class VoiceElementUtil {

	/**
	 * The event type of a nomatch.
	 */
	private static final int NOMATCH_EVENT = 1;

	/**
	 * The event type of a noinput.
	 */
	private static final int NOINPUT_EVENT = 2;

	/**
	 * The document variables counting the nomatch and noinput events of a collection.
	 */
	private static final String COLLECTION_NOMATCH_COUNT = "nomatch_count";
	private static final String COLLECTION_NOINPUT_COUNT = "noinput_count";

	/**
	 * The document variables counting the nomatch and noinput events of a confirmation.
	 */
	private static final String CONFIRMATION_NOMATCH_COUNT = "confirm_nomatch_count";
	private static final String CONFIRMATION_NOINPUT_COUNT = "confirm_noinput_count";

	/**
	 * Construction prohibited, use static methods.
	 */
	private VoiceElementUtil() {
	}

	/**
	 * Returns the action that logs the playing of an audio group.
	 * 
	 * @param audioGroupName the name of the audio group played
	 * @param pref the preferences of the call
	 * @return the assignment adding the interaction to lanrenor_vxmlLog
	 * @throws VException if the action cannot be built
	 */
	public static VAction getAudioGroupInteractionAssignment(String audioGroupName, VPreference pref)
		throws VException {
		return getInteractionAssignment(DefaultInteractionEvent.AUDIO_GROUP_ACTION_NAME, audioGroupName, pref);
	}

	/**
	 * Returns the action that logs a nomatch or noinput event.
	 * 
	 * @param eventType 1 for a nomatch, 2 for a noinput
	 * @param count the count of the event
	 * @param pref the preferences of the call
	 * @return the assignment adding the interaction to lanrenor_vxmlLog
	 * @throws VException if the event type is neither nomatch nor noinput or the
	 *             action cannot be built
	 */
	public static VAction getEventInteractionAssignment(int eventType, int count, VPreference pref)
		throws VException {
		String action = null;
		if (eventType == NOMATCH_EVENT) {
			action = DefaultInteractionEvent.NOMATCH_ACTION_NAME;
		}
		else if (eventType == NOINPUT_EVENT) {
			action = DefaultInteractionEvent.NOINPUT_ACTION_NAME;
		}
		else {
			throw new VException("Invalid event type " + eventType + ". It can only be 1 (nomatch) or 2 (noinput).");
		}
		return getInteractionAssignment(action, Integer.toString(count), pref);
	}

	/**
	 * Returns the action that counts a nomatch or noinput event of a collection
	 * in the document variable nomatch_count or noinput_count.
	 * 
	 * @param eventType 1 for a nomatch, 2 for a noinput
	 * @param pref the preferences of the call
	 * @return the assignment incrementing the counter
	 * @throws VException if the event type is neither nomatch nor noinput or the
	 *             action cannot be built
	 */
	public static VAction getEventCollectionCountersInteractionAssignment(int eventType, VPreference pref)
		throws VException {
		return getCounterAssignment(eventType, COLLECTION_NOMATCH_COUNT, COLLECTION_NOINPUT_COUNT, pref);
	}

	/**
	 * Returns the action that counts a nomatch or noinput event of a
	 * confirmation in the document variable confirm_nomatch_count or
	 * confirm_noinput_count.
	 * 
	 * @param eventType 1 for a nomatch, 2 for a noinput
	 * @param pref the preferences of the call
	 * @return the assignment incrementing the counter
	 * @throws VException if the event type is neither nomatch nor noinput or the
	 *             action cannot be built
	 */
	public static VAction getEventConfirmationCountersInteractionAssignment(int eventType, VPreference pref)
		throws VException {
		return getCounterAssignment(eventType, CONFIRMATION_NOMATCH_COUNT, CONFIRMATION_NOINPUT_COUNT, pref);
	}

	/**
	 * Builds the assignment that increments the counter of the event type.
	 */
	private static VAction getCounterAssignment(int eventType, String nomatchCounter, String noinputCounter,
		VPreference pref) throws VException {
		String counter = null;
		if (eventType == NOMATCH_EVENT) {
			counter = nomatchCounter;
		}
		else if (eventType == NOINPUT_EVENT) {
			counter = noinputCounter;
		}
		else {
			throw new VException("Invalid event type " + eventType + ". It can only be 1 (nomatch) or 2 (noinput).");
		}
		return VAction.getNew(pref, VAction.ASSIGN, counter, counter + " + 1", false);
	}

	/**
	 * Builds the assignment that appends "|||action$$$value^^^elapsed" to
	 * lanrenor_vxmlLog, the elapsed time being computed by the voice browser.
	 */
	private static VAction getInteractionAssignment(String action, String value, VPreference pref)
		throws VException {
		String expr = VoiceElementBase.VXML_LOG_VARIABLE_NAME + " + '|||" + action + "$$$' + '" + value
			+ "' + '^^^' + application.getElapsedTime(" + VoiceElementBase.ELEMENT_START_TIME_MILLISECS + ")";
		return VAction.getNew(pref, VAction.ASSIGN, VoiceElementBase.VXML_LOG_VARIABLE_NAME, expr, false);
	}
}
