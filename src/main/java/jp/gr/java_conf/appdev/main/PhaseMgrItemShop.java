/*
 * Screen fixed to phase 510 that fills the canvas with one colour and draws the text ItemShop. It
 * tracks only whether a touch is held. On the back key it calls the game manager's reqRetPhase.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.tools.ToolDbg;

/**
 * アイテムショップ画面
 *
 */
public class PhaseMgrItemShop extends PhaseMgrBase {

	
	/**
	 * constructor
	 * @param appData
	 */
	public PhaseMgrItemShop(AppData appData) {
		// The phase number is fixed here instead of passed in by the caller.
		super(appData, 510);

	}

	@Override
	public boolean init() {
		ToolDbg.logout("PhaseMgrItemShop.init");
		mTouchInfo = new TouchInfo();
		
		return true;
	}

	@Override
	public void release() {
	}


	@Override
    protected int onSubPhaseJudge() {
		return 0;
    }

	/**
	 * アップデート
	 */
	@Override
	protected void onUpdate(long frameTime) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ToolDbg.logout("PhaseMgrItemShop.onTouchEvent " + event.getAction());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getTouchInfo().mTouch == false) {
				getTouchInfo().mTouch = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (getTouchInfo().mTouch) {
				getTouchInfo().reset();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			if (getTouchInfo().mTouch) {
				getTouchInfo().reset();
			}
			break;
		}

		return true;
	}
	
	@Override
	public void onDrawGrp(Canvas canvas, int canvasWidth, int canvasHeight) {
		// 背景とタイトル文字を表示
		{
			// mPaint is not reset first, so any attributes set on it earlier, other than the
			// colour and text size set here, carry over.
			mPaint.setColor(Color.argb(255, 100, 130, 150));
			canvas.drawRect(0, 0, canvasWidth, canvasHeight, mPaint);

			// Text size 37 and the position (10, 50) are raw pixels, not scaled by density; 50 is
			// the text baseline.
			mPaint.setTextSize(37);
			mPaint.setColor(Color.argb(255, 255, 255, 255));
			canvas.drawText("ItemShop", 10, 50, mPaint);
		}
	}
	
	@Override
	public boolean onBackKey() {
		getGameMgr().reqRetPhase();
		// Returning true reports back as consumed after the return request.
		return true;
	}
	
	@Override
	public boolean getRect(int type, int index, RectF rect) {
		boolean ret = false;
		
		// No rect type is handled, so this returns false for every type and leaves rect untouched.
		switch (type) {
		case RECT_UNKNOWN:
		default:
			break;
		}
		
		return ret;
	}
	
	@Override
	public int onThreadCommand(int cmd, int val1, int val2) {
		return 0;
	}
}
