/*
 * Checks the validation in User's setters. Each test starts from a valid user built in setUp and
 * tries a malformed value, expecting a UserException of a given type whose message ends with the
 * refused value, while the earlier value is kept. The Setter interface lets assertRefused take a
 * lambda that throws the checked UserException. The last test shows that well-formed values and
 * Query's string wildcard pass the pin, birthday, zip code, gender and social security setters.
 */
package com.lanrenor.server.session.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class UserTest {

	/**
	 * Runnable cannot throw a checked exception, so this interface stands in for it.
	 */
	private interface Setter {
		void set() throws UserException;
	}

	private User user;

	@Before
	public void setUp() {
		ArrayList phones = new ArrayList();
		phones.add("6175550100");
		// The birthday is a leap day, which makes the non-leap 19810229 refused below a real
		// contrast.
		user = new User(Integer.valueOf(7), "ext-7", "acct-7", "1234", "Pat", "19800229", "02139",
						"female", "123456789", "US", "en", phones, null, null, null, null);
	}

	/**
	 * The test fails if the setter returns normally. Otherwise the exception's type must match and
	 * its message must end with the refused value.
	 */
	private static void assertRefused(int expectedType, String badValue, Setter setter) {
		try {
			setter.set();
			fail("the value " + badValue + " was accepted");
		}
		catch(UserException e) {
			assertEquals(expectedType, e.getType());
			assertTrue(e.getMessage(), e.getMessage().endsWith(badValue));
		}
	}

	@Test
	public void pinMustBeDigits() {
		assertRefused(UserException.BAD_PIN, "12a4", () -> user.setPin("12a4"));
		assertEquals("1234", user.getPin());
	}

	@Test
	public void birthdayMustBeARealYYYYMMDDDate() {
		// Refused in turn for the dashes, for month 13 and for February 29 in a year that is not a
		// leap year. The stored birthday is unchanged throughout.
		assertRefused(UserException.BAD_BIRTHDAY, "1980-02-29", () -> user.setBirthday("1980-02-29"));
		assertRefused(UserException.BAD_BIRTHDAY, "19801302", () -> user.setBirthday("19801302"));
		assertRefused(UserException.BAD_BIRTHDAY, "19810229", () -> user.setBirthday("19810229"));
		assertEquals("19800229", user.getBirthday());
	}

	@Test
	public void zipcodeMustBeLettersAndDigits() {
		// The hyphen is neither a letter nor a digit.
		assertRefused(UserException.BAD_ZIP, "02139-4307", () -> user.setZipcode("02139-4307"));
	}

	@Test
	public void genderMustBeMaleOrFemale() {
		assertRefused(UserException.BAD_GENDER, "unknown", () -> user.setGender("unknown"));
	}

	@Test
	public void socialSecurityMustBeDigits() {
		assertRefused(UserException.BAD_SSN, "123-45-6789", () -> user.setSocialSecurity("123-45-6789"));
	}

	@Test
	public void uidMayNotBeNull() {
		try {
			user.setUid(null);
			fail("a null uid was accepted");
		}
		catch(UserException e) {
			assertEquals(UserException.NO_USER, e.getType());
		}
		// The failed set leaves the uid given to the constructor.
		assertEquals(Integer.valueOf(7), user.getUid());
	}

	@Test
	public void wellFormedValuesAndTheWildcardAreAccepted() throws UserException {
		user.setPin("0042");
		user.setBirthday("20000101");
		// Letters mixed with digits pass the zip code check.
		user.setZipcode("SW1A1AA");
		user.setGender("male");
		user.setSocialSecurity("987654321");
		assertEquals("SW1A1AA", user.getZipcode());

		// The wildcard is accepted even by setters whose format rules it would otherwise break, as
		// the birthday read back shows.
		user.setPin(Query.WILDCARD_STRING);
		user.setBirthday(Query.WILDCARD_STRING);
		user.setZipcode(Query.WILDCARD_STRING);
		user.setGender(Query.WILDCARD_STRING);
		user.setSocialSecurity(Query.WILDCARD_STRING);
		assertEquals(Query.WILDCARD_STRING, user.getBirthday());
	}
}
