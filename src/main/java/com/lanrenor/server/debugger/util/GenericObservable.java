package com.lanrenor.server.debugger.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Generic implementation of the <code>Observable</code> interface.
 * <p>
 * For convenience this generic base class can be used to create our observable classes.
 */
public class GenericObservable<T> implements Observable<T> {
	
	/**
	 * Iteration runs over a snapshot of this copy-on-write list. An observer can add or remove
	 * observers during update without breaking the loop in progress.
	 */
	private List<Observer<? extends T>> observers = new CopyOnWriteArrayList<Observer<? extends T>>();
    
	public synchronized void notifyObservers(T sub) {
        for (Observer<? extends T> o : observers)
    	{
        	String className = o.getID();
        	
            // Send the update method to all observers that are subscribed to the specific class
    		try {
    			// A null event goes to every observer. Otherwise an observer gets the event only
    			// when its ID names a class the event is an instance of.
    			if (sub == null || Class.forName(className).isInstance(sub)) {
    				Observer<T> ob = (Observer<T>) o;
    				ob.update(this, sub);  // call the update method of 'o'
    			}
    		} catch (Exception e) {
    			// Any failure stops delivery to the remaining observers and is rethrown unchecked.
    			// This includes an ID that names no loadable class and an exception thrown by
    			// update.
    			throw new DebugRuntimeException(e);    			
    		}    		
    	}
	}
	
	public void notifyObservers() {
		notifyObservers(null);
	}
	
	/**
	 * Duplicate check uses equals, so an observer equal to one already registered is ignored.
	 */
	public synchronized void addObserver(Observer<? extends T> o) {
		if (o == null) {
			throw new NullPointerException();
		}
		// Only add unique Observers.
		//
		if (!observers.contains(o)) {
			observers.add(o);
		}
	}
	
	@Override
	public synchronized void removeObserver(Observer<? extends T> o) {
		observers.remove(o);
	}

	@Override
	public synchronized void removeObservers() {
		observers.clear();
	}
}
