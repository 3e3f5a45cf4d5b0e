package com.ixmetia.fingercalculator.interfaces;

/**
 * Told by MyScanningView when a scan has run to its end, with the ID of the pad that was scanned.
 */
public interface OnScanningFinishedListener {
	void onScanningFinished(int ID);
}
