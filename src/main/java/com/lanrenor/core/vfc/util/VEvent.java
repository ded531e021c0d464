package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.form.UsedInFilled;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * This class contains the definition of a basic voice form event.
 *
 */
public abstract class VEvent extends VRoot {
	
    /**
     * Predefined event types. The type constructor maps each one to its VoiceXML event name, and
     * any other value throws.
     */
    public final static int NOMATCH = 0;
    public final static int NOINPUT = 1;
    public final static int HELP = 2;
    public final static int ERROR = 3;
	
    /**
     *  Count specifies how to deal with a Count of an Event.
     *  It is used for generating the VXML.
     */
    protected class Count {
		
        boolean 	reprompt 	= true;		// generate a <reprompt>
        String 	condition 	= null;		// condition for the catch
        boolean 	typeaheadflush = false;		// generate a <cisco-typeaheadflush>
        ArrayList actions 	= new ArrayList();		// actions
		
        /**
         * adds a new action
         */
        public void addAction(UsedInFilled action) {
            actions.add(action);
        }
		
        /**
         * returns all actions
         */
        public ArrayList getActions() {
            return actions; 
        }
		
        /**
         * returns reprompt
         */
        public boolean getReprompt() { 
            return reprompt; 
        }
		
        /**
         * sets reprompt
         */
        public void setReprompt(boolean reprompt) { 
            this.reprompt = reprompt; 
        }
		
        /**
         * returns the condition
         */
        public String getCondition() { 
            return condition; 
        }
		
        /**
         * sets the condition
         */
        public void setCondition(String c) { 
            condition = c; 
        }
		
        /**
         * returns typeaheadflush
         */
        public boolean getTypeaheadflush() { 
            return typeaheadflush; 
        }

        /**
         * sets typeaheadflush
         */
        public void setTypeaheadflush(boolean f) { 
            typeaheadflush = f; 
        }
    }
	
    /**
     * Maps an Integer count to its Count. addVXML looks keys up as Integer objects, so they must
     * stay boxed ints.
     */
    protected TreeMap countList = new TreeMap();
    /**
     * The highest count ever added. deleteCount does not lower it; only deleteAllCounts resets it
     * to 0.
     */
    protected int maxCount = 0;
    protected String name = null;
	
    /**
     * Fetches the plugin's prototype event for this browser type. The static getNew methods call
     * create on it to build the real instance.
     */
    public static VEvent getPluginVEvent(String browserType) {
        return PluginManager.getInstance().getPlugin(browserType).getVEvent();
    }	
    
    public static VEvent getNew(VPreference voicePreference, 
    						  String name) throws VException {
        return getPluginVEvent(voicePreference.getBrowserType()).create(voicePreference, name);
    }

    public abstract VEvent create(VPreference voicePreference, 
    					String name) throws VException;
    
    public static VEvent getNew(VPreference voicePreference, 
    						int type) throws VException {
        return getPluginVEvent(voicePreference.getBrowserType()).create(voicePreference, type);
    }
    
    public abstract VEvent create(VPreference voicePreference, 
								int type) throws VException;
    /**
     * constructor 
     */
    public VEvent() { 
    }

    /**
     * constructor for a user defined event
     */
    protected VEvent(VPreference voicePreference, String name) throws VException {
        this.voicePreference = voicePreference;
        // A user-defined event needs a non-null, non-empty name, because it becomes the catch's
        // event attribute.
        if ((name != null) && (name.compareTo("") != 0))
            this.name = name;
        else
            throw new VException("You cannot create a user-defined event with no name.");
    }
	
    /**
     * constructor for a predefined event
     */
    protected VEvent(VPreference voicePreference, int type) throws VException {
        this.voicePreference = voicePreference;
        // Only the four predefined constants are accepted. Each becomes the VoiceXML event name
        // used in <catch event=...>.
        if (type == NOMATCH)
            name = "nomatch";
        else if (type == NOINPUT) 
            name = "noinput";
        else if (type == HELP)
            name = "help";
        else if (type == ERROR)
            name = "error";
        else
            throw new VException("There is no event of the type " + type 
				+ ". The only " 
				+ "allowable values are NOINPUT, NOMATCH, HELP, and ERROR");
    }
	
    /**
     * returns the name of the event as a string
     */
    public String getName() { 
        return name; 
    }
	
    /**
     * returns the maximum number of times the event is defined
     * for this form
     */
    public int getMaxCount() { 
        return maxCount; 
    }
	
