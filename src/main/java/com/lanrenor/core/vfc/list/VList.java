package com.lanrenor.core.vfc.list;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.util.VAction;
import org.jdom.Element;

/**
 * This class represents a list the caller listens to: it is rendered as the
 * forms that play it. The list listens for DTMF, speech or both, as a field
 * does, and runs its end action when it is over.
 */
public abstract class VList extends VRoot {

	private static final long serialVersionUID = -1497209461520155493L;

	/** The name of the list, used as the id of its form. */
	protected String name = null;

	/** The input the list listens for: 1 DTMF, 2 speech, 3 DTMF and speech. */
	protected int listen;

	/** The action run when the list ends, null for none. */
	protected VAction endAction = null;

	/**
	 * Constructor used by the gateway adapters to make their prototype.
	 */
	public VList() {
	}

	/**
	 * Constructor. Creates a list without an end action.
	 * 
	 * @param pref The preferences for this application.
	 * @param name The name of the list.
	 * @param listen The input the list listens for: 1 DTMF, 2 speech, 3 DTMF and speech.
	 * @throws VException If the input type is not one of these.
	 */
	protected VList(VPreference pref, String name, int listen) throws VException {
		this(pref, name, listen, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param pref The preferences for this application.
	 * @param name The name of the list.
	 * @param listen The input the list listens for: 1 DTMF, 2 speech, 3 DTMF and speech.
	 * @param endAction The action run when the list ends, or null.
	 * @throws VException If the input type is not one of these.
	 */
	protected VList(VPreference pref, String name, int listen, VAction endAction)
			throws VException {
		if (listen < 1 || listen > 3) {
			throw new VException("Illegal input type. Can be only DTMF, SPEECH, or DTMF_SPEECH");
		}
		voicePreference = pref;
		this.name = name;
		this.listen = listen;
		this.endAction = endAction;
	}

	/**
	 * Adds the list's form to the given element: a form named after the list whose
	 * block runs the end action once the list is over.
	 * 
	 * @param root The element to which to add the VXML.
	 * @throws VException If the element is null.
	 */
	@Override
	public void addVXML(Element root) throws VException {
		if (root == null) {
			throw new VException("The element passed to the addVXML method is null!");
		}
		Element form = new Element("form");
		if (name != null) {
			form.setAttribute("id", name);
		}
		setProprietaryAttributes(form);

		Element block = new Element("block");
		if (endAction != null) {
			endAction.addVXML(block);
		}
		form.addContent(block);
		root.addContent(form);
	}
}
