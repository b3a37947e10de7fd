package com.branetix.extramessage.bili.state;

import android.database.Observable;

/**
 * Provides support for dispatching state change updates.
 * Only provides a single event:
 * {@link StateObserver#onStateChanged()}.
 */
public class StateObservable extends Observable<StateObserver> {

	/**
	 * Invokes {@link StateObserver#onStateChanged()} on each registered
	 * observer
	 * to update them on the current state.
	 */
	public void dispatchStateChanged() {
		// Loops over the inherited observer list directly, so an observer that registers or
		// unregisters inside onStateChanged causes ConcurrentModificationException.
		for (StateObserver observer : mObservers) {
			observer.onStateChanged();
		}
	}
}
