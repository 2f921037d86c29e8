// Stand-in for the AdMob SDK class AdView: a plain coloured strip with the word "Ad", shown once loadAd is called; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner. It takes no room until loadAd is called; then it is a strip of the banner size
 * (320x50 dp, narrowed to the room there is) and tells the listener onAdLoaded on the main looper.
 */
public class AdView extends View {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AdSize mAdSize = null;
	private AdListener mAdListener = null;
	private boolean mLoaded = false;
	private boolean mNonPersonalized = false;
	private boolean mDestroyed = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * Shows the strip and tells the listener onAdLoaded, posted on the main looper.
	 * @param request the request
	 */
	public void loadAd(final AdRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed) {
					return;
				}
				mLoaded = true;
				mNonPersonalized = request != null && request.isNonPersonalized();
				requestLayout();
				invalidate();
				if (mAdListener != null) {
					mAdListener.onAdLoaded();
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mLoaded || mAdSize == null) {
			setMeasuredDimension(0, 0);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (mAdSize.mWidthDp * density), widthMeasureSpec),
				resolveSize((int) (mAdSize.mHeightDp * density), heightMeasureSpec));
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
		String text = mNonPersonalized ? "Ad (non-personalized)" : "Ad";
		canvas.drawText(text, getWidth() / 2.0f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2.0f, mPaint);
	}
}
