package com.lanrenor.server.rules;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.voiceElement.DecisionElementBase;

public class XMLDecision
	extends DecisionElementBase
{

	/**
	 * Does an XML rule based decision element.
	 * 
	 * @param name
	 *            the name of the cached rule to use
	 * @param decisionData
	 *            the context of the decision
	 * @return the next state
	 * @throws LanrenorException
	 */
	@Override
	public String doDecision(String name, DecisionElementData decisionData)
		throws LanrenorException
	{
		// Rules are cached per subflow, so one name may select different rules in different
		// subflows; the result of evaluate is returned as the exit state.
		LanrenorServerConfiguration config = LanrenorServerConfiguration
				.get(decisionData.getApplicationName());
		return config.getCachedRule(decisionData.getCurrentSubflow(), name)
				.evaluate(decisionData);
	}

}
