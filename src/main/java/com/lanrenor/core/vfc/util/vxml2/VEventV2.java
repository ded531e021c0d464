/*
 * Base class for VXML 2.0 events that only forwards its two constructor forms, an event value
 * string or an int filter type, to VEvent.
 */
package com.lanrenor.core.vfc.util.vxml2;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VEvent;

public abstract class VEventV2 extends VEvent {

	/**
	 * Constructor.
	 */
	public VEventV2() {
		super();
	}

	protected VEventV2(VPreference vpref, String eventValue)
		throws VException {
		super(vpref, eventValue);
	}
	
	protected VEventV2(VPreference vpref, int filterType)
		throws VException {
		super(vpref, filterType);
	}	
}
