/*
 * Declares an empty marker interface; implementing it adds no methods to a class.
 */
package com.lanrenor.server.voiceElement.internal;

public interface InternalElement
{
}
