/*
 * Base class for VXML 1.0 documents in which each preference-taking constructor stores the
 * preference first, so it is already set when setup runs. Setup always receives false as its last
 * flag.
 */
package com.lanrenor.core.vfc.util.vxml1;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VMain;

public abstract class VMainV1 extends VMain {
	
    public VMainV1() {
        super();
    }
    
    protected VMainV1(VPreference pref) throws VException {
    	voicePreference = pref;
        setup(null, null, null, false);
    }
    
    protected VMainV1(VPreference pref, String id, String base, String lang) throws VException {
    	voicePreference = pref;
        setup(id, base, lang, false);
    }

    protected VMainV1(VPreference pref, String id, String base) throws VException {
    	voicePreference = pref;
        // There is no form that takes a language: lang is passed as null, and setLanguage below
        // ignores any later value.
        setup(id, base, null, false);
    }
    
    
    /**
	 * Setting the language is not supported for VXML 1.0; this does nothing.
	 * @param lang Language.
	 */
	@Override
	public void setLanguage(String lang) {
	}

}
