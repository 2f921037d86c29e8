// Stand-in for the AdMob SDK class InterstitialAd: loadAd marks it loaded at once, show() opens a plain dialog saying it is an ad stand-in; no network.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. loadAd marks it loaded and tells the listener onAdLoaded on the main looper;
 * show() uses it up and opens a dialog the player closes.
 */
public class InterstitialAd {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Context mContext;
	private AdListener mAdListener = null;
	private boolean mLoaded = false;

	/**
	 * @param context an Activity, so that show() can open a dialog
	 */
	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * Marks the ad loaded and tells the listener onAdLoaded, posted on the main looper.
	 * @param request the request
	 */
	public void loadAd(AdRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				if (mAdListener != null) {
					mAdListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	/**
	 * Opens the stand-in dialog if an ad is loaded. The ad is used up.
	 */
	public void show() {
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		new AlertDialog.Builder(mContext)
				.setTitle("Ad")
				.setMessage("Interstitial ad stand-in (no ad SDK in this build).")
				.setPositiveButton("Close", null)
				.show();
	}
}
