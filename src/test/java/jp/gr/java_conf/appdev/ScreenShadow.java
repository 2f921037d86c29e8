package jp.gr.java_conf.appdev;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's screen behind a SurfaceView: lockCanvas hands out a canvas on a bitmap the size of
 * the view, and unlockCanvasAndPost keeps the drawn frame, and the texts drawn on it, as the screen.
 * Only the newest SurfaceView is on the screen: a game left running by an earlier start draws unseen.
 */
@Implements(SurfaceView.class)
public class ScreenShadow extends ShadowSurfaceView {
	private static Bitmap sScreen = null;
	private static List<String> sTexts = new ArrayList<String>();
	private static ScreenShadow sShown = null;
	private final Holder mHolder = new Holder();

	{
		synchronized (ScreenShadow.class) {
			sShown = this;
		}
	}

	/** A copy of the last frame posted to the screen, or null before the first. */
	public static synchronized Bitmap getScreen() {
		return sScreen == null ? null : sScreen.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** The texts of the last frame, in the order they were drawn. */
	public static synchronized List<String> getTexts() {
		return new ArrayList<String>(sTexts);
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	private class Holder extends FakeSurfaceHolder {
		private Bitmap mBuffer = null;
		private List<String> mDrawn = null;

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
			final List<String> drawn = new ArrayList<String>();
			mDrawn = drawn;
			return new Canvas(mBuffer) {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					drawn.add(text);
					super.drawText(text, x, y, paint);
				}
			};
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (ScreenShadow.class) {
				if (sShown != ScreenShadow.this) {
					return;
				}
				sScreen = mBuffer.copy(Bitmap.Config.ARGB_8888, false);
				sTexts = mDrawn;
			}
		}
	}
}
