package com.lanrenor.core.vfc.util.vxml2;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VAction;
import org.jdom.CDATA;
import org.jdom.Element;

import java.util.Map;

public abstract class VActionV2 extends VAction {

	private static final long serialVersionUID = 1440135060990071643L;

	public VActionV2() {
		super();
	}

	protected VActionV2(VPreference vpref) throws VException {
		super(vpref);
	}

	protected VActionV2(VPreference vpref, int event, String value)
			throws VException {
		super(vpref, event, value);
	}

	protected VActionV2(VPreference vpref, int event) throws VException {
		super(vpref, event);
	}

	protected VActionV2(VPreference vpref, int event, String nameList,
			String appendVars, boolean fillArray) throws VException {
		super(vpref, event, nameList, appendVars, fillArray);
	}

	protected VActionV2(VPreference vpref, String scriptVar, String submitVar)
			throws VException {
		super(vpref, scriptVar, submitVar);
	}

	protected VActionV2(VPreference vpref, int nameType, int bridgeActionType)
			throws VException {
		super(vpref, nameType, bridgeActionType);
	}

	/**
	 * Add a vxml log tag
	 * 
	 * @param log_label
	 *            the log label
	 * @param log_expr
	 *            the expression
	 * @param log_content
	 *            the content
	 */
	protected VActionV2(VPreference pref, String log_label, String log_expr,
			String log_content, boolean bridgeCall) throws VException {
		super(pref, log_label, log_expr, log_content, bridgeCall);
	}

	/**
	 * Sets the maxage attribute for the action.
	 * 
	 * @param i
	 *            any positive integer value representing the max age value
	 */
	public void setMaxage(int i) {
		// Any value above -1, including 0, is written as maxage on every goto and script element;
		// -1 or less omits it.
		maxage = i;
	}

	/**
	 * Gets the maxage attribute for the action.
	 */
	public int getMaxage() {
		return maxage;
	}

	/**
	 * Sets the maxstale attribute for the action.
	 * 
	 * @param i
	 *            any positive integer value representing the max stale value
	 */
	public void setMaxstale(int i) {
		// Any value above -1, including 0, is written as maxstale on every goto and script
		// element; -1 or less omits it.
		maxstale = i;
	}

	/**
	 * Gets the maxstale attribute for the action.
	 */
	public int getMaxstale() {
		return maxstale;
	}

