package com.lanrenor.server.rules;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.substitution.CalendarFacade;
import com.lanrenor.server.substitution.CalendarType;
import com.lanrenor.server.substitution.CallRecordDateTimeSubstituteMethod;
import com.lanrenor.server.substitution.SessionAPIFacade;
import com.lanrenor.server.substitution.SubstituteMethod;
import com.lanrenor.server.substitution.SubstituteMethodFactory;
import com.lanrenor.server.substitution.UserAPIFacade;
import com.lanrenor.server.voiceElement.ElementException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.jdom.input.DOMBuilder;
import org.w3c.dom.Element;

/**
 * The rule of an XML decision element, read from the element's file in
 * <code>data/misc</code>: the <code>&lt;rule&gt;</code> of the
 * <code>&lt;knowledge_base&gt;</code> named after the element. Its
 * <code>&lt;exit_state&gt;</code> tags are tried in order; the first whose
 * conditions hold (all of them, or any of them with
 * <code>conjugate="or"</code>) gives the exit state, else the rule's
 * <code>default_exit_state</code> does.
 * <p>
 * A <code>&lt;string&gt;</code> or <code>&lt;number&gt;</code> condition
 * compares two operands with its operator; a <code>&lt;boolean&gt;</code>
 * condition checks whether one operand exists, or compares it with
 * <code>true</code> or <code>false</code>. A condition whose operand is missing
 * (or, for a number, is not a number) does not hold. The operands are read by
 * the substitution methods (constants, call data, session and element data,
 * general date and time, caller activity, historical data) and by
 * {@link UserInfoCondition}.
 */
