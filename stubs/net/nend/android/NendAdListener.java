// Stand-in for the nend SDK interface NendAdListener: the four callbacks AdMgr implements.
package net.nend.android;

/**
 * Told what happens to a NendAdView.
 */
public interface NendAdListener {

	/** The ad has loaded. */
	void onReceiveAd(NendAdView adView);

	/** The ad could not be loaded (the stand-in never fails). */
	void onFailedToReceiveAd(NendAdView adView);

	/** The screen opened by the ad was closed (not called by the stand-in). */
	void onDismissScreen(NendAdView adView);

	/** The ad was tapped (not called by the stand-in). */
	void onClick(NendAdView adView);
}