    /**
     * adds a <catch> to the form.
     * @param count  the number of times an event will occur before
     *               this catch will throw.
     */
    public void addCount(int count) throws VException {
        addCount(count, (VAudio) null, (VAction) null);
    }
    
    /**
     * adds a <catch> to the form.
     * @param count  the number of times an event will occur before
     *               this catch will throw.
     * @param play  the audio to be played back
     */
    public void addCount(int count, VAudio play) throws VException {
        addCount(count, play, (VAction) null);
    }
    
    /**
     * adds a <catch> to the form.
     * @param count  the number of times an event will occur before
     *               this catch will throw.
     * @param todo  the action to be performed
     */
    public void addCount(int count, VAction todo) throws VException {
        addCount(count, (VAudio) null, todo);
    }
    
    /**
     * adds a <catch> to the form.
     * @param count  the number of times an event will occur before
     *               this catch will throw.
     * @param play  the audio to be played back
     * @param todo  the action to be performed
     */
    public void addCount(int count, VAudio play, VAction todo) throws VException {
        // Counts start at 1, because addVXML only scans from 1 to maxCount. A count of 0 or less
        // would never be generated.
        if (count < 1)
            throw new VException("The count for an event must be greater than 0.");
		
        // A fresh Count starts with reprompt on, no condition and no typeahead flush.
        Count newCount = new Count();
        if (play != null)
            newCount.addAction(play);
        if (todo != null)
            newCount.addAction(todo);
        // Adding a count number that already exists replaces its Count, and the earlier actions
        // and flags are lost.
        countList.put(count, newCount);
        // maxCount only grows here. For example, adding counts 3 and then 1 leaves maxCount at 3.
        if (count > maxCount) maxCount = count;
    }
    
    /**
     * adds an item to the count of this form.  This item can
     * be present on the form by itself, or in an if.
     */ 
    public void addItem(int count, VAudio item) throws VException {
        // The cast selects the UsedInFilled overload, which does the actual work.
        addItem(count, (UsedInFilled) item);
    }
    
    /**
     * adds an item to the count of this form.  This item can
     * be present on the form by itself, or in an if.
     */ 
    public void addItem(int count, VAction item) throws VException {
        addItem(count, (UsedInFilled) item);
    }
    
    /**
     * adds an item to the count of this form.  This item can
     * be present on the form by itself, or in an if.
     */ 
    public void addItem(int count, VIfGroup item) throws VException {
        addItem(count, (UsedInFilled) item);
    }
	
    /**
     * adds an item to the count of this form.  This item can
     * be present on the form by itself, or in an if.
     */ 
    public void addItem(int count, UsedInFilled item) throws VException {
		
        // this could add a null item
        if (item == null)
            return;
		
        // The count must already exist via addCount. Items are appended after the audio and action
        // given there.
        Integer i = new Integer(count);
        if (countList.containsKey(i)) {
            Count theCount = (Count) countList.get(i);
            theCount.addAction(item);
        }
        else {
            throw new VException("Invalid index for add, there is no count " + count);
        }
    }
	
    /**
     * returns the reprompt flag for this count
     */
    public boolean getReprompt (int count) throws VException {
        // Every per-count getter and setter throws VException when the count has not been added.
        Object theCount = countList.get(count);
        if (theCount == null) {
            throw new VException("Invalid index used in getReprompt method.");
        } else {
            return ((Count)theCount).getReprompt();
        }
    }
	
    /**
     * sets the reprompt flag for this count
     */
    public void setReprompt(int count, boolean reprompt) throws VException {
		
        Object theCount = countList.get(count);
        if (theCount == null) {
            throw new VException("Invalid index used in the setReprompt method.");
        } else {
            ((Count)theCount).setReprompt(reprompt);
        }
    }
	
    /**
     * returns the condition of this count
     */
    public String getCondition(int count) throws VException {
        Object theCount = countList.get(count);
        if (theCount == null) {
            throw new VException("Invalid index used in getCondition method.");
        } else {
            return ((Count)theCount).getCondition();
        }
    }
	
    /**
     * sets the condition of this count
     */
    public void setCondition(int count, String condition) throws VException {
		
        Object theCount = countList.get(count);
        if (theCount == null) {
            throw new VException("Invalid index used in the setCondition method.");
        } else {
            ((Count)theCount).setCondition(condition);
        }
    }
	
