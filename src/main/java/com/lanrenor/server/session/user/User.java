package com.lanrenor.server.session.user;

import com.lanrenor.server.LanrenorException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This represents a user stored in the User Management db: the account,
 * the demographics and the phone numbers of the user.
 * The setters refuse values that are not formatted as the db expects; the
 * wildcard value of {@link com.lanrenor.server.session.user.Query Query} is
 * always accepted, since a {@link com.lanrenor.server.session.user.UserQuery UserQuery}
 * holds its constraints in a User.
 * 
 */
public class User implements Serializable {

	private Integer uid;
	private String externalUid;
	private String accountNumber;
	private String pin;
	private String name;
	private String birthday;
	private String zipcode;
	private String gender;
	private String socialSecurity;
	private String country;
	private String language;
	private ArrayList phoneNumbers;
	private String custom1;
	private String custom2;
	private String custom3;
	private String custom4;
	private Date creationDate;
	private Date modifiedDate;

	/**
	 * Constructs a user from the given values.  The values are stored as they
	 * are given.
	 * 
	 * @param uid The ID of the user in the db, or null if the user has not been added yet.
	 * @param externalUid The ID of the user in an external system.
	 * @param accountNumber The account number of the user.
	 * @param pin The PIN of the user.
	 * @param name The name of the user.
	 * @param birthday The birthday of the user, as YYYYMMDD.
	 * @param zipcode The zipcode of the user.
	 * @param gender The gender of the user, male or female.
	 * @param socialSecurity The social security number of the user.
	 * @param country The country of the user.
	 * @param language The language of the user.
	 * @param phoneNumbers The phone numbers (Strings) of the user; null means none.
	 * @param custom1 Custom data.
	 * @param custom2 Custom data.
	 * @param custom3 Custom data.
	 * @param custom4 Custom data.
	 */
	public User(Integer uid, String externalUid, String accountNumber, String pin,
				String name, String birthday, String zipcode, String gender,
				String socialSecurity, String country, String language, ArrayList phoneNumbers,
				String custom1, String custom2, String custom3, String custom4) {
		this.uid = uid;
		this.externalUid = externalUid;
		this.accountNumber = accountNumber;
		this.pin = pin;
		this.name = name;
		this.birthday = birthday;
		this.zipcode = zipcode;
		this.gender = gender;
		this.socialSecurity = socialSecurity;
		this.country = country;
		this.language = language;
		this.phoneNumbers = (phoneNumbers == null) ? new ArrayList() : phoneNumbers;
		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
	}

	/*
	 * GETTERS
	 */

	public Integer getUid() {
		return this.uid;
	}

	public String getExternalUid() {
		return this.externalUid;
	}

	public String getAccountNumber() {
		return this.accountNumber;
	}

	public String getPin() {
		return this.pin;
	}

	public String getName() {
		return this.name;
	}

	public String getBirthday() {
		return this.birthday;
	}

	public String getZipcode() {
		return this.zipcode;
	}

	public String getGender() {
		return this.gender;
	}

	public String getSocialSecurity() {
		return this.socialSecurity;
	}

	public String getCountry() {
		return this.country;
	}

	public String getLanguage() {
		return this.language;
	}

	/**
	 * Get the phone numbers of this user.
	 * 
	 * @return an ArrayList of Strings, never null.
	 */
	public ArrayList getPhoneNumbers() {
		return this.phoneNumbers;
	}

	public String getCustom1() {
		return this.custom1;
	}

	public String getCustom2() {
		return this.custom2;
	}

	public String getCustom3() {
		return this.custom3;
	}

	public String getCustom4() {
		return this.custom4;
	}

	/**
	 * Get the date this user was added to the db.
	 * 
	 * @return the creation date.
	 */
	public Date getCreationDate() {
		return this.creationDate;
	}

	/**
	 * Get the date this user was last updated in the db.
	 * 
	 * @return the modified date.
	 */
	public Date getModifiedDate() {
		return this.modifiedDate;
	}

	/*
	 * SETTERS
	 */

	/**
	 * Set the ID of this user.
	 * 
	 * @param uid The ID of the user in the db.
	 * 
	 * @exception UserException Thrown if the uid is null.
	 */
	public void setUid(Integer uid) throws UserException {
		if(uid == null) {
			throw newUserException(UserException.NO_USER_DESCRIP, UserException.NO_USER);
		}
		this.uid = uid;
	}

