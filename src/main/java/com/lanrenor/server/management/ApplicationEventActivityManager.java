package com.lanrenor.server.management;

/**
 * Process-wide observable for application activity events. Each metrics bean registered by
 * OAMPManager is added as an observer.
 */
public final class ApplicationEventActivityManager extends EventObservable{
	
	
	/* singleton's only instance */
	private static ApplicationEventActivityManager theInstance = null;   
	
	/**
	 * Constructs a ApplicationEventActivityManager object.
	 */
	private ApplicationEventActivityManager() {
		super();
	}   
	
	/**
	 * Get the only instance ApplicationEventActivityManager.
	 *
	 * @return  The only ApplicationEventActivityManager instance.
	 */
	public static synchronized ApplicationEventActivityManager getInstance() {
		if (theInstance == null) {
			theInstance = new ApplicationEventActivityManager();
		}

		return theInstance;
	}
}
