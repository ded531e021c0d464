package com.lanrenor.server.debugger.util;

/**
 * Declares no operations, so a management bean built on it exposes no attributes or operations.
 */
public interface DebugMBean {
	
		// none declared
}
