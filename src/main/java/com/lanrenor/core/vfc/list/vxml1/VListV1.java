package com.lanrenor.core.vfc.list.vxml1;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.list.VList;
import com.lanrenor.core.vfc.util.VAction;

/**
 * The implementation class for branding and plugin extensions for the vxml1 customizable list
 */
public abstract class VListV1 extends VList {
    
/*******************************************************************************
 *  Constructors
 ******************************************************************************/

    public VListV1() {}

    /**
     * List constructor passing its settings on to the base list.
     *
     * @throws VException if the base list rejects the settings
     */
    protected VListV1(VPreference pref, String theName, int listen) throws VException {
        // Arguments reach VList unchanged and in the same order. This class adds no checks of its
        // own, so any rejection comes from the base list.
        super(pref, theName, listen);
    }

    /**
     * List constructor passing its settings and end action on to the base list.
     *
     * @throws VException if the base list rejects the settings
     */
    protected VListV1(VPreference pref, String theName, int listen, VAction endAction) throws VException {
        // Same as the three-argument form, with the end action also passed on to VList unchanged.
        super(pref, theName, listen, endAction);
    }
}
