package com.lanrenor.core.vfc.call;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VFormInputItem;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

/**
 * This is a generic transfer, meant to be implemented for different VXML versions.
 */
public abstract class VTransfer extends VFormInputItem 
{
	// Error messages
    private static final String BAD_TRANSFER_DURATION_ERROR = 
    	"The call transfer duration can only be a positive value, 0 (meaning an " + 
    	"unlimited transfer duration), and -1, meaning that no duration is set " +
    	"(meaning the voice browser default will be used.";		

	// Returns the plugin's VTransfer, which is used as a factory for new instances
	public static VTransfer getPluginVTransfer(String browserType)
	{
		// The plugin's instance serves only as a factory. getNew calls create on it and returns
		// the new object.
		return PluginManager.getInstance().getPlugin(browserType).getVTransfer();
	}
	
	/**
	 * pref must not be null, since its browser type selects the plugin.
	 */
	public static VTransfer getNew(VPreference pref, String name, String number)
		throws VException
	{
		VTransfer transfer = getPluginVTransfer(pref.getBrowserType());
		transfer = transfer.create(pref, name, number);
		return transfer;
	}

	public abstract VTransfer create(VPreference pref, String name, String number)
    	throws VException;

	public static VTransfer getNew(VPreference pref, String name, long number)
		throws VException
	{
		VTransfer transfer = getPluginVTransfer(pref.getBrowserType());
		transfer = transfer.create(pref, name, number);
		return transfer;
	}

	public abstract VTransfer create(VPreference pref, String name, long number)
    	throws VException;

	public static VTransfer getNew(VPreference pref, String name, String number,
							  	  int connectTimeout, int transferDuration)
		throws VException
	{
		VTransfer transfer = getPluginVTransfer(pref.getBrowserType());
		transfer = transfer.create(pref, name, number, connectTimeout, 
								   transferDuration);
		return transfer;
	}

	public abstract VTransfer create(VPreference pref, String name, String number,
    							  int connectTimeout, int transferDuration)
    	throws VException;

	public static VTransfer getNew(VPreference pref, String name, long number,
							  	  int connectTimeout, int transferDuration)
		throws VException
	{
		VTransfer transfer = getPluginVTransfer(pref.getBrowserType());
		transfer = transfer.create(pref, name, number, connectTimeout, 
								   transferDuration);
		return transfer;
	}

	public abstract VTransfer create(VPreference pref, String name, long number,
    							  int connectTimeout, int transferDuration)
    	throws VException;

   	public abstract VTransfer create(VPreference pref, String name,
    							  String number, 
    							  int rnaTimeout)
    	throws VException;

    public abstract VTransfer create(VPreference pref, String name, long number,
									 int rnaTimeout) 
		throws VException;
	
	public abstract VTransfer create(VPreference pref, String name,
    							  String number, 
    							  int connectTimeout, 
    							  int transferDuration, 
    							  int rnaTimeout)
    	throws VException;

    public abstract VTransfer create(VPreference pref, String name, long number,
									 int connectTimeout, 
									 int transferDuration, 
									 int rnaTimeout) 
		throws VException;

	// Attributes
	// destexpr and dest are mutually exclusive. Must include one in instantiation; 
    // however, this is done by subclasses.
    protected String phoneNumber = null;
    protected String phoneExtension = null;
	/**
	 * Defaults are a connect timeout of 20 seconds, a transfer duration of -1 (no maxtime
	 * written), and a bridged transfer.
	 */
	protected int connectTimeout = 20;
	protected int transferDuration = -1;
	protected boolean bridge = true;

	// These are for exclusivity.
	protected String destExpr = null;
	
	// Grammar Stuff
	protected VGrammar grammar = null;
	
	// User defined attributes
   	protected String transferAudio = null;
   	protected String aaiInfo = null;
    protected String aaiExpr = null;

	/**
	 * Empty constructor to prevent subclasses from needing this if they want.
	 */
	public VTransfer()
	{
	}

	protected VTransfer(VPreference pref, String transferName, String number)
		throws VException
	{
		// Common to all the (String + VPreference) constructors
		voicePreference = pref;

        // A name is required. The String number is stored without any check.
        if (transferName == null || transferName.compareTo("") == 0) {
            throw new VException("A transfer must have a name.");
        }
		
		name = transferName;
		phoneNumber = number;

		modal = true;
		
		// Transfers are never submitted
		submitThis = false;

		// They are also never managed
		outsideSubmit = false;
	}

