/*
 * Provides a static draw hook that draws nothing and returns false for every input.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class FuncsGraph {

	static public boolean draw(Canvas canvas, Paint paint, Bitmap bmpOrMask, RectF rectFTo, int bmpContelType) {
		return false;
	}
}
