package com.lanrenor.core.vfc.list;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VMenuField;

/**
 * The menu field a list uses to let the caller move through it.
 */
public abstract class VListField extends VMenuField {

	private static final long serialVersionUID = 6702290941771813265L;

	/** True if the list streams its items, false if the caller moves through them. */
	protected boolean stream;

	/**
	 * Constructor used by the gateway adapters to make their prototype.
	 */
	public VListField() {
	}

	/**
	 * Constructor.
	 * 
	 * @param pref The preferences for this application.
	 * @param name The name of the field.
	 * @param listen The input the field listens for: 1 DTMF, 2 speech, 3 DTMF and speech.
	 * @param stream True if the list streams its items, false if the caller moves through them.
	 * @throws VException If the menu field rejects the settings.
	 */
	protected VListField(VPreference pref, String name, int listen, boolean stream)
			throws VException {
		super(pref, name, listen);
		this.stream = stream;
	}
}