	public void setExternalUid(String externalUid) {
		this.externalUid = externalUid;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	/**
	 * Set the PIN of this user.
	 * 
	 * @param pin The PIN; it may only contain the numbers 0-9.
	 * 
	 * @exception UserException Thrown if the PIN contains anything else.
	 */
	public void setPin(String pin) throws UserException {
		if(!isWildcardOrNull(pin) && !isDigits(pin)) {
			throw newUserException(UserException.BAD_PIN_DESCRIP + pin, UserException.BAD_PIN);
		}
		this.pin = pin;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set the birthday of this user.
	 * 
	 * @param birthday The birthday, formatted as YYYYMMDD.
	 * 
	 * @exception UserException Thrown if the birthday is not a YYYYMMDD date.
	 */
	public void setBirthday(String birthday) throws UserException {
		if(!isWildcardOrNull(birthday) && !isBirthday(birthday)) {
			throw newUserException(UserException.BAD_BIRTHDAY_DESCRIP + birthday, UserException.BAD_BIRTHDAY);
		}
		this.birthday = birthday;
	}

	/**
	 * Set the zipcode of this user.
	 * 
	 * @param zipcode The zipcode; it may only contain the letters a-z and A-Z
	 *                and the numbers 0-9.
	 * 
	 * @exception UserException Thrown if the zipcode contains anything else.
	 */
	public void setZipcode(String zipcode) throws UserException {
		if(!isWildcardOrNull(zipcode)) {
			for(int i = 0; i < zipcode.length(); i++) {
				char c = zipcode.charAt(i);
				if(!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) {
					throw newUserException(UserException.BAD_ZIP_DESCRIP + zipcode, UserException.BAD_ZIP);
				}
			}
		}
		this.zipcode = zipcode;
	}

	/**
	 * Set the gender of this user.
	 * 
	 * @param gender The gender: male or female.
	 * 
	 * @exception UserException Thrown if the gender is another value.
	 */
	public void setGender(String gender) throws UserException {
		if(!isWildcardOrNull(gender) && !gender.equals("male") && !gender.equals("female")) {
			throw newUserException(UserException.BAD_GENDER_DESCRIP + gender, UserException.BAD_GENDER);
		}
		this.gender = gender;
	}

	/**
	 * Set the social security number of this user.
	 * 
	 * @param socialSecurity The social security number; it may only contain 
	 *                       the numbers 0-9.
	 * 
	 * @exception UserException Thrown if it contains anything else.
	 */
	public void setSocialSecurity(String socialSecurity) throws UserException {
		if(!isWildcardOrNull(socialSecurity) && !isDigits(socialSecurity)) {
			throw newUserException(UserException.BAD_SSN_DESCRIP + socialSecurity, UserException.BAD_SSN);
		}
		this.socialSecurity = socialSecurity;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}

	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}

	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}

	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}

	/**
	 * Set the date this user was added to the db. 
	 * Note: This method should only be called by the API layer.
	 * 
	 * @param date The creation date.
	 */
	public void setCreationDate(Date date) {
		this.creationDate = date;
	}

	/**
	 * Set the date this user was last updated in the db. 
	 * Note: This method should only be called by the API layer.
	 * 
	 * @param date The modified date.
	 */
	public void setModifiedDate(Date date) {
		this.modifiedDate = date;
	}

	/*
	 * HELPERS
	 */

	private static boolean isWildcardOrNull(String value) {
		return value == null || Query.WILDCARD_STRING.equals(value);
	}

	// True if every character is one of 0-9.
	private static boolean isDigits(String value) {
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if(c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	// True if the value is a real date written as YYYYMMDD.
	private static boolean isBirthday(String value) {
		if(value.length() != 8 || !isDigits(value)) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			format.parse(value);
		}
		catch(ParseException e) {
			return false;
		}
		return true;
	}

	// The types passed here are all valid, so the LanrenorException of the
	// UserException constructor cannot happen.
	private static UserException newUserException(String message, int type) {
		UserException ue = null;
		try { ue = new UserException(message, type); }
		catch(LanrenorException ex) { }
		if(ue == null) { ue = new UserException(); }
		return ue;
	}
}
