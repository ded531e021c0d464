package com.lanrenor.core.vfc.list.vxml2;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.list.VListField;

/**
 * The implementation class for branding and plugin extensions of the fields used by
 * the vxml2 customizable lists
 */
public abstract class VListFieldV2 extends VListField {

    /**
     * Runs the base no-argument constructor, so none of the preference, name, listen or stream
     * settings of the other constructor are applied.
     */
    public VListFieldV2() {}

    /**
     * List field constructor passing its settings on to the base list field.
     *
     * @throws VException if the base list field rejects the settings
     */
    protected VListFieldV2(VPreference thePreference,
            String theName, int listen, boolean stream)
                throws VException {
        // Passes the arguments through unchanged and in the same order; this class adds no checks,
        // so any VException comes from VListField.
        super(thePreference, theName, listen, stream);
    }
}
