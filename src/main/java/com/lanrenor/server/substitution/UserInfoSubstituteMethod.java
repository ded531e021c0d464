/*
 * Turns a user_info substitution tag into a value about the current caller. init reads the tag's
 * first child element: that child's tag name picks a category (demographic, account_info,
 * ani_info, called_from_ani or user_date_time), and for most categories its type attribute picks a
 * field, checked against a fixed list. invoke then uses the stored choice to read the value from
 * the UserAPIFacade, or hands it to a nested UserDateTimeSubstituteMethod. getDescription turns
 * the same choice into a short English phrase. init must run before invoke or getDescription, and
 * each init call clears the previous choice, so one instance can be reused for another tag.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.user.User;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 *  
 * This substitute method will return information about the user.
 * 
 */
public class UserInfoSubstituteMethod implements SubstituteMethod {
	
	/**
	 * Tag name of this substitution and the child tag names that select a category;
	 * "user_date_time" is also recognized but is written as a literal in init and invoke.
	 */
	private static final String USER_INFO = "user_info";
	private static final String ANI_INFO = "ani_info";
	private static final String ACCOUNT_INFO = "account_info";
	private static final String DEMOGRAPHIC = "demographic";
	private static final String ANI_MAPS = "called_from_ani";
	
	/**
	 * Attribute on the child element that names the field within the chosen category.
	 */
	private static final String TYPE = "type";
	
	/**
	 * The eleven demographic values that init accepts; invoke maps each one to a matching User
	 * getter.
	 */
	private static final String NAME			 = "name";
	private static final String BIRTHDAY		 = "birthday";
	private static final String ZIPCODE    		 = "zipcode";
	private static final String GENDER     		 = "gender";
	private static final String SSN    			 = "ssn";
	private static final String COUNTRY			 = "country";
	private static final String LANGUAGE		 = "language";
	private static final String CUSTOM1			 = "custom1";
	private static final String CUSTOM2			 = "custom2";
	private static final String CUSTOM3			 = "custom3";
	private static final String CUSTOM4			 = "custom4";
	
	/**
	 * The three account_info values accepted by init.
	 */
	private static final String ACCOUNT_NUM = "account_number";
	private static final String EXTERNAL_UID = "external_uid";
	private static final String PIN = "pin";
	
	/**
	 * ani_info values: FIRST returns the first ANI and NUM_ANIS returns the count from
	 * getNumDiffUserANIs.
	 */
	private static final String FIRST = "first";
	private static final String NUM_ANIS = "num_diff";
	
	

	/**
	 * Callers append ":" and the offending value, so type="age" produces a message ending in
	 * "documentation:age".
	 */
	private static final String NO_SUCH_DEMOGRAPHIC = "Invalid user info demographic " +
			"specified. Please double check the type attribute and see the documentation";
	private static final String NO_SUCH_ACCOUNTINFO = "Invalid user account info " +
			"specified. Please double check the type attribute and see the documentation";
	private static final String NO_SUCH_USERINFO = "Invalid user info " +
			"specified. Please double check the type attribute and see the documentation";
	private static final String NO_ADAPTER_FOR_DATE_TIME = "Couldnt find adapter for user date time.";
	private static final String NO_SUCH_ANIINFO = "Invalid user ani info " +
			"specified. Please double check the type attribute and see the documentation";
	private static final String IMPROPER_INIT = "A user data substitution was improperly initialized. ";
	
	/**
	 * State chosen by init and read by invoke and getDescription; only the field that belongs to
	 * typeOfInfo is set, and the others stay null.
	 */
	private String typeOfInfo;
	private String demographic;
	private String accountInfo;
	private String aniInfo;
	private String elementName;
	private String dataKey;
	/**
	 * Built only when the category is user_date_time.
	 */
	private UserDateTimeSubstituteMethod uds;
	

	/** 
	 * This substitute method's tag name is:
	 * <PRE><user_info></PRE>
	 * @return The tag name.
	 */
	@Override
	public String getTagName() {
		return USER_INFO; 
	}

