// Stand-in for the nend SDK class NendAdView: a plain coloured strip with the word "Ad", shown once loadAd is called; no network.
package net.nend.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner. It takes no room until loadAd is called; then it is a 320x50 dp strip (narrowed to the
 * room there is) and tells the listener onReceiveAd on the main looper.
 */
public class NendAdView extends View {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mSpotId;
	private final String mApiKey;
	private NendAdListener mListener = null;
	private boolean mLoaded = false;

	/**
	 * @param context context
	 * @param spotId spot id
	 * @param apiKey api key
	 */
	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		mSpotId = spotId;
		mApiKey = apiKey;
	}

	public void setListener(NendAdListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the strip and tells the listener onReceiveAd, posted on the main looper.
	 */
	public void loadAd() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				requestLayout();
				invalidate();
				if (mListener != null) {
					mListener.onReceiveAd(NendAdView.this);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mLoaded) {
			setMeasuredDimension(0, 0);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
				resolveSize((int) (50 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mLoaded) {
			return;
		}
		canvas.drawColor(Color.rgb(255, 204, 0));
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(getHeight() * 0.4f);
		canvas.drawText("Ad", getWidth() / 2.0f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2.0f, mPaint);
	}
}
