package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * フェイズ管理の基底クラス
 */
public abstract class PhaseMgrBase {
	protected static final int RECT_UNKNOWN = 0;		// 位置が取得できない場合

	// members
	protected AppData mAppData = null;
	protected int mPhase = 0;							// フェイズ番号
	protected int mSubPhase = 0;						// サブフェイズ番号
	/**
	 * Counted in dataUpdate calls, not milliseconds.
	 */
	protected long mPhaseRestFrameTime = 0;				// フェイズに残った時間
	/**
	 * Set after onUpdate returns, so during onUpdate it still holds the previous frame's time.
	 */
	protected long mOldframeTime = 0;					// 前回処理したフレーム時間
	/**
	 * Null until a subclass's init creates it. getTouchInfo returns it as is.
	 */
	protected TouchInfo mTouchInfo = null;				// タッチ情報を保持
	protected int mDefaultRetPhase = 0;					// なんのフェイズの子供か
	private GameDataImage.ImageResDatabase mImageResDatabase = null;	// 画像リソースデータベースを保持
	/**
	 * Time of the last accepted tap in ms. Starting at 0 lets the first tap through.
	 */
	protected long mTouchTime = 0;						// ダブルタッチ判定タイミング設定
	protected Paint mPaint = null;

	// constructors
	
	/**
	 * constructor
	 * フェイズのコンストラクタ
	 * @param appData
	 * @param ph
	 */
	public PhaseMgrBase(AppData appData, int ph) {
		// メンバ変数の初期化
		mAppData = appData;
		mPhase = ph;
		
		// フェイズに残った時間
		mPhaseRestFrameTime = 0; 
		
		// 画像リソースデータベースの生成
		mImageResDatabase = new GameDataImage.ImageResDatabase();
		
		// 使用するペイントを作成
		mPaint = new Paint();
	}

	public abstract boolean init();
	public abstract void release();

	/**
	 * 現在のフェイズ番号を取得
	 * @return
	 */
	public int getPhase() {
		return mPhase;
	}
	
	/**
	 * 現在のサブフェイズ番号を取得
	 * @return
	 */
	public int getSubPhase() {
		return mSubPhase;
	}
	
	/**
	 * 
	 * @return
	 */
	public GameMgr getGameMgr() {
		GameMgr ret = null;
		// Null when there is no AppData. getGameData is null in that case too, or when GameMgr is
		// null.
		if (mAppData != null) {
			ret = mAppData.getGameMgr();
		}
		return ret;
	}
	
	public GameData getGameData() {
		GameData ret = null;
		if (getGameMgr() != null) {
			ret = getGameMgr().getGameData();
		}
		return ret;
	}
	
	/**
	 * この画面時の戻り先画面を取得
	 * 
	 * @return 戻り先の画面
	 */
	public int getDefaultRetPhase() {
		return mDefaultRetPhase;
	}
	
	/**
	 * この画面時の戻り先画面を設定
	 * 
	 * @param ph 戻り先の画面
	 */
	public void setDefaultRetPhase(int ph) {
		mDefaultRetPhase = ph;
	}
	
	
	/**
	 * 実際の動きを決める
	 * ※アクティビティからかかってくる
	 * @param frameTime
	 */
	public void dataUpdate(long frameTime) {
		// ---------------------------------------------------------------
		// [1] アップデート関数を実行 
		{
			// フェイズに残った時間減算
			if (mPhaseRestFrameTime > 0) {
				// Stops at 0. reqChangeSubPhase also resets it to 0.
				mPhaseRestFrameTime--;
			}

			// サブフェイズ更新判定
			onSubPhaseJudge();
			
			// おのおのでアップデート関数を実行
			onUpdate(frameTime);
		}

		// ---------------------------------------------------------------
		// [2] 処理したフレーム時間を保存
		mOldframeTime = frameTime;
	}

	
	/**
	 * サブフェイズ変更リクエスト
	 * ※onSubPhaseJudgeから呼ばれる
	 * @param sph
	 */
	public void reqChangeSubPhase(int sph) {
		if (mSubPhase != sph) {
			mSubPhase = sph;
			// Only a real change resets the remaining time. Requesting the current sub-phase
			// leaves it running.
			mPhaseRestFrameTime = 0;		// フェイズに残った時間リセット
		}
	}
	
	
	/**
	 * タッチ情報を取得
	 * @return
	 */
	protected TouchInfo getTouchInfo() {
		return mTouchInfo;
	}
	
