/*
 * Marker type for debug events that only adds Serializable to its implementers.
 */
package com.lanrenor.server.debugger.event;

import java.io.Serializable;

public interface DebugEvent extends Serializable {

}
