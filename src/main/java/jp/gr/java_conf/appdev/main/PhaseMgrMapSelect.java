/*
 * Shows a screen with a header band and two bottom buttons, and turns a completed tap on either
 * button into a phase change. Touch handling works in two steps: ACTION_DOWN stores the button
 * under the finger in the shared TouchInfo, and ACTION_UP acts only when hittest finds that same
 * button at the release point. Layout comes from getRect, which both onDrawGrp and hittest call,
 * so the drawn buttons and their hit areas come from the same rectangles. onDrawGrp also reads the
 * TouchInfo, so it can draw the stored button as pressed while a touch is held.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.tools.ToolDbg;

public class PhaseMgrMapSelect extends PhaseMgrBase {

	// --------------------------------------------------------------------------------------
	// 内部定数/クラス
	// --------------------------------------------------------------------------------------
	protected static final int RECT_LISTAREA = 100;
	protected static final int RECT_TOPAREA = 300;
	protected static final int RECT_BOTTOMAREA = 301;
	/**
	 * hittest returns 0 for a miss, so each button id must differ from 0 for a miss to be told
	 * apart from a hit.
	 */
	protected static final int RECT_BTN_RET = 310;
	protected static final int RECT_BTN_START = 313;

	// --------------------------------------------------------------------------------------
	// インスタンス変数
	// --------------------------------------------------------------------------------------
	private static int[] mBtnIdList = {RECT_BTN_RET, RECT_BTN_START};

	/**
	 * Separate scratch rectangles for drawing, hit testing and the header, each filled in place by
	 * getRect so no RectF is allocated per call.
	 */
	private RectF mRectF1 = new RectF();
	private RectF mRectFHittest = new RectF();
	private RectF mRectFHeader = new RectF();

	// --------------------------------------------------------------------------------------
	// コンストラクタ
	// --------------------------------------------------------------------------------------
	public PhaseMgrMapSelect(AppData appData) {
		// Passes 310 to the base constructor; PhaseMgrMenu passes 300, the phase number this
		// screen requests on return.
		super(appData, 310);
	}

	// --------------------------------------------------------------------------------------
	// イベントハンドラ
	// --------------------------------------------------------------------------------------

	/*****************************************************************
	 * 初期化
	 ****************************************************************/
	@Override
	public boolean init() {
		// Each entry to this phase starts with a new TouchInfo, dropping any press state from an
		// earlier visit; the method returns false in every case.
		ToolDbg.logout("PhaseMgrMenu.init");

		// 各種変数初期化
		mTouchInfo = new TouchInfo();

		return false;
	}

	/*****************************************************************
	 * 終了
	 ****************************************************************/
	@Override
	public void release() {
	}


	// --------------------------------------------------------------------------------------
	// 派生クラス固有
	// --------------------------------------------------------------------------------------

	/*****************************************************************
	 * タッチイベント
	 ****************************************************************/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ToolDbg.logout("PhaseMgrTitle.onTouchEvent " + event.getAction());
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the first DOWN of a gesture records a target; further DOWNs while mTouch is set
			// are ignored until UP, CANCEL or OUTSIDE resets it.
			if (getTouchInfo().mTouch == false) {
				getTouchInfo().mTouch = true;
				hittest(x, y, getTouchInfo());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (getTouchInfo().mTouch == true) {
				// Passes null so the release test does not overwrite the button stored at DOWN;
				// the tap acts only when both points hit the same button, e.g. pressing return and
				// sliding onto start does nothing.
				int htrst = hittest(x, y, null);
				if (htrst == getTouchInfo().mHittest) {
					switch (getTouchInfo().mHittest) {
					case RECT_BTN_RET:
						getGameMgr().reqChangePhase(300);
						break;
					case RECT_BTN_START:
						// Start writes stage id 1 into the shared play status ahead of the phase
						// change, so every start from this screen sets stage 1.
						getGameMgr().getGameData().getGamePlayStatus().mCurrentStageId = 1;
						getGameMgr().reqChangePhase(500);
						break;
					default:
						break;
					}
				}
				// The reset runs after every release, hit or miss, so the next DOWN can begin a
				// new press.
				getTouchInfo().reset();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		// Cancel and outside drop the press without acting on any button.
		case MotionEvent.ACTION_OUTSIDE:
			if (getTouchInfo().mTouch == true) {
				getTouchInfo().reset();
			}
			break;
		default:
			break;
		}

		// Returns true for every action, including the ones it ignores.
		return true;
	}

	/*****************************************************************
	 * ゲーム状態更新
	 ****************************************************************/
	@Override
	protected void onUpdate(long elapse) {
	}

	/*****************************************************************
	 * サブフェーズ 処理分岐
	 ****************************************************************/
	@Override
	protected int onSubPhaseJudge() {
		return 0;
	}

	/*****************************************************************
	 * スレッドコマンド共通処理
	 ****************************************************************/
	@Override
	public int onThreadCommand(int command, int param1, int param2) {
		return 0;
	}

	/*****************************************************************
	 * 画面描画
	 ****************************************************************/
	@Override
	public void onDrawGrp(Canvas canvas, int viewWidth, int viewHeight) {
		// Clears paint state left by earlier draws; the black fill then covers the whole view
		// before the header and buttons go on top.
		mPaint.reset();

		// 背景
		getGameMgr().getDrawMgr().drawFillRect(canvas, 0, 0, viewWidth, viewHeight, Color.BLACK);

		// ヘッダ描画
		draw_header(canvas);

		// ボタン
		for (int i=0; i<mBtnIdList.length; i++) {
			getRect(mBtnIdList[i], 0, mRectF1);
			// A button shows pressed only while a touch is held and its DOWN landed on that
			// button; moving the finger off does not clear it, since mHittest is set only at DOWN.
			boolean on = (getTouchInfo().mTouch == true && getTouchInfo().mHittest == mBtnIdList[i]);
			getGameMgr().getDrawMgr().drawButton(canvas, mRectF1, getMenuText(mBtnIdList[i]), getMenuBmp(mBtnIdList[i]), on, false);
		}
	}

	/*****************************************************************
	 * 矩形取得
	 *****************************************************************/
	@Override
	public boolean getRect(int id, int param, RectF rect) {
		// Each area is computed from the draw manager's current view size and bar heights, so the
		// layout follows a size change on the next call; unknown ids return false and leave rect
		// untouched.
		boolean ret = false;
		float footerH = getGameMgr().getDrawMgr().getBottomAreaHeight();
		float headerH = getGameMgr().getDrawMgr().getHeaderAreaHeight();
		int viewW = getGameMgr().getDrawMgr().getViewWidth();
		int viewH = getGameMgr().getDrawMgr().getViewHeight();

		// With a 1080x1920 view, a 120 header and a 200 footer, the header is 0,0–1080,120, the
		// list area 0,120–1080,1720 and the footer 0,1720–1080,1920.
		switch (id) {
		case RECT_TOPAREA:
			// ヘッダ
			rect.set(0, 0, viewW, headerH);
			ret = true;
			break;
		case RECT_LISTAREA:
			// メニューエリア
			rect.set(0, headerH, viewW, viewH-footerH);
			ret = true;
			break;
		case RECT_BTN_RET:
		case RECT_BTN_START:
			// Return and start ask getRectBottomButton for index 0 and 1, with 2 as the second
			// argument, and its boolean becomes this method's result.
			if (id == RECT_BTN_RET) {
				ret = getGameMgr().getDrawMgr().getRectBottomButton(0, 2, rect);
			}else{
				ret = getGameMgr().getDrawMgr().getRectBottomButton(1, 2, rect);
			}
			break;
		case RECT_BOTTOMAREA:
			// フッタ
			rect.set(0, viewH-footerH, viewW, viewH);
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}

	/*****************************************************************
	 * バックキー
	 ****************************************************************/
	@Override
	public boolean onBackKey() {
		// The back key does what the return button does, requesting phase 300, and reports the key
		// as handled.
		getGameMgr().reqChangePhase(300);
		return true;
	}

	/*****************************************************************
	 * ヒットテスト
	 * @param x ターゲット座標
	 * @param y ターゲット座標
	 * @param info タッチ情報保持構造体(自動改変有り)
	 * @return ヒットしたパーツのID(RECT_XX)
	 */
	public int hittest(float x, float y, TouchInfo info) {
		// 0 means no hit; buttons are tested in mBtnIdList order and the first rect that contains
		// the point wins, so where rects overlap, return is chosen. Buttons whose rect getRect
		// fails to produce are skipped.
		int hittest = 0;

		// ヒットテスト
		for (int i=0; i<mBtnIdList.length; i++) {
			if (getRect(mBtnIdList[i], 0, mRectFHittest)) {
				if (Funcs.isInRect(mRectFHittest, x, y)) {
					hittest = mBtnIdList[i];
					break;
				}
			}
		}

		// With null, as on release, the id is only returned and the stored press state is left as
		// it was.
		if (info != null) {
			info.mHittest = hittest;
		}

		return hittest;
	}

	/**
	 * Maps a button id to its label from the text data; any other id yields null.
	 */
	private String getMenuText(int id) {
		String text = null;
		switch (id) {
		case RECT_BTN_RET:
			text = getGameData().getTextData().mBtnRet;
			break;
		case RECT_BTN_START:
			text = getGameData().getTextData().mBtnStartGame;
			break;
		default:
			break;
		}
		return text;
	}

	/**
	 * Looks up the button icon in the image database by the keys shown; a missing entry or any
	 * other id gives null, which drawButton receives as is.
	 */
	private Bitmap getMenuBmp(int id) {
		Bitmap bmp = null;
		GameDataImage.ImageData data = null;
		switch (id) {
		case RECT_BTN_RET:
			data = getGameData().getImageResDatabase().get_By(230, 100, 0, 0);
			break;
		case RECT_BTN_START:
			data = getGameData().getImageResDatabase().get_By(270, 100, 0, 0);
			break;
		}

		if (data != null) {
			bmp = data.mBitmap;
		}
		return bmp;
	}

	/**
	 * Fills the RECT_TOPAREA band with the header base color over the black background.
	 */
	private void draw_header(Canvas canvas) {
	    getRect(RECT_TOPAREA, 0, mRectFHeader);
	    getGameMgr().getDrawMgr().drawFillRect(canvas, mRectFHeader, AppStatics.COLOR_HEADER_BASE);
	}


}
