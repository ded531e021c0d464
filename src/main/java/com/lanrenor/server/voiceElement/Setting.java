package com.lanrenor.server.voiceElement;

import java.io.Serializable;

/** Represents a setting property for a voice element. A <code>VoiceElement</code>
 * can have any number of settings, each of which can hold a single value.
 * A setting is always associated with an <code>ElementConfig</code> object,
 * which contains global settings for all elements of the voice element type,
 * and these settings can be overridden in an <code>ElementState</code> object.
 * @see ElementConfig
 * @see ElementState
 */
public class Setting implements Serializable
{
	// SERIAL VERSION UID
	static final long serialVersionUID = -4330310191718294168L;
	
	// constants
	public static final String NEW_LINE = System.getProperty("line.separator");

	// types
	/** This is a standard setting property that is used to specify
	 * that the setting type is an int.
	 * @see #FLOAT
	 * @see #STRING
	 * @see #BOOLEAN
	 * @see #TEXTFIELD
	 * @see #ENUM
	 */
	public static final int INT = 1;

	/** This is a standard setting property that is used to specify
	 * that the setting type is a float.
	 * @see #INT
	 */
	public static final int FLOAT = 2;

	/** This is a standard setting property that is used to specify
	 * that the setting type is a string.
	 * @see #INT
	 */
	public static final int STRING = 3;

	/** This is a standard setting property that is used to specify
	 * that the setting type is a boolean.
	 * @see #INT
	 */
	public static final int BOOLEAN = 4;

	/** This is a standard setting property that is used to specify
	 * that the setting type is an enumeration.
	 * @see #INT
	 */
	public static final int ENUM = 5;

	/** This is a standard setting property that is used to specify
	 * that the setting type is a textfield.
	 * @see #INT
	 */
	public static final int TEXTFIELD = 6;
	
	/** The following is a standard setting property that is used to specify
	 * the input mode of an <code>ElementConfig</code> object, state
	 * control element, or record audio element. Range of values
	 * is "voice, dtmf, both". Default is "both".
	 */
	public static final int INPUTMODE = 10;
	
	/** The following is a standard setting property that is used to specify
	 * the barge-in type of an <code>ElementConfig</code> object, state
	 * control element, or record audio element. Range of values
	 * is "voice, dtmf, both".
	 */
	public static final int BARGEINTYPE = 11;

	/** The following is a standard setting property that is used to specify
	 * the confidence level of an <code>ElementConfig</code> object, state
	 * control element, or record audio element. Range of values
	 * is 0.0 to 1.0. Default is 0.40.
	 */
	public static final int CONFIDENCE = 12;

	/** The number of times a nomatch can occur before throwing a
	 * nomatch exit state. Range of values is 0 to max int, where
	 * 0 means infinite. Default is 3.
	 */
	public static final int MAX_NOMATCH_COUNT = 13;

	/** The number of times a noinput can occur before throwing a
	 * noinput exit state. Range of values is 0 to max int, where
	 * 0 means infinite. Default is 3.
	 */
	public static final int MAX_NOINPUT_COUNT = 14;

	/** The maximum length of time that is allowed before throwing
	 * a noinput event. This based on how long the caller is
	 * silent and does not allow any input. Values are non-negative
	 * time designations such as "3s" or "300ms". Default is "5s".
	 */
	public static final int NOINPUT_TIMEOUT = 15;

	// cardinality
	/** Identifies a setting that can have multiple values. */
	public static final boolean REPEATABLE = false;

	/** Identifies a setting that can have exactly one value. */
	public static final boolean SINGLE = true;

	// requiredness
	/** Identifies a setting that must always have a value. */
	public static final boolean REQUIRED = true;

	/** Identifies a setting that is not required to have a value. */
	public static final boolean OPTIONAL = false;

	// substitution allowed
	/** Identifies a setting in which caller properties can be used
	 * in place of the actual setting value to change its value dynamically.
	 * These caller properties may be voice element data, session
	 * data, or application settings, and they are specified using
	 * <code>{<property_name>}</code> syntax in the value of the setting.
	 * 
	 * @see VoiceElement#service
	 */
	public static final boolean SUBSTITUTION_ALLOWED = true;

