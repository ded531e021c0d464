package com.lanrenor.core.vfc.util.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.vfc.util.vxml2.VLinkV2;

/**
 * VLinkV21 is an abstract class used to define a link for VoiceXML 2.1.
 * <P>
 * A VLink object defines a VoiceXML equivalent of a link. Anytime the user says or presses one of 
 * the speech grammar or DTMF grammar elements set in the link, the user is taken to the link's 
 * location.
 *
 */
public abstract class VLinkV21 extends VLinkV2 {

	///////////////////////////////////////////
	///////////////// Constructors. ///////////
	///////////////////////////////////////////

	/**
	 * Empty constructor.
	 */
	public VLinkV21() {
	}

	/**
	 * Constructor. The object created with this constructor will not be able to be written to VXML yet. Further
	 * information must be added to the object before this method will work.
	 * 
	 * @param preference	The VPreference object holding user preferences.
	 * @throws VException	If errors occurred in the creator.
	 */
	protected VLinkV21(VPreference preference) 
	throws VException {
	    // Adds no behaviour of its own; the constructors forward to VLinkV2 unchanged.
	    super(preference);
	}
	
	/**
	 * Constructor. The object created with this constructor will not be able to be written to VXML yet. Further
	 * information must be added to the object before this method will work.
	 * 
	 * @param preference	The VPreference object holding user preferences
	 * @param type			The type of grammar element to be used in the link.
	 * @param uri			A URI to take the user to if linked.
	 * @param grammar		Any grammar (either speech or DTMF) to be used for the link.
	 * @throws VException	If errors occurred in the creator.
	 */
	protected VLinkV21(VPreference preference, int type, String uri, VGrammar grammar)
	throws VException {
	    // type, uri and grammar are passed through to VLinkV2 as given.
	    super(preference, type, uri, grammar);
	}
}
