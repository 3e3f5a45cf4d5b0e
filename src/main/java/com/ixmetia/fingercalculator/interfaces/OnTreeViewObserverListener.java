package com.ixmetia.fingercalculator.interfaces;

/**
 * Told by MyScanningView once its first layout has given it a size.
 */
public interface OnTreeViewObserverListener {
	void OnTreeViewObserverFinished();
}