	/** Identifies a setting that cannot contain caller property
	 * substitution.
	 */
	public static final boolean SUBSTITUTION_NOT_ALLOWED = false;

	// data members
	private String name; // name of setting within element
	private String displayName; // name to use in GUI
	private String description; // description of setting
	private boolean required; // requiredness
	/** If the cardinality is not <code>SINGLE</code>, the setting
	 * is repeatable.
	 */
	private boolean single; // cardinality
	private boolean substitution; // allows caller property substitution 
	/** Possible values for the type are <code>INT</code>, <code>FLOAT</code>,
	 * <code>STRING</code>, <code>BOOLEAN</code>, <code>ENUM</code>, and
	 * <code>TEXTFIELD</code>.
	 * @see #INT
	 * @see #FLOAT
	 * @see #STRING
	 * @see #BOOLEAN
	 * @see #ENUM
	 * @see #TEXTFIELD
	 */
	private int type;
	/**
	 * The minimum and maximum may each be null on their own; one null side leaves that side
	 * unbounded.
	 */
	private Integer minInt; // value if setting is an INT
	private Integer maxInt; // value if setting is an INT
	private Float minFloat; // value if setting is an FLOAT
	private Float maxFloat; // value if setting is an FLOAT
	private String[] enumValues; // array values if setting is an ENUM
	/** 
	 * Textual representation of a current value for the setting which
	 * can be used to feed an UI widget on the element editor.
	 */
	private String defaultValue;
	/**
	 * Array of dependencies of this setting.
	 * A dependency is defined by another setting and a set of conditions
	 * (values of the other setting); if any of these conditions is
	 * true then the setting is active.
	 */
	private Dependency[] dependencies;
	/**
	 * This field and dependencies are not transient, so serializing a Setting needs the objects
	 * assigned to them to be Serializable; otherwise writeObject throws NotSerializableException.
	 */
	private SettingValidator customValidator;
	/**
	 * Starts true, so a setting whose dependencies were never evaluated counts as active. This
	 * class never derives the flag from dependencies; only setActive changes it.
	 */
	private boolean active = true;
	
	/** Makes it easy to add one of the standard setting properties. Requires
	 * a type constant, which must be one of the following: <code>INPUTMODE</code>,
	 * <code>BARGEINTYPE</code>, <code>CONFIDENCE</code>, 
	 * <code>MAX_NOMATCH_COUNT</code>, <code>MAX_NOINPUT_COUNT</code>, and
	 * <code>NOINPUT_TIMEOUT</code>. Sets the real name, display name, description,
	 * requiredness, substitution allowed, and cardinality of the setting property.
	 * @param standardSettingType 
	 */
	public Setting(int standardSettingType) throws ElementException
	{
		// Only the standard ids INPUTMODE through NOINPUT_TIMEOUT (10 to 15) match a case. The
		// type constants INT to TEXTFIELD (1 to 6) are not standard ids, so passing Setting.INT
		// here throws.
		switch (standardSettingType)
		{
			case INPUTMODE:
				// The allowed values keep the order voice, dtmf, both. The "both" default exists
				// only in the description text.
				initSetting("inputmode", "Input Mode", "The type of entry allowed for caller " +
					"input. Possible values are: voice, dtmf or both. Default = both.",
					REQUIRED, SINGLE, SUBSTITUTION_NOT_ALLOWED, ENUM, null, null, null, null, new String[] { "voice", "dtmf", "both"});
				break;
			case BARGEINTYPE:
				// No default is named for barge-in; the enum values match the input mode list.
				initSetting("bargeintype", "Bargein Type", "This setting specifies the means " +
					"by which a user can interrupt a prompt.", REQUIRED, SINGLE, SUBSTITUTION_NOT_ALLOWED, ENUM,
					null, null, null, null, new String[] { "voice", "dtmf", "both"});
				break;
			case CONFIDENCE:
				// The bounds 0 and 1 go into minFloat and maxFloat. The 0.40 default exists only
				// in the description text.
				initSetting("confidence_level", "Confidence Level", "The confidence level " +
					"threshold to use during input capture. Possible values: decimal (0.0 - 1.0). Default = 0.40.",
					REQUIRED, SINGLE, SUBSTITUTION_ALLOWED, FLOAT, null, null, new Float(0), new Float(1), null);
				break;
			case MAX_NOMATCH_COUNT:
				// A minimum of 0 with a null maximum gives a lower bound only. The value 0,
				// described as infinite, is allowed, and there is no upper limit.
				initSetting("max_nomatch_count", "Max NoMatch Count", "The maximum number of " +
					"nomatch events allowed. Possible values: int >= 0. 0 = infinite nomatches. Default = 3.",
					REQUIRED, SINGLE, SUBSTITUTION_ALLOWED, INT, new Integer(0), null, null, null, null);
				break;
			case MAX_NOINPUT_COUNT:
				initSetting("max_noinput_count", "Max NoInput Count", "The maximum number of " +
					"noinput events allowed. Possible values: int >= 0. 0 = infinite noinputs. Default = 3.",
					REQUIRED, SINGLE, SUBSTITUTION_ALLOWED, INT, new Integer(0), null, null, null, null);
				break;
			case NOINPUT_TIMEOUT:
				// NEW_LINE is the platform line separator, so this description text differs
				// between platforms. The type is STRING, so values such as "3s" or "300ms" get no
				// numeric bounds from this setting.
				initSetting("noinput_timeout", "Noinput Timeout", "The maximum " +
					"time length allowed for silence or no keypress before a noinput event is thrown." + NEW_LINE +
					"Possible values are standard time designations including both a non-negative number " +
					"and a time unit," + NEW_LINE + "for example, 3s (for seconds) or 300ms (for milliseconds). " +
					"Default = 5s.", REQUIRED, SINGLE, SUBSTITUTION_ALLOWED, STRING, null, null, null, null,
					null);
				break;
			default:
				// No field is set before this throw.
				throw new ElementException("The standard setting type specified was not recognized.");
		}
	}

