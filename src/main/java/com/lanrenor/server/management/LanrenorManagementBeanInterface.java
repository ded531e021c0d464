/*
 * Concrete types implementing this are what MBeanLoader instantiates as management beans.
 */
package com.lanrenor.server.management;

public interface LanrenorManagementBeanInterface {
	
	//marker interface
}
