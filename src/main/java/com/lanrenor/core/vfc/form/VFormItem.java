package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VIfGroup;
import org.jdom.Element;

import java.util.ArrayList;

/**
 * Base class for form items that hold a filled section.
 * 
 * @lanrenor.tag field
 */

public abstract class VFormItem extends VFormItemRoot {

    private static final long serialVersionUID = 7953297842774790656L;

    public VFormItem() {
    }

    /**
     * This method adds an audio item to the filled section of the form item.
     * 
     * 
     * @param item The audio item to add to the field.
     */
    public void add(VAudio item) {
        // VAudio, VAction and VIfGroup are stored through the UsedInFilled overload.
        // assembleContent later casts each entry to VRoot.
        add((UsedInFilled)item);
    }

    /**
     * This method is used to add VAction objects to the form item.
     * The VAction objects are added to the bottom of the filled section.
     * 
     * 
     * @param item The VAction item you want to add to the form item.
     */
    public void add(VAction item) throws VException {
        add((UsedInFilled)item);
    }

    /**
     * This method is used to add a VIfGroup object to the filled section.
     * 
     * 
     * @param item The VIfGroup object to add to the field.
     */
    public void add(VIfGroup item) {
        add((UsedInFilled)item);
    }

    public void add(UsedInFilled item) {
        if (item != null)
            todo.add(item);
    }

    /**
     * This method places a VAudio block in the filled tag at the
     * position designated by the index, replacing the item there.
     * 
     * 
     * @param item The VAudio object you wish to place into the array.
     * @param index The index of the array where the element is to be placed.
     *            If it is not less than the size, the item is appended.
     */
    public void add(VAudio item, int index) throws VException {
        add((UsedInFilled)item,index);
    }

    /**
     * This method places a VAction item in the filled tag at the
     * position designated by the index, replacing the item there.
     * 
     * @param item The VAction object you wish to place into the array.
     * @param index The index of the array where the element is to be placed.
     *            If it is not less than the size, the item is appended.
     */
    public void add(VAction item, int index) throws VException {
        add((UsedInFilled)item,index);
    }

    /**
     * This method places a VIfGroup block in the filled tag at the
     * position designated by the index, replacing the item there.
     * 
     * @param item The VIfGroup object you wish to place into the array.
     * @param index The index of the array where the element is to be placed.
     *            If it is not less than the size, the item is appended.
     */
    public void add(VIfGroup item, int index) throws VException {
        add((UsedInFilled)item,index);
    }

    /**
     * This replaces rather than inserts. With three items, index 1 replaces the second and index 5
     * appends as the fourth. A null item is ignored even with a bad index.
     */
    protected void add(UsedInFilled item, int index)
        throws VException {
        // If the item is null, exit.
        if (item == null) {
            return;
        }

        int size = todo.size();
        // If the index value is less than 0, throw an exception.
        if (index < 0) {
            throw new VException("The index passed is out of "
                + "bounds. It must be from 0 to " + size + ".");
        }

        // If the index is not less than the size of the array, then
        // just add it to the end of the ArrayList
        if (index >= size) {
            todo.add(item);
        } else {
            todo.set(index, item);
        }

    }

    /**
     * This method is used to get a specific object that appears in a filled
     * object.
     *
     * 
     * @param index The index of the array to get
     * @return UsedInFilled The UsedInFilled object located 
     * at the passed index value in the filled array, or null if out of range.
     */
    public UsedInFilled get(int index) {
        // Unlike VForm.getFormItem, an out-of-range index yields null instead of an exception.
        int size = todo.size();
        // If the index is out of range, then return null.
        if (index < 0 || index >= size) {
            return null;
        }
        return todo.get(index);
    }

    /**
     * This method adds the VXML of the filled items to the given element,
     * passing along the submit arguments.
     * 
     * 
     * @param root The root element to which to add the VXML.
     */
    protected void assembleContent(Element root)
        throws VException {
        // Nothing to add if there are no filled items.
        int nItems = todo.size();
        if (nItems == 0) {
            return;
        }

        // Collect the names to be submitted.
        String submits = "";
        // The submit list is the item's own complete name, when submitThis is set, followed by
        // submitToAdd. Example: "city" and "counter zip" give "city counter zip".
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

        for (int i = 0; i < nItems; i++) {
            // With nothing to submit, pieces get no submit arguments.
            if (!submits.equals("")) {
                UsedInFilled tosubmit = todo.get(i);
                tosubmit.addSubmitArguments(submits);
            }
            // Arguments are passed before the piece renders so they reach its output.
            VRoot piece = (VRoot) todo.get(i);
            piece.addVXML(root);
        }
    }

    /** The items that go into the filled section of the form item.*/
    protected ArrayList<UsedInFilled> todo = new ArrayList<UsedInFilled>();
}
