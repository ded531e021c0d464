package com.lanrenor.core.vfc.util.vxml1;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VProperty;

public abstract class VPropertyV1 extends VProperty {

	/**
	 * Constructor.
	 */
	public VPropertyV1() {
		super();
	}

	protected VPropertyV1(VPreference vpref) throws VException {
		super(vpref);
	}
	
	protected VPropertyV1(VPreference vpref, int type, String value) throws VException {
		// Types 17 to 35 are rejected before anything is stored, except 18, 25 and 28, which add
		// also accepts.
		if (type >= 17 && type <= 35 && type != 18 && type != 25 && type != 28) {
			throw new VException("Vxml1.0 browsers do not have support for "
					+ types[type] + " property");
		}
		voicePreference = vpref;
		add(type, value);
	}
	
	protected VPropertyV1(VPreference vpref, String name, String value) throws VException {
		super(vpref, name,value);
	}
	
	/**
	 * Adds a property to the Document object, illegal values are <B> null</B> types
	 * 
	 * @param value
	 *            the value of the property
	 * @exception VException
	 *                is thrown when the property type is not legal for
	 *                vxml1.0 or the value is null.
	 */
	@Override
	public void add(int type, String value) throws VException {
		// Accepted types are 0 to 16, 18, 25 and 28. Any other number, including a negative one,
		// throws before types[type] is read.
		if (type != 0 && type != 1 && type != 2 && type != 3 && type != 4
				&& type != 5 && type != 6 && type != 7 && type != 8
				&& type != 9 && type != 10 && type != 11 && type != 12
				&& type != 13 && type != 14 && type != 15 && type != 16
				&& type != 18 && type != 25 && type != 28) {
			throw new VException("Invalid property type.");
		}
		if (value == null) {
			throw new VException("A property must have a value.");
		}
		// The entry is keyed by the type's name from types, not by the number.
		this.value.put(types[type], value);
	}
	
}
