package com.lanrenor.server.sayitsmart;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The SayItSmartDisplay class is used by SayItSmartBase to
 * describe itself.  This class holds a real name, a display name
 * and a description for the plugin type and for each of its
 * input formats, output formats and filesets.
 *
 * @see SayItSmartBase
 */
public class SayItSmartDisplay
{
	/**
	 * These constants define the kinds of display data; they select
	 * the error message used when verifying data.
	 */
	private static final int TYPE = 0;
	/**
	 * These values index the error message arrays, so they must stay 0 to 3 and match the slots
	 * filled in the static block.
	 */
	private static final int INPUT_FORMAT = 1;
	private static final int OUTPUT_FORMAT = 2;
	private static final int FILESET = 3;

	/**
	 * The real name of the Say It Smart plugin instance as a whole.
	 */
	private String typeRealName = null;

	/**
	 * The display name of the Say It Smart plugin instance as a whole.
	 *
	 * @see #getTypeDisplayName()
	 * @see #setTypeDisplayName(String)
	 */
	private String typeDisplayName = null;

	/**
	 * The description of the Say It Smart plugin instance as a whole.
	 *
	 * @see #getTypeDescription()
	 * @see #setTypeDescription(String)
	 */
	private String typeDescription = null;

	/**
	 * This HashMap contains all of the input formats for this Say It Smart plugin.
	 * Each entry will have a real name key mapping to its own data object.
	 * The real name key can be used to retrieve the data object which can then be
	 * used to retrieve the display name and description of that input format.
	 */
	private HashMap inputFormats = new HashMap();

	/**
	 * This HashMap contains all of the output formats for this Say It Smart plugin.
	 * Each entry will have a real name key mapping to its own data object.
	 * The real name key can be used to retrieve the data object which can then be
	 * used to retrieve the display name and description of that output format.
	 */
	private HashMap outputFormats = new HashMap();

	/**
	 * This HashMap contains all of the filesets for this Say It Smart plugin.
	 * Each entry will have a real name key mapping to its own data object.
	 * The real name key can be used to retrieve the data object which can then be
	 * used to retrieve the display name and description of that fileset.
	 */
	private HashMap filesets = new HashMap();



	/**
	 * When a SayItSmartDisplay fileset, input format, output format, or type is given a bad real name value,
	 * then the error should be thrown for the appropriate reason.  So, these are all of the error statements that will
	 * be thrown when these conditions occur.
	 */
	private static final String[] BAD_REAL_NAME_ERROR = new String[4];
	/**
	 * Both parts are built around the real name: PART1 + realName + PART2.
	 */
	private static final String[] BAD_DISPLAY_NAME_ERROR_PART1 = new String[4];
	private static final String[] BAD_DISPLAY_NAME_ERROR_PART2 = new String[4];
	/**
	 * Fills the message arrays once, when the class loads; verifyData reads them by type.
	 */
	static
	{
		BAD_REAL_NAME_ERROR[0] = "The real name for a Say It Smart plugin type cannot be null, an empty string, or contain the characters " +
								 "'{', '}', '<', '>', '/', '\\', '&', or '\"'.";
		BAD_REAL_NAME_ERROR[1] = "The real name for an input format cannot be null, an empty string, or contain the characters " +
								 "'{', '}', '<', '>', '/', '\\', '&', or '\"'.";
		BAD_REAL_NAME_ERROR[2] = "The real name for an output format cannot be null, an empty string, or contain the characters " +
								 "'{', '}', '<', '>', '/', '\\', '&', or '\"'.";
		BAD_REAL_NAME_ERROR[3] = "The real name for a fileset cannot be null, an empty string, or contain the characters " +
								 "'{', '}', '<', '>', '/', '\\', '&', or '\"'.";
		BAD_DISPLAY_NAME_ERROR_PART1[0] = "The display name for the Say It Smart plugin with the type named \"";
		BAD_DISPLAY_NAME_ERROR_PART1[1] = "The display name for the input format named \"";
		BAD_DISPLAY_NAME_ERROR_PART1[2] = "The display name for the output format named \"";
		BAD_DISPLAY_NAME_ERROR_PART1[3] = "The display name for the fileset named \"";
		BAD_DISPLAY_NAME_ERROR_PART2[0] = "\" cannot be null or an empty string.";
		BAD_DISPLAY_NAME_ERROR_PART2[1] = "\" cannot be null or an empty string.";
		BAD_DISPLAY_NAME_ERROR_PART2[2] = "\" cannot be null or an empty string.";
		BAD_DISPLAY_NAME_ERROR_PART2[3] = "\" cannot be null or an empty string.";
	}


