package com.lanrenor.server.substitution;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * This is the substitution class for caller activity substitutions
 */
public class CallerActivitySubstituteMethod implements SubstituteMethod {

	/**
	 * Constants which define the xml
	 */
	public static final String CALLER_ACTIVITY = "caller_activity";
	private static final String N = "n";
	private static final String ENTITY = "element";
	private static final String EXIT_STATE = "exit_state";
	
	/**
	 * These strings hold to what the type attribute  must equal
	 */
	private static final String NTH_ENTITY = "nth_element";
	private static final String NTH_EXIT_STATE = "nth_exit_state";
	private static final String TIMES_ENTVIS = "times_elemvis";
	private static final String TIMES_ENTVIS_EXIT = "times_elemvis_exit";
	private static final String CALLFLOW = "callflow";
	
	
	/**
	 * This is the message if the type attribute is an invalid caller activity type
	 */
	private static final String NO_SUCH_CALLER_ACTIVITY = "Invalid caller activity specified. Please double check the " +
												  "type attribute and see the documentation";
	private static final String N_MISSING = "n must be specified for call activity.";
	private static final String EXIT_STATE_MISSING = "Exit state is missing in call activity substitution.";
	private static final String ENTITY_MISSING = "Element is missing in call activity substitution.";

	/**
	 * This is the message if the caller activity substitution was improperly
	 * initialized
	 */
	private static final String IMPROPER_INIT = "A caller activity substitution was improperly initialized. ";
	
	/**
	 * All variables for the caller activity
	 */
	private String type;
	
	/**
	 * The n used for the nth element and nth exit state information
	 */
	private Integer n;
	/**
	 * The element used to determine how many tyimes it was visited
	 */
	private String entity;
	
	
	/**
	 * The exit state used to determine how many time this element exited via the #exit_state field
	 */
	private String exitState;
	
	/**
	 * Optional callflow name prefixed to the element name
	 */
	private String callflowName;
	
	/* (non-Javadoc)
	 * @see com.lanrenor.server.substitution.SubstituteMethod#getTagName()
	 */
	public String getTagName() {
		return CALLER_ACTIVITY;
	}

	/* (non-Javadoc)
	 * @see com.lanrenor.server.substitution.SubstituteMethod#init(org.w3c.dom.Element)
	 */
	public void init(org.w3c.dom.Element e) throws LanrenorException {	
		//Initialize variables
		type = null;
		// Cleared first so that a failed init does not leave the previous configuration usable.
		n = null;
		entity = null;
		exitState = null;
		
		//Get all the children of this substitution
		ArrayList clist = XmlAccessUtil.getAllElementChildTags(e);
		Element activity = null;
		
		// Only the first child element is read and any others are ignored. With no child, init
		// throws IMPROPER_INIT.
		if (clist.size() > 0) {
			activity = (Element) clist.get(0);
			String name = activity.getTagName();
			
			// The child's tag name becomes the type; only these four tags are accepted.
			if (!(NTH_ENTITY.equals(name) || NTH_EXIT_STATE.equals(name) || TIMES_ENTVIS.equals(name) || TIMES_ENTVIS_EXIT.equals(name))) {
				throw new LanrenorException(NO_SUCH_CALLER_ACTIVITY);
			}
			
			//Else they are valid so set things 
			//Set the type
			type = name;
			
			//Set the n 
			String nStr = activity.getAttribute(N);
			// An absent or empty n stays null. A non-numeric value such as "two" throws an
			// unchecked NumberFormatException.
			if (nStr != null && !(nStr.equals("")))
				n = new Integer(nStr);			
			
			// n is required only for the two nth types; the count types ignore it.
			if (NTH_ENTITY.equals(name) && n == null)
				throw new LanrenorException(N_MISSING);
			if (NTH_EXIT_STATE.equals(name) && n == null)
				throw new LanrenorException(N_MISSING);
			
			this.setEntityName(activity, name);
			
		}
		else
			throw new LanrenorException (IMPROPER_INIT + 
										" Type of data must be specified");
	
	}
	