	/**
	 * 画像リソースを取得
	 * @param type
	 * @return
	 */
	protected Bitmap getImgRes(int type) {
		return getImgRes(type, 100);
	}
	
	protected Bitmap getImgRes(int type, int subType) {
		Bitmap ret = null;
		// Null when get_By finds no entry, for example for an image never added through addImgRes.
		// drawImgRes then draws nothing.
		GameDataImage.ImageData imageData = mImageResDatabase.get_By(type, subType, 0, 0);
		if (imageData != null) {
			ret = imageData.mBitmap;
		}
		return ret;
	}
	
	protected void releaseImgRes() {
		mImageResDatabase.release();
	}


	/**
	 * 画像リソースを追加
	 * @param resId
	 * @param type
	 */
	protected void addImgRes(int resId, int type) {
		// The sub type defaults to 100.
		addImgRes(resId, type, 100);
	}
	
	protected void addImgRes(int resId, int type, int subType) {
		Context context = mAppData.getContext();
		mImageResDatabase.add(new GameDataImage.ImageData(context, resId, type, subType, 0, 0));
	}

	/**
	 * 画像リソースを描画
	 * @param canvas
	 * @param rect
	 * @param type
	 */
	protected void drawImgRes(Canvas canvas, RectF rect, int type) {
		drawImgRes(canvas, rect, type, 100);
	}

	protected void drawImgRes(Canvas canvas, RectF rect, int type, int subType) {
		Bitmap bmp = getImgRes(type, subType);
		if (bmp != null) {
			getGameMgr().getDrawMgr().drawBmp(canvas, bmp, rect);
		}
	}

	/**
	 * ダブルタップ判定
	 * ※前回から200ms以内のタッチには反応しない
	 * @return
	 */
	protected boolean checkDoubleTap() {
		boolean ret;
		
		// Accepts a tap only if at least 200 ms have passed since the last accepted one, and
		// rejected taps do not move the window. Example: with a tap accepted at 1000 ms, one at
		// 1150 is rejected and one at 1200 is accepted.
		if (mTouchTime + 200 <= System.currentTimeMillis()) {
			ret = true;
			mTouchTime = System.currentTimeMillis();
		} else {
			ret = false;
		}

		return ret;
	}

	
	/**
	 * サブフェイズ変更判定(※上位クラスから呼ばれる)
	 * @return 0(no action)、<0(error)、>0サブフェイズ番号
	 */
    protected abstract int onSubPhaseJudge();

	/**
	 * タッチイベントが来たときの処理 ※アクティビティからかかってくる
	 * @param event
	 * @return true:イベントが処理された、false:イベント処理されていない
	 */
	public abstract boolean onTouchEvent(MotionEvent event);

	/**
	 * アップデート
	 * @param frameTime  フレーム時間
	 */
	protected abstract void onUpdate(long frameTime);
	
	
	/**
	 * スレッドからのコマンド受信
	 * @param cmd   コマンド番号
	 * @param val1  パラメータ１
	 * @param val2  パラメータ２
	 * @return
	 */
	public abstract int onThreadCommand(int cmd, int val1, int val2);

	
	/**
	 * メインループ
	 * @param canvas        Canvas
	 * @param canvasWidth   Canvasの幅
	 * @param canvasHeight  Canvasの高さ
	 */
	public abstract void onDrawGrp(Canvas canvas, int canvasWidth, int canvasHeight);
    

	/**
	 * RECTを取得する
	 * @param type    RECTタイプ(getRect参照)
	 * @param index   インデックス
	 * @param rect    結果が返ってくる箱
	 * @return
	 */
	public abstract boolean getRect(int type, int index, RectF rect);


	/**
	 * バックキーが押されたとき　※アクティビティからかかってくる
	 * @return boolean	true:消費した
	 */
	public abstract boolean onBackKey();

	
	/**
	 * By default the menu key is left unconsumed. Subclasses override this to take it.
	 */
	public boolean onMenuKey() {
		// メニューキーは消費しない
		return false;
	}

	
	// public inner class

	/**
	 * タッチ情報
	 *
	 */
	public static class TouchInfo {
		public boolean mTouch = false;   // タッチ中かどうか
		public int mHittest = 0;        // ヒットしたリソース
		public int mType = 0;           // タッチタイプ(0,TOUCH_DOWN,TOUCH_MOVE,TOUCH_UP)
		
		public int mParam = 0;
		
		/**
		 * リセット
		 */
		public void reset() {
			// mHittest and mParam are kept.
			mTouch = false;
			mType = 0;
		}
	}
}
