package com.lanrenor.core.vfc.util.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VIfGroup;
import com.lanrenor.core.vfc.util.vxml2.VIfGroupV2;

/**
 * VIfGroupV21 is an abstract class used to define an IF group for VoiceXML 2.1. An IF Group
 * is the combination of a number of IF blocks.
 *
 */
public abstract class VIfGroupV21 extends VIfGroupV2 {

	///////////////////////////////////////////
	//////////// Constructors /////////////////
	///////////////////////////////////////////
	
	/**
	 * Empty constructor.
	 */
	public VIfGroupV21() {
	    // Adds only the VForEach and VData item types on top of VIfGroupV2.
	    super();
	}
	
	/** 
	 * Constructor.
	 * 
	 * @param preference	The VPreference object holding user preferences
	 */
	protected VIfGroupV21(VPreference preference) {
		super(preference);
	}
	
	/**
	 * Adds an item to an IF block in the list. Set <i>ifCount</i> to be the number (starting 
	 * at zero) of the block in the list to write to. If ifCount is greater than the number of
	 * blocks, an exception is thrown. 
	 * 
	 * @param ifCount		The count (starting at zero) of the block to which to add this field.
	 * @param vfe21			The item to add.
	 * @throws VException	If an error occurs.
	 */
	public void addItem(int ifCount, VForEach vfe21)
	throws VException {
	    // ifCount is zero-based; only a null entry at that position is turned into a VException.
	    VIfGroup.IfExpression ie =  (VIfGroup.IfExpression) ifExpressions.get(ifCount); 
        if (ie != null)
            ie.addItem(vfe21);
        else
            throw new VException("The expression at index "+ifCount+" returns null.");
	}
	
	/**
	 * Adds an item to an IF block in the list. Set <i>ifCount</i> to be the number (starting 
	 * at zero) of the block in the list to write to. If ifCount is greater than the number of
	 * blocks, an exception is thrown. 
	 * 
	 * @param ifCount		The count (starting at zero) of the block to which to add this field.
	 * @param data21		The item to add.
	 * @throws VException	If an error occurs.
	 */
	public void addItem(int ifCount, VData data21)
	throws VException {
	    // Same lookup as for VForEach: ifCount is zero-based, and a null entry becomes a
	    // VException.
	    VIfGroup.IfExpression ie =  (VIfGroup.IfExpression) ifExpressions.get(ifCount); 
        if (ie != null)
            ie.addItem(data21);
        else
            throw new VException("The expression at index "+ifCount+" returns null.");
	}
}
