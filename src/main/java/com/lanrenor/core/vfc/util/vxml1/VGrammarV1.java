/*
 * Base class for VXML 1.0 grammars whose constructors assign the inherited preference and link
 * flag directly, and, unlike the VXML 2.0 base, never look up a default language.
 */
package com.lanrenor.core.vfc.util.vxml1;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VGrammar;

public abstract class VGrammarV1 extends VGrammar {
    public VGrammarV1() {
        super();
    }
    
    protected VGrammarV1(VPreference vpref) {
        voicePreference = vpref;
    }
    
    protected VGrammarV1(VPreference vpref, boolean isLink) {
        voicePreference = vpref;
        usedInLink = isLink;
    }
}
