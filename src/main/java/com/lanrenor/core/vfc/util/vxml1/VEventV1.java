/*
 * Base class for VXML 1.0 events that only forwards its two constructor forms, an event value
 * string or an int filter type, to VEvent.
 */
package com.lanrenor.core.vfc.util.vxml1;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VEvent;

public abstract class VEventV1 extends VEvent {

	/**
	 * Constructor.
	 */
	public VEventV1() {
		super();
	}

	protected VEventV1(VPreference vpref, String eventValue) throws VException {
		super(vpref, eventValue);
	}
	
	protected VEventV1(VPreference vpref, int filterType) throws VException{
		super(vpref, filterType);
	}

}
