/*
 * Marker interface: extends InternalElement and declares no members of its own.
 */
package com.lanrenor.server.voiceElement.internal;

public interface SubdialogReturn extends InternalElement {
}
