package jp.gr.java_conf.appdev;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativePaint;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The device's Paint.reset: Robolectric's native reset keeps the text alignment, where a device's
 * reset sets it back to LEFT.
 */
@Implements(value = Paint.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class PaintShadow extends ShadowNativePaint {
	@RealObject private Paint mRealPaint;

	@Implementation
	protected void reset() {
		reflector(PaintReflector.class, mRealPaint).reset();
		mRealPaint.setTextAlign(Paint.Align.LEFT);
	}

	@ForType(Paint.class)
	interface PaintReflector {
		@Direct
		void reset();
	}
}
