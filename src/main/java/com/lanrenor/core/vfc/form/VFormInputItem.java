package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.vfc.util.VProperty;
import org.jdom.Element;

import java.util.ArrayList;

/**
 * This class represents a VXML form item that is Input type
 * (collects information from the caller).
 *
 */
public abstract class VFormInputItem extends VFormProcessItem {

    /** Used to refer to the type of input that the caller provides to us. */
    public static final int DTMF = 1;
    public static final int SPEECH = 2;
    public static final int DTMF_SPEECH = 3;

    /** Contains the grammars to be used by this field. */
    protected ArrayList grammar = null;


    /**
     * This method adds a grammar to this field. You can add as many
     * grammars as you wish.
     * 
     * 
     * @param theGrammar
     *            The VGrammar object representing the new grammar you
     *            wish to add.
     */
    public void setGrammar(VGrammar theGrammar)
        throws VException {
        if (grammar == null) {
            // The list is created on first use, so getGrammar returns null until a grammar is
            // added.
            grammar = new ArrayList();
        }
        // Entries are not checked. A null entry would fail later in assembleGrammars and
        // assembleProperties.
        grammar.add(theGrammar);
    }

    /**
     * This method returns the grammars that have been set for this field.
     * It is the objects that were passed into the setGrammar methods (if any).
     * @return ArrayList
     */
    public ArrayList getGrammar() {
        return grammar;
    }


    /**
     * This method adds the grammars to the element that is passed.
     * 
     * @param elem The element to add the grammar to.
     */
    protected void assembleGrammars(Element elem)
        throws VException {
        // Open up the grammar for this item so that it can be added
        // to the document.
        if (grammar != null) {
            for (int i = 0; i < grammar.size(); i++) {
                VGrammar singleGrammar = (VGrammar) grammar.get(i);
                singleGrammar.addVXML(elem);
            }
        }
    }


    /**
     * This method adds the properties to the element that is passed.
     * Overrides the superclass method. Clears the termchar property (7)
     * when a grammar contains the '#' or '*' key.
     * 
     * @param elem The element to add the properties to.
     */
    @Override
	protected void assembleProperties(Element elem)
        throws VException {
        // Check each grammar for keys that collide with the termchar.
        if (grammar != null) {
            for (int i = 0; i < grammar.size(); i++) {
                VGrammar singleGrammar = (VGrammar) grammar.get(i);
                // A grammar containing '#' clears property 7 when it is unset or contains '#'.
                if (singleGrammar.contains('#')) {
                    if (properties == null) {
                        // Creates a properties object holding only property 7 as empty. It stays
                        // on the item for later renders.
                        properties = VProperty.getNew(voicePreference,
                            7, "");
                    } else {
                        String termChar = properties.get(7);
                        if (termChar == null
                            || termChar.indexOf("#") != -1) {
                            properties.add(7, "");
                        }
                    }
                }
                // For '*', property 7 is cleared only when it is set and contains '*'.
                if (singleGrammar.contains('*')) {
                    if (properties == null) {
                        properties = VProperty.getNew(voicePreference,
                            7, "");
                    } else {
                        String termChar = properties.get(7);
                        if (termChar != null
                            && termChar.indexOf("*") != -1) {
                            properties.add(7, "");
                        }
                    }
                }
            }
        }
        // Written after the adjustments above so the cleared value is what appears.
        if (properties != null) {
            properties.addVXML(elem);
        }
    }

    /**
     * Overrides the superclass method so that the grammars are added as
     * well, after the properties.
     * 
     * @param elem The element to add the properties, grammars, prompts,
     *            events, and filleds to.
     */
    @Override
	protected void assembleAll(Element elem)
        throws VException {
        // Properties go first because this step may create or change them. Children are emitted in
        // this order.
        assembleProperties(elem);
        assembleGrammars(elem);
        assemblePrompts(elem);
        assembleEvents(elem);
        assembleFilled(elem);
    }
    
}
