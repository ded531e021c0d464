/*
 * Checks the validation rules of VProperty. getNew accepts type 35 but refuses 36 and -1 with
 * "Invalid property type.", and it refuses a null value with its own message. add by name refuses
 * a null name or value, and get returns null for a type until add by number sets it. The helper
 * refused expects a VException with the exact message and fails if getNew returns instead.
 */
package com.lanrenor.core.vfc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lanrenor.core.vfc.StubGatewayAdapter;
import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;

import org.junit.Test;

public class VPropertyTest {

	@Test
	public void refusesInvalidNumbersNamesAndNullValues() throws Exception {
		VPreference pref = new VPreference(StubGatewayAdapter.load());
		// Type 35 is accepted here, while 36 is refused below.
		VProperty prop = VProperty.getNew(pref, 35, "true");

		refused(pref, 36, "5s", "Invalid property type.");
		refused(pref, -1, "5s", "Invalid property type.");
		refused(pref, 9, null, "A property must have a value.");
		try {
			prop.add(null, "3");
			fail("a property without a name was taken");
		} catch (VException expected) {
			assertEquals("A property must have a name.", expected.getMessage());
		}
		try {
			prop.add("maxnbest", null);
			fail("a property without a value was taken");
		} catch (VException expected) {
			assertEquals("A property must have a value.", expected.getMessage());
		}

		// Type 7 starts unset, so get returns null; after add(7, "#") the same get returns that
		// value.
		assertNull(prop.get(7));
		prop.add(7, "#");
		assertEquals("#", prop.get(7));
	}

	private static void refused(VPreference pref, int type, String value, String message) {
		try {
			VProperty.getNew(pref, type, value);
			fail("property " + type + "=" + value + " was taken");
		} catch (VException expected) {
			assertEquals(message, expected.getMessage());
		}
	}
}