	protected VTransfer(VPreference pref, String transferName, long number)
		throws VException
	{
		// Common to all the (long + VPreference) constructors
		voicePreference = pref;

        if (transferName == null || transferName.compareTo("") == 0) {
            throw new VException("A transfer must have a name.");
        }
        
        // Negative numbers are rejected. The long is stored as decimal text, so leading zeros
        // cannot be kept; use the String form for such numbers.
        if (number < 0)
        {
            throw new VException("Invalid phone number for transfer.");
        }

		name = transferName;
		phoneNumber = Long.toString(number);

		// Transfers are never submitted
		submitThis = false;

		// They are also never managed
		outsideSubmit = false;
	}

	/**
	 * The timeout and duration are validated before any field other than voicePreference is
	 * assigned.
	 */
	protected VTransfer(VPreference pref, String transferName,
						String number, int timeout, int duration)
		throws VException
	{
		// Common to all the (String + VPreference) constructors
		voicePreference = pref;

		if (transferName == null || transferName.compareTo("") == 0) {
            throw new VException("A transfer must have a name.");
        }
		// connectTimeout must be at least 1. transferDuration must be -1 (browser default), 0
		// (unlimited) or positive.
		if (timeout < 1) {
			throw new VException("The number of seconds of silence to wait " +
								     "before the call transfer fails with a noanswer " +
								     "result cannot be less than 1 second.");
		}
		if (duration < -1) {
            throw new VException(BAD_TRANSFER_DURATION_ERROR);
        }
		
		name = transferName;
		phoneNumber = number;
		connectTimeout = timeout;
		transferDuration = duration;

		// Transfers are never submitted
		submitThis = false;
		
		// They are also never managed
		outsideSubmit = false;
	}

    	protected VTransfer(VPreference pref, String transferName, long number,
							int timeout, int duration)
		throws VException
	{
		// Common to all the (long + VPreference) constructors
		voicePreference = pref;

        if (transferName == null || transferName.compareTo("") == 0) {
            throw new VException("A transfer must have a name.");
        }
		if (timeout < 1) {
			throw new VException("The number of seconds of silence to wait " +
								     "before the call transfer fails with a " +
								     "noanswer result cannot " + "be less than 1 second.");
		}
		if (duration < -1) {
            throw new VException(BAD_TRANSFER_DURATION_ERROR);
        }

		name = transferName;
		phoneNumber = Long.toString(number);
		connectTimeout = timeout;
		transferDuration = duration;

		// Transfers are never submitted
		submitThis = false;

		// They are also never managed
		outsideSubmit = false;
	}

	/**
	 * Transfer tags do not support the modal attribute. Therefore, calling 
	 * this method will only cause an exception.
	 * @throws VException
	 */
	public void setModal(boolean modal)
		throws VException
	{
		throw new VException("Transfer tags do not support the modal " +
							 "attribute! Do not call this method!");
	}

	/**
	 * Sets the URI of the audio resource (or a space-separated list of audio 
	 * resources) to be played while the call transfer is pending.
	 */
	public void setTransferAudio(String transferAudioURI)
	{
		transferAudio = transferAudioURI;
	}
	
	/**
	 * This method returns a previously set transfer audio string.
	 */
	public String getTransferAudio()
	{
		return transferAudio;
	}
	
	public void setAAI(String aaiInformation) {
		aaiInfo = aaiInformation;
	}
	
	public String getAAI() {
		return aaiInfo;
	}
	
    /**
     * aaiExpr and aai are mutually exclusive. If aai has already been set, 
     * an exception will be thrown
     */
	public void setAAIExpr(String expr) throws VException {
		// aai and aaiexpr are exclusive, so this rejects aaiexpr once aai is set.
		if (aaiInfo != null) {
			throw new VException("\"aai\" attribute has been set for the transfer element. + " +
								 "Exactly one of \"aai\" or \"aaiexpr\" may be " +
								 "specified; otherwise, an error.badfetch event is thrown.");
		}
		aaiExpr = expr;
	}
	
	public String getAAIExpr() {
		return aaiExpr;
	}
	
	/**
	 * Any String value passed in can be used so long as it follows the 
	 * rules of the ECMAScript. When set, it is used instead of the destination.
	 */
	public void setDestinationExpression(String expr)
	{
		// When this is non-null, addVXML writes destexpr and skips setDestAttribute.
		destExpr = expr;
	}
	
