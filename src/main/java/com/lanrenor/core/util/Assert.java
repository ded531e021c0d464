package com.lanrenor.core.util;

/**
 * Static checks of conditions the code relies on. A failed check throws an
 * {@link AssertionFailedError}.
 */
public final class Assert {

	/**
	 * A private constructor to force a static method call.
	 */
	private Assert () {}

	/**
	 * Checks that a condition is true.
	 *
	 * @param message The message of the error thrown when the condition is false.
	 * @param condition The condition to check.
	 * @throws AssertionFailedError If the condition is false.
	 */
	public static void assertTrue (String message, boolean condition) {
		if (!condition) {
			fail(message);
		}
	}

	/**
	 * Checks that an object is not null.
	 *
	 * @param message The message of the error thrown when the object is null.
	 * @param object The object to check.
	 * @throws AssertionFailedError If the object is null.
	 */
	public static void assertNotNull (String message, Object object) {
		assertTrue(message, object != null);
	}

	/**
	 * Fails unconditionally.
	 *
	 * @param message The message of the error thrown.
	 * @throws AssertionFailedError Always.
	 */
	public static void fail (String message) {
		throw new AssertionFailedError(message);
	}
}
