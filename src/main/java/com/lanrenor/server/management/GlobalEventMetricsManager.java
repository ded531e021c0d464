package com.lanrenor.server.management;

/**
 * Process-wide observable for global metrics. Each AbstractMetricsObserver bean found by
 * MBeanLoader is added as an observer.
 */
public final class GlobalEventMetricsManager extends EventObservable{

	
	/* singleton's only instance */
	private static GlobalEventMetricsManager theInstance = null;   

	/**
	 * Constructs a GlobalEventMetricsManager object.
	 */
	private GlobalEventMetricsManager() {
		super();
	}

	/**
	 * Get the only instance GlobalEventMetricsManager.
	 *
	 * @return  The only GlobalEventMetricsManager instance.
	 */
	public static synchronized GlobalEventMetricsManager getInstance() {
		if (theInstance == null) {
			theInstance = new GlobalEventMetricsManager();
		}

		return theInstance;
	}
}
