/*
 * A SurfaceView that hands drawing and touch input to the game manager held by AppData. drawBuf
 * locks the surface canvas, lets onDrawGrp paint at the view's current size and posts the result.
 * Touches go straight to onTouchEvent. The surface callbacks are registered but empty, so drawing
 * happens only when drawBuf is called, e.g. from FrameView.updateView.
 */
package jp.gr.java_conf.appdev.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.gr.java_conf.appdev.main.AppData;

public class MainView extends SurfaceView implements SurfaceHolder.Callback {

	private AppData mAppData = null; // アプリのデータ管理
	
    //メイン処理用
	private SurfaceHolder mTmpHolder = null;
	private Canvas mTmpCanvas = null;
	
	// コンストラクタ
	public MainView(Context cntxt, AppData appData) {
		super(cntxt);

		mAppData = appData;

		// Focusable and clickable so the view receives input events.
		setFocusable(true);
		setClickable(true);
		
		SurfaceHolder holder = getHolder();
		if (holder != null) {
			holder.addCallback(this);
		}
	}

	// 接触イベント
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The game manager's return value decides whether the touch event counts as consumed.
		return mAppData.getGameMgr().onTouchEvent(event);
	}

	// ------------------------------------------------------------------
	// 表示更新
	// ------------------------------------------------------------------
	public void drawBuf() {
		if (mAppData == null) {
			return;
		}
		// Skips drawing until layout has given the view a width.
		if (getWidth() <= 0) {
			return;
		}

		try {
			mTmpHolder = getHolder();
			mTmpCanvas = mTmpHolder.lockCanvas();
			mAppData.getGameMgr().onDrawGrp(mTmpCanvas, getWidth(), getHeight());
		} catch (Exception e) {
			return;
		} finally {
			// The canvas is posted in finally even if onDrawGrp throws, so the surface is not left
			// locked; a null canvas skips the unlock.
			if (mTmpCanvas != null) {
				mTmpHolder.unlockCanvasAndPost(mTmpCanvas);
			}
		}
	}

	// ------------------------------------------------------------------
	// サーフェスイベント
	// ------------------------------------------------------------------
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}
}
