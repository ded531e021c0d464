package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;

/**
 * This is the substitution class for call data substitutions
 */
public class CallDataSubstituteMethod implements SubstituteMethod {

	/**
	 * Constants which define the xml
	 */
	public static final String CALL_DATA = "call_data";
	public static final String TYPE = "type";
	
	/**
	 * These strings hold to what the type attribute  must equal
	 */
	private static final String LANGUAGE = "language";
	private static final String ENCODING = "encoding";
	private static final String ANI = "ani";
	private static final String DNIS = "dnis";
	private static final String UUI = "uui";
	
	private static final String IIDIGITS = "iidigits";
	private static final String SOURCE = "source";
	
	/**
	 * The application name
	 */
	private static final String APPNAME = "appname";
	
	/**
	 * The call duration in seconds
	 */
	private static final String DURATION = "duration";
	
	
	/**
	 * This is the message if the type attribute is an invalid call data type
	 */
	private static final String NO_SUCH_CALL_DATA = "Invalid call data specified. Please double check the " +
													"type attribute and see the documentation";

	/**
	 * This is the message if the call data substitution was improperly
	 * initialized
	 */
	private static final String IMPROPER_INIT = "A call data substitution was improperly initialized. " +
	 											"Please check the type attribute.";
	 			
	/**
	 * This variable holds the type that is to be retreived
	 */
	private String typeToGet;

	/* (non-Javadoc)
	 * @see com.lanrenor.server.substitution.SubstituteMethod#getTagName()
	 */
	public String getTagName() {
		return CALL_DATA;
	}

	/* (non-Javadoc)
	 * @see com.lanrenor.server.substitution.SubstituteMethod#invoke(com.lanrenor.server.substitution.SessionAPIFacade, com.lanrenor.server.substitution.UserAPIFacade, com.lanrenor.server.substitution.CalendarFacade)
	 */
	public Object invoke(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf)
		throws LanrenorException {
		// Covers invoke before init. Because init clears typeToGet first, a failed init also lands
		// here rather than keeping the old type.
		if (typeToGet == null) {
			 throw new LanrenorException(IMPROPER_INIT);
		}
		
		if (LANGUAGE.equals(typeToGet)) {
			return eaf.getLanguage();
		}
		if (ENCODING.equals(typeToGet)) {
			return eaf.getEncoding();
		}
		if (ANI.equals(typeToGet)) {
			return eaf.getAni();
		}
		if (DNIS.equals(typeToGet)) {
			return eaf.getDnis();
		}
		if (IIDIGITS.equals(typeToGet)) {
			return eaf.getIIDigits();
		}		
		if (UUI.equals(typeToGet))
		{
			return eaf.getUui();
		}
		if (APPNAME.equals(typeToGet))
		{
			return eaf.getApplicationName();
		}
		
		if (SOURCE.equals(typeToGet))
		{
			return eaf.getSrcAppName();
		}
		
		if (DURATION.equals(typeToGet))
		{
			// Duration is boxed as an Integer; the other values are returned as the facade gives
			// them.
			return new Integer(eaf.getCallDuration());
		}
		
		// Reached only if typeToGet holds a value not listed above, which init never sets.
		throw new LanrenorException(IMPROPER_INIT);
	}

	/* (non-Javadoc)
	 * @see com.lanrenor.server.substitution.SubstituteMethod#init(org.w3c.dom.Element)
	 */
	public void init(org.w3c.dom.Element e) throws LanrenorException {
		//Get the type attribute
		String type = e.getAttribute(TYPE);
	
		//Initialize the type to get to null
		typeToGet = null;
		
		//Find out to which type the type attribute point
		if (LANGUAGE.equals(type)) {
			// Matching is exact and case-sensitive. DOM getAttribute returns "" for an absent
			// attribute, so a missing type fails below.
			typeToGet = LANGUAGE;
		}
		if (ENCODING.equals(type)) {
			typeToGet = ENCODING;
		}
		if (ANI.equals(type)) {
			typeToGet = ANI;
		}
		if (DNIS.equals(type)) {
			typeToGet = DNIS;
		}
		if (IIDIGITS.equals(type)) {
			typeToGet = IIDIGITS;
		}		
		if (UUI.equals(type))
		{
			typeToGet = UUI;
		}
		if (APPNAME.equals(type))
		{
			typeToGet = APPNAME;
		}
		if (SOURCE.equals(type))
		{
			typeToGet = SOURCE;
		}
		if (DURATION.equals(type))
		{
			typeToGet = DURATION;
		}
		
		//If the type is still null then the type to get
		//was not valid
		if (typeToGet == null) {
			// Appends the rejected value, e.g. "...documentation:Language".
			throw new LanrenorException(NO_SUCH_CALL_DATA + ":" + type);
		}
	}
	
	/**
	 * This will return what the current type to get that this substituion
	 * is intialized to
	 */
	public String getCurrentTypeToGet() {
		return typeToGet;
	}
	
	public String getDescription() {
		if(LANGUAGE.equals(typeToGet)) {
			return "the language";
		}
		
		if(ENCODING.equals(typeToGet)) {
			return "the encoding";
		}
		
		if(ANI.equals(typeToGet)) {
			return "the ANI";
		}
		
		if(DNIS.equals(typeToGet)) {
			return "the DNIS";
		}
		
		if (IIDIGITS.equals(typeToGet)) {
			return "The IIDIGITS";
		}
		
		if (UUI.equals(typeToGet))
			return "the UUI";
		
		if(APPNAME.equals(typeToGet)) {
			return "the name of the application";
		}
		
		if (SOURCE.equals(typeToGet))
		{
			return "the name of the application that transferred to this one";
		}
				
		// Any unmatched value, including null before init, gets the duration text.
		return "the duration of the call in seconds";
	}
}
