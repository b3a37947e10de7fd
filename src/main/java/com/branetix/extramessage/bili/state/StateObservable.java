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
		// Loops over a snapshot of the inherited observer list, so an observer may register or
		// unregister inside onStateChanged.
		StateObserver[] observers;
		synchronized (mObservers) {
			observers = mObservers.toArray(new StateObserver[0]);
		}
		for (StateObserver observer : observers) {
			observer.onStateChanged();
		}
	}
}