	/** <blockquote><pre> public Setting(String realName, String displayName,
	 * String description, boolean required, boolean single,
	 * boolean substitutionAllowed, int type) throws ElementException
	 * </pre></blockquote>
	 * 
	 * Creates a setting of type STRING, BOOLEAN, TEXTFIELD, INT or FLOAT.
	 * If another type is desired, another constructor must be used.
	 *
	 * @param realName					Unique name to set within VoiceElement instance.
	 * @param displayName				Name to show in GUI.
	 * @param description				Any text describing the setting for documentation purposes.
	 * @param required					If setting using this object as a template must always have
	 *										a value, set to 'true'.
	 * @param single					If setting can have only one value, set to 'true'.
	 * @param substitutionAllowed		If the setting is allowed to use caller properties in
	 * 										its value, set to 'true'.
	 * @param type						The type of setting (STRING, BOOLEAN, etc.)
	 */
	public Setting(String realName, String displayName, String description,
		boolean required, boolean single, boolean substitutionAllowed, int type) throws ElementException
	{
		// ENUM is excluded because this signature carries no value list, and initSetting would
		// reject ENUM without one. INT and FLOAT settings made here get null bounds, so they have
		// no range.
		if ( type == Setting.STRING || type == Setting.BOOLEAN
				|| type == Setting.TEXTFIELD || type == Setting.INT || type == Setting.FLOAT )
			initSetting(realName, displayName, description, required, single,
				substitutionAllowed, type, null, null, null, null, null);	
		else
			throw new ElementException("Constructor Setting(String, String, String, boolean, boolean, boolean, int) is to be used " +
				"only for STRING, BOOLEAN, TEXTFIELD, INT and FLOAT types.");
	}

