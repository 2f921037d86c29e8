package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * システム情報 (画面)
 */
public class ToolSysInfo {

	/**
	 * 画面情報 (initDisplayMetrics までは null)
	 */
	private DisplayMetrics mDisplayMetrics = null;

	public ToolSysInfo() {
	}

	/**
	 * 画面情報の取得
	 * Reads the metrics of the activity's default display, the same way Tools.getScreenSize does.
	 */
	@SuppressWarnings("deprecation")
	public void initDisplayMetrics(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDisplayMetrics = dm;
	}

	/**
	 * 画面情報 ※未取得の場合は null
	 */
	public DisplayMetrics getDisplayMetrics() {
		return( mDisplayMetrics );
	}

	/**
	 * 文字の拡大率 (px / sp)
	 * Returns 0 before initDisplayMetrics; the caller then uses 1.0.
	 */
	public float getScaledDensity() {
		return( mDisplayMetrics != null ? mDisplayMetrics.scaledDensity : 0f );
	}
}
