package com.lanrenor.server.management;

import java.util.Observable;

public abstract class EventObservable extends Observable {


	/*
	 * extends the Observable class just so I don't have to declare setChanged() first.
	 * @see java.util.Observable#notifyObservers(java.lang.Object)
	 */
	public void notifyObservers(Object arg) {
		// Without setChanged, Observable.notifyObservers returns silently and no observer is
		// called.
		setChanged();
		super.notifyObservers(arg);
	}
}
