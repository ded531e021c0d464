package com.lanrenor.core.vfc.util.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.form.UsedInFilled;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * VData is an abstract class used to define a loadable URI resource that is returned back in an 
 * ECMAScript object variable.
 *
 */
public abstract class VData extends VRoot implements UsedInFilled {
	
	///////////////////////////////////////////
	////////// Enumerations and ints //////////
	///////////////////////////////////////////
	
	/** Set the source to be a URI. */
	public final static int URL = 0;
	
	/** Set the source to be a URI in a variable. */
	public final static int URL_SCRIPT = 1;
	
	/** Set the encoding method to POST. */
	public final static int POST = 0;
	
	/** Set the encoding method to GET. */
	public final static int GET = 1;
	
	/** Table for holding the methods. */
	protected final static String[] METHODS = {"post","get"};
	
	/** Table for holding the source types. */
	protected final static String[] SOURCES = {"src","srcexpr"};
	
	
	///////////////////////////////////////////
	////////////// Protected data. ////////////
	///////////////////////////////////////////
	
	/** String for holding the name. */
	protected String name = null;
	
	/** String for holding the source. */
	protected String source = null;
	
	/** int for holding the source type. */
	protected int sourceType = -1;

	/** String for holding the method. */
	protected String method = null;
	
	/** String for holding the MIME type. */
	protected String mediaType = null;
	
	/** String for holding the fetchAudio setting. */
	protected String fetchAudio = null;
	
	/** String for holding the fetchHint setting. */
	protected String fetchHint = null;
	
	/** String for holding the fetchTimeout setting. */
	protected String fetchTimeout = null;
	
	/** int for holding the max age. */
	protected int maxage = -1;
	
	/** int for holding the max stale. */
	protected int maxstale = -1;
	
	/** HashSet for holding namelist arguments. */
	protected HashSet namelistArguments = new HashSet();
	
	///////////////////////////////////////////
	///////////// Constructors. ///////////////
	///////////////////////////////////////////
	
