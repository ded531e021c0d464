package com.lanrenor.server.debugger.util;

/**
 * With GenericObservable, getID must return a fully qualified class name, because that class is
 * loaded to filter events.
 */
public interface Observer<T> {
	
	// Simplified versions of the interface methods in java.util.Observer.
	//

	// This method is called whenever the observed object is changed an application 
	// calls an Observable objects notifyObservers method
	//
	void update(Observable<? super T> subject, T arg);

    // Method for Observable to be able to get what the observer ID to tell if it needs to be notified
    // 
    String getID();
}
