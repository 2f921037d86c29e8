package jp.gr.java_conf.appdev.tools;

import android.util.Log;

/**
 * デバッグ出力
 */
public class ToolDbg {

	/**
	 * Logcat のタグ
	 */
	private static final String TAG = "appdev";

	/**
	 * true:ログ出力する, false:しない
	 */
	public static boolean mEnableLogout = false;

	/**
	 * ログ出力 (mEnableLogout が true の時だけ Logcat へ)
	 */
	public static void logout(String msg) {
		if (mEnableLogout) {
			Log.d(TAG, msg);
		}
	}
}
