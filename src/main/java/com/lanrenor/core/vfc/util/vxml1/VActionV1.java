/*
 * Base class for VXML 1.0 actions that adds no fields or methods of its own. Each constructor
 * passes its arguments unchanged to the matching VAction constructor, so whatever checks and state
 * apply live in VAction.
 */
package com.lanrenor.core.vfc.util.vxml1;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VAction;

public abstract class VActionV1 extends VAction {

	public VActionV1() {
		super();
	}

	protected VActionV1(VPreference vpref) throws VException {
		super(vpref);
	}
	
	protected VActionV1(VPreference vpref, int event, String value) throws VException {
		super(vpref, event, value);
	}
	
	protected VActionV1(VPreference vpref, int event) throws VException {
		super(vpref, event);
	}
	
	/**
	 * Java picks this overload over the log constructor below only by the int second argument. A
	 * String in that position selects the log form instead.
	 */
	protected VActionV1(VPreference vpref, int event, String nameList, String appendVars, boolean fillArray) throws VException {
		super(vpref, event, nameList, appendVars, fillArray);
	}
	
	protected VActionV1(VPreference vpref, String scriptVar, String submitVar) throws VException{
		super(vpref, scriptVar, submitVar);
	}
    
    /**
     * This form and the (String, String) form above are told apart only by their parameter types.
     */
    protected VActionV1(VPreference vpref, int nameType, int bridgeActionType) throws VException {
        super(vpref, nameType, bridgeActionType);
    }
    
	/**
	 * Add a vxml log tag
	 * @param log_label the log label
	 * @param log_expr the expression
	 * @param log_content the content
	 */
	protected VActionV1(VPreference pref, String log_label, String log_expr, String log_content, boolean bridgeCall) throws VException {
		super(pref, log_label, log_expr, log_content, bridgeCall);
	}
}
