package com.lanrenor.server.voiceElement;

import java.util.List;
import java.util.Map;

/**
 * Defines the interface that a custom validator must implement to validate the
 * content of a setting.
 */
public interface SettingValidator {

	/**
	 * @param settingName Name of the setting whose value will be validated.
	 * @param setting Setting whose value will be validated.
	 * @param allSettings	Java beans with state of all the settings.
	 * @return List of descriptions of invalid entries. Empty if the settings
	 * are OK.
	 */
	public List<String> validate(String settingName, SettingParams setting, Map<String, SettingParams> allSettings);
}