	/**
	 * Adds the VXML actions generated to this given Element, used by the VLink.
	 * 
	 * @param element
	 *            the Element to which the code should be added, if null, will
	 *            throw VException
	 */
	@Override
	public void addVXML(Element element) throws VException {

		if (element == null) {
			throw new VException(
					"The element passed to the addVXML method is null!");
		}
		Element actionElm;
		// Each stored action becomes at most one child, in stored order. The index i also selects
		// that action's proprietary attributes.
		int numActions = actions.size();

		// loop through the actions array and add actions
		// as they were specified
		for (int i = 0; i < numActions; i++) {
			ActionData adj = (ActionData) actions.get(i);
			actionElm = null;

			// Type 11 gives exit, 16 disconnect, 14 clear and 15 reprompt. A type matched by no
			// branch leaves actionElm null, so nothing is added for it.
			if (adj.type == 11) {
				actionElm = new Element("exit");

			} else if (adj.type == 16) {
				actionElm = new Element("disconnect");

			} else if (adj.type == 14) {
				actionElm = new Element("clear");

			} else if (adj.type == 15) {
				actionElm = new Element("reprompt");

			} else if ((adj.type == 1) || (adj.type == 5)
					|| (adj.type == 4)
					|| (adj.type == 2)
					|| (adj.type == 3)) {
				// the goto action
				Element ga = new Element("goto");

				// maxage and maxstale belong to this whole action object, so every goto it writes
				// gets the same values.
				if (maxage > -1) {
					ga.setAttribute("maxage", Integer.toString(this.maxage));
				}

				if (maxstale > -1) {
					ga.setAttribute("maxstale",
							Integer.toString(this.maxstale));
				}

				if (adj.type == 1) {
					// Type 1 prefixes '#', so an action "menu2" becomes next="#menu2". Type 2 uses
					// the text as given.
					ga.setAttribute("next", '#' + adj.action);

				} else if (adj.type == 2) {
					ga.setAttribute("next", adj.action);

				} else if (adj.type == 3) {
					ga.setAttribute("expr", adj.action);

				} else if (adj.type == 4) {
					ga.setAttribute("nextitem", adj.action);

				} else if (adj.type == 5) {
					ga.setAttribute("expritem", adj.action);
				}
				actionElm = ga;

			} else if (adj.type == 6) {
				// add the action for clearing a name list
				actionElm = new Element("clear").setAttribute("namelist",
						adj.action);

			} else if (adj.type == 7) {
				// add the action for returning a name list
				actionElm = new Element("return").setAttribute("namelist",
						adj.action);

			} else if (adj.type == 8) {
				// add the action for returning an event
				actionElm = new Element("return").setAttribute("event",
						adj.action);

			} else if (adj.type == 9 || adj.type == 10) {
				// the script action
				Element scriptAction = new Element("script");

				if (maxage > -1) {
					scriptAction.setAttribute("maxage",
							Integer.toString(this.maxage));
				}

				if (maxstale > -1) {
					scriptAction.setAttribute("maxstale",
							Integer.toString(this.maxstale));
				}

				if (adj.type == 9) {
					// Inline code goes in a CDATA section, so characters such as < and & are kept
					// as written. Type 10 writes a src reference instead.
					scriptAction.addContent(new CDATA(adj.action));
				} else if (adj.type == 10) {
					scriptAction.setAttribute("src", adj.action);
				}

				actionElm = scriptAction;

			} else if (adj.type == 12) {
				// add the action for exiting with an expression
				actionElm = new Element("exit").setAttribute("expr", adj.action);

			} else if (adj.type == 13) {
				// add the action for exiting a name list
				actionElm = new Element("exit").setAttribute("namelist",
						adj.action);

			} else if (adj.type == 19) {
				// add the action for throwing an event
				actionElm = new Element("throw").setAttribute("event",
						adj.action);

			} else if (adj.type == 21) {
				// the log action
				actionElm = handleLog(adj.logLabel, adj.logExpr, adj.logContent);

			} else if (adj.type == 20) {
				// When variableType is true, the value becomes a single-quoted string literal.
				// Backslashes are doubled before quotes are escaped, so a'b\c becomes 'a\'b\\c'.
				// Reversing the order would double the backslash added for the quote. Otherwise
				// the text is used as a raw expression.
				String value = (adj.variableType ? "'" + adj.variableValue.replace("\\", "\\\\").replace("'", "\\'")
						+ "'" : adj.variableValue);
				actionElm = new Element("assign").setAttribute("name",
						adj.variableName).setAttribute("expr", value);

			} else if (adj.type == 18) {
				// This branch adds its element to element itself and leaves actionElm null.
				if (adj.variableValue == null) {
					// no initial value
					element.addContent(new Element("var").setAttribute("name",
							adj.variableName));
				} else {
					// initial value
					String value = (adj.variableType ? "'" + adj.variableValue.replace("\\", "\\\\").replace("'", "\\'")
							+ "'" : adj.variableValue);
					actionElm = new Element("var").setAttribute("name",
							adj.variableName).setAttribute("expr", value);
				}
			} else if (adj.type == 17) {
				// The action's own arguments are combined with the shared submitArguments, and
				// enctype is added only when encoding is non-null.
				String all = combineArguments(adj.arguments, submitArguments);
				Element submit = getSubmitElement(all, adj);
				if (encoding != null) {
					submit.setAttribute("enctype", encoding);
				}
				actionElm = submit;
			}

			// add the proprietary attributes if they were set before
			if (actionProprietaryAttributes.get(i) != null) {
				// actionProprietaryAttributes is read with the same index as actions, so it needs
				// an entry, possibly null, for every action.
				for (Map.Entry<String, String> actionProprietaryAtribute : actionProprietaryAttributes
						.get(i).entrySet()) {
					actionElm.setAttribute(actionProprietaryAtribute.getKey(),
							actionProprietaryAtribute.getValue());
				}
			}

			// a var without initial value has already been added above
			if (null != actionElm) {
				element.addContent(actionElm);
			}

		}

	}

}
