package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Represents an Element Exit event.
 */
public class ElementExitEvent extends ElementEvent
{
	/**
	 * The element exited normally.
	 */
	public static final int ELEMENT_EXIT_NORMAL = 1;
	/**
	 * The element exited because it was invalidated.
	 */
	public static final int ELEMENT_EXIT_INVALIDATED = 2;
	/**
	 * The element exited because of a HotEvent.
	 */
	public static final int ELEMENT_EXIT_HOTEVENT = 3;
	/**
	 * The element exited because of a HotLink.
	 */
	public static final int ELEMENT_EXIT_HOTLINK = 4;
	/**
	 * The element exited because the caller hung up.
	 */
	public static final int ELEMENT_EXIT_HANGUP = 5;
	/**
	 * The element exited because an error occurred during its execution.
	 */
	public static final int ELEMENT_EXIT_ERROR = 6;
	/**
	 * The element exited because of a transfer.
	 */
	public static final int ELEMENT_EXIT_TRANSFER = 7;

	/**
	 * -1 matches none of the exit constants, but the constructor always replaces it.
	 */
	protected int endedType = -1;

	protected String exitState = null;

	public ElementExitEvent(Calendar timestamp, LoggerApplicationAPI globalAPI, String appName, LoggerAPI api, String theElementName, int howEnded, String theExitState)
	{
		super("elementExit", timestamp, globalAPI, appName, api, theElementName);
		endedType = howEnded;
		// The exit state is stored even for abnormal exits. getExitState hides it unless endedType
		// is ELEMENT_EXIT_NORMAL.
		exitState = theExitState;
	}

	/**
	 * Gets the exit state of the element.
	 * <P>If the element did not exit normally, this will return null.
	 * @return The exit state if the element exited normally, null otherwise.
	 */
	public String getExitState()
	{
		// For any exit type other than ELEMENT_EXIT_NORMAL this returns null, even if a state was
		// passed in.
		if (this.didElementExitNormally())
		{
			return exitState;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Gets how the Lanrenor Application exited this element.
	 * @return Returns one of the following values:<br>
	 * ElementExitEvent.ELEMENT_EXIT_NORMAL<br>
	 * ElementExitEvent.ELEMENT_EXIT_INVALIDATED<br>
	 * ElementExitEvent.ELEMENT_EXIT_HOTEVENT<br>
	 * ElementExitEvent.ELEMENT_EXIT_HOTLINK<br>
	 * ElementExitEvent.ELEMENT_EXIT_HANGUP<br>
	 * ElementExitEvent.ELEMENT_EXIT_ERROR<br>
	 * ElementExitEvent.ELEMENT_EXIT_TRANSFER
	 */
	public int getHowElementExited()
	{
		return endedType;
	}

	/**
	 * Checks to see if the element exited normally.
	 * <P>If the element did not exit normally, the method getExitState will always return
	 * null.
	 * @return Returns true if the element exited normally, false otherwise.
	 */
	public boolean didElementExitNormally()
	{
		// Only the value 1 (ELEMENT_EXIT_NORMAL) counts as normal. Unknown codes count as
		// abnormal.
		if (endedType == ElementExitEvent.ELEMENT_EXIT_NORMAL)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
