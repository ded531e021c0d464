/*
 * Collects search constraints on user records. Each scalar field lives in a User template whose
 * string fields all start as the same placeholder string and whose uid starts as
 * Query.WILDCARD_INTEGER. Phone numbers are kept in a separate list, and the creation and
 * modification times are optional TimeRange objects that stay null until set. Each set method
 * writes one field through the matching User setter, and the matching remove method writes the
 * constructor value back. The getters read straight from the template, so they return whatever
 * value or placeholder was stored last.
 */
package com.lanrenor.server.session.user;

import com.lanrenor.server.LanrenorException;

import java.util.ArrayList;

public class UserQuery extends Query{

	/**
	 * Template holding one constraint per User field; it is created in the constructor and never
	 * replaced, so every getter and setter can call it directly.
	 */
	private User user = null;
	private ArrayList phones = null;
	private TimeRange creationTimeRange = null;
	private TimeRange modifiedTimeRange = null;
	
	public UserQuery(){
		super();
		// Seventeen arguments: the uid, then placeholder strings for every field except the
		// twelfth, which is passed as null. The remove methods below write these same starting
		// values back.
		this.user = new User(Query.WILDCARD_INTEGER, "%%%%%", "%%%%%", "%%%%%",
					    		"%%%%%", "%%%%%", "%%%%%", "%%%%%",
					    		"%%%%%", "%%%%%", "%%%%%", null, "%%%%%",
					    		"%%%%%", "%%%%%", "%%%%%");
		// Phone numbers are kept outside the User template so that several can be held at once;
		// the list accepts duplicates.
		this.phones = new ArrayList();
	}
	
	/*
	 * GETTERS
	 */

	public Integer getUidConstraint(){
		// Returns what the template holds, which is Query.WILDCARD_INTEGER until setUidConstraint
		// stores another value.
		return this.user.getUid();
	}
	
	public TimeRange getCreationTimeRangeConstraint(){
		// Null means no creation-time constraint has been set; otherwise the caller gets the
		// result of clone() rather than the stored object.
		if(this.creationTimeRange == null) return null;
		return (TimeRange)this.creationTimeRange.clone();
	}
	
	public TimeRange getModifiedTimeRangeConstraint(){
		// Same rule as the creation range: null when unset, otherwise the result of clone().
		if(this.modifiedTimeRange == null ) return null;
		return (TimeRange)this.modifiedTimeRange.clone();
	}
	
	public String getExternalUidConstraint(){
		return this.user.getExternalUid();
	}
	
	public String getAccountNumberConstraint(){
		return this.user.getAccountNumber();
	}
	
	public String getPinConstraint(){
		return this.user.getPin();
	}
	
	public String getNameConstraint(){
		return this.user.getName();
	}
	
	public String getBirthdayConstraint(){
		return this.user.getBirthday();
	}
	
	public String getZipcodeConstraint(){
		return this.user.getZipcode();
	}
	
	public String getGenderConstraint(){
		return this.user.getGender();
	}
	
	public String getSocialSecurityConstraint(){
		return this.user.getSocialSecurity();
	}
	
	public String getCountryConstraint(){
		return this.user.getCountry();
	}
	
	public String getLanguageConstraint(){
		return this.user.getLanguage();
	}
	
	public ArrayList getPhoneNumberConstraints(){
		// Returns the live list, not a copy, so any change a caller makes to it changes this
		// query's phone constraints.
		return this.phones;
	}
	
	public String getCustom1Constraint(){
		return this.user.getCustom1();
	}
	
	public String getCustom2Constraint(){
		return this.user.getCustom2();
	}
	
	public String getCustom3Constraint(){
		return this.user.getCustom3();
	}
	
	public String getCustom4Constraint(){
		return this.user.getCustom4();
	}
	
	/*
	 * SETTERS
	 */
	
	public void setUidConstraint(Integer in_uid) throws UserException{
		// Replaces the template's UserException with one whose message says the uid was null,
		// carrying code 4.
		try{
			this.user.setUid(in_uid);
		}catch(UserException ssdoe){
			try{
				// If building the replacement throws LanrenorException, that exception is
				// swallowed and the assignment never runs, so the original exception from setUid
				// is the one rethrown.
				ssdoe = new UserException("Setting the uid constraint failed " +
											"because  the uid parameter was null.", 
											  4);
			}catch(LanrenorException e){}
			throw ssdoe;
		}
	}

	public void setCreationTimeRangeConstraint(TimeRange in_time){
		// Stores the given reference, unlike the getter, which hands out a clone. Passing null has
		// the same effect as removeCreationTimeRangeConstraint.
		this.creationTimeRange = in_time;
	}
	
	public void setModifiedTimeRangeConstraint(TimeRange in_time){
		this.modifiedTimeRange = in_time;
	}
	
	public void removeCreationTimeRangeConstraint(){
		this.creationTimeRange = null;
	}
	
	public void removeModifiedTimeRangeConstraint(){
		this.modifiedTimeRange = null;
	}
	