	/**
	 * Gets the destination expression for this transfer tag. If null is returned,
	 * no expression has been set.
	 */
	public String getDestinationExpression()
	{
		return destExpr;
	}
	
	/**
	 * Sets whether the transfer is bridged. Defaults to true.
	 */
	public void setBridging(boolean bridging) throws VException {
		// Always set
		bridge = bridging;
	}

	/**
	 * Gets whether the transfer is bridged. Defaults to true.
	 */
	public boolean getBridging() {
		return bridge;
	}
	
	/**
	 * Sets the number of seconds of silence to wait before the call transfer fails with a 
	 * noanswer result. If the timeout is not specified, 
	 * this defaults to 20 seconds. 
	 */
	public void setConnectionTimeout(int seconds) throws VException {
		// Same minimum as the constructors. For example, 30 is written as connecttimeout="30s".
		if (seconds < 1) {
			throw new VException("The connection timeout cannot be less than 1 second.");
		}
		connectTimeout = seconds;
	}
	
	/**
	 * Gets the connection timeout.
	 * 
	 * @see #setConnectionTimeout(int)
	 * @return the setting
	 */
	public int getConnectionTimeout() {
		return connectTimeout;
	}
	
	/**
	 * Method used to set the maximum time duration for the transfer in seconds.  Transfer duration 
	 * cannot be less than zero except in the case of -1 which means that the default
	 * maxtime duration established by the voice browser is used.
	 * 
	 * If transferduration is set to 0, the transfer continues indefinitely
	 * or until terminated.
	 */
	public void setTransferDuration(int seconds) throws VException {
		if (seconds < -1) {
			throw new VException(BAD_TRANSFER_DURATION_ERROR);
		}
		
		transferDuration = seconds;
	}

	/**
	 * Method used to get the maximum call transfer duration. The default duration, -1, 
	 * means that the default
	 * maxtime duration established by the voice browser is used.
	 * See the setTransferDuration(int) javadoc for details.
	 **/
	public int getTransferDuration() {
		return transferDuration;
	}

	/**
	 * Method used by subclasses of VTransfer to set the phone extension
	 */
	public void setExtension(long extension) throws VException {
		// Only positive extensions are stored, as decimal text. getExtension turns the text back
		// into a long.
		if (extension < 1) {
			throw new VException("The phone extension must be a positive number.");
		}
		
		phoneExtension = Long.toString(extension);
	}

	/**
	 * Method used by subclasses of VTransfer to get the phone extension.
	 * If this value is -1, then it is not set
	 */
	public long getExtension() {
		// -1 signals that no extension is set. A stored extension is always at least 1, so -1
		// cannot clash with a real value.
		if (phoneExtension == null) {
			return -1;
		}
		return Long.parseLong(phoneExtension);
	}
	
    /**
     * Collects all the information about the transfer and its associated properties
     * and constructs an XML representation of it.
     *
     * @param element An XML element to which the transfer element is added.
     */
    public void addVXML(Element element) 
        	throws VException
    {
        // Builds one transfer element and adds it to element only after assembleAll has run. If
        // assembleAll throws, element is left unchanged.
        if (element == null)
        {
            throw new VException("The element passed to the addVXML method is null!");
        }
        
        Element elem = createElement("transfer");
        
    	// bridge is always written, even at its default.
    	if (bridge) {
    		elem.setAttribute("bridge", "true");
    	}
    	else {
    		elem.setAttribute("bridge", "false");
    	}

        // Always written with an "s" suffix; the default of 20 gives connecttimeout="20s".
        elem.setAttribute("connecttimeout", connectTimeout + "s");
        
        // -1 is the only value that omits maxtime. A value of 0 is written as maxtime="0s",
        // meaning an unlimited transfer.
        if (transferDuration != -1) {
        	setMaxTimeAttribute(elem);
        }

        // The dest attributes come from setDestAttribute only when no destination expression is
        // set.
        if (destExpr == null) {
            // Set dest and all its attributes
            setDestAttribute(elem);
        }
        else {
            elem.setAttribute("destexpr", destExpr);
        }
		
    	assembleAll(elem);
    	
        element.addContent(elem);
    }

    /**
     * Sets the maxtime attribute of the transfer tag from the transfer duration.
     */
	protected void setMaxTimeAttribute(Element elem) {
		elem.setAttribute("maxtime", transferDuration + "s");
	}
    
    /**
     * Subclasses override this to set the destination of the transfer.
     */
	protected void setDestAttribute(Element elem) {
	}
}
