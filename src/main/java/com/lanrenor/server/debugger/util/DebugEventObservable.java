/*
 * Holds one eagerly created, process-wide observable of ActivityDebugEvent objects; callers reach
 * it only through getInstance, since the constructor is private.
 */
package com.lanrenor.server.debugger.util;

import com.lanrenor.server.debugger.event.ActivityDebugEvent;

public final class DebugEventObservable extends GenericObservable<ActivityDebugEvent> {
	
	// Singleton instance
	//
	private static DebugEventObservable instance = new DebugEventObservable();
    
    private DebugEventObservable() {
    	// Empty by design; singleton
    }
    
    public static DebugEventObservable getInstance() {
    	return instance;
    }
}
