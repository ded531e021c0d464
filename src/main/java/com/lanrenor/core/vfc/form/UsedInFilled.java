package com.lanrenor.core.vfc.form;

/**
 * Classes inherit this interface if the VStrings and/or VQueues in their filled will be submitted.
 * 
 */
public interface UsedInFilled
{
	/** 
	 * Sets the string (it should be a fully qualified URL) the filled will submit to.
	 * If none is set, then it is assumed that all the VStrings and VQueues inside anything
	 * under this Filled will be submitted back to the same page.
	 * 
	 * @param next the string to submit to
	 */
	public void setSubmitArguments(String next);
	
	/**
	 * Adds a submit argument in place, which will help understand any VStrings or VQueues
	 * that are children of this Filled.
	 * 
	 * @param name the string the argument points to
	 */
	public void addSubmitArguments(String name);
	
}
