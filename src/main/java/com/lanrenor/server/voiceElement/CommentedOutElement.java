/*
 * Picks a call-flow exit state for this decision element by reading its "exitState" setting from
 * the element's decision configuration and returning that value unchanged.
 */
package com.lanrenor.server.voiceElement;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.voiceElement.internal.InternalElement;
import com.lanrenor.server.xml.DecisionElementConfig;

public class CommentedOutElement extends DecisionElementBase implements InternalElement {

  private static String EXIT_STATE = "exitState";
	
	@Override
	public String doDecision(String name, DecisionElementData decisionData) throws LanrenorException 
	{
	   // get the exitState value setting
	   DecisionElementConfig config = decisionData.getDecisionElementConfig();
	   String exitState = config.getSettingValue(EXIT_STATE, decisionData);
	    
	   // if no option value exists, then set null
	   if (exitState == null)
	      exitState = "null";
	   // A missing setting yields the text "null" rather than a null reference, so this element
	   // never hands a null exit state back to service in the base class.
	   return exitState;
	}
}
