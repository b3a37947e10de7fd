package com.branetix.extramessage.bili.state;

/**
 * Monitors for state changes.
 */
public interface StateObserver {
	/**
	 * Called when a state change occurs.
	 */
	void onStateChanged();
}
