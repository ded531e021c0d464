package com.lanrenor.server.voiceElement;

/**
 * Interface implemented by a Bean holding parameters of a Setting.
 * Parameters from a Setting are separated in its own Bean class to make the
 * persistence of custom settings simple. There is no parameter for the value
 * of the setting, it can be retrieved by getting the property
 * <code>getCurrentValue()</code>.
 */
public interface SettingParams {
	
	/**
	 * @return Name of setting within voice element. Used as key in hashes, etc.
	 */
	String getRealName();
	
	/**
	 * @return Name for the setting that shows up in the GUI.
	 */
	String getDisplayName();
	
	/**
	 * @return Textual description of the setting.
	 */
	String getDescription();
	
	/**
	 * @return True if the setting must always have a value, false if a value is
	 * optional.
	 */
	boolean isRequired();
	
	/**
	 * @return True if setting can have only one value, false if an array of
	 * values can be provided. Regardless of how many values are used to define
	 * the setting, one single string is stored. If a number of values are
	 * provided, they are put into the string separated by commas. It is the
	 * responsibility of the element to know how many values to read, then split
	 * the contents of the string to parse the values. One or more blanks are
	 * removed before and after each comma. Sometimes is convenient to store
	 * metadata in this String; in this case one or more blanks after a comma
	 * are preserved.
	 */
	boolean isSingle();
	
	/**
	 * @return True if caller properties can be used in place of the actual
	 * setting value to change its value dynamically. These caller properties
	 * may be element data, session data, or application settings, and they are
	 * specified using <code>{<property_name>}</code> syntax in the value of
	 * the setting.
	 */
	boolean allowSubstitution();
	
	/**
	 * @return Type of the setting. Valid values are:
	 * <code>INT</code>, <code>FLOAT</code>, <code>STRING</code>,
	 * <code>BOOLEAN</code>, <code>ENUM</code>, or <code>TEXTFIELD</code>.
	 */
	int getType();
	
	/**
	 * @return The minimum value for an INT setting, or null if
	 * the minimum value does not apply. Returns null also for other types than
	 * INT.
	 */
	Integer getMinInt();
	
	/**
	 * @return The maximum value for an INT setting, or null if
	 * the maximum value does not apply. Returns null also for other types than
	 * INT.
	 */
	Integer getMaxInt();
	
	/**
	 * @return The minimum value for a FLOAT setting, or null if
	 * the minimum value does not apply.Returns null also for other types than
	 * FLOAT.
	 */
	Float getMinFloat();
	
	/**
	 * @return The maximum value for a FLOAT setting, or null if
	 * the maximum value does not apply.Returns null also for other types than
	 * FLOAT.
	 */
	Float getMaxFloat();
	
	/**
	 * @return A <code>String</code> array representing the possible
	 * values for an ENUM setting.Returns null also for other types than
	 * ENUM.
	 */
	String[] getEnumValues();
	
	/**
	 * @return String representation of current value to be displayed
	 * in the element editor.
	 */
	String getDefaultValue();
	
	/**
	 * @return Custom validator that is used when validating this setting, if any.
	 */
	SettingValidator getCustomValidator();
	
	/**
	 * @return Value of the setting in char format.
	 */
	String getCurrentValue();
}