    /**
     * returns the typeahead flag of this count
     */
    protected boolean getTypeaheadflush(int count) throws VException {
        Object theCount = countList.get(count);
        if (theCount == null) {
            throw new VException("Invalid index used in getTypeaheadflush method.");
        } else {
            return ((Count)theCount).getTypeaheadflush();
        }
    }
	
    /**
     * sets the typeahead flag of this count
     */
    protected void setTypeaheadflush(int count,boolean f) throws VException {
		
        Object theCount = countList.get(count);
        if (theCount == null) {
            throw new VException("Invalid index used in the setTypeaheadflush method.");
        } else {
            ((Count)theCount).setTypeaheadflush(f);
        }
    }
	
    /**
     * checks to see if this count exists
     */
    public boolean containsCount (int count) { 
        return countList.containsKey(count);
    }
	
    /**
     * deletes a count from the form
     */
    public void deleteCount (int count){
        // Removing an absent count does nothing. maxCount is not reduced, so addVXML simply skips
        // the gap.
        countList.remove(new Integer(count));
    }
	
    /**
     * returns all the counts defined on the form
     */
    public TreeMap getAllCounts() {
        // This is the live map, so changes made to it change this event's output.
        return countList;
    };
	
    /**
     * deletes all the counts on the form
     */
    public void deleteAllCounts() {
        countList.clear();
        // maxCount is reset so that addVXML does not scan the range left by the removed counts.
        maxCount = 0;
    }
	
    /**
     * gets the JDOM elements representing the event.  The JDOM element
     * is passed to this function as a parameter.
     * @param element  this element should be set to the parent
     *                 element of the element being created.
     *                 This function determines the VXML and adds
     *				 the element.
     */
    public void addVXML(Element element) throws VException {
        addVXML(element, null);
    }
	
    /**
     * gets the JDOM elements representing the event.  The JDOM element
     * is passed to this function as a parameter.
     * @param element  this element should be set to the parent
     *                 element of the element being created.
     *                 This function determines the VXML and adds
     * 				 the element.
     */
    public void addVXML(Element element, String moreSubmits) throws VException {
        if (element == null)
            throw new VException("The element passed to the addVXML method is null!");
		
        // Counts are walked in ascending order from 1, so catches come out in count order. Numbers
        // with no entry are skipped. The loop runs maxCount times, so a single count of 50 means
        // 50 iterations.
        for (int i = 1; i <= maxCount; i++) {
            Integer index = new Integer(i);
            if (countList.containsKey(index)) {
                Count 	count 	= (Count) countList.get(index);
			
                // a count with no actions and no reprompt is not generated
                if ((count.actions.size() != 0) || (count.getReprompt())) {
                    Element catchElement = new Element("catch").setAttribute("event", name);
                    // Count 1 omits the attribute, because VoiceXML treats a catch without count
                    // as count 1.
                    if (i != 1) {
                        catchElement.setAttribute("count", index.toString());
                    }
				
                    // sets a condition for this catch 
                    String cond = count.getCondition();
                    if (cond != null) {
                        catchElement.setAttribute("cond", cond);
                    }

                    // Proprietary attributes are added after the standard ones and before any
                    // content.
                    setProprietaryAttributes (catchElement);
				
                    // The flush element is the first child, so it comes before any prompt or
                    // action.
                    if (count.getTypeaheadflush()) {
                        catchElement.addContent(new Element("cisco-typeaheadflush"));
                    }
				
                    ArrayList actions = count.getActions();
                    int nItems = actions.size();
                    for (int j = 0; j < nItems; j++) {
                        // Extra submit arguments go to each action before it builds its VXML. That
                        // way the generated submit includes them.
                        if (moreSubmits != null) {
                            UsedInFilled tosubmit = (UsedInFilled) actions.get(j);
                            tosubmit.addSubmitArguments(moreSubmits);	
                        }
                        // Every action must also be a VRoot, otherwise this cast throws
                        // ClassCastException.
                        VRoot piece = (VRoot) actions.get(j);
                        piece.addVXML(catchElement);
                    }
				
                    // adds a <reprompt>
                    if (count.getReprompt()) {
                        // The reprompt is placed after all actions, so it runs last within the
                        // catch.
                        catchElement.addContent(new Element("reprompt"));
                    }
				
                    // The catch is attached to the parent only once it is complete.
                    element.addContent (catchElement);
                }
            }
        }
    }    
}
