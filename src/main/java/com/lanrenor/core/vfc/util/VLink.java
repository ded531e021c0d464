package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

import java.util.ArrayList;

/**
 * This class contains the definition of a basic voice form link.
 *
 */
public abstract class VLink extends VRoot {
	
    /**
     * Link target kinds. They decide which attribute addVXML writes: next, next with "#", expr or
     * event.
     */
    public final static int DOCUMENT = 1;
    public final static int URL = 2;	
    public final static int EVENT = 3;	
    public final static int EXPRESSION = 4;	
	
    /**
     * class to store all of the data about a link
     */
    protected class LinkData {
        /**
         * A type of 0 never reaches the list, because add rejects anything but the four constants.
         */
        public int type 		= 0;
        public String action 	= null;
        public VGrammar grammar = null;
		
        public LinkData(int t, String ac, VGrammar g) {
            type = t;
            action = ac;
            grammar = g;
        }
    }
	
    protected ArrayList 	links 	= new ArrayList();
    protected int maxage 	= -1;
    protected int maxstale 	= -1;
    
    public static VLink getPluginVLink(String browserType) {
        return PluginManager.getInstance().getPlugin(browserType).getVLink();
    }	
    
    public static VLink getNew(VPreference voicePreference) 
    	throws VException {
        return getPluginVLink(voicePreference.getBrowserType()).create(voicePreference);
    }
    
    public abstract VLink create(VPreference voicePreference) throws VException;
    
    public static VLink getNew(VPreference voicePreference,
    						  int type, 
    						  String action, 
    						  VGrammar grammar) throws VException {
        return getPluginVLink(voicePreference.getBrowserType()).create(voicePreference,
        												type,
        												action,
        												grammar);
    }
    
    public abstract VLink create(VPreference voicePreference,
    							int type, 
    							String action, 
    							VGrammar grammar) throws VException;
    /**
     * constructor
     */
    public VLink()  {
    }
	
    /**
     * constructor
     */
    protected VLink(VPreference voicePreference) throws VException {
        this.voicePreference = voicePreference;
    }
	
    /**
     * constructor including link information for a single link
     */
    protected VLink(VPreference voicePreference, int type, String action, VGrammar grammar) 
	throws VException {
        this.voicePreference = voicePreference;
        // Validation runs through add, so bad arguments make the constructor throw VException.
        add(type, action, grammar);
    }
	
    /**
     * adds a new link expression to this link
     */
    public void add(int type, String action, VGrammar grammar) throws VException {
        // Checked first, so an illegal type fails even when the other arguments are valid.
        if ((type != URL) && (type != DOCUMENT) && (type != EVENT) && (type != EXPRESSION))
            throw new VException("Illegal type for a link. It can only be URL, DOCUMENT, EVENT, or EXPRESSION.");
		
        if ((action == null) || (action.compareTo("") == 0))
            throw new VException("There must be an action in defining a link.");
		
        if ((grammar == null)) 
            throw new VException("There must be a grammar in defining a link.");
		
        (grammar).setInLink(true);
        // The grammar is flagged as being in a link before it is stored. The flag is set on the
        // caller's grammar object.
        links.add(new LinkData(type, action, grammar));
    }
	
    /**
     * gets the JDOM elements representing the links.  The JDOM element
     * is passed to this function as a parameter.
     * @param element  this element should be set to the parent
     *                 element of the element being created.
     *                 This function determines the VXML and adds
     *				 the element.
     */
    public void addVXML(Element element) throws VException {
        if (element == null)
            throw new VException("The element passed to the addVXML method is null!");
		
        LinkData l = null;
        int nLinks = links.size();
        // One <link> element is produced per add call, in the order the calls were made.
        for (int i = 0; i < nLinks; i++) {
            l = (LinkData) links.get(i);
            Element link = new Element ("link");
            // URL is written as is. DOCUMENT becomes an in-document reference, so "main" becomes
            // "#main". Anything not matched above is written as event.
            if (l.type == URL) {
                link.setAttribute("next", l.action);
            } else if (l.type == DOCUMENT) {
                link.setAttribute("next", "#" + l.action);
            } else if (l.type == EXPRESSION) {
                link.setAttribute("expr", l.action);
            } else {
                link.setAttribute("event", l.action);
            }
            // The grammar is generated inside the <link>, so it is scoped to that link.
            l.grammar.addVXML(link);
            element.addContent (link);
        }
    }
}
