// Stand-in for the AdMob SDK class AdListener: the two callbacks AdMgr overrides, doing nothing by default.
package com.google.android.gms.ads;

/**
 * Told when an ad has loaded or failed to load. Subclasses override what they need.
 */
public class AdListener {

	/** The ad has loaded. */
	public void onAdLoaded() {
	}

	/**
	 * The ad could not be loaded. The stand-ins never fail, so this is not called by them.
	 * @param errorCode error code
	 */
	public void onAdFailedToLoad(int errorCode) {
	}
}
