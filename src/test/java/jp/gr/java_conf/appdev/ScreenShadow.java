package jp.gr.java_conf.appdev;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's screen behind a SurfaceView: lockCanvas hands out a canvas on a bitmap the size of
 * the view, and unlockCanvasAndPost keeps the drawn frame as the screen.
 */
@Implements(SurfaceView.class)
public class ScreenShadow extends ShadowSurfaceView {
	private static Bitmap sScreen = null;
	private final Holder mHolder = new Holder();

	/** A copy of the last frame posted to the screen, or null before the first. */
	public static synchronized Bitmap getScreen() {
		return sScreen == null ? null : sScreen.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	private class Holder extends FakeSurfaceHolder {
		private Bitmap mBuffer = null;

		@Override
		public Canvas lockCanvas() {
			int width = realView.getWidth();
			int height = realView.getHeight();
			if (width <= 0 || height <= 0) {
				return null;
			}
			if (mBuffer == null || mBuffer.getWidth() != width || mBuffer.getHeight() != height) {
				mBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(mBuffer);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (ScreenShadow.class) {
				sScreen = mBuffer.copy(Bitmap.Config.ARGB_8888, false);
			}
		}
	}
}
