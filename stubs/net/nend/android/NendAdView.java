// Stand-in for the nend SDK class NendAdView: a plain empty view that reports a received ad when loadAd is called; no network.
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner. loadAd tells the listener onReceiveAd on the main looper.
 */
public class NendAdView extends View {

	private NendAdListener mListener = null;

	/**
	 * @param context context
	 * @param spotId spot id
	 * @param apiKey api key
	 */
	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
	}

	public void setListener(NendAdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onReceiveAd(NendAdView.this);
				}
			}
		});
	}
}