public class Rule
	implements XMLDecisionConstants
{

	protected static final String NO_RULE_ERROR = "The XML decision file has no <rule> named \"";

	protected static final String BAD_CONDITION_ERROR = "An exit state of an XML decision has a condition that is not valid: <";

	protected static final String BAD_OPERAND_ERROR = "A condition of an XML decision has an operand that is not valid: <";

	private static final int STRING = 0;

	private static final int NUMBER = 1;

	private static final int BOOLEAN = 2;

	private final String defaultExitState;

	private final ArrayList<ExitState> exitStates = new ArrayList<ExitState>();

	/**
	 * Reads the rule of an element from its knowledge base.
	 * 
	 * @param knowledgeBase
	 *            - the <code>&lt;knowledge_base&gt;</code> tag of the file
	 * @param elementName
	 *            - the name of the XML decision element, the name of its rule
	 * @throws LanrenorException
	 *             if there is no rule of that name or the rule is not valid
	 */
	public Rule(Element knowledgeBase, String elementName)
		throws LanrenorException
	{
		Element ruleTag = null;
		for (Iterator iter = XmlAccessUtil.getAllChildTags(RULE_TAG,
				knowledgeBase).iterator(); iter.hasNext();) {
			Element candidate = (Element) iter.next();
			if (elementName.equals(candidate.getAttribute(RULE_NAME_ATTRIBUTE))) {
				ruleTag = candidate;
				break;
			}
		}
		if (ruleTag == null) {
			throw new LanrenorException(NO_RULE_ERROR + elementName + "\".");
		}

		defaultExitState = ruleTag
				.getAttribute(RULE_DEFAULT_EXIT_STATE_ATTRIBUTE);
		for (Iterator iter = XmlAccessUtil.getAllChildTags(EXIT_STATE_TAG,
				ruleTag).iterator(); iter.hasNext();) {
			exitStates.add(new ExitState((Element) iter.next()));
		}
	}

	/**
	 * Decides the exit state of the element for the current call.
	 * 
	 * @param decisionData
	 *            - the context of the decision
	 * @return the first exit state whose conditions hold, else the default
	 *         exit state
	 * @throws LanrenorException
	 *             if an operand cannot be read
	 */
	public String evaluate(DecisionElementData decisionData)
		throws LanrenorException
	{
		for (ExitState exitState : exitStates) {
			if (exitState.holds(decisionData)) {
				return exitState.name;
			}
		}
		return defaultExitState;
	}

	/*
	 * An exit state of the rule and the conditions that lead to it.
	 */
	private static class ExitState
	{

		private final String name;

		private final boolean anyCondition;

		private final ArrayList<Condition> conditions = new ArrayList<Condition>();

		ExitState(Element exitStateTag)
			throws LanrenorException
		{
			name = exitStateTag.getAttribute(EXIT_STATE_NAME_ATTRIBUTE);
			anyCondition = EXIT_STATE_CONJUGATE_ATTRIBUTE_OR.equals(exitStateTag
					.getAttribute(EXIT_STATE_CONJUGATE_ATTRIBUTE));
			for (Iterator iter = XmlAccessUtil.getAllElementChildTags(
					exitStateTag).iterator(); iter.hasNext();) {
				conditions.add(new Condition((Element) iter.next()));
			}
		}

		boolean holds(ElementAPI api)
			throws ElementException
		{
			for (Condition condition : conditions) {
				if (condition.holds(api) == anyCondition) {
					return anyCondition;
				}
			}
			return !anyCondition;
		}
	}

	/*
	 * A <string>, <number> or <boolean> condition.
	 */
	private static class Condition
	{

		private final int type;

		private final String operator;

		private final boolean checkExistence;

		private final String value;

		private final ConditionBase[] operands;

		Condition(Element conditionTag)
			throws LanrenorException
		{
			String tag = conditionTag.getTagName();
			if (STRING_EXPRESSION_TAG.equals(tag)) {
				type = STRING;
			} else if (NUMBER_EXPRESSION_TAG.equals(tag)) {
				type = NUMBER;
			} else if (BOOLEAN_EXPRESSION_TAG.equals(tag)) {
				type = BOOLEAN;
			} else {
				throw new LanrenorException(BAD_CONDITION_ERROR + tag + ">.");
			}
			// the DTD gives the attributes their defaults and the conditions
			// their operands: two, one for <boolean>
			operator = conditionTag.getAttribute(type == NUMBER
					? NUMBER_CONDITION_OPERATOR_ATTRIBUTE
					: STRING_CONDITION_OPERATOR_ATTRIBUTE);
			checkExistence = BOOLEAN_CHECK_EXISTENCE_ATTRIBUTE_YES
					.equals(conditionTag
							.getAttribute(BOOLEAN_CONDITION_CHECK_EXISTENCE_ATTRIBUTE));
			value = conditionTag.getAttribute(BOOLEAN_CONDITION_VALUE_ATTRIBUTE);

			ArrayList operandTags = XmlAccessUtil
					.getAllElementChildTags(conditionTag);
			operands = new ConditionBase[operandTags.size()];
			for (int i = 0; i < operands.length; i++) {
				operands[i] = operand((Element) operandTags.get(i));
			}
		}

		boolean holds(ElementAPI api)
			throws ElementException
		{
			String left = operands[0].get(api);
			if (type == BOOLEAN) {
				if (checkExistence) {
					return (left != null) == BOOLEAN_VALUE_ATTRIBUTE_TRUE
							.equals(value);
				}
				return left != null && value.equalsIgnoreCase(left.trim());
			}

			String right = operands[1].get(api);
			if (left == null || right == null) {
				return false;
			}
			if (type == STRING) {
				if (STRING_OPERATOR_EQUAL.equals(operator))
					return left.equals(right);
				else if (STRING_OPERATOR_NOT_EQUAL.equals(operator))
					return !left.equals(right);
				else if (STRING_OPERATOR_CONTAINS.equals(operator))
					return left.indexOf(right) != -1;
				else if (STRING_OPERATOR_NOT_CONTAINS.equals(operator))
					return left.indexOf(right) == -1;
				else if (STRING_OPERATOR_STARTS_WITH.equals(operator))
					return left.startsWith(right);
				else if (STRING_OPERATOR_NOT_STARTS_WITH.equals(operator))
					return !left.startsWith(right);
				else if (STRING_OPERATOR_ENDS_WITH.equals(operator))
					return left.endsWith(right);
				else
					// STRING_OPERATOR_NOT_ENDS_WITH
					return !left.endsWith(right);
			}

			double leftNumber;
			double rightNumber;
			try {
				leftNumber = Double.parseDouble(left.trim());
				rightNumber = Double.parseDouble(right.trim());
			} catch (NumberFormatException e) {
				return false;
			}
			if (NUMBER_OPERATOR_EQUAL.equals(operator))
				return leftNumber == rightNumber;
			else if (NUMBER_OPERATOR_NOT_EQUAL.equals(operator))
				return leftNumber != rightNumber;
			else if (NUMBER_OPERATOR_GREATER.equals(operator))
				return leftNumber > rightNumber;
			else if (NUMBER_OPERATOR_GREATER_EQUAL.equals(operator))
				return leftNumber >= rightNumber;
			else if (NUMBER_OPERATOR_LESS.equals(operator))
				return leftNumber < rightNumber;
			else
				// NUMBER_OPERATOR_LESS_EQUAL
				return leftNumber <= rightNumber;
		}
	}

	/*
	 * Reads an operand: <user_info> through UserInfoCondition, the others
	 * through their substitution method.
	 */
	private static ConditionBase operand(Element operandTag)
		throws LanrenorException
	{
		String tag = operandTag.getTagName();
		if (USER_INFO_TAG.equals(tag)) {
			return new UserInfoCondition(new DOMBuilder().build(operandTag));
		}
		if (HISTORICAL_DATA_TAG.equals(tag)
				&& HISTORICAL_DATA_TYPE_FIRST_DATE_TIME.equals(operandTag
						.getAttribute(HISTORICAL_DATA_TYPE_ATTRIBUTE))) {
			SubstituteMethod firstCall = new FirstCallRecordDateTimeSubstituteMethod();
			firstCall.init(operandTag);
			return new SubstituteCondition(firstCall);
		}
		if (CONSTANT_STRING_TAG.equals(tag) || CONSTANT_NUMBER_TAG.equals(tag)
				|| CALL_DATA_TAG.equals(tag) || DATA_TAG.equals(tag)
				|| GENERAL_DATE_TIME_TAG.equals(tag)
				|| CALLER_ACTIVITY_TAG.equals(tag)
				|| HISTORICAL_DATA_TAG.equals(tag)) {
			return new SubstituteCondition(SubstituteMethodFactory
					.getSubstituteMethod(operandTag));
		}
		throw new LanrenorException(BAD_OPERAND_ERROR + tag + ">.");
	}

	/*
	 * An operand read by a substitution method, with the facades of the
	 * current call.
	 */
	private static class SubstituteCondition
		extends ConditionBase
	{

		private final SubstituteMethod method;

		SubstituteCondition(SubstituteMethod method)
		{
			this.method = method;
		}

		@Override
		public String get(ElementAPI api)
			throws ElementException
		{
			SessionAPIFacade eaf = new SessionAPIFacade(api);
			UserAPIFacade uaf = null;
			if (api.userManagementExists()) {
				uaf = new UserAPIFacade(api.getUserAPI(), api.getAni());
			} else {
				uaf = new UserAPIFacade();
			}
			try {
				Object value = method.invoke(eaf, uaf, new CalendarFacade(eaf,
						uaf));
				return value == null ? null : value.toString();
			} catch (LanrenorException e) {
				throw new ElementException(e.getMessage(), e);
			}
		}
	}

	/*
	 * <historical_data type="first_date_time">: a field of the start of the
	 * first call record that matches, where the substitution only knows the
	 * last one.
	 */
	private static class FirstCallRecordDateTimeSubstituteMethod
		extends CallRecordDateTimeSubstituteMethod
	{

		@Override
		public CalendarType getCalendarType(String type)
			throws LanrenorException
		{
			if (HISTORICAL_DATA_TYPE_FIRST_DATE_TIME.equals(type)) {
				return CalendarType.CALL_RECORD_DATE;
			}
			return super.getCalendarType(type);
		}

		@Override
		public Object getArgument(Element e)
			throws LanrenorException
		{
			Map argMap = (Map) super.getArgument(e);
			argMap.put(CalendarFacade.FIRST, Boolean.TRUE);
			return argMap;
		}
	}
}
