// Stand-in for the nend SDK class NendAdInterstitial: loadAd reports SUCCESS at once, showAd opens a plain dialog saying it is an ad stand-in; no network.
package net.nend.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad, driven through static methods.
 */
public class NendAdInterstitial {

	/** 読み込み結果 */
	public enum NendAdInterstitialStatusCode {
		/** 読み込み成功 */
		SUCCESS
	}

	/** Told when a load has finished. */
	public interface OnCompletionListener {
		void onCompletion(NendAdInterstitialStatusCode status);
	}

	private static OnCompletionListener sListener = null;
	private static boolean sLoaded = false;

	private NendAdInterstitial() {
	}

	public static void setListener(OnCompletionListener listener) {
		sListener = listener;
	}

	/**
	 * Marks an ad loaded and reports SUCCESS to the listener, posted on the main looper.
	 * @param context context
	 * @param apiKey api key
	 * @param spotId spot id
	 */
	public static void loadAd(Context context, String apiKey, int spotId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sLoaded = true;
				if (sListener != null) {
					sListener.onCompletion(NendAdInterstitialStatusCode.SUCCESS);
				}
			}
		});
	}

	/**
	 * Opens the stand-in dialog if an ad is loaded. The ad is used up.
	 * @param activity the activity to show it over
	 */
	public static void showAd(Activity activity) {
		if (!sLoaded) {
			return;
		}
		sLoaded = false;
		new AlertDialog.Builder(activity)
				.setTitle("Ad")
				.setMessage("Interstitial ad stand-in (no ad SDK in this build).")
				.setPositiveButton("Close", null)
				.show();
	}
}