	/**
	 * For the two count types, reads the element attribute and prefixes it with the callflow and a
	 * dot when that attribute is non-empty, e.g. "main" and "Menu" give "main.Menu". The nth types
	 * leave entity and exitState null.
	 */
	private void setEntityName(Element activity, String name) throws LanrenorException
	{
		if (TIMES_ENTVIS.equals(name))
		{	
			entity = activity.getAttribute(ENTITY);
			
			callflowName = activity.getAttribute(CALLFLOW);
			
			// Checked before prefixing, so a callflow alone cannot satisfy it.
			if (entity.equals(""))
				throw new LanrenorException(ENTITY_MISSING);
			if (callflowName != null && !callflowName.isEmpty())
			{
				entity = callflowName + "." + entity;
			}
		}
		
		if (TIMES_ENTVIS_EXIT.equals(name))
		{	
			exitState = activity.getAttribute(EXIT_STATE);
			entity = activity.getAttribute(ENTITY);
			callflowName = activity.getAttribute(CALLFLOW);
			if (entity.equals(""))
				throw new LanrenorException(ENTITY_MISSING);
			if (callflowName != null && !callflowName.isEmpty())
			{
				entity = callflowName + "." + entity;
			}
			// Checked after the entity, so a missing element is reported first when both are
			// missing.
			if (exitState.equals(""))
				throw new LanrenorException(EXIT_STATE_MISSING);
		}
		
	}
	
	public Object invoke(SessionAPIFacade eaf, UserAPIFacade uaf, CalendarFacade cf)
		throws LanrenorException {
		//If the type was not successfully set...oops
		if (type == null) {
			 throw new LanrenorException(IMPROPER_INIT + " : " + NO_SUCH_CALLER_ACTIVITY);
		}
		
		if (NTH_ENTITY.equals(type)) {
			if(n == null)
				throw new LanrenorException(IMPROPER_INIT + " : " + N_MISSING);
			return eaf.getNthElement(n.intValue());
		}
		if (NTH_EXIT_STATE.equals(type)) {
			if(n == null)
				throw new LanrenorException(IMPROPER_INIT + " : " + N_MISSING);
			return eaf.getNthExitState(n.intValue());
		}
		if (TIMES_ENTVIS.equals(type)) {
			if (entity == null)
				throw new LanrenorException(IMPROPER_INIT + " : " + ENTITY_MISSING);
			// Counts are boxed as Integer.
			return new Integer(eaf.getNumTimesElement(entity));
		}
		if (TIMES_ENTVIS_EXIT.equals(type)) {
			if (entity == null)
				throw new LanrenorException(IMPROPER_INIT + " : " + ENTITY_MISSING);
			if (exitState == null)
				throw new LanrenorException(IMPROPER_INIT + " : " + EXIT_STATE_MISSING);
			return new Integer(eaf.getNumTimesElementWithExitState(entity,exitState));
		}
		throw new LanrenorException(IMPROPER_INIT + " : " + NO_SUCH_CALLER_ACTIVITY);
	}
	
	/**
	 * This will return the current type that this substition will call when invoke
	 * is called
	 */
	public String getCurrentType() {
		return type;
	}
	
	/**
	 * This will return the n to be used
	 */
	public Integer getCurrentN() {
		return n;
	}
	
	/**
	 * This will return the entity
	 */
	public String getCurrentElement() {
		return entity;
	}
	
	/**
	 * This will return the exit state
	 */
	public String getCurrentExitState() {
		return exitState;
	}

	/* (non-Javadoc)
	 * @see com.lanrenor.server.substitution.SubstituteMethod#getDescription()
	 */
	public String getDescription() {
		// Requires a successful init, since type is dereferenced here.
		if(type.equals(NTH_ENTITY))
			return "the name of the element with the index of \"" + n + "\" in the call history";
		
		if(type.equals(NTH_EXIT_STATE))
			return "the name of the exit state with the index of \"" + n + "\" in the call history";
		
		if(type.equals(TIMES_ENTVIS))
			return "the number of times the element named \"" + entity + "\" was visited";
		
		// Every other type is described as times_elemvis_exit.
		return "the number of times the element named \"" + entity + "\" encountered the exit state \""
					+ exitState + "\"";
	}
}