	/** <blockquote><pre> public Setting(String realName, String displayName,
	 * String description, boolean required, boolean single,
	 * boolean substitutionAllowed, Integer minInt, Integer maxInt)
	 * </pre></blockquote>
	 * 
	 * Creates an int setting, and if the minimum value for the int
	 * is null and the maximum value is not, or vice versa, then only one
	 * value will apply. If both values are null, there is no range
	 * for the setting, or if neither value is null, the setting has
	 * a minimum and maximum range.
	 *
	 * @param realName					Unique name to set within VoiceElement instance.
	 * @param displayName				Name to show in GUI.
	 * @param description				Any text describing the setting for documentation purposes.
	 * @param required					If setting using this object as a template must always have
	 *										a value, set to 'true'.
	 * @param single					If setting can have only one value, set to 'true'.
	 * @param substitutionAllowed		If the setting is allowed to use caller properties in
	 * 										its value, set to 'true'.
	 * @param minInt					The minimum value for the int, or null if none.
	 * @param maxInt					The maximum value for the int, or null if none.
	 */
	public Setting(String realName, String displayName, String description,
		boolean required, boolean single, boolean substitutionAllowed, Integer minInt, Integer maxInt )
	{
		// The type is fixed to INT here, so initSetting's type and ENUM checks always pass; only
		// the name checks apply.
		try {
			initSetting(realName, displayName, description, required, single,
				substitutionAllowed, Setting.INT, minInt, maxInt, null, null, null);	
		} catch ( ElementException ignore ) {
		}
	}

	/** <blockquote><pre> public Setting(String realName, String displayName,
	 * String description, boolean required, boolean single,
	 * boolean substitutionAllowed, Float minFloat, Float maxFloat)
	 * </pre></blockquote>
	 * 
	 * Creates a float setting, and if the minimum value for the float
	 * is null and the maximum value is not, or vice versa, then only one
	 * value will apply. If both values are null, there is no range
	 * for the setting, or if neither value is null, the setting has
	 * a minimum and maximum range.
	 *
	 * @param realName					Unique name to set within VoiceElement instance.
	 * @param displayName				Name to show in GUI.
	 * @param description				Any text describing the setting for documentation purposes.
	 * @param required					If setting using this object as a template must always have
	 *										a value, set to 'true'.
	 * @param single					If setting can have only one value, set to 'true'.
	 * @param substitutionAllowed		If the setting is allowed to use caller properties in
	 * 										its value, set to 'true'.
	 * @param minFloat					The minimum value for the float, or null if none.
	 * @param maxFloat					The maximum value for the float, or null if none.
	 */
	public Setting(String realName, String displayName, String description,
		boolean required, boolean single, boolean substitutionAllowed, Float minFloat, Float maxFloat )
	{
		// The type is fixed to FLOAT here, so only the name checks in initSetting apply.
		try {
			initSetting(realName, displayName, description, required, single,
				substitutionAllowed, Setting.FLOAT, null, null, minFloat, maxFloat, null);	
		} catch ( ElementException ignore ) {
		}
	}

	/** <blockquote><pre> public Setting(String realName, String displayName,
	 * String description, boolean required, boolean single,
	 * boolean substitutionAllowed, String[] enumValues) throws ElementException
	 * </pre></blockquote>
	 * 
	 * Creates an ENUM setting, the greatest part of which is its array of possible
	 * string values.
	 *
	 * @param realName					Unique name to set within VoiceElement instance.
	 * @param displayName				Name to show in GUI.
	 * @param description				Any text describing the setting for documentation purposes.
	 * @param required					If setting using this object as a template must always have
	 *										a value, set to 'true'.
	 * @param single					If setting can have only one value, set to 'true'.
	 * @param substitutionAllowed		If the setting is allowed to use caller properties in
	 * 										its value, set to 'true'.
	 * @param enumValues				An array of Strings that represent the valid values of the
	 *										enumeration.
	 */
	public Setting(String realName, String displayName, String description,
		boolean required, boolean single, boolean substitutionAllowed, String[] enumValues) throws ElementException
	{
		// The enum list must be non-null, have at least one entry and contain no null or empty
		// strings, or initSetting throws.
		initSetting(realName, displayName, description, required, single,
			substitutionAllowed, Setting.ENUM, null, null, null, null, enumValues);	
	}
	
