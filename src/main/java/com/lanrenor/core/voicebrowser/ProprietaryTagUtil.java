package com.lanrenor.core.voicebrowser;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;

/**
 * This is a util to search through all possible proprietary
 * tags to get a tag in the current working gateway adapter.
 * 
 */
public class ProprietaryTagUtil {

    public static VRoot getTag(VPreference pref, String tagName) {
        // The preference's browser type must name a loaded adapter; an unknown tag name gives
        // null.
        return PluginManager.getInstance().getPlugin(pref.getBrowserType()).getProprietaryTag(tagName);
    }
}
