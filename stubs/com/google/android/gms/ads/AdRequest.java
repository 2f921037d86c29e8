// Stand-in for the AdMob SDK class AdRequest (+Builder): holds only whether non-personalised ads were asked for.
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * What AdMgr asks for. The stand-in only remembers the "npa" = "1" extra (non-personalised ads),
 * so the banner strip can show it.
 */
public class AdRequest {

	private final boolean mNonPersonalized;

	private AdRequest(Builder builder) {
		mNonPersonalized = builder.mNonPersonalized;
	}

	/** true when the request carried the "npa" = "1" extra. */
	boolean isNonPersonalized() {
		return mNonPersonalized;
	}

	/**
	 * Builds an AdRequest.
	 */
	public static class Builder {

		private boolean mNonPersonalized = false;

		public Builder() {
		}

		/**
		 * @param adapterClass the ad network the extras are for
		 * @param extras its extras; "npa" = "1" asks for non-personalised ads
		 * @return this
		 */
		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			if (extras != null && "1".equals(extras.getString("npa"))) {
				mNonPersonalized = true;
			}
			return this;
		}

		/**
		 * Test devices mean nothing to the stand-in.
		 * @param deviceId device id
		 * @return this
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		/** @return the request */
		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