	/**
	 * The class data is a storage object to hold a display name
	 * (whether it be of an input format, an output format, or a fileset)
	 * and a description for that entry.
	 */
	private class data
	{
		/**
		 * The name of the current &quot;name spot&quot;.
		 */
		public String displayName = null;

		/**
		 * A description of the current &quot;name spot&quot;.
		 */
		public String description = null;

		/**
		 * Constructs a data object.
		 *
		 * @param displayName The name of this entry to be displayed to the user in certain interfaces.
		 * @param description A description of this entry.
		 */
		public data(String displayName, String description)
		{
			this.displayName = displayName;
			this.description = description;
		}
	}


	/**
	 * Creates the display information with the plugin's names and description.
	 *
	 * @param typeRealName The real name of the Say It Smart plugin that is used internally.
	 * @param typeDisplayName The name of the Say It Smart plugin that is displayed to the
	 * user.
	 * @param typeDescription The description of the Say It Smart plugin.
	 *
	 * @throws SayItSmartException If the typeRealName is invalid or the typeDisplayName is null or
	 * an empty string.
	 *
	 * @see SayItSmartBase
	 * @see #setTypeDisplayName(String)
	 * @see #setTypeDescription(String)
	 */
	public SayItSmartDisplay(String typeRealName, String typeDisplayName, String typeDescription)
	throws SayItSmartException
	{
		// Verify that this data is correct before setting these values.
		this.verifyData(TYPE, typeRealName, typeDisplayName, typeDescription);
		// Fields are assigned only after verifyData succeeds.
		this.typeRealName = typeRealName;
		this.typeDisplayName = typeDisplayName;
		this.typeDescription = typeDescription;
	}

	/**
	 * This method will add the specified input format to the list of <i>input formats</i>
	 * for the implementing Say It Smart plugin.
	 *
	 * @param realName The real name of the input format.
	 * @param displayName The display name of the input format.
	 * @param description The description of the input format.
	 *
	 * @throws SayItSmartException If the realName is invalid or the displayName is null or an empty string.
	 */
	public void addInputFormat(String realName, String displayName, String description)
	throws SayItSmartException
	{
		// Verify that this data is correct before adding it in.
		this.verifyData(INPUT_FORMAT, realName, displayName, description);
		// put replaces any existing entry with the same real name. The display and dependency
		// objects keep separate sets of names.
		this.inputFormats.put(realName, new data(displayName, description));
	}

	/**
	 * This method will add the specified output format to the list of <i>output formats</i>
	 * for the implementing Say It Smart plugin.
	 *
	 * @param realName The real name of the output format.
	 * @param displayName The display name of the output format.
	 * @param description The description of the output format.
	 *
	 * @throws SayItSmartException If the realName is invalid or the displayName is null or an empty string.
	 */
	public void addOutputFormat(String realName, String displayName, String description)
	throws SayItSmartException
	{
		// Verify that this data is correct before adding it in.
		this.verifyData(OUTPUT_FORMAT, realName, displayName, description);
		this.outputFormats.put(realName, new data(displayName, description));
	}

	/**
	 * This method will add the specified fileset to the list of <i>filesets</i>
	 * for the implementing Say It Smart plugin.
	 *
	 * @param realName The real name of the fileset.
	 * @param displayName The display name of the fileset.
	 * @param description The description of the fileset.
	 *
	 * @throws SayItSmartException If the realName is invalid or the displayName is null or an empty string.
	 */
	public void addFileset(String realName, String displayName, String description)
	throws SayItSmartException
	{
		// Verify that this data is correct before adding it in.
		this.verifyData(FILESET, realName, displayName, description);
		this.filesets.put(realName, new data(displayName, description));
	}

