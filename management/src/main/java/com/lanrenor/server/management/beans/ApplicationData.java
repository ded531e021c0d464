package com.lanrenor.server.management.beans;

import com.lanrenor.server.management.application.AbstractApplicationData;

/**
 * The standard MBean reading and changing the application data of one
 * application through the <code>ApplicationDataObject</code>.
 */
public class ApplicationData extends AbstractApplicationData implements ApplicationDataMBean {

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