	// private initializing method
	private void initSetting(String realName, String displayName, String description,
		boolean required, boolean single, boolean substitutionAllowed, int type,
		Integer minInt, Integer maxInt, Float minFloat, Float maxFloat, String[] enumValues) throws ElementException
	{
		// The type is checked before the names, so a call with both a bad type and an empty name
		// reports only the type error.
		if ( type != Setting.INT && type != Setting.FLOAT && type != Setting.STRING && type != Setting.TEXTFIELD
				&& type != Setting.BOOLEAN && type != Setting.ENUM )
			throw new ElementException("Invalid type. Valid types include INT, FLOAT, STRING, TEXTFIELD, BOOLEAN and ENUM.");
		// compareTo("") is zero only for the empty string, so a whitespace-only name such as " "
		// passes this check; the same holds for the display name.
		if ( realName == null || realName.compareTo("") == 0 )
			throw new ElementException("An element setting cannot have a null or empty real name.");
		if ( displayName == null || displayName.compareTo("") == 0 )
			throw new ElementException("An element setting cannot have a null or empty display name.");
		// Only ENUM validates enumValues. For other types, whatever is passed is still stored
		// unchecked; the constructors pass null for every bound or array that does not fit the
		// type, which keeps unrelated getters null.
		if ( type == Setting.ENUM )
		{
			if ( enumValues == null || enumValues.length < 1 )
				throw new ElementException("An element setting of type ENUM must specify " +
					"a String array of at least one value.");
			// Null and empty entries are rejected, but duplicates are not: { "a", "a" } is
			// accepted as two values.
			for ( int i = 0; i < enumValues.length; i++ )
				if ( enumValues[i] == null || enumValues[i].compareTo("") == 0 )
					throw new ElementException("An element setting of type ENUM " +
						"cannot contain any null or empty string values.");
		}
		// Every check has finished before the first field is assigned, so a call that throws
		// leaves all fields at their defaults: nulls, zero, false, and active still true.
		this.name = realName;
		this.displayName = displayName;
		this.description = description;
		this.required = required;
		this.single = single;
		this.substitution = substitutionAllowed;
		this.type = type;
		this.minInt = minInt;
		this.maxInt = maxInt;
		this.minFloat = minFloat;
		this.maxFloat = maxFloat;
		// The array is stored by reference and getEnumValues returns that same array, so changing
		// an entry afterwards changes the allowed values of this setting.
		this.enumValues = enumValues;
	}

	/** Returns the name of the setting, which contains the unique
	 * value used in the <code>getSetting</code> and
	 * <code>setSetting</code> method.
	 * @return The name of the setting
	 * @see VoiceElement#getSetting
	 * @see VoiceElement#setSetting
	 */
	public String getName()
	{
		return name;
	}

	/** Returns the name of the setting, which contains the unique
	 * value used in the <code>getSetting</code> and
	 * <code>setSetting</code> method.
	 * @return The name of the setting
	 * @see #getName
	 * @see VoiceElement#getSetting
	 * @see VoiceElement#setSetting
	 */
	public String getRealName()
	{
		// Returns the same field as getName.
		return name;
	}

	/** Returns the display name of the setting, which is intended
	 * for the GUI.
	 * @return The display name of the setting
	 */
	public String getDisplayName()
	{
		return displayName;
	}

	/** Returns general information about the setting.
	 * @return Information about the setting.
	 */
	public String getDescription()
	{
		return description;
	}

	/** Returns the requiredness status of the setting. If true,
	 * voice element settings using this object as a template
	 * must have a value.
	 * @return The requiredness status of the setting.
	 */
	public boolean isRequired()
	{
		return required;
	}

	/** Returns the cardinality of the setting. If true, this setting
	 * can take only one value, and if false, the setting can take
	 * multiple values, which must be separated by commas when specifying
	 * it in an XML tag. The separation of values is handled entirely
	 * by the XML processor. It is not the responsibility of the
	 * Lanrenor server to perform any parsing on the values.
	 * 
	 * Additionally, when using the <code>getSetting</code> or <code>setSetting</code>
	 * <code>VoiceElement</code> methods, multiple values must be specified
	 * in a <code>String</code> array, which can contain one or more elements.
	 * However, if the setting cardinality is single, the array
	 * should only have one element.
	 * @return The cardinality of the setting.
	 * @see VoiceElement#getSetting
	 * @see VoiceElement#setSetting
	 */
	public boolean isSingle()
	{
		return single;
	}

