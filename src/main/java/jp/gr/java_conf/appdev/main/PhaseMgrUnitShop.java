/*
 * Draws a placeholder unit-shop screen: a solid blue-grey fill with the fixed label "UnitShop" in
 * white near the top left. Touches only set and clear the mTouch flag, with no hit test, and the
 * back key goes through GameMgr's reqRetPhase rather than requesting a fixed phase number.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.tools.ToolDbg;

public class PhaseMgrUnitShop extends PhaseMgrBase
{
	public PhaseMgrUnitShop(AppData appData)
	{
		super(appData, 530);
	}

	@Override
	public boolean init()
	{
		ToolDbg.logout("PhaseMgrUnitShop.init");
		mTouchInfo	= new TouchInfo();

		return true;
	}

	@Override
	public void release()
	{
	}

	@Override
	protected void onUpdate(long interval) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		ToolDbg.logout("PhaseMgrUnitShop.onTouchEvent " + event.getAction());
		
		switch(event.getAction()){
		
		// 下押し
		case MotionEvent.ACTION_DOWN:			
			
			// No hit test runs, so DOWN and UP only mark and clear the touch, and nothing fires on
			// release.
			if(!getTouchInfo().mTouch){
				getTouchInfo().mTouch	= true;
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			break;
			
		// 持ち上げ
		case MotionEvent.ACTION_UP:

			if(getTouchInfo().mTouch){
				getTouchInfo().reset();
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			if(getTouchInfo().mTouch){
				
				// 状態を元に戻す
				getTouchInfo().reset();
			}
			break;
		}
		
		
		return true;
	}

	@Override
	public void onDrawGrp(Canvas canvas, int viewWidth, int viewHeight)
	{
		mPaint.setColor(Color.argb(255, 100, 130, 150));
		canvas.drawRect(0, 0, viewWidth, viewHeight, mPaint);    

		// Text size 37 is in pixels and is set on the shared mPaint, which is not reset
		// afterwards.
		mPaint.setTextSize(37);// サイズを変える
		mPaint.setColor(Color.argb(255, 255, 255, 255));
		canvas.drawText("UnitShop", 10, 50, mPaint);
	
	}

	@Override
	protected int onSubPhaseJudge()
	{
		return 0;
	}

	@Override
	public boolean onBackKey()
	{
		getGameMgr().reqRetPhase();
		return true;
	}

	@Override
	public boolean getRect(int id, int param1, RectF result) {
		// No layout ids exist here, so every id reports false.
		return false;
	}

	@Override
	public int onThreadCommand(int command, int param1, int param2) {
		return 0;
	}

}
