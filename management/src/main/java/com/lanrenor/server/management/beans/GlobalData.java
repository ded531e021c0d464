package com.lanrenor.server.management.beans;

import com.lanrenor.server.management.global.AbstractGlobalData;

/**
 * The standard MBean reading and changing the global data of the server
 * through the <code>GlobalDataObject</code>.
 */
public class GlobalData extends AbstractGlobalData implements GlobalDataMBean {

	public String[] getAllDataNames() {
		return super.getAllDataNames();
	}

	public void removeAllData() {
		super.removeAllData();
	}

	public String getData(String name) {
		return super.getData(name);
	}

	public void setData(String name, String value) {
		super.setData(name, value);
	}

	public void removeData(String name) {
		super.removeData(name);
	}
}
