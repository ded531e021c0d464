package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Interaction event whose content is a run of "|||action$$$value^^^elapsedMilliseconds" entries.
 * Each entry becomes one Interaction in data.
 */
public class DefaultInteractionEvent extends ElementInteractionEvent
{
	/**
	 * The header and footer wrap the raw content in quotes, so the exception message shows exactly
	 * what failed to parse.
	 */
	protected static final String BAD_DEFAULT_INTERACTION_STRING_HEADER = "The interaction data could not be parsed because it did not match the expected default interaction format. The data submitted was \"";
	protected static final String BAD_DEFAULT_INTERACTION_STRING_FOOTER = "\".";
	/**
	 * String that represents the nomatch action.
	 */
	public static final String NOMATCH_ACTION_NAME = "nomatch";
	/**
	 * String that represents the noinput action.
	 */
	public static final String NOINPUT_ACTION_NAME = "noinput";
	/**
	 * String that represents the audio_group action.
	 */
	public static final String AUDIO_GROUP_ACTION_NAME = "audio_group";
	/**
	 * String that represents the inputmode action. Its value is INPUTMODE_DTMF or
	 * INPUTMODE_SPEECH.
	 */
	public static final String INPUTMODE_ACTION_NAME = "inputmode";
	/**
	 * String that represents the utterance action.
	 */
	public static final String UTTERANCE_ACTION_NAME = "utterance";
	/**
	 * String that represents the interpretation action.
	 */
	public static final String INTERPRETATION_ACTION_NAME = "interpretation";
	/**
	 * String that represents the confidence action.
	 */
	public static final String CONFIDENCE_ACTION_NAME = "confidence";
	/**
	 * String that represents the dtmf input mode value.
	 */
	public static final String INPUTMODE_DTMF = "dtmf";
	/**
	 * String that represents the speech input mode value.
	 */
	public static final String INPUTMODE_SPEECH = "speech";

	/**
	 * Class that represents a single interaction that occurred within the questioning element.
	 */
	public class Interaction
	{
		/**
		 * The number of elapsed milliseconds for the interaction.
		 */
		public long elapsedMilliseconds = -1;

		/**
		 * A string that describes the type of interaction that occurred.
		 */
		public String	action = null;

		/**
		 * The value of the action.
		 */
		public String value = null;

		/**
		 * Constructs a new Interaction with the given elapsed milliseconds, action, and value.
		 * @param theElapsedTime The number of elapsed milliseconds for the interaction.
		 * @param theAction The type of interaction.
		 * @param theValue The value of the action.
		 */
		public Interaction(long theElapsedTime, String theAction, String theValue)
		{
			elapsedMilliseconds = theElapsedTime;
			action = theAction;
			value = theValue;
		}
	}

	/**
	 * Instance variable that stores the parsed data.
	 */
	protected ArrayList data = new ArrayList();

	/**
	 * Constructs a new DefaultInteractionEvent with the given arguments.
	 * @param timestamp The time and date this event occurred.
	 * @param globalAPI The instance of the LoggerApplicationAPI that was in use at
	 * the time of this event.
	 * @param appName The name of the Lanrenor application that was
	 * running when the event occurred.
	 * @param api The LoggerAPI that was in use at the time of this event.
	 * @param theElementName The name of the questioning element.
	 * @param theContent Contains the information related to the interaction
	 * with the questioning element.  This information is an encoded string
	 * that must be parsed into meaningful data.
	 */
	public DefaultInteractionEvent(Calendar timestamp,
																 LoggerApplicationAPI globalAPI,
																 String appName,
																 LoggerAPI api,
																 String theElementName,
																 String theContent)
	{
		// This constructor does not fill data. It stays empty until parseContent runs.
		super("defaultInteraction", timestamp, globalAPI, appName, api, theElementName, theContent);
	}

	/**
	 * Gets the parsed data as an ArrayList of Interaction objects.
	 * @return Returns the parsed data as an ArrayList of Interaction objects.
	 */
	public ArrayList getParsedData()
	{
		// This returns the live list, not a copy. Changes by the caller affect the counts and
		// entries returned by the other getters.
		return data;
	}

	/**
	 * Gets the number of interactions that occurred as part of this event.
	 * @return Returns the number of interactions that occurred as part of this
	 * event.
	 */
	public int getNumberOfInteractions()
	{
		return data.size();
	}