	/**
	 * Empty constructor.
	 */
	public VData() {
	    // Leaves sourceType at -1, so addVXML throws until a source is set.
	    super();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param preference	The VPreference object holding user preferences
	 * @param src			The source of the data to load up into the Client
	 * @param uriType		Specifies how <i>src</i> is to be interpreted.
	 * @throws VException	If errors occurrs within the creator.
	 */
	protected VData(VPreference preference, String src, int uriType)
	throws VException {
		// Delegates with a null name, so the data element is written without a name attribute.
		this(preference, null, src, uriType);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param preference	The VPreference object holding user preferences
	 * @param theName		The name to assign to the data block.
	 * @param src			The source of the data to load up into the Client
	 * @param uriType		Specifies how <i>src</i> is to be interpreted.
	 * @throws VException	If errors occurrs within the creator.
	 */
	protected VData(VPreference preference, String theName, String src, int uriType)
	throws VException {
		voicePreference = preference;

		// A null name keeps the field null, and addVXML then leaves the name attribute out.
		if (theName != null)
		    name = theName;
		
		// A negative uriType or a null src leaves the source unset without error, and addVXML
		// rejects it later; any type other than URL (0) or URL_SCRIPT (1) fails here.
		if (uriType > -1 && src != null) {
			if (uriType != VData.URL && uriType != VData.URL_SCRIPT)
				throw new VException("Invalid source or sourceType for VData.");
			else {
				// sourceType doubles as the index into SOURCES, so it must stay 0 or 1.
				sourceType = uriType;
				source = src;
			}
		}
	}

	/**
	 * Returns a new plugin instance.
	 * 
	 * @param browserType	The type of browser plugin to return.
	 * @return				The requested plugin instance as a VData.
	 */
	public static VData getPluginVData(String browserType) {
		// Returns the VData held by the plugin for this browser type; getNew uses it as a factory.
		return PluginManager.getInstance().getPlugin(browserType).getVData();
	}
	
	/**
	 * Return a new instance without a name attribute. The object created with this method will
	 * not be able to be written to VXML yet. Further information must be added to the
	 * object before this method will work.
	 * 
	 * @param preference		The VPreference object holding user preferences
	 * @param uriType			Specifies how <i>src</i>, is to be interpreted.
	 * @param src				The source of the data to load up into the Client
	 * @return					A new VData.
	 * @throws VException		If errors occurrs within the creator.
	 */
	public static VData getNew(VPreference preference, int uriType, String src)
	throws VException {
	    // The plugin instance only serves as a factory; create builds and returns the new object.
	    return getPluginVData(preference.getBrowserType()).create(preference, uriType, src);
	}

	/** Abstract method to create a new VData instance.
	 * @param preference	The VPreference object holding user preferences
	 * @param uriType		Specifies how <i>src</i>, is to be interpreted.
	 * @param theSource		The source of the data to load up into the Client
	 * @return				A new VData stored as a VData.
	 * @throws VException	If errors occurrs within the creator.
	 */
	public abstract VData create(VPreference preference, int uriType, String theSource)
	throws VException;
	
	
	/**
	 * Creates and returns a new VData.
	 * 
	 * @param preference	The VPreference object holding user preferences
	 * @param theName		The name to assign to the data block.
	 * @param src			The source of the data to load up into the Client
	 * @param uriType		Specifies how <i>src</i> is to be interpreted.
	 * @return				A new VData.
	 * @throws VException	If errors occurrs within the creator.
	 */
	public static VData getNew(
		VPreference preference,
		String theName,
		int uriType,
		String src)
	throws VException {
	    return getPluginVData(preference.getBrowserType()).create(preference, theName, uriType, src);
	}

	/**
	 * Abstract method to create a new VData instance.
	 * 
	 * @param preference	The VPreference object holding user preferences
	 * @param theName		The name to assign to the data block.
	 * @param src			The source of the data to load up into the Client
	 * @param uriType		Specifies how <i>src</i> is to be interpreted.
	 * @return				A new VData.
	 * @throws VException	If errors occurrs within the creator.
	 */
	public abstract VData create(
	    VPreference preference,
	    String theName,
	    int uriType,
	    String src)
	throws VException;

	///////////////////////////////////////////
	////////////// Public methods. ////////////
	///////////////////////////////////////////
	
	/** 
	 * Sets the namelist arguments of the metadata.
	 * 
	 * @param allArgs	String containing all variables names.
	 */
	public void resetNamelistArguments(String allArgs) {
	    // Replaces rather than merges: a null or empty string leaves the namelist empty.
	    namelistArguments.clear();
		addNamelistArguments(allArgs);
	}

	/**
	 * Adds a namelist argument to the data.
	 * 
	 * @param newArg	The argument to add.
	 */
	public void addNamelistArgument(String newArg) {
	    // Null and empty names are dropped silently; a name already present is kept only once.
	    if (newArg != null && newArg.compareTo("") != 0)
	        namelistArguments.add(newArg);
	}
	
	/**
	 * Adds namelist values for use in the data.
	 * 
	 * @param allArgs	String containing the names to add to the data.
	 */
	public void addNamelistArguments(String allArgs) {
		//Add all variable names to table.
	    if (allArgs != null && allArgs.compareTo("") != 0) {
		    // Splits on the default whitespace characters; repeated names collapse in the set.
		    StringTokenizer st = new StringTokenizer(allArgs);
		    while (st.hasMoreTokens())
		        namelistArguments.add(st.nextToken());
	    }
	}
	
	/**
	 * Sets the method to send with the data request (either POST or GET).
	 * 
	 * @param theMethod	VData.POST or VData.GET
	 */
	public void setMethod(int theMethod) {
	    // Any other value is ignored and the previous method kept. The constant is the index into
	    // METHODS, so POST (0) gives "post" and GET (1) gives "get".
	    if (theMethod == VData.GET || theMethod== VData.POST)
	        method = METHODS[theMethod];
	}
	
	/**
	 * Returns the method used to send data back to the server.
	 * 
	 * @return	The method (Get or Post).
	 */
	public String getMethod() {
	    return method;
	}
	
	/**
	 * Sets the mimetype for the data.
	 * 
	 * @param theMediaType	The mimetype to send with the request (e.g. multipart/form-data).
	 */
	public void setMediaType(String theMediaType) {
	    mediaType = theMediaType;
	}
	
	/**
	 * Returns the type of media asscociated with this data block.
	 * 
	 * @return	The type of media sent with the data block (e.g. multipart/form-data).
	 */
	public String getMediaType() {
	    return mediaType;
	}
	
	/**
	 * Sets the max age of the metadata. This refers to the age of third party cached content.
	 * 
	 * @param theMaxage	The maximum age of the data in seconds.
	 */
	public void setMaxage(int theMaxage) {
	    // -1 is the unset sentinel; any value of 0 or more is written as maxage.
	    maxage = theMaxage;
	}
	
	/**
	 * Returns the max age of the metadata. This refers to the age of third party cached content.
	 * 
	 * @return				The maximum age of the data in seconds. -1 if not set.
	 */
	public int getMaxage() {
	    return maxage;
	}
	
	/**
	 * Sets the max amount of time this data can be loaded stale. This refers to the age of the 
	 * content in third party cached content.
	 * 
	 * @param theMaxstale	The maximum amount of time the data can be loaded stale in seconds.
	 */
	public void setMaxstale(int theMaxstale) {
	    // Same -1 sentinel as maxage; 0 or more is written as maxstale.
	    maxstale = theMaxstale;
	}
	
	/**
	 * Returns the max amount of time this data can be loaded stale. This refers to the age of the 
	 * content in third party cached content.
	 * 
	 * @return				The maximum age of the data in seconds. -1 if not set.
	 */
	public int getMaxstale() {
	    return maxstale;
	}
	
	/**
	 * Sets the fetchaudio attribute, the audio to be played if a page load is likely to take
	 * a long time.
	 * 
	 * @param theFetchAudio		The fetchaudio value.
	 */
	public void setFetchAudio(String theFetchAudio) {
	    fetchAudio = theFetchAudio;
	}
	
	/**
	 * Returns the fetchaudio attribute, the audio to be played if a page load is likely to take
	 * a long time.
	 * 
	 * @return		The fetchaudio value.
	 */
	public String getFetchAudio() {
	    return fetchAudio;
	}
	
	/**
	 * Sets the fetchHint time between when the data fetch is initiated and when dialog execution can
	 * continue. If set to "prefetch", dialog execution can continue immediately after a page load is
	 * initiated. If set to "safe", dialog execution cannot continue until page load is complete.
	 * 
	 * @param theFetchHint		Flag to use for the fetchHint
	 */
	public void setFetchHint(String theFetchHint) {
	    fetchHint = theFetchHint;
	}
	
	/**
	 * Returns the fetchHint time between when the data fetch is initiated and when dialog execution can
	 * continue. If set to "prefetch", dialog execution can continue immediately after a page load is
	 * initiated. If set to "safe", dialog execution cannot continue until page load is complete.
	 * 
	 * @return		Flag for the fetchHint
	 */
	public String getFetchHint() {
	    return fetchHint;
	}
	
	/**
	 * Sets the fetchtimeout, the time to wait before returning with an "error.badFetch" event if the document 
	 * cannot be loaded.
	 * 
	 * @param theFetchTimeout		Time to wait before declaring a bad fetch
	 */
	public void setFetchTimeout(String theFetchTimeout) {
	    fetchTimeout = theFetchTimeout;
	}
	
	/**
	 * Returns the fetchtimeout, the time to wait before returning with an "error.badFetch" event if the document 
	 * cannot be loaded.
	 * 
	 * @return		Time to wait before declaring a bad fetch
	 */
	public String getFetchTimeout() {
	    return fetchTimeout;
	}
	
	/**
	 * Method to add all VData elements to a VoiceXML DOM element.
	 * 
	 * @param element			Element to which to add all VData elements.
	 * @throws VException		VException if essential elements are null.
	 */
	public void addVXML(Element element)
	throws VException {
	    if (element == null) 
			throw new VException("The element passed to the addVXML method is null!");
	    
		// Checked here rather than in the constructor, because a source may be left unset at
		// creation.
		if (sourceType == -1 || source == null || source.compareTo("") == 0)
			throw new VException("VData requires uriType and source");

		Element data = new Element("data");

		if (name != null)
		    data.setAttribute("name", name);

		// setDataAttributes runs last, so the attributes it writes replace any of the same name
		// set by the earlier calls.
		setDataSourceAttribute(data);
		setProprietaryAttributes(data);
		setDataAttributes(data);

		element.addContent(data);
	}

	/**
	 * Sets the data's source type and value.
	 * 
	 * @param data		Element to recieve the data attribute.
	 */
	protected void setDataSourceAttribute(Element data) {
		// Both branches write SOURCES[sourceType]: URL gives src, URL_SCRIPT gives srcexpr; any
		// other value writes nothing.
		if (sourceType == VData.URL) 
			data.setAttribute(SOURCES[sourceType], source);
		else if (sourceType == VData.URL_SCRIPT) 
			data.setAttribute(SOURCES[sourceType], source);
	}
	
	/**
	 * Sets other data attributes.
	 * 
	 * @param data		Element to receive the data attributes.
	 */
	protected void setDataAttributes(Element data) {
        if (method != null)
            data.setAttribute("method", method);

        if(maxage > -1){
            data.setAttribute("maxage", Integer.toString(maxage));
        }

        if(maxstale > -1){
            data.setAttribute("maxstale", Integer.toString(maxstale));
        }

        // enctype is always written; without a media type it falls back to
        // application/x-www-form-urlencoded.
        if (mediaType != null) {
            data.setAttribute("enctype", mediaType);
        }else{
            data.setAttribute("enctype", "application/x-www-form-urlencoded");
        }

        if(fetchAudio != null){
            data.setAttribute("fetchaudio", fetchAudio);
        }

        if(fetchHint != null){
            data.setAttribute("fetchhint", fetchHint);
        }

        if(fetchTimeout != null){
            data.setAttribute("fetchtimeout", fetchTimeout);
        }

        // namelist is left out when no arguments were added.
        if (!namelistArguments.isEmpty())
            data.setAttribute("namelist", getNamelistStr());
	}

	/**
	 * Returns a String containing the namelist arguments as a space-separated
	 * list.
	 * 
	 * @return String containing the namelist arguments as a space-separated list.
	 */
	protected String getNamelistStr() {
	    // Each name is prefixed with a space, so the result starts with one: {a, b} gives " a b",
	    // in HashSet iteration order, which is not defined.
	    String allArguments = new String("");
        if (!namelistArguments.isEmpty()) {
            Object[] args = namelistArguments.toArray();
            for (int j = 0; j<args.length; j++)
                allArguments = allArguments+ " " +args[j];
        }
    
        return allArguments;
	}

	/**
	 * This will be implemented as a no-operation call in this VData class. 
	 * 
	 * @param arguments	This parameter will not be used.
	 */
	public void setSubmitArguments(String arguments) {
	    //This is a do nothing call and is used to prevent this
	    //object from being used in a submit.
	}
    
    /**
     * This will be implemented as a no-operation call in this VData class. 
     * 
     * @param args	This parameter will not be used.
     */
    public void addSubmitArguments(String args) {
        //This is a do nothing call and is used to prevent this
        //object from being used in a submit.
    }
}
