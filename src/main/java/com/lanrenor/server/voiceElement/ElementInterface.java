package com.lanrenor.server.voiceElement;

/**
 * Marker interface for voice elements.
 */
public interface ElementInterface {
}