	/**
	 * This method will remove a preexisting input format from the list of <i>input formats</i>.
	 *
	 * @param realName The real name of the input format.
	 */
	public void removeInputFormat(String realName)
	{
		// Removing a name that was never added does nothing.
		this.inputFormats.remove(realName);
	}

	/**
	 * This method will remove a preexisting output format from the list of <i>output formats</i>.
	 *
	 * @param realName The real name of the output format.
	 */
	public void removeOutputFormat(String realName)
	{
		this.outputFormats.remove(realName);
	}

	/**
	 * This method will remove a preexisting fileset from the list of <i>filesets</i>.
	 *
	 * @param realName The real name of the fileset.
	 */
	public void removeFileset(String realName)
	{
		this.filesets.remove(realName);
	}


	/**
	 * @return The real name of the Say It Smart Plugin for this SayItSmartDisplay object.
	 *
	 * @see #setTypeRealName(String)
	 */
	public String getTypeRealName()
	{
		return this.typeRealName;
	}

	/**
	 * @return The display name of the Say It Smart Plugin for this SayItSmartDisplay object.
	 *
	 * @see #setTypeDisplayName(String)
	 */
	public String getTypeDisplayName()
	{
		return this.typeDisplayName;
	}

	/**
	 * @return The description of the Say It Smart Plugin for this SayItSmartDisplay object.
	 *
	 * @see #setTypeDescription(String)
	 */
	public String getTypeDescription()
	{
		return this.typeDescription;
	}

	/**
	 * @param typeRealName Sets the real name of this Say It Smart Plugin.
	 *
	 * @throws SayItSmartException If the typeRealName is null or an empty string or if
	 * it contains the characters '{', '}', '<', '>', '/', '\', '&', or '\"'.
	 *
	 * @see #getTypeRealName()
	 */
	public void setTypeRealName(String typeRealName)
	throws SayItSmartException
	{
		// The current display name is checked again here; the constructor already verified it, so
		// only the new real name can fail, and on failure the old value is kept.
		this.verifyData(TYPE, typeRealName, this.typeDisplayName, this.typeDescription);
		this.typeRealName = typeRealName;
	}

	/**
	 * @param typeDisplayName Sets the display name of this Say It Smart Plugin.
	 *
	 * @throws SayItSmartException If the typeDisplayName is null or an empty string.
	 *
	 * @see #getTypeDisplayName()
	 */
	public void setTypeDisplayName(String typeDisplayName)
	throws SayItSmartException
	{
		this.verifyData(TYPE, this.typeRealName, typeDisplayName, this.typeDescription);
		this.typeDisplayName = typeDisplayName;
	}

	/**
	 * @param typeDescription Sets the description of this Say It Smart Plugin.
	 *
	 * @see #getTypeDescription()
	 */
	public void setTypeDescription(String typeDescription)
	{
		// The description is never validated and may be null.
		this.typeDescription = typeDescription;
	}

	/**
	 * @return The display name of the input format based on the real name passed in.
	 *
	 * @see #addInputFormat(String, String, String)
	 * @see #getInputFormatDescription(String)
	 */
	public String getInputFormatDisplayName(String realName)
	{
		// The real name must have been added; otherwise get returns null and the dereference
		// throws NullPointerException. The same holds for the other getters below.
		return ((data)this.inputFormats.get(realName)).displayName;
	}

	/**
	 * @return The display name of of the output format based on the real name passed in.
	 *
	 * @see #addOutputFormat(String, String, String)
	 * @see #getOutputFormatDescription(String)
	 */
	public String getOutputFormatDisplayName(String realName)
	{
		return ((data)this.outputFormats.get(realName)).displayName;
	}

	/**
	 * @return The display name of the fileset based on the real name passed in.
	 *
	 * @see #addFileset(String, String, String)
	 * @see #getFilesetDescription(String)
	 */
	public String getFilesetDisplayName(String realName)
	{
		return ((data)this.filesets.get(realName)).displayName;
	}

	/**
	 * @param realName The real name of the input format.
	 * @return The description of the input format based on the real name passed in.
	 *
	 * @see #addInputFormat(String, String, String)
	 * @see #getInputFormatDisplayName(String)
	 */
	public String getInputFormatDescription(String realName)
	{
		return ((data)this.inputFormats.get(realName)).description;
	}

