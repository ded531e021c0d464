package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.VLink;
import com.lanrenor.core.vfc.util.VProperty;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

import java.util.TreeMap;

/**
 * This class implements the VXML initial tag. It is similar to the VXML field
 * tag, but it is used at the beginning of forms.
 * 
 * Optional items:
 * ----------PROMPT--------------
 * ---------PROPERTY-------------
 * -----------LINK---------------
 * ----------EVENTS--------------
 * 
 * @lanrenor.tag initial
 */
public abstract class VInitial extends VFormItemRoot {

    /**
     * This TreeMap is used to store all of the events for the
     * initial.
     */
    protected TreeMap events = new TreeMap();

    /**
     * Contains properties that are used by the initial.
     */
    protected VProperty properties = null;

    /**
     * This VLink object is added within the VXML initial element.
     */
    protected VLink links = null;

    /**
     * Looks up the plugin for the browser type. Its VInitial serves only as a factory through
     * create.
     */
    public static VInitial getPluginVInitial(String type) {
        return PluginManager.getInstance().getPlugin(type).getVInitial();
    }

    /**
     * Creates a VInitial object that is used with the given preferences.
     * 
     * @param pref
     *            The preferences object to be used for the initial item.
     * @param name
     *            The name of the initial.
     */
    public static VInitial getNew(VPreference pref, String name)
            throws VException {
        // The concrete class comes from the plugin for the browser type in the preferences.
        return getPluginVInitial(pref.getBrowserType()).create(pref, name);
    }

    public abstract VInitial create(VPreference pref, String name)
        throws VException;

    /**
     * Unlike the protected constructor, this one leaves submitThis and outsideSubmit at their
     * default of true.
     */
    public VInitial() {
    }

    /**
     * Internal method for construction of an initial tag. The initial item
     * is not submitted.
     * 
     * @param pref
     *            The preferences object to be used for the initial item.
     * @param name
     *            The name of the initial item.
     */
    protected VInitial(VPreference pref, String name) {
        super();
        voicePreference = pref;
        this.name = name;
        // submitThis is not read when an initial renders.
        submitThis = false;
        // Keeps this item's name out of the submit lists VForm builds for later items and for its
        // filled section.
        outsideSubmit = false;
    }


    /**
     * This method lets the user set the properties for this initial item.
     * 
     * 
     * @param property
     *            The VProperty that is to be set for this VXML initial item
     *            object.
     */
    public void setProperties(VProperty property) {
        properties = property;
    }

    /**
     * This method returns the properties object set for this initial item.
     * 
     * @return <code>VProperty</code> - The properties set for this object.
     *         If none has been set, then null is returned.
     */
    public VProperty getProperties() {
        return properties;
    }

    /**
     * This method sets the VLink object that is added to this initial item.
     * 
     * @param theLinks
     *            <code>VLink</code> - represents the VXML link that is added
     *            to the initial item.
     */
    public void setLinks(VLink theLinks) {
        links = theLinks;
    }

    /**
     * This method returns the VLink object that represents the link tag
     * items to be added to the initial item when it is constructed.
     * 
     * @return <code>VLink</code> - VLink object used in this initial item.
     */
    public VLink getLinks() {
        return links;
    }

    /**
     * This method is used to add events to the initial item. An event
     * replaces any previously added event with the same name.
     * 
     * @param newEvent
     *            This argument is the VEvent that you wish to add to this item.
     */
    public void add(VEvent newEvent) throws VException {
        if (newEvent == null) {
            return;
        }
        // A later event with the same name replaces the earlier one. A null name fails here.
        events.put(newEvent.getName(), newEvent);
    }

    /**
     * This method adds the properties to the element that is passed.
     * 
     * @param elem
     *            The element to add the properties to.
     */
    protected void assembleProperties(Element elem) throws VException {
        if (properties != null) {
            properties.addVXML(elem);
        }
    }

    /**
     * This method adds all of the events that have been assigned to this
     * item to the given element.
     * 
     * @param wrapper
     *            The JDOM element to which to add the events.
     */
    protected void assembleEvents(Element wrapper) throws VException {
        Object[] eventNames = events.keySet().toArray();
        // Events come out in descending name order and without submit arguments. submitToAdd is
        // never read when rendering an initial, so additions from VForm do not change its output.
        for (int i = eventNames.length - 1; i >= 0; i--) {
            ((VEvent) events.get(eventNames[i])).addVXML(wrapper);
        }
    }

    /**
     * This method adds the links to the element that is passed.
     * 
     * @param elem
     *            The element to add the links to.
     */
    protected void assembleLinks(Element elem) throws VException {
        // Open up the link for this item so that it can be added
        // to the document.
        if (links != null) {
            links.addVXML(elem);
        }
    }

    /**
     * This method adds the VXML initial element to the given element.
     * 
     * @param elem
     *            The element to add the VXML initial element to.
     */
    @Override
    public void addVXML(Element elem) throws VException {
        if (elem == null) {
            // A null parent is rejected before anything is built.
            throw new VException("The element passed to the addVXML " + "method is null!");
        }
        // Create a JDOM element using the name handler
        Element item = createElement("initial");

        // Set all proprietary attributes, if any.
        setProprietaryAttributes(item);

        // Assemble the components of this object by the order that they appear
        // in.
        assembleProperties(item);
        // Children are emitted as properties, links, prompts, then events. An initial has no
        // filled section.
        assembleLinks(item);
        assemblePrompts(item);
        assembleEvents(item);

        // Add root element to parent element.
        elem.addContent(item);
    }
}
