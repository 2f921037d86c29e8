// Stand-in for the AdMob SDK class AdSize: only the BANNER size (320x50 dp) that AdMgr uses.
package com.google.android.gms.ads;

/**
 * A banner size in dp. AdMgr compares sizes with ==, so BANNER is one shared instance.
 */
public final class AdSize {

	/** 320x50 dp */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int mWidthDp;
	final int mHeightDp;

	private AdSize(int widthDp, int heightDp) {
		mWidthDp = widthDp;
		mHeightDp = heightDp;
	}
}
