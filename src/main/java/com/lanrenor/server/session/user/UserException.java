package com.lanrenor.server.session.user;

import com.lanrenor.server.LanrenorException;

/**
 * Typed exception for user management operations. The type must be one of the constants below; any
 * other value makes the constructor throw LanrenorException instead. That is why callers wrap
 * construction in try/catch.
 */
public class UserException extends com.lanrenor.server.LanrenorException {
		
	// Class variables.
	//==========================================================================
		
	// The type of exceptions that can be thrown.
	public static final int DB_ERROR          = 1;  // An exception from the db.
	/**
	 * Valid types are 1 through 15. Type 0 is produced only by the no-arg constructor and is not
	 * accepted by the typed constructors.
	 */
	public static final int BAD_XML           = 2;  // The xml the server gave to us was wrong.
	public static final int BAD_ARGS          = 3;  // Invalid arguments from the user to the servlets.
	public static final int NO_USER           = 4;  // Trying to get a user that doesn't exist.
	public static final int NO_APP            = 5;  // Not a valid app name.
	public static final int BAD_PIN           = 6;  // The PIN was formatted incorrectly.
	public static final int BAD_BIRTHDAY      = 7;  // The birthday was formatted incorrectly.
	public static final int BAD_ZIP           = 8;  // The zipcode was formatted incorrectly.
	public static final int BAD_GENDER        = 9;  // The gender value was wrong.
	public static final int BAD_SSN           = 10; // The social security number was formatted incorrectly.
	public static final int BAD_PHONE         = 11; // The phone number was formatted incorrectly.
	public static final int BAD_FLAG          = 12; // The flag was formatted incorrectly.
	/**
	 * NO_CALL passes constructor validation but has no entry in getCode, so it maps to the generic
	 * code string.
	 */
	public static final int NO_CALL           = 13; // Not a valid call.
	public static final int NO_DB_FOR_APP     = 14; // The application does not use a user management database.
	public static final int BAD_QUERY         = 15; // The API user did something wrong with the query object.
	
	// The error codes and descriptions for the types of exceptions thrown.
	
	protected static final String DB_ERROR_CODE = "db_error";
	/**
	 * These are the strings getCode returns for each type.
	 */
	protected static final String BAD_XML_CODE = "bad_xml";
	protected static final String BAD_ARGS_CODE = "bad_args";
	protected static final String NO_USER_CODE = "no_user";
	protected static final String NO_APP_CODE = "no_app";
	protected static final String NO_DB_FOR_APP_CODE = "no_db_for_app";
	protected static final String BAD_PIN_CODE = "bad_pin";
	protected static final String BAD_BIRTHDAY_CODE = "bad_birthday";
	protected static final String BAD_ZIP_CODE = "bad_zip";
	protected static final String BAD_GENDER_CODE = "bad_gender";
	protected static final String BAD_SSN_CODE = "bad_ssn";
	protected static final String BAD_PHONE_CODE = "bad_phone";
	protected static final String BAD_FLAG_CODE = "bad_flag";
	protected static final String BAD_QUERY_CODE = "bad_query";
	
	/**
	 * Several descriptions end mid-sentence, with "application ", ": " or "was ", so the caller
	 * can append the application name or the received value.
	 */
	protected static final String DB_ERROR_DESCRIP = "An exception occurred while trying to access the user management database for application ";
	protected static final String BAD_ARGS_DESCRIP = "Could not complete the request because there was no data parameter. The user management servlets expect a parameter called data which should contain the servlet input information in an XML format."; 
	protected static final String NO_USER_DESCRIP = "Could not use the UserAPI because no User was specified, or an invalid user ID was specified.";
	protected static final String NO_APP_DESCRIP = "Could not use the UserAPI because an invalid application name was specified: ";
	protected static final String NO_DB_FOR_APP_DESCRIP = "Could not use the UserAPI because the application specified does not use a user management database: ";
	protected static final String BAD_PIN_DESCRIP = "The user pin was formatted incorrectly. It should only contain numbers 0-9.  The pin received was ";
	protected static final String BAD_BIRTHDAY_DESCRIP = "The user birthday was formatted incorrectly. The format should be YYYYMMDD.  The birthday received was ";
	protected static final String BAD_ZIP_DESCRIP = "The user zipcode was formatted incorrectly. It should only letters a-z, letters A-Z, and numbers 0-9.  The zipcode received was ";
	protected static final String BAD_GENDER_DESCRIP = "The user gender was not a valid value. Valid values are male or female.  The gender received was ";
	protected static final String BAD_SSN_DESCRIP = "The user social security was formatted incorrectly. It should only contain numbers 0-9.  The social security received was ";
	protected static final String BAD_PHONE_DESCRIP = "The user phone number was formatted incorrectly. It should only contain numbers 0-9.  The phone number received was ";
	protected static final String BAD_FLAG_DESCRIP = "The Flag object was invalid.";
	protected static final String BAD_QUERY_DESCRIP = "The query object was invalid or null.";

	// End class variables.
	//==========================================================================
	
	
  	// Instance Variables.
	//==========================================================================

	// Member variable to store this object's type
	private int mType;
  
    // End instance Variables.
	//==========================================================================
	

	// Constructors.
	//==========================================================================
    		
	/**
	 * Default constructor. Use rare.
	 */
	public UserException() {
		// Type 0 matches no constant, so getCode returns the generic string for it.
		mType = 0;
	}

