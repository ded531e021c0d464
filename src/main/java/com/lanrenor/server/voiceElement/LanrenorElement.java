package com.lanrenor.server.voiceElement;

/**
 * <p>This interface marks the voice elements built into the Lanrenor Server runtime.
 * </p>
 */
public interface LanrenorElement extends ElementInterface {

}
