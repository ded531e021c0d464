/*
 * Declares one method that returns an implementer's proprietary tag name.
 */
package com.lanrenor.core.vfc;

public interface ProprietaryTag {

	public String getProprietaryTagName();

}
