package com.lanrenor.server.management;

/**
 * Process-wide observable for application admin events. OAMPManager observes it to add or remove
 * per-application beans.
 */
public final class ApplicationEventAdminManager extends EventObservable{
	
	
	/* singleton's only instance */
	private static ApplicationEventAdminManager theInstance = null;   
	
	/**
	 * Constructs a ApplicationEventAdminManager object.
	 */
	private ApplicationEventAdminManager() {
		super();
	}   
	
	/**
	 * Get the only instance ApplicationEventAdminManager.
	 *
	 * @return  The only ApplicationEventAdminManager instance.
	 */
	public static synchronized ApplicationEventAdminManager getInstance() {
		if (theInstance == null) {
			theInstance = new ApplicationEventAdminManager();
		}

		return theInstance;
	}
}
