package com.lanrenor.server.management;

/**
 * Process-wide observable for global admin events. OAMPManager subscribes in its constructor,
 * creating the instance if needed.
 */
public final class GlobalEventAdminManager extends EventObservable{

	
	/* singleton's only instance */
	private static GlobalEventAdminManager theInstance = null;   

	/**
	 * Constructs a GlobalEventAdminManager object.
	 */
	private GlobalEventAdminManager() {
		super();
	}

	/**
	 * Get the only instance GlobalEventAdminManager.
	 *
	 * @return  The only GlobalEventAdminManager instance.
	 */
	public static synchronized GlobalEventAdminManager getInstance() {
		if (theInstance == null) {
			theInstance = new GlobalEventAdminManager();
		}

		return theInstance;
	}
}
