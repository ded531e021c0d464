package com.lanrenor.core.vfc.call.vxml1;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.call.VTransfer;
import org.jdom.Element;

/**
 * This is the default transfer for VXML 1.0 browsers.
 * the VXML 1.0 browser should use this.
 */
public abstract class VTransferV1 extends VTransfer
{
	/**
	 * The no-argument constructor sets no preference, name or number.
	 */
	public VTransferV1() { }
	
	protected VTransferV1(VPreference preference, String name, String number) throws VException
	{ 
		super(preference, name, number);
	}
	protected VTransferV1(VPreference preference, String name, long number) throws VException
	{ 
		super(preference, name, number);
	}
	protected VTransferV1(VPreference preference, String name, String number, int connectTimeout, int transferDuration) throws VException
	{ 
		super(preference, name, number, connectTimeout, transferDuration);
	}
	protected VTransferV1(VPreference preference, String name, long number, int connectTimeout, int transferDuration) throws VException
	{ 
		super(preference, name, number, connectTimeout, transferDuration);
	}

	public void setTransferAudio(String transferAudioURI) { }  // not implemented, only for VXML 2.0
	public String getTransferAudio() { return null; }          // not implemented, only for VXML 2.0

	public void setAAI(String aaiInformation) { }              // not implemented, only for VXML 2.0
	public String getAAI() { return null; }                    // not implemented, only for VXML 2.0

	/**
	 * Every create overload that takes a transfer type throws. VTransferV2.getNew therefore fails
	 * with a VException whenever the plugin for the browser type is a VTransferV1.
	 */
	public VTransfer create(VPreference theVPrefs, String name, String number, int TransferType)
	  throws VException
	{ 
		throw (new VException("This VTransfer method is only for use with VXML 2.0 browsers.")); 
	}
	public VTransfer create(VPreference theVPrefs, String name, long number, int TransferType)
	  throws VException
	{ 
		throw (new VException("This VTransfer method is only for use with VXML 2.0 browsers.")); 
	}
	public VTransfer create(VPreference theVPrefs, String name, String number, int TransferType,
	    int connectTimeout, int transferDuration)
	  throws VException
	{ 
		throw (new VException("This VTransfer method is only for use with VXML 2.0 browsers.")); 
	}
	public VTransfer create(VPreference theVPrefs, String name, long number, int TransferType,
	    int connectTimeout, int transferDuration)
	  throws VException
	{ 
		throw (new VException("This VTransfer method is only for use with VXML 2.0 browsers.")); 
	}
	
	/** 
	 * Sets the "dest" attribute for the VXML.
	 * VXML has a destination attribute ("dest"), which holds a phone number and a possible extension,
	 * formatted for VXML as "phone://" followed by the number and, if set, "x" and the extension.
	 * 
	 * @param transfer an Element representing the transfer tag in the VXML
	 */	
	protected void setDestAttribute(Element transfer) 
	{
		String dest = "phone://" + phoneNumber;
				
		if (phoneExtension != null)
			dest += "x" + phoneExtension;
			
		transfer.setAttribute("dest", dest);
	}	
}