	/**
	 * @param realName The real name of the output format.
	 * @return The description of the output format based on the real name passed in.
	 *
	 * @see #addOutputFormat(String, String, String)
	 * @see #getOutputFormatDisplayName(String)
	 */
	public String getOutputFormatDescription(String realName)
	{
		return ((data)this.outputFormats.get(realName)).description;
	}

	/**
	 * @param realName The real name of the fileset.
	 * @return The description of the fileset based on the real name passed in.
	 *
	 * @see #addFileset(String, String, String)
	 * @see #getFilesetDisplayName(String)
	 */
	public String getFilesetDescription(String realName)
	{
		return ((data)this.filesets.get(realName)).description;
	}

	/**
	 * @return The list of all the input formats for this Say It Smart plugin,
	 * known by their real name references.
	 *
	 * @see #getOutputFormats()
	 */
	public String[] getInputFormats()
	{
		// Order follows HashMap and is unspecified. An empty map gives an empty array, not null as
		// in SayItSmartDependency.getParents.
		String[] toReturn = new String[this.inputFormats.size()];
		Iterator it = this.inputFormats.keySet().iterator();
		int i = 0;


		while (it.hasNext())
		{
			toReturn[i] = (String)it.next();
			i++;
		}

		return toReturn;
	}

	/**
	 * @return The list of all the output formats for this Say It Smart plugin,
	 * known by their real name references.
	 *
	 * @see #getInputFormats()
	 */
	public String[] getOutputFormats()
	{
		String[] toReturn = new String[this.outputFormats.size()];
		Iterator it = this.outputFormats.keySet().iterator();
		int i = 0;


		while (it.hasNext())
		{
			toReturn[i] = (String)it.next();
			i++;
		}

		return toReturn;
	}

	/**
	 * @return The list of all the filesets for this Say It Smart plugin,
	 * known by their real name references.
	 *
	 * @see #getFilesetDescription(String)
	 */
	public String[] getFilesets()
	{
		String[] toReturn = new String[this.filesets.size()];
		Iterator it = this.filesets.keySet().iterator();
		int i = 0;


		while (it.hasNext())
		{
			toReturn[i] = (String)it.next();
			i++;
		}

		return toReturn;
	}

	/**
	 * Helper method used to verify the arguments in this SayItSmartDisplay object before they
	 * actually get set.
	 *
	 * @param type The type of data this object will be (for determining the error message).
	 * @param realName The real name of the data, for analysis.
	 * @param displayName The display name of the data that should not be null or the empty string.
	 * @param description The description of the data - not checked in this method.
	 *
	 * @throws SayItSmartException If the realName is null or an empty string or if
	 * it contains the characters '{', '}', '<', '>', '/', '\', '&', or '\"'.  Also if
	 * the displayName is null or the empty string for the respective data type.
	 *
	 * @see #TYPE
	 * @see #FILESET
	 * @see #INPUT_FORMAT
	 * @see #OUTPUT_FORMAT
	 *
	 */
	private void verifyData(int type, String realName, String displayName,
							String description)
	throws SayItSmartException
	{
		// The real name must be non-empty and free of { } < > / \ & and the double quote. The
		// description is never checked.
		if (!(realName != null && realName.compareTo("") != 0 && realName.indexOf('{') == -1
			&& realName.indexOf('}') == -1 && realName.indexOf('<') == -1 && realName.indexOf('>') == -1
			&& realName.indexOf('/') == -1 && realName.indexOf('\\') == -1 && realName.indexOf('&') == -1
			&& realName.indexOf('\"') == -1))
		{
			// type selects the message, so it must be one of TYPE, INPUT_FORMAT, OUTPUT_FORMAT or
			// FILESET, or the array index is out of range.
			throw new SayItSmartException(BAD_REAL_NAME_ERROR[type]);
		}
		else if (!(displayName != null && displayName.compareTo("") != 0))
		{
			throw new SayItSmartException(BAD_DISPLAY_NAME_ERROR_PART1[type] + realName + BAD_DISPLAY_NAME_ERROR_PART2[type]);
		}
	}
}
