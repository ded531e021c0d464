package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class represents the VXML property tag. One object holds any number of
 * properties; each one is rendered as
 * <pre>
 *      &lt;property name=&quot;timeout&quot; value=&quot;5s&quot;/&gt;
 * </pre>
 * The standard properties are referred to by number (see <code>types</code>),
 * any other (e.g. a browser's proprietary property) by name.
 * 
 * @lanrenor.tag property
 */
public abstract class VProperty extends VRoot {

	private static final long serialVersionUID = 4660416838015749580L;

	/**
	 * The names of the standard properties, indexed by property type. Types 0 to 16 are the
	 * VoiceXML 1.0 properties (and inputmodes), 17 to 35 the VoiceXML 2.0/2.1 additions.
	 * 7 is termchar, 9 timeout and 16 inputmodes.
	 */
	protected static String[] types = {
		"confidencelevel",		// 0
		"sensitivity",			// 1
		"speedvsaccuracy",		// 2
		"completetimeout",		// 3
		"incompletetimeout",	// 4
		"interdigittimeout",	// 5
		"termtimeout",			// 6
		"termchar",				// 7
		"bargein",				// 8
		"timeout",				// 9
		"caching",				// 10
		"fetchaudio",			// 11
		"fetchtimeout",			// 12
		"audiofetchhint",		// 13
		"documentfetchhint",	// 14
		"grammarfetchhint",		// 15
		"inputmodes",			// 16
		"maxspeechtimeout",		// 17
		"objectfetchhint",		// 18
		"bargeintype",			// 19
		"audiomaxage",			// 20
		"audiomaxstale",		// 21
		"documentmaxage",		// 22
		"documentmaxstale",		// 23
		"grammarmaxage",		// 24
		"scriptfetchhint",		// 25
		"grammarmaxstale",		// 26
		"objectmaxage",			// 27
		"universals",			// 28
		"objectmaxstale",		// 29
		"scriptmaxage",			// 30
		"scriptmaxstale",		// 31
		"fetchaudiodelay",		// 32
		"fetchaudiominimum",	// 33
		"maxnbest",				// 34
		"recordutterance"		// 35
	};

	/**
	 * The properties set, property name to value, in the order they were first set.
	 */
	protected Map<String, String> value = new LinkedHashMap<String, String>();

	/**
	 * Static method used to get the VProperty of the gateway adapter for the browser type.
	 * @param browserType The browser type requested; its gateway adapter must be loaded.
	 */
	public static VProperty getPluginVProperty(String browserType) {
		return PluginManager.getInstance().getPlugin(browserType).getVProperty();
	}

	/**
	 * Creates a new VProperty, of the gateway adapter for the preference's browser type,
	 * holding one standard property.
	 * 
	 * @param pref The preferences for this application.
	 * @param type The number of the standard property (see <code>types</code>).
	 * @param value The value of the property.
	 * @return The new VProperty.
	 * @throws VException If the type is not a valid property number or the value is null.
	 */
	public static VProperty getNew(VPreference pref, int type, String value) throws VException {
		return getPluginVProperty(pref.getBrowserType()).create(pref, type, value);
	}

	/**
	 * Implemented by the gateway adapter to create its VProperty holding one standard property.
	 */
	public abstract VProperty create(VPreference pref, int type, String value) throws VException;

	/**
	 * Constructor used by the gateway adapters to make their prototype.
	 */
	public VProperty() {
	}

	/**
	 * Constructor. Creates an object without any property set.
	 * 
	 * @param pref The preferences for this application.
	 * @throws VException
	 */
	protected VProperty(VPreference pref) throws VException {
		voicePreference = pref;
	}

	/**
	 * Constructor. Creates an object holding the property with the given name.
	 * 
	 * @param pref The preferences for this application.
	 * @param name The name of the property.
	 * @param value The value of the property.
	 * @throws VException If the name is null or empty, or the value is null.
	 */
	protected VProperty(VPreference pref, String name, String value) throws VException {
		voicePreference = pref;
		add(name, value);
	}

	/**
	 * Sets a standard property. Setting a property again replaces its value.
	 * 
	 * @param type The number of the property (see <code>types</code>).
	 * @param value The value of the property.
	 * @throws VException If the type is not a valid property number or the value is null.
	 */
	public void add(int type, String value) throws VException {
		if (type < 0 || type >= types.length) {
			throw new VException("Invalid property type.");
		}
		if (value == null) {
			throw new VException("A property must have a value.");
		}
		this.value.put(types[type], value);
	}

	/**
	 * Sets a property by its name, for properties that have no number (e.g. proprietary
	 * properties of a browser). Setting a property again replaces its value.
	 * 
	 * @param name The name of the property.
	 * @param value The value of the property.
	 * @throws VException If the name is null or empty, or the value is null.
	 */
	public void add(String name, String value) throws VException {
		if (name == null || name.compareTo("") == 0) {
			throw new VException("A property must have a name.");
		}
		if (value == null) {
			throw new VException("A property must have a value.");
		}
		this.value.put(name, value);
	}

	/**
	 * Returns the value of a standard property.
	 * 
	 * @param type The number of the property (see <code>types</code>).
	 * @return The value, or null if the property has not been set.
	 */
	public String get(int type) {
		return value.get(types[type]);
	}

	/**
	 * Adds one property tag per property set to the given element.
	 * 
	 * @param parent The element to which to add the VXML.
	 * @throws VException If the element is null.
	 */
	@Override
	public void addVXML(Element parent) throws VException {
		if (parent == null) {
			throw new VException("The element passed to the addVXML method is null!");
		}
		for (Map.Entry<String, String> entry : value.entrySet()) {
			Element property = new Element("property");
			property.setAttribute("name", entry.getKey());
			property.setAttribute("value", entry.getValue());
			setProprietaryAttributes(property);
			parent.addContent(property);
		}
	}
}
