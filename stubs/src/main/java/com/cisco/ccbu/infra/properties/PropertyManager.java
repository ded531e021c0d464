/*
 * Stand-in for com.cisco.ccbu.infra.properties.PropertyManager, from Cisco's CCBU
 * infrastructure library (not served by any public registry). Only the members the
 * server calls are here: an in-memory property store seeded from the system
 * properties. Values set at run time are kept in memory only.
 */
package com.cisco.ccbu.infra.properties;

import java.util.Properties;

/**
 * The product's configuration properties.
 */
public final class PropertyManager {

	/**
	 * The properties, seeded from the system properties.
	 */
	private static final Properties PROPERTIES = new Properties();

	static {
		PROPERTIES.putAll(System.getProperties());
	}

	private PropertyManager() {
	}

	/**
	 * Returns the value of a property.
	 *
	 * @param key The name of the property.
	 * @return The value, or null when the property is not set.
	 */
	public static String getProperty(String key) {
		return PROPERTIES.getProperty(key);
	}

	/**
	 * Returns the value of a property, or a default when it is not set.
	 *
	 * @param key The name of the property.
	 * @param def The value to return when the property is not set.
	 * @return The value of the property, or def.
	 */
	public static String getProperty(String key, String def) {
		return PROPERTIES.getProperty(key, def);
	}

	/**
	 * Returns the value of a property as an int.
	 *
	 * @param key The name of the property.
	 * @param def The value to return when the property is not set or is not a number.
	 * @return The value of the property, or def.
	 */
	public static int getIntProperty(String key, int def) {
		String value = PROPERTIES.getProperty(key);
		if (value == null) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Returns the value of a property as a long.
	 *
	 * @param key The name of the property.
	 * @param def The value to return when the property is not set or is not a number.
	 * @return The value of the property, or def.
	 */
	public static long getLongProperty(String key, long def) {
		String value = PROPERTIES.getProperty(key);
		if (value == null) {
			return def;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Sets the value of a property.
	 *
	 * @param group The group the property belongs to.
	 * @param key The name of the property.
	 * @param value The new value.
	 * @param persist Whether the value should be saved; this stand-in keeps every
	 * value in memory only.
	 */
	public static void setProperty(String group, String key, String value, boolean persist) {
		PROPERTIES.setProperty(key, value);
	}
}
