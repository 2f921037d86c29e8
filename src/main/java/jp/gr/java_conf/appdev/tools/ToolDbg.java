package jp.gr.java_conf.appdev.tools;

import android.util.Log;

/**
 * デバッグ出力
 * Called from the UI thread, the game-loop thread and HTTP threads; Log is thread-safe.
 */
public class ToolDbg {

	/**
	 * Logcat のタグ
	 */
	private static final String TAG = "appdev";

	/**
	 * true:ログ出力する, false:しない
	 * Set from the UI thread (MainActivity.onCreate) and read from every thread, hence volatile.
	 */
	public static volatile boolean mEnableLogout = false;

	/**
	 * ログ出力 (mEnableLogout が true の時だけ Logcat へ)
	 * A null message is written as "null". Never throws, so a log line can not break its caller.
	 */
	public static void logout(String msg) {
		if (mEnableLogout) {
			try {
				Log.d(TAG, String.valueOf(msg));
			} catch (RuntimeException e) {
				;
			}
		}
	}
}
