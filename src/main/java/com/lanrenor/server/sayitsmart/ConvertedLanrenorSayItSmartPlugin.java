package com.lanrenor.server.sayitsmart;

/**
 * This interface defines how prompts files from older versions of Lanrenor are related
 * to the Say It Smart plugin files.
 *<p>
 * Older Say It Smart prompts have their <i>fileset</i> attribute changed to a new value that
 * maps to the newly converted Say It Smart plugin files.
 */
public interface ConvertedLanrenorSayItSmartPlugin
{
	/**
	 * An integer indicating a <i>fileset</i> attribute formatted with the old standard Say It Smart
	 * prompts directory structure.
	 * <p>
	 * This is a constant value indicating that the <i>fileset</i> value passed into #convertFileset()
	 * is one that follows the Old Standard Say It Smart fileset format.
	 *
	 * @see #convertFileset(int, String)
	 */
	public static final int OLD_STANDARD_FILESET = 1;

	/**
	 * An integer indicating a <i>fileset</i> attribute formatted with the old enhanced Say It Smart
	 * prompts directory structure.
	 * <p>
	 * This is a constant value indicating that the <i>fileset</i> value passed into #convertFileset()
	 * is one that follows the Old Enhanced Say It Smart fileset format.
	 *
	 * @see #convertFileset(int, String)
	 */
	public static final int OLD_ENHANCED_FILESET = 2;

	/**
	 * Converts an older style Say It Smart <i>fileset</i> attribute into a new Say It Smart
	 * plugin <i>fileset</i> value.
	 *
	 * @param oldStyle An old style conversion type.  This will be set to one of the old style
	 * constants like <code>OLD_ENHANCED_FILESET</code>.
	 * @param fileset An old style <i>fileset</i> string.
	 *
	 * @return The new <i>fileset</i> value for the converted Say It Smart prompts.
	 *
	 * @see #OLD_ENHANCED_FILESET
	 * @see #OLD_STANDARD_FILESET
	 */
	public String convertFileset(int oldStyle, String fileset);
}
