package com.lanrenor.core.vfc.util.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.vxml2.VEventV2;

/**
 * The Class VEventV21 extends the VEventV2 class to handle VoiceXML 2.1 specifics.
 * 
 */
public abstract class VEventV21 extends VEventV2 {

    /**
     * Instantiates a new vEventV21.
     */
    public VEventV21() {
        // Adds no state; both constructors forward to VEventV2 unchanged.
        super();
    }

    /**
     * Protected constructor.
     * 
     * @param preference        The VPreference object holding user preferences
     * @param theName         The name of the event.
     * @throws VException       If errors occurred while parsing vxml.
     */
    protected VEventV21(VPreference preference, String theName) throws VException {
        // The name is passed through as given.
        super(preference, theName);
    }
    
    /**
     * Protected constructor.
     * 
     * @param preference        The VPreference object holding user preferences
     * @param actionType      The type.
     * @throws VException       If errors occurred while parsing vxml.
     */
    protected VEventV21(VPreference preference, int actionType) throws VException {
        super(preference, actionType);
    }

}