	public void setExternalUidConstraint(String in_external_uid){
		this.user.setExternalUid(in_external_uid);
	}
	
	public void setAccountNumberConstraint(String in_account_number){
		this.user.setAccountNumber(in_account_number);
	}
	
	public void setPinConstraint(String in_pin){
		// A value the template rejects surfaces as an unchecked IllegalArgumentException carrying
		// the UserException message, so this method declares no checked exception. The birthday,
		// zipcode, gender and social security setters below follow the same pattern.
		try{
			this.user.setPin(in_pin);
		}catch(UserException ssdoe){
			throw new IllegalArgumentException(ssdoe.getMessage());
		}
	}
	
	public void setNameConstraint(String in_name){
		this.user.setName(in_name);
	}
	
	public void setBirthdayConstraint(String in_birthdate){
		try{
			this.user.setBirthday(in_birthdate);
		}catch(UserException ssdoe){
			throw new IllegalArgumentException(ssdoe.getMessage());
		}
	}
	
	public void setZipcodeConstraint(String in_zipcode){
		try{
			this.user.setZipcode(in_zipcode);
		}catch(UserException ssdoe){
			throw new IllegalArgumentException(ssdoe.getMessage());
		}
	}
	
	public void setGenderConstraint( String in_gender ){
		try{
			this.user.setGender(in_gender);
		}catch(UserException ssdoe){
			throw new IllegalArgumentException(ssdoe.getMessage());
		}
	}
	
	public void setSocialSecurityConstraint(String in_social_security){
		try{
			this.user.setSocialSecurity(in_social_security);
		}catch(UserException ssdoe){
			throw new IllegalArgumentException(ssdoe.getMessage());
		}
	}
	
	public void setCountryConstraint(String in_country){
		this.user.setCountry(in_country);
	}
	
	public void setLanguageConstraint(String in_language){
		this.user.setLanguage(in_language);
	}
	
	public void removeUidConstraint(){
		// Writes back the constructor's uid; any UserException is discarded, so removal never
		// throws.
		try{
			this.user.setUid(Query.WILDCARD_INTEGER);
		}catch(UserException ssdoe){}
	}
	
	public void removeExternalUidConstraint(){
		// Restores the placeholder string the constructor used; each remove method below does the
		// same for its own field.
		this.user.setExternalUid("%%%%%");
	}
	
	public void removeAccountNumberConstraint(){
		this.user.setAccountNumber("%%%%%");
	}
	
	public void removePinConstraint(){
		// setPin validates its input, but here the constructor's placeholder is written back and
		// any UserException is discarded.
		try{
			this.user.setPin("%%%%%");
		}catch(UserException ssdoe){}
	}
	
	public void removeNameConstraint(){
		this.user.setName("%%%%%");
	}
	
	public void removeBirthdayConstraint(){
		try{
			this.user.setBirthday("%%%%%");
		}catch(UserException ssdoe){}
	}
	
	public void removeZipcodeConstraint(){
		try{
			this.user.setZipcode("%%%%%");
		}catch(UserException ssdoe){}
	}
	
	public void removeGenderConstraint(){
		try{
			this.user.setGender("%%%%%");
		}catch(UserException ssdoe){}
	}
	
	public void removeSocialSecurityConstraint(){
		try{
			this.user.setSocialSecurity("%%%%%");
		}catch(UserException ssdoe){}
	}
	
	public void removeCountryConstraint(){
		this.user.setCountry("%%%%%");
	}
	
	public void removeLanguageConstraint(){
		this.user.setLanguage("%%%%%");
	}
	
	public void addPhoneNumberConstraint(String in_phone_number){
		// Each call appends another entry, even when the same number is already present.
		this.phones.add(in_phone_number);
	}
	
	public void removePhoneNumberConstraint(String in_phone_number){
		// ArrayList.remove(Object) drops only the first entry equal to the argument, so a number
		// added twice needs two calls; a number that is absent leaves the list unchanged.
		this.phones.remove(in_phone_number);
	}
	
	public void removeAllPhoneNumberConstraints(){
		this.phones.clear();
	}
	
	public void setCustom1Constraint(String in_custom_1){
		this.user.setCustom1(in_custom_1);
	}
	
	public void setCustom2Constraint(String in_custom_2){
		this.user.setCustom2(in_custom_2);
	}
	
	public void setCustom3Constraint(String in_custom_3){
		this.user.setCustom3(in_custom_3);
	}
	
	public void setCustom4Constraint(String in_custom_4){
		this.user.setCustom4(in_custom_4);
	}
	
	public void removeCustom1Constraint(){
		this.user.setCustom1("%%%%%");
	}
	
	public void removeCustom2Constraint(){
		this.user.setCustom2("%%%%%");
	}
	
	public void removeCustom3Constraint(){
		this.user.setCustom3("%%%%%");
	}
	
	public void removeCustom4Constraint(){
		this.user.setCustom4("%%%%%");
	}
	
}
