package com.lanrenor.server.debugger.util;

/**
 * Which observers receive a given event is left to the implementation; passing null reaches all of
 * them.
 */
public interface Observable<T>
{
	// Simplified versions of the interface methods in java.util.Observable.
	//

	// Adds the specified Observer to this Observable.
	//
	void addObserver(Observer<? extends T> observer);
	
	// Removes the specified Observer associated with this Observable.
	//
	void removeObserver(Observer<? extends T> observer);
	
	// Remove all observers
	//
	void removeObservers();
	
	// Notifies the observers without an argument.
	void notifyObservers();
	
	// Notifies the observers subscribed to the class of the argument.
	void notifyObservers(T arg);
}
