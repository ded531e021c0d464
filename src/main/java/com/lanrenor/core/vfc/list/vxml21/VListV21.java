package com.lanrenor.core.vfc.list.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.list.vxml2.VListV2;
import com.lanrenor.core.vfc.util.VAction;

/**
 * The implementation class for branding and plugin extensions for the vxml21 customizable list
 */
public abstract class VListV21 extends VListV2 {

/**********************************************************************************************************************
 *  Constructors
 **********************************************************************************************************************
 */

    public VListV21() {}

    /**
     * List constructor passing its settings on to the vxml2 list.
     *
     * @throws VException if the base list rejects the settings
     */
    protected VListV21(VPreference pref, String theName, int listen) throws VException {
        // Goes through VListV2 rather than VList directly, so whatever the vxml2 list constructor
        // does also applies here. No extra checks are added.
        super(pref, theName, listen);
    }

    /**
     * List constructor passing its settings and end action on to the vxml2 list.
     *
     * @throws VException if the base list rejects the settings
     */
    protected VListV21(VPreference pref, String theName, int listen, VAction endAction) throws VException {
        // Same as the three-argument form, with the end action also handed through VListV2
        // unchanged.
        super(pref, theName, listen, endAction);
    }
}
