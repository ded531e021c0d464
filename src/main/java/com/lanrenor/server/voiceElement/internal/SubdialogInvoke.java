/*
 * Declares an empty marker interface that extends InternalElement and adds no members.
 */
package com.lanrenor.server.voiceElement.internal;

public interface SubdialogInvoke extends InternalElement
{
}
