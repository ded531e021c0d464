/*
 * Base class for VXML 2.0 grammars whose preference-taking constructors assign the inherited
 * fields, then fill lang from the browser plugin's grammar_default_language setting.
 */
package com.lanrenor.core.vfc.util.vxml2;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.voicebrowser.PluginManager;

public abstract class VGrammarV2 extends VGrammar {
	public VGrammarV2() {
		super();
	}

	protected VGrammarV2(VPreference vpref) {
		voicePreference = vpref;

		// This call must come after voicePreference is assigned, because the lookup uses its
		// browser type to pick the plugin.
		setDefaultLanguage();
	}

	protected VGrammarV2(VPreference vpref, boolean isLink) {
		voicePreference = vpref;
		usedInLink = isLink;

		setDefaultLanguage();
	}

	/**
	 * Sets the default grammar language from the voice browser plugin settings
	 */
	protected void setDefaultLanguage() {
		PluginManager pMgr = PluginManager.getInstance();
		lang = pMgr.getPlugin(voicePreference.getBrowserType())
				.getSettingValue("grammar_default_language");
	}
}