	/**
	 * Constructs a new user exception from the specified message. This 
	 * constructor is used to throw a user exception from a specific point in
	 * the source code -- the message will contain an indication of where the
	 * exception originated.
	 *
	 * @param aMessage a string containing an indication of where the exception
	 *                 origniated in the source code.
	 * @param aType one of the type constants defined in this class
	 * 
	 * @exception LanrenorException thrown if an invalid user exception type is
	 * passed.
	 */
	public UserException( String aMessage, int aType ) throws LanrenorException {
		super( aMessage );
		// The check runs after super(), so a rejected type discards this half-built instance. When
		// adding a type, update this list, the two copies below, and getCode together.
		if (aType != DB_ERROR && aType != BAD_XML  && aType != BAD_ARGS && 
				aType != NO_USER && aType != NO_APP && aType != BAD_PIN && aType != BAD_BIRTHDAY &&
				aType != BAD_ZIP && aType != BAD_GENDER && aType != BAD_SSN && aType != BAD_PHONE &&
				aType != BAD_FLAG && aType != NO_CALL && aType != NO_DB_FOR_APP && aType != BAD_QUERY)
			throw new LanrenorException( INVALID_TYPE_MSG );
		
		mType = aType;
	}
  
	
	/**
	 * Constructs a new user exception from the specified message. This 
	 * constructor is used to throw a user exception from a specific point in
	 * the source code -- the message will contain an indication of where the
	 * exception originated.
	 *
	 * @param aMessage a string containing an indication of where the exception
	 *                 origniated in the source code.
	 * @param aRootCause the root cause of the exception.
	 * @param aType one of the type constants defined in this class
	 * 
	 * @see java.lang.Exception#Exception(String,Throwable)
	 * 
	 * @exception LanrenorException thrown if an invalid user exception type is
	 * passed.
	 */
	public UserException( String aMessage, Throwable aRootCause, int aType )  throws LanrenorException{
		super( aMessage, aRootCause );
		if (aType != DB_ERROR && aType != BAD_XML  && aType != BAD_ARGS && 
				aType != NO_USER && aType != NO_APP && aType != BAD_PIN && aType != BAD_BIRTHDAY &&
				aType != BAD_ZIP && aType != BAD_GENDER && aType != BAD_SSN && aType != BAD_PHONE &&
				aType != BAD_FLAG && aType != NO_CALL && aType != NO_DB_FOR_APP && aType != BAD_QUERY)
			throw new LanrenorException( INVALID_TYPE_MSG );
		
		mType = aType;
	}
    
	
	/**
	 * Constructs a user exception from the specified root cause. This
	 * constructor is used to wrap another throwable (usually an exception) in
	 * a <code>LanrenorException</code>. No message is supplied.
	 *
	 * @param aRootCause the root cause of this exception.
	 * @param aType one of the type constants defined in this class
	 *
	 * @see java.lang.Exception#Exception(Throwable)
	 * 
	 * @exception LanrenorException thrown if an invalid user exception type is
	 * passed.
	 */
	public UserException( Throwable aRootCause, int aType ) throws LanrenorException{
		super( aRootCause );
		if (aType != DB_ERROR && aType != BAD_XML  && aType != BAD_ARGS && 
				aType != NO_USER && aType != NO_APP && aType != BAD_PIN && aType != BAD_BIRTHDAY &&
				aType != BAD_ZIP && aType != BAD_GENDER && aType != BAD_SSN && aType != BAD_PHONE &&
				aType != BAD_FLAG && aType != NO_CALL && aType != NO_DB_FOR_APP && aType != BAD_QUERY)
			throw new LanrenorException( INVALID_TYPE_MSG );
		
		mType = aType;
	}
    	
    
	/**
	 * A compile-time constant, so the constructors above can use it despite its later declaration.
	 */
	private static final String INVALID_TYPE_MSG =
		"A UserException was constructed with an invalid user exception type.";
    
	// End constructors.
	//==========================================================================

	
	// Public methods.
	//==========================================================================
	
	
	/**
	 * Get the type of error that caused this exception.
	 *
	 * @return the type of error that caused this exception.
	 */
	public int getType() {
    	// Returns 0 for exceptions built with the no-arg constructor.
    	return mType;
	}

	// End public methods.
	//==========================================================================
  	

	// Protected methods.
	//==========================================================================
    
	
	/**
	 * Get the string code for this particular type of user exception.
	 *
	 * @return the string code for this particular type of user exception.
	 */
	protected String getCode() {
		// The default case covers type 0 and NO_CALL.
		switch(mType){
		
			case DB_ERROR:
			  return DB_ERROR_CODE;
			case BAD_XML: 
			  return BAD_XML_CODE;
			case BAD_ARGS:
			  return BAD_ARGS_CODE;
			case NO_USER: 
			  return NO_USER_CODE;
			case NO_APP:
			  return NO_APP_CODE;
			case BAD_PIN: 
			  return BAD_PIN_CODE;
			case BAD_BIRTHDAY: 
			  return BAD_BIRTHDAY_CODE;
			case BAD_ZIP: 
			  return BAD_ZIP_CODE;
			case BAD_GENDER: 
			  return BAD_GENDER_CODE;
			case BAD_SSN: 
			  return BAD_SSN_CODE;
			case BAD_PHONE: 
			  return BAD_PHONE_CODE;
			case BAD_FLAG: 
			  return BAD_FLAG_CODE;
			case NO_DB_FOR_APP:
			  return NO_DB_FOR_APP_CODE;
			case BAD_QUERY:
			  return BAD_QUERY_CODE;
			default:
			  return "Generic UserException error code";
		}
    }
    
	// End protected methods.
	//==========================================================================
}
