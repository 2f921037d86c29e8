package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

import jp.gr.java_conf.appdev.tools.Serializer;
import jp.gr.java_conf.appdev.tools.ToolDraw;
import jp.gr.java_conf.appdev.tools.Tools;

/**
 * ゲーム共通の関数
 */
public class Funcs {

	/**
	 * 1フレームの時間 [ms]. GameMgr's main loop runs one dataUpdate (one frame) every 37 ms.
	 */
	private static final double FRAME_TIME_MS = 37.0;

	/**
	 * getPrefValue_int / putPrefValue のプリファレンス名
	 */
	private static final String PREF_FILE_NAME = "FuncsPrefValue";

	/**
	 * マップ座標 (整数). Mutable, so it can be used as an out-parameter.
	 */
	public static class Pos {
		private int mX = 0;
		private int mY = 0;

		public Pos() {
		}
		public Pos(int x, int y) {
			set(x, y);
		}
		public int getX() { return mX; }
		public int getY() { return mY; }
		public void setX(int x) { mX = x; }
		public void setY(int y) { mY = y; }
		public void set(int x, int y) {
			mX = x;
			mY = y;
		}
	}

	/**
	 * 座標 (実数) : the float counterpart of Pos. Only created so far, never read.
	 */
	public static class PosF {
		public PosF() {
		}
	}

	/**
	 * 秒をフレーム数に変換
	 * One frame is 37 ms, and the result is rounded to the nearest frame: 1.1 s gives 30 and
	 * 0.05 s gives 1. Any positive time gives at least 1, since callers divide by the result.
	 */
	public static long timeToFrameTime(double seconds) {
		long frame = Math.round(seconds * 1000.0 / FRAME_TIME_MS);
		if (seconds > 0 && frame < 1) {
			frame = 1;
		}
		return( frame );
	}

	/**
	 * 点滅の ON/OFF
	 * true for interval frames, then false for interval frames, and so on. An interval of 0 or
	 * less gives true (no blinking).
	 */
	public static boolean flashEffectOnOff(long frame, long interval) {
		if (interval <= 0) {
			return( true );
		}
		return( (frame / interval) % 2 == 0 );
	}

	/**
	 * 点(x,y)が矩形内か
	 * Same bounds as RectF.contains: left and top inclusive, right and bottom exclusive; an
	 * empty or null rect contains nothing.
	 */
	public static boolean isInRect(RectF r, float x, float y) {
		return( r != null && r.contains(x, y) );
	}

	/**
	 * 矩形を広げる (in place): dx on left and right, dy on top and bottom. Negative values shrink it.
	 */
	public static void incRect(RectF r, float dx, float dy) {
		r.inset(-dx, -dy);
	}

	/**
	 * 矩形を縮める (in place): dx on left and right, dy on top and bottom.
	 */
	public static void decRect(RectF r, float dx, float dy) {
		r.inset(dx, dy);
	}

	/**
	 * 2点間の距離 (直線)
	 */
	public static float distance(float x1, float y1, float x2, float y2) {
		return( (float) Math.hypot(x1 - x2, y1 - y2) );
	}

	/**
	 * 2点の角度 [0,360)
	 * The direction of (x1,y1) as seen from (x2,y2), in screen coordinates (y grows downward):
	 * 0 = +x (right), 90 = +y (down), 180 = -x (left), 270 = -y (up). Example: (3,2) seen from
	 * (2,2) gives 0, and (2,3) seen from (2,2) gives 90. Equal points give 0.
	 */
	public static double angleDegree(double x1, double y1, double x2, double y2) {
		return( angleNmlz( Math.toDegrees( Math.atan2(y1 - y2, x1 - x2) ) ) );
	}

	/**
	 * 角度を [0,360) に正規化: -90 gives 270, 360 gives 0, 450 gives 90.
	 */
	public static double angleNmlz(double deg) {
		double ret = deg % 360.0;
		if (ret < 0) {
			ret += 360.0;
		}
		// -1e-20 + 360 rounds to 360 itself
		if (ret >= 360.0) {
			ret -= 360.0;
		}
		return( ret );
	}

	/**
	 * 色の明るさ調整
	 * Multiplies R, G and B by rate, clamps each to 0..255 and keeps alpha. Example: 0xFF806040
	 * with 1.3 gives 0xFFA67C53, with 0.7 gives 0xFF59432C.
	 */
	public static int colorAdjust(int argb, float rate) {
		return( Color.argb(
				Color.alpha(argb),
				ToolDraw.fixRGBValue((int) (Color.red(argb) * rate)),
				ToolDraw.fixRGBValue((int) (Color.green(argb) * rate)),
				ToolDraw.fixRGBValue((int) (Color.blue(argb) * rate))
		) );
	}

	/**
	 * 現在時刻 (ミリ秒)
	 */
	public static long getCurrentTimeMs() {
		return( Tools.getTickCount() );
	}

	/**
	 * ガベージコレクション要求
	 */
	public static void gc() {
		System.gc();
	}

	/**
	 * プリファレンスから int を読む ※無い場合は def
	 */
	public static int getPrefValue_int(Context context, String key, int def) {
		Serializer.RWHandle h = Serializer.open(context, true, PREF_FILE_NAME);
		int ret = Serializer.getInt(h, key, def);
		Serializer.close(h);
		return( ret );
	}

	/**
	 * プリファレンスへ int を書く (getPrefValue_int と同じファイル)
	 */
	public static void putPrefValue(Context context, String key, int value) {
		Serializer.RWHandle h = Serializer.open(context, false, PREF_FILE_NAME);
		Serializer.putInt(h, key, value);
		Serializer.close(h);
	}
}