	/** 
	 * Initializes this substitution.
	 * 
	 * @param e The Element to initialize this SubstituteMethod from.
	 * @exception LanrenorException If there was an error initializing the substitute
	 * method.
	 */
	@Override
	public void init(Element e) throws LanrenorException {
		//reinit variables in case this sub is reused
		typeOfInfo=null;
		demographic=null;
		elementName=null;
		accountInfo=null;
		aniInfo=null;
		uds=null;

		// Only the first element child is used and any later children are ignored; a tag with no
		// element children fails here.
		ArrayList clist=XmlAccessUtil.getAllElementChildTags(e);
		Element child=null;
		if(clist.size()>0) {
			child = (Element)clist.get(0);
		} else {
			throw new LanrenorException(IMPROPER_INIT+" Type of data must be specified");
		}
		// The child's tag name picks the category. A name that matches none of the checks below
		// still passes init, and invoke then throws IMPROPER_INIT.
		typeOfInfo=child.getTagName();
		if((typeOfInfo==null) && (typeOfInfo.equals(""))) {
			throw new LanrenorException(NO_SUCH_USERINFO + ":"+typeOfInfo);
		}
		if(typeOfInfo.equals(DEMOGRAPHIC)) {
			// DOM getAttribute returns an empty string when the attribute is missing, so the empty
			// check below catches an absent type.
			demographic=child.getAttribute(TYPE);
			if(demographic==null|| demographic.equals("")) {
				throw new LanrenorException(NO_SUCH_DEMOGRAPHIC + ":"+demographic);
			} else if ((NAME.equals(demographic)) ||(BIRTHDAY.equals(demographic)) || 
				(ZIPCODE.equals(demographic)) || (GENDER.equals(demographic)) ||
				(SSN.equals(demographic)) || (COUNTRY.equals(demographic)) || (LANGUAGE.equals(demographic)) ||
				(CUSTOM1.equals(demographic)) || (CUSTOM2.equals(demographic)) || (CUSTOM3.equals(demographic)) ||
				(CUSTOM4.equals(demographic))){
			} else {	
				// The empty branch above accepts the listed values; any other value, such as
				// "age", is rejected here.
				throw new LanrenorException(NO_SUCH_DEMOGRAPHIC + ":"+demographic);
			}
		}
		if(typeOfInfo.equals(ACCOUNT_INFO)) {
			// Accepts only pin, account_number or external_uid.
			accountInfo=child.getAttribute(TYPE);
			if(accountInfo==null|| accountInfo.equals("")) {
				throw new LanrenorException(NO_SUCH_ACCOUNTINFO + ":"+accountInfo);
			} else if ((PIN.equals(accountInfo)) || (ACCOUNT_NUM.equals(accountInfo)) 
					|| (EXTERNAL_UID.equals(accountInfo))) {
			} else {	
				throw new LanrenorException(NO_SUCH_ACCOUNTINFO + ":"+accountInfo);
			}
			
		} 
		if(typeOfInfo.equals(ANI_INFO)) {
			// Accepts only first or num_diff.
			aniInfo=child.getAttribute(TYPE);
			if(aniInfo==null|| aniInfo.equals("")) {
				throw new LanrenorException(NO_SUCH_ANIINFO + ":"+aniInfo);
			} else if ((FIRST.equals(aniInfo)) || (NUM_ANIS.equals(aniInfo))) {
			} else {	
				throw new LanrenorException(NO_SUCH_ANIINFO + ":"+aniInfo);
			}
		} 
		if(typeOfInfo.equals(ANI_MAPS)) {}
		if(typeOfInfo.equals("user_date_time")) {
			uds=new UserDateTimeSubstituteMethod();
			// The child element itself configures the nested method, so its own attributes and
			// children decide which date or time value is returned.
			uds.init(child);
		}
	}

