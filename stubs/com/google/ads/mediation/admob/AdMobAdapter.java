// Stand-in for the AdMob SDK class AdMobAdapter: only its class literal is used, as the key of AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

/**
 * Names the AdMob network when extras are added to a request.
 */
public final class AdMobAdapter {

	private AdMobAdapter() {
	}
}
