package com.lanrenor.core.vfc.list.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.list.vxml2.VListFieldV2;

/**
 * The implementation class for branding and plugin extensions of the fields used by
 * the vxml2.1 customizable lists
 */
public abstract class VListFieldV21 extends VListFieldV2 {

    /**
     * Runs the VListFieldV2 no-argument constructor, so none of the settings taken by the other
     * constructor are applied.
     */
    public VListFieldV21() {}
    
   /**
     * List field constructor passing its settings on to the vxml2 list field.
     *
     * @throws VException if the base list field rejects the settings
     */
    protected VListFieldV21(VPreference thePreference,
            String theName, int listen, boolean stream)
                                                    throws VException {
        // Goes through VListFieldV2 rather than VListField directly, so whatever the vxml2 field
        // constructor does also applies to vxml2.1 fields.
        super(thePreference, theName, listen, stream);
    }
}