	/** 
	 * Return the object to be substituted for the substitution tag. 
	 * 
	 * @param eaf SessionAPIFacade to get information about the current 
	 * session
	 * @param uaf UserAPIFacade to get information about the current user
	 * @param cf CalendarFacade to get information about dates.
	 * @return The object to substitute for this substitution tag.
	 * @exception LanrenorException if there was an error getting the substitute
	 * text.
	 */
	@Override
	public Object invoke(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf) throws LanrenorException{
		// Guards against invoke being called before init has set a category.
		if (typeOfInfo==null) {
			throw new LanrenorException(IMPROPER_INIT);
		}
		if(typeOfInfo.equals(DEMOGRAPHIC)) {
			// The user is fetched on every call, so the value reflects whoever the facade holds
			// when the tag is invoked.
			User user=uaf.getUser();
			if(NAME.equals(demographic)) {
				return user.getName();
			} else if(BIRTHDAY.equals(demographic)) {
				return user.getBirthday();
			} else if(ZIPCODE.equals(demographic)) {
				return user.getZipcode();
			} else if(GENDER.equals(demographic)) {
				return user.getGender();
			} else if (SSN.equals(demographic)) {
				return user.getSocialSecurity();
			} else if (COUNTRY.equals(demographic)) {
				return user.getCountry();
			} else if (LANGUAGE.equals(demographic)) {
				return user.getLanguage();
			} else if (CUSTOM1.equals(demographic)) {
				return user.getCustom1();
			} else if (CUSTOM2.equals(demographic)) {
				return user.getCustom2();
			} else if (CUSTOM3.equals(demographic)) {
				return user.getCustom3();
			} else if (CUSTOM4.equals(demographic)) {
				return user.getCustom4();
			} else {
				// Reachable when init threw after typeOfInfo was set. For example, type="age"
				// leaves typeOfInfo as "demographic" and demographic as "age".
				throw new LanrenorException(NO_SUCH_DEMOGRAPHIC + ":"+demographic);
			}
		} else if(typeOfInfo.equals(ACCOUNT_INFO)) {
			User user=uaf.getUser();
			if(PIN.equals(accountInfo)) {
				return user.getPin();
			} else if (ACCOUNT_NUM.equals(accountInfo)) {
				return user.getAccountNumber();
			} else if (EXTERNAL_UID.equals(accountInfo)) {
				return user.getExternalUid();
			}
			else {
				throw new LanrenorException(NO_SUCH_ACCOUNTINFO + ":"+accountInfo);
			}
		} else if (typeOfInfo.equals(ANI_INFO)){
			if(FIRST.equals(aniInfo)) {
				return uaf.getFirstANI();
			} else if (NUM_ANIS.equals(aniInfo)) {
				// The int count is boxed because invoke returns Object.
				return new Integer(uaf.getNumDiffUserANIs());
			} else {
				throw new LanrenorException(NO_SUCH_ANIINFO + ":"+accountInfo);
			}
		} else if (typeOfInfo.equals(ANI_MAPS)) {
			// The boolean result of uaf.ANIMaps() is boxed and returned; this category needs no
			// type attribute.
			return new Boolean(uaf.ANIMaps());
		} else if (typeOfInfo.equals("user_date_time")) {
			if(uds!=null) {
				// Passes the same three facades through to the nested method.
				return uds.invoke(eaf,uaf,cf);
			} else {
				throw new LanrenorException(IMPROPER_INIT);
			}
		}
		// Reached for any category tag that none of the branches above recognize.
		throw new LanrenorException(IMPROPER_INIT);
	}
	
	/**
	 * These getters expose the state set by init and return null for fields that the current
	 * category does not use.
	 */
	public String getCurrentTypeOfInfo() {
		return typeOfInfo;
	}
	
	public String getCurrentDemographic() {
		return demographic;
	}
	public String getCurrentElementName() {
		return elementName;
	}
	public String getCurrentAccountInfo() {
		return accountInfo;
	}
	public String getCurrentAniInfo() {
		return aniInfo;
	}
	
	public Object getCurrentUserDateTimeUDS() {
		return uds;
	}
	
	/**
	 * Returns the description of what this SubstituteMethod retrieves.
	 * @return A String description of what this SubstituteMethod retrieves.  
	 */
	@Override
	public String getDescription() {
		// Relies on init's validation. Each final else returns the description for the last
		// allowed value, so "custom4" and "external_uid" get their phrases without an explicit
		// comparison.
		if(typeOfInfo.equals(DEMOGRAPHIC)) {
			if(demographic.equals(NAME)) {
				return "the name of the caller";  
			} else if(demographic.equals(BIRTHDAY)) {
				return "the birthday of the caller";
			} else if(demographic.equals(ZIPCODE)) {
				return "the zip code of the caller";  
			} else if(demographic.equals(GENDER)) { 
				return "the gender of the caller";
			} else if(demographic.equals(SSN)) {
				return "the social security number of the caller";
			} else if(demographic.equals(COUNTRY)) {
				return "the country of the caller";
			} else if(demographic.equals(LANGUAGE)) {
				return "the language of the caller";
			} else if(demographic.equals(CUSTOM1)) {
				return "the first custom field of the caller";
			} else if(demographic.equals(CUSTOM2)) {
				return "the second custom field of the caller";
			} else if(demographic.equals(CUSTOM3)) {
				return "the third custom field of the caller";
			} else {
				return "the fourth custom field of the caller";
			}
		} else if (typeOfInfo.equals(ACCOUNT_INFO)) {
			if(accountInfo.equals(PIN)) {
				return "the PIN of the caller";
			} else if (accountInfo.equals(ACCOUNT_NUM)) {
				return "the account number of the caller";  
			} else {
				return "the external UID of the caller";
			}		
		} else if (typeOfInfo.equals(ANI_INFO)) {
			// Any aniInfo other than first is described as the count, matching num_diff.
			if(aniInfo.equals(FIRST)) {
				return "the first ANI listed for the caller";
			} else {
				return "the total number of phone numbers listed for the caller";
			}
		} else if (typeOfInfo.equals(ANI_MAPS)) {
			return "whether the caller is calling from a known phone number";
		} else {
			// Any category not matched above gets its description from the nested user_date_time
			// method.
			return uds.getDescription();
		}
	}
}
