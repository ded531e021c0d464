package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.form.UsedInFilled;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class contains the definition of a basic voice if group.
 *
 */
public abstract class VIfGroup extends VRoot implements UsedInFilled {
	
    /**
     * Enumeration of the variable types that can be played in an
     * if.
     */
    public final static int VALUE = 1;
    public final static int LENGTH = 2;
	
    /**
     * ELSE condition
     */
    public final static int ELSE = 3;
	
    /**
     * Enumeration of the logical operators that can be used in an
     * if.
     */
    public final static int LESS = 0;
    public final static int LESS_EQUAL = 1;
    public final static int GREATER = 2;
    public final static int GREATER_EQUAL = 3;
    public final static int EQUALS = 4;
    public final static int NOT_EQUAL = 5;
	
    public final static boolean WITH_QUOTES = true;
    public final static boolean WITHOUT_QUOTES = false;
	
    /**
     * protected class representing a single if expression
     */
    protected class IfExpression {
		
        // each if expression will contain either a play or todo
        public VAction 	actions 	= null;
        public VAudio 	play 	= null;
        public String 	condStr = null;

        /**
         * addVXML emits these items only for expressions that have a condition.
         */
        public ArrayList items = new ArrayList();
		
        /**
         * initializes an if test element.
         */
        public IfExpression (String cond, VAudio p, VAction todo) { 
            condStr = cond;
            actions = todo;
            play = p;
        }
		
        /**
         * adds an item
         */
        public void addItem (UsedInFilled uif) {
            items.add (uif);
        }
		
        /**
         * returns the list of items
         */
        public ArrayList getItems() {
            return items;
        }
    }
	
    /**
     * Insertion order is output order. The first expression becomes the <if>, later conditioned
     * ones become <elseif>, and one without a condition becomes the <else>.
     */
    protected Vector ifExpressions = new Vector();
    protected String submits = null;
	
    public static VIfGroup getPluginVIfGroup(String browserType) {
        return PluginManager.getInstance().getPlugin(browserType).getVIfGroup();
    }	
    
    public static VIfGroup getNew(VPreference voicePreference) throws VException {
        return getPluginVIfGroup(voicePreference.getBrowserType()).create(voicePreference);
    }
    
    public abstract VIfGroup create(VPreference voicePreference) throws VException;
    
    /**
     * constructor
     */
    public VIfGroup() {
    }

    /**
     * constructor
     */
    protected VIfGroup(VPreference voicePreference)  {
        this.voicePreference = voicePreference;
    }
	
    /**
     * adds an if expression
     */
    public void add (IfCondition condition, VAudio play, VAction todo) 
	throws VException {
        // Each expression needs audio, an action or both.
        if ((play == null) && (todo == null))
            throw new VException("Both the audio and action for an if expression cannot be null.");
        // The condition text is read now, when the expression is added. condition must not be
        // null.
        ifExpressions.add(new IfExpression(condition.getCondition(), play, todo));
    }
	
    /**
     * adds an if expression without a condition
     */
    public void add (VAudio play, VAction todo) 
	throws VException {
        if ((play == null) && (todo == null))
            throw new VException("Both the audio and action for an if expression cannot be null.");
        // A null condition marks this expression as the else branch.
        ifExpressions.add(new IfExpression(null, play, todo));		
    }
	
    /**
     * deletes all the if expressions
     */
    public void deleteAll() { 
        ifExpressions.clear();
    }
	
    /**
     * sets the submit arguments on this if group
     */
    public void setSubmitArguments (String s) {
        // This replaces any existing arguments, unlike addSubmitArguments, which appends.
        submits = s;
    }
	
    /**
     * adds more submit arguments to this if group
     */
    public void addSubmitArguments(String s) {
        // Null or empty input leaves the arguments unchanged.
        if ((s == null) || (s.compareTo("") == 0))
            return;
		
        // Both parts are trimmed and joined with one space. For example, "a=1 " and " b=2" become
        // "a=1 b=2". When nothing is stored yet, s is kept untrimmed.
        if ((submits != null) && (submits.compareTo("") != 0)) {
            submits = submits.trim();
            s = s.trim();
            submits = submits + " " + s;
        } else {
            submits = s;
        }
    }
    
    /**
     * gets the JDOM element representing the if.  The JDOM element
     * is passed to this function as a parameter.
     * @param element  this element should be set to the parent
     *                 element of the element being created.
     *                 This function determines the VXML and adds
     *				 the element.
     */
    public void addVXML(Element element) throws VException {
        if (element == null)
            throw new VException("The element passed to the addVXML method is null!");

        int nIfs = ifExpressions.size();
        // An empty group adds nothing to the parent.
        if (nIfs == 0) {
            return;
        }
		
        Element If = new Element("if");
		
        // Holds the index of the last expression without a condition. If there are several, only
        // the last one is used.
        int elseIndex = -1;
		
        //	cycle through the various if items
        for (int i = 0; i < nIfs; i++) {
		
            IfExpression expr = (IfExpression) ifExpressions.get(i);
			
            // create the if
            Element currentif = null;
            // The first expression always uses the <if> element itself.
            if (i==0) {
                currentif = If;
            }
            else
                currentif = new Element("elseif");
					
            if (expr.condStr != null) {
                currentif.setAttribute("cond", expr.condStr);
				
                // proprietary attributes are set only on the first if
                if (i == 0) {
                    // Proprietary attributes go only on the outer <if>.
                    setProprietaryAttributes (currentif);
                }
				
                // add the elseif as content of the if
                if (i > 0)
                    If.addContent(currentif);
				
                // this if expression has a play
                if (expr.play != null) {
                    // This is appended to If after the separator, so it belongs to the current
                    // branch.
                    expr.play.addVXML(If);	
                }
                // this if expression has a VAction
                if ((expr.actions != null) && (expr.actions != null)) {
                    // The group's submit arguments are passed to the action before it builds its
                    // VXML.
                    if (submits != null) 
                        (expr.actions).addSubmitArguments(submits);
                    (expr.actions).addVXML(If);	
                }
				
                // adds the items of this expression to the if
                if (!((expr.getItems()).isEmpty())) {
                    ArrayList items = expr.getItems();
                    int len = items.size();
				
                    for (int j=0; j<len; j++) {
                        ((VRoot)items.get(j)).addVXML(If);
                    }
                }
				
                // an if item without a condition is the else
            } else {
                elseIndex = i;
            }
        }
		
        // last if is an else
        if ((elseIndex != -1) && (nIfs > 1)) {
		
            // create the else
            IfExpression expr = (IfExpression) ifExpressions.get(elseIndex);
            // The <else> is written after every <elseif>, wherever the unconditioned expression
            // was added. It needs at least two expressions, and only its play and action are
            // emitted.
            If.addContent(new Element("else"));
			
            // this if expression has a play
            if (expr.play != null) {
                expr.play.addVXML(If);	
            }
			
            // this if expression has a VAction
            if (expr.actions != null) {
                if (submits != null) 
                    (expr.actions).addSubmitArguments(submits);
                (expr.actions).addVXML(If);	
            }
        }
        // The finished <if> is attached to the parent only after all branches are built.
        element.addContent(If);
    }
}