	/**
	 * Gets a single parsed interaction.
	 * @param index Zero-based index of which interaction to return.
	 * @return An Interaction object holding all of the parsed data for a
	 * single interaction.  If the interaction specified does not exist,
	 * then this method returns null.
	 */
	public Interaction getSingleEntry(int index)
	{
		// Out-of-range indexes, including negative ones, give null instead of throwing. The
		// getters below turn that into -1 or null.
		if (index < 0 || index >= data.size())
		{
			return null;
		}
		return (Interaction)data.get(index);
	}

	/**
	 * Gets the number of elapsed milliseconds for a single interaction.
	 * @param index Zero-based index of which interaction to return.
	 * @return Returns the number of elapsed milliseconds for the Interaction
	 * identified by the index argument.  If an interaction does not exist,
	 * this method returns -1.
	 */
	public long getElapsedMilliseconds(int index)
	{
		Interaction entry = this.getSingleEntry(index);
		if (entry == null)
		{
			return -1;
		}
		else
		{
			return entry.elapsedMilliseconds;
		}
	}

	/**
	 * Gets the action for a single interaction. The action describes the type of interaction that
	 * occurred.
	 * @param index Zero-based index of which interaction to return.
	 * @return Returns a string that describes the type of interaction action
	 * for the Interaction identified by the index argument. If an interaction does not exist,
	 * this method returns null.
	 */
	public String getAction(int index)
	{
		Interaction entry = this.getSingleEntry(index);
		if (entry == null)
		{
			return null;
		}
		else
		{
			return entry.action;
		}
	}

	/**
	 * Gets the value for a single interaction.
	 * @param index Zero-based index of which interaction to return.
	 * @return Returns the value of the action for the Interaction
	 * identified by the index argument. If an interaction does not exist,
	 * this method returns null.
	 */
	public String getValue(int index)
	{
		Interaction entry = this.getSingleEntry(index);
		if (entry == null)
		{
			return null;
		}
		else
		{
			return entry.value;
		}
	}

	/**
	 * Parses the content into Interaction objects. Each entry has the form
	 * "|||action$$$value^^^elapsedMilliseconds".
	 * @throws EventException Thrown if an exception occured while parsing the content.
	 */
	@Override
	public void parseContent() throws EventException
	{
		// Test for empty
		if (content == null || "".equals(content.trim()))
		{
			// No data to parse
		}
		else
		{
			// Example: "|||inputmode$$$dtmf^^^1200|||nomatch$$$1^^^3400" yields (1200,
			// "inputmode", "dtmf") and then (3400, "nomatch", "1").
			int tokenBeginIndex = -1;
			int tokenEndIndex = -1;
			try
			{
				while (true)
				{
					// Each pass starts from the end of the previous time field. Adding 3 skips the
					// three-character "|||" marker.
					tokenBeginIndex = content.indexOf("|||", tokenBeginIndex) + 3;
					tokenEndIndex = content.indexOf("$$$", tokenBeginIndex);
					// If "$$$" or "^^^" is missing, indexOf returns -1 and substring throws. The
					// catch below turns that into an EventException.
					String actionName = content.substring(tokenBeginIndex, tokenEndIndex);
					tokenBeginIndex = tokenEndIndex + 3;
					tokenEndIndex = content.indexOf("^^^", tokenBeginIndex);
					String actionValue = content.substring(tokenBeginIndex, tokenEndIndex);
					tokenBeginIndex = tokenEndIndex + 3;
					// Finding no further "|||" after the time field is what marks the last entry
					// and ends the loop.
					tokenEndIndex = content.indexOf("|||", tokenBeginIndex);

					long actionTime = -1;
					if (tokenEndIndex == -1)
					{
						// This is the last entry.
						String timeElapsed = content.substring(tokenBeginIndex);
						// A time field that is not a valid long throws NumberFormatException,
						// which is also wrapped below.
						actionTime = Long.parseLong(timeElapsed);
						data.add(new Interaction(actionTime, actionName, actionValue));
						break;
					}
					else
					{
						// This isn't the last entry.
						String timeElapsed = content.substring(tokenBeginIndex, tokenEndIndex);
						actionTime = Long.parseLong(timeElapsed);
						data.add(new Interaction(actionTime, actionName, actionValue));
					}
				}
			}
			catch (Throwable t)
			{
				// Entries added before the failure remain in data. data is also never cleared, so
				// a second call appends duplicate entries.
				throw new EventException(DefaultInteractionEvent.BAD_DEFAULT_INTERACTION_STRING_HEADER + content + DefaultInteractionEvent.BAD_DEFAULT_INTERACTION_STRING_FOOTER, t);
			}
		}
	}
}
