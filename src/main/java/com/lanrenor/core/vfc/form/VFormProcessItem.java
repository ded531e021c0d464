package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.VProperty;
import org.jdom.Element;

import java.util.TreeMap;

/**
 * This class represent any form item that is going to independently handle
 * events and properties.
 *
 */
public abstract class VFormProcessItem extends VFormItem {

    /** The modal setting of the form item. It is false by default. */
    protected boolean modal;

    /** This TreeMap is used to store all of the events for the field. */
    protected TreeMap events = new TreeMap();

    /** Contains properties that are used by the form item. */
    protected VProperty properties = null;

    /**
     * This method lets the user set the properties for this form item.
     * 
     * 
     * @param property The VProperty that is to be set for this VXML form item
     *  object.
     */
    public void setProperties(VProperty property) {
        properties = property;
    }

    /**
     * This method returns the properties object set for this form item.
     * 
     * @return <code>VProperty</code> -
     * The properties set for this object. If none has been set, then null is
     * returned.
     */
    public VProperty getProperties() {
        return properties;
    }

    /**
     * This method is used to set the modal setting of the form item.
     * 
     * 
     * @param modal The modal setting of the form item.
     */
    public void setModal(boolean modal) throws VException {
        this.modal = modal;
    }

    /**
     * This method returns the modal setting of the form item.
     *
     * 
     * @return The modal setting of the form item.
     */
    public boolean getModal() {
        return modal;
    }

    /**
     * This method is used to add events to the form item. An event replaces
     * any previously added event with the same name.
     * 
     * @param newEvent This argument is the VEvent that you wish to add to this
     *            item.
     */
    public void add(VEvent newEvent) throws VException {
        if (newEvent == null) {
            return;
        }
        // The TreeMap is keyed by name, so a later event with the same name replaces the earlier
        // one. A null name fails here.
        events.put(newEvent.getName(), newEvent);
    }


    /**
     * This method adds the properties to the element that is passed.
     * 
     * @param elem The element to add the properties to.
     */
    protected void assembleProperties(Element elem)
        throws VException {
        if (properties != null) {
            properties.addVXML(elem);
        }
    }

    /**
     * This method adds a filled tag holding the filled items to the given
     * element. Nothing is added if there are no filled items.
     * 
     * @param element The element to add the filled tag to.
     */
    protected void assembleFilled(Element element)
        throws VException {
        // No filled tag is written when there are no filled items.
        if (todo.size() == 0) {
            return;
        }

        Element filled = new Element("filled");
        // assembleContent attaches the submit arguments while rendering into the filled tag.
        assembleContent(filled);
        element.addContent(filled);
    }

    /**
     * This method adds all of the events that have been assigned to this
     * item to the given element, passing along the submit arguments.
     * 
     * @param wrapper The element to add the events to.
     */
    protected void assembleEvents(Element wrapper)
        throws VException {
        // Built the same way as in assembleContent: the own complete name if submitThis, then
        // submitToAdd.
        String submits = new String("");
        String theName = getCompleteFormItemName();
        if (submitThis && (theName != null)) {
            submits = submits + theName;
        }
        if (submitToAdd != null) {
            if (!submits.equals("")) {
                submits = submits + " ";
            }
            submits = submits + submitToAdd;
        }

        Object[] eventNames = events.keySet().toArray();

        // With nothing to submit, the one-argument addVXML is used.
        if (submits.equals("")) {
            // Keys are ascending, so events come out in descending name order.
            for (int i = eventNames.length - 1; i >= 0; i--) {
                ((VEvent) events.get(eventNames[i]))
                    .addVXML(wrapper);
            }
        } else {
            for (int i = eventNames.length - 1; i >= 0; i--) {
                ((VEvent) events.get(eventNames[i]))
                    .addVXML(wrapper, submits);
            }
        }
    }

    /**
     * This method adds the properties, prompts, events and filled section
     * of the form item to the given element.
     * 
     * @param elem The element to add the VXML form item content to.
     */
    protected void assembleAll(Element elem)
            throws VException {
        // Children are emitted in this order.
        assembleProperties(elem);
        assemblePrompts(elem);
        assembleEvents(elem);
        assembleFilled(elem);
    }

}
