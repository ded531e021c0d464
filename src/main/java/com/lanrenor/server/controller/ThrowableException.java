package com.lanrenor.server.controller;

/**
 * An event raised by the call flow itself: a custom exception thrown by a throw
 * element, or a VoiceXML event reported by the voice browser. The event handlers
 * of the call flow are matched against its code.
 */
public class ThrowableException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The type of the event, such as "Custom Exception" or "VXML Event".
	 */
	private final String type;

	/**
	 * The code of the event, which the event handlers are matched against.
	 */
	private final String code;

	/**
	 * The first custom field of the event.
	 */
	private String customField1;

	/**
	 * The second custom field of the event.
	 */
	private String customField2;

	/**
	 * The third custom field of the event.
	 */
	private String customField3;

	/**
	 * Creates the event.
	 *
	 * @param type The type of the event.
	 * @param code The code of the event.
	 * @param message The message of the event.
	 * @param cause What caused the event, or null.
	 */
	public ThrowableException(String type, String code, String message, Throwable cause)
	{
		super(message, cause);
		this.type = type;
		this.code = code;
	}

	/**
	 * Returns the type of the event.
	 *
	 * @return The type, such as "Custom Exception" or "VXML Event".
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * Returns the code of the event.
	 *
	 * @return The code the event handlers are matched against.
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * Sets the first custom field of the event.
	 *
	 * @param customField1 The value.
	 */
	public void setCustomField1(String customField1)
	{
		this.customField1 = customField1;
	}

	/**
	 * Sets the second custom field of the event.
	 *
	 * @param customField2 The value.
	 */
	public void setCustomField2(String customField2)
	{
		this.customField2 = customField2;
	}

	/**
	 * Sets the third custom field of the event.
	 *
	 * @param customField3 The value.
	 */
	public void setCustomField3(String customField3)
	{
		this.customField3 = customField3;
	}
}