	/** Returns true if the setting is allowed to use caller properties
	 * in place of the actual setting value to change its value
	 * dynamically. These caller properties may be voice element
	 * data, session data, or application settings, and they are
	 * specified using <code>{<property_name>}</code> syntax in the value
	 * of the setting.
	 * @return Whether substitution is allowed for the setting.
	 */
	public boolean allowSubstitution()
	{
		return substitution;
	}

	/** Returns the type of setting (<code>INT</code>,
	 * <code>FLOAT</code>, <code>STRING</code>,
	 * <code>BOOLEAN</code>, <code>ENUM</code>, or
	 * <code>TEXTFIELD</code>).
	 * @return The setting type.
	 * @see Setting#INT
	 * @see Setting#FLOAT
	 * @see Setting#STRING
	 * @see Setting#BOOLEAN
	 * @see Setting#ENUM
	 * @see Setting#TEXTFIELD
	 */
	public int getType()
	{
		return type;
	}

	/** Returns the minimum value for an INT setting, or null if
	 * the minimum value does not apply.
	 * @return The minimum value for an INT setting.
	 */
	public Integer getMinInt()
	{
		return minInt;
	}

	/** Returns the maximum value for an INT setting, or null if
	 * the maximum value does not apply.
	 * @return The maximum value for an INT setting.
	 */
	public Integer getMaxInt()
	{
		return maxInt;
	}

	/** Returns the minimum value for a FLOAT setting, or null if
	 * the minimum value does not apply.
	 * @return The minimum value for a FLOAT setting.
	 */
	public Float getMinFloat()
	{
		return minFloat;
	}

	/** Returns the maximum value for a FLOAT setting, or null if
	 * the maximum value does not apply.
	 * @return The maximum value for a FLOAT setting.
	 */
	public Float getMaxFloat()
	{
		return maxFloat;
	}

	/** Returns a <code>String</code> array representing the possible
	 * values for an ENUM setting.
	 * @return An array representing the possible values for an
	 * ENUM setting.
	 */
	public String[] getEnumValues()
	{
		return enumValues;
	}

	/**
	 * @return Textual representation of current value for the setting.
	 */
	public String getDefaultValue() {
		// Null until setDefaultValue is called. No constructor sets it, not even for the standard
		// settings whose descriptions name a default.
		return defaultValue;
	}
	
	/**
	 * Sets the textual value for the setting.
	 * @param value	Textual representation of current value for the setting.
	 */
	public void setDefaultValue(String value) {
		defaultValue = value;
	}
	
	/**
	 * @return Array of dependencies of this setting.
	 * A dependency is defined by another setting and a set of conditions
	 * (values of the other setting); if any of these conditions is
	 * true then the setting is active.
	 */
	public Dependency[] getDependencies() {
		// Null when setDependencies was never called. The array is returned by reference.
		return dependencies;
	}
	
	/**
	 * Sets array of dependencies of this setting.
	 * A dependency is defined by another setting and a set of conditions
	 * (values of the other setting); if any of these conditions is
	 * true then the setting is active.
	 * @param dependencies	Array of dependencies
	 */
	public void setDependencies(Dependency[] dependencies) {
		// Stored as given, with no copy and no validation; null is accepted.
		this.dependencies = dependencies;
	}
	
	/**
	 * @return Custom validator associated with this setting.
	 */
	public SettingValidator getCustomValidator() {
		return customValidator;
	}

	/**
	 * Sets custom validator to be executed when validating this setting.
	 * @param customValidator	Custom validator associated with this setting.
	 */
	public void setCustomValidator(SettingValidator customValidator) {
		this.customValidator = customValidator;
	}

	/**
	 * @return True if this setting is active, false otherwise.
	 * Its state is set during runtime, by parsing the dependencies.
	 * Inactive settings should not have their values saved in the
	 * ElementState, they just echo the set of values found there.
	 */
	public boolean isActive() {
		// The value is whatever was last passed to setActive, or true if it was never called.
		return active;
	}

	/**
	 * Marks if this setting should be considered as active or not.
	 * Inactive settings should not have their values saved in the
	 * ElementState, they just echo the set of values found there.
	 * @param active
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
}
