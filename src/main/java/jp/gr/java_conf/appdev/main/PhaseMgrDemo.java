/*
 * Runs one of two short screens, chosen by the phase number given at construction. Phase 730 shows
 * an image scaled into a centred box and requests phase 300 after three seconds. Phase 750 starts
 * an asynchronous login, shows a waiting or error message, and requests phase 110 once the login
 * ends, fails or times out. mTime0 times both screens and the error display; it is set at
 * construction and reset when a login error is found.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.game.tactics.R;
import jp.gr.java_conf.appdev.tools.ToolDbg;

/**
 * デモのフェイズ管理: 一番最初のときのサンプルとして使う
 *
 */
public class PhaseMgrDemo extends PhaseMgrBase {
	protected final static int RECT_GRP = 100;

	private long mTime0 = 0;
	private Bitmap mBitmap = null;
	private RectF mRectF1 = new RectF();
	/**
	 * Set only by init in phase 750; it stays null otherwise.
	 */
	private ServerMgr.ServerThread mServerThread = null;
	private boolean mFlagLoginError = false;
	private String mMsgLoginExecute = "Waiting...";
	private String mMsgLoginError = "Login error";


	/**
	 * constructor
	 * @param appData
	 * @param ph
	 */
	public PhaseMgrDemo(AppData appData, int ph) {
		super(appData, ph);
		
		mTime0 = System.currentTimeMillis();
	}

	@Override
	public boolean init() {
		ToolDbg.logout("PhaseMgrDemo.init");
		mTouchInfo = new TouchInfo();
		
		switch (getPhase()) {
		case 750:
			// ログイン処理

			// [!] 非同期アクセス開始
			mServerThread = mAppData.getServerMgr().start_login();
			break;
		case 730:
			// アバウトだったら画像読み込み
			try {
				// A decode failure is swallowed and leaves mBitmap null, so drawing skips the
				// image.
				mBitmap = BitmapFactory.decodeResource(mAppData.getContext().getResources(), R.drawable.end);
			} catch (Exception e) {
			}
			break;
		}
		
		return true;
	}

	@Override
	public void release() {
		// Bitmap破棄
		if (mBitmap != null) {
			// Recycling only a live bitmap and then nulling the field lets release run more than
			// once.
			if (mBitmap.isRecycled() == false) {
				try {
					mBitmap.recycle();
				} catch (Exception e) {
				}
			}
			mBitmap = null;
		}
	}


	@Override
	protected int onSubPhaseJudge() {
		return 0;
	}

	@Override
	protected void onUpdate(long frameTime) {
		// ステップ進めるか否か
		switch (getPhase()) {
		case 730:
			// 一定時間たったら次のフェイズへ
			if (mTime0 + 3000 < System.currentTimeMillis()) {
				// Requested on every update after 3000 ms, not just once.
				getGameMgr().reqChangePhase(300);
			}
			break;
		case 750:
			boolean nextPhase = true;
			
			// サーバー処理
			if (mFlagLoginError == false) {
				// After 10000 ms the thread is no longer consulted, and the phase moves on without
				// storing a login time.
				if (mTime0 + 10000 < System.currentTimeMillis()) {
					// 10秒で強制的に終わる
					
				} else if (mServerThread != null) {
					// サーバー処理
					if (mServerThread.isExecuteing()) {
						// [1] 通信中
						nextPhase = false;
					} else {
						// 通信完了
						ServerAPI.DataLogin dataResult = (ServerAPI.DataLogin)mServerThread.getDataResult();
						// A finished thread with no result also leaves nextPhase true, so the
						// phase ends without a stored login time.
						if (dataResult != null) {
							// Stored before the check, so an error value of zero or less is stored
							// too.
							mAppData.setLoginTime(dataResult.mTime);
							if (dataResult.mTime <= 0) {
								ToolDbg.logout("login error!");
								
								// ログインエラー
								mFlagLoginError = true;
								// Restarting mTime0 makes the hold below count from the error.
								mTime0 = System.currentTimeMillis();
							}
						}
					}
				}
			}
			// Once mFlagLoginError is set the server block is skipped, so only this hold delays
			// the change.
			if (nextPhase) {
				// メッセージ表示時間 (an error is held 778 ms past the 1000 ms it stays hidden)
				if (mTime0 + (mFlagLoginError ? 1000 + 778 : 778) > System.currentTimeMillis()) {
					nextPhase = false;
				}
			}
			if (nextPhase) {
				// [!] ステップ変更
				getGameMgr().reqChangePhase(110);
			}
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ToolDbg.logout("PhaseMgrDemo.onTouchEvent " + event.getAction());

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
	public void onDrawGrp(Canvas canvas, int width, int height) {
		// ペイント初期化
		mPaint.reset();
		
		// クリア
		getGameMgr().getDrawMgr().drawFillRect(canvas, 0.0f, 0.0f, width, height, Color.BLACK);

		
		// Canvasを分ける
		switch (getPhase()) {
		case 730:
			if (mBitmap != null) {
				getRect(RECT_GRP, 0, mRectF1);
				getGameMgr().getDrawMgr().drawBmp(canvas, mBitmap, mRectF1);
			}
			break;
		case 750:
			// ログイン中のメッセージ表示
			boolean flag = mFlagLoginError;
			// After an error mTime0 was reset, so the red text appears 1000 ms after the error was
			// found.
			if (mTime0 + 1000 > System.currentTimeMillis()) {
				// タイトルの時間分だけエラーを表示しない
				flag = false;
			}
			mPaint.setColor(flag ? Color.RED : Color.WHITE);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// Multiplying by the scaled density keeps the text the same physical size across
			// screens.
			mPaint.setTextSize(17 * mAppData.getScaledDensity());
			canvas.drawText(flag ? mMsgLoginError : mMsgLoginExecute, width/2, height/2, mPaint);
			break;
		default:
			if (mBitmap != null) {
				getRect(RECT_GRP, 0, mRectF1);
				getGameMgr().getDrawMgr().drawBmp(canvas, mBitmap, mRectF1);
			}
			break;
		}
	}

	@Override
	public boolean getRect(int type, int index, RectF rect) {
		boolean ret = false;
		final int bitmap_default_size = 100;
		
		final int canvasWidth = getGameMgr().getDrawMgr().getViewWidth(); 
		final float canvasHeight = getGameMgr().getDrawMgr().getViewHeight();
		// 外枠の幅(10%)
		final float margin = canvasWidth * 0.1f;
		// 表示エリアの幅
		final float width = canvasWidth;
		// Bitmapの大きさを取得
		int bw = bitmap_default_size;
		int bh = bitmap_default_size;
		if (mBitmap != null) {
			bw = mBitmap.getWidth();
			bh = mBitmap.getHeight();
		}
		float boxW = width - margin * 2;
		// The box keeps the bitmap's aspect ratio within 80% of the view width. For a 1000×1600
		// view and a 400×200 bitmap, margin is 100, boxW 800 and boxH 400, so y is 600 and the
		// rect is (100, 600, 900, 1000). With no bitmap the size falls back to a 100×100 square.
		float boxH = boxW * bh / bw;
		float x, y;
		
		switch (type) {
		case RECT_GRP:
			ret = true;
			x = margin;
			y = (canvasHeight-boxH) / 2;
			rect.set(x, y, x+boxW, y+boxH);
			break;
		}
		
		return ret;
	}

	@Override
	public boolean onBackKey() {
		// Back is reported as consumed, but nothing else happens.
		return true;
	}

	@Override
	public int onThreadCommand(int cmd, int val1, int val2) {
		return 0;
	}
}
