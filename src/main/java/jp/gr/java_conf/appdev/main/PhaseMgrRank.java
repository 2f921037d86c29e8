/*
 * Builds and runs the ranking screen, where a server-fetched ranking list sits under a header, a
 * player info strip and two tabs for the "All" and "Stage" rankings. On init it lays out the list
 * frame, starts a rank request only when no rank data is held, and fills the list. onUpdate polls
 * the request thread and rebuilds the list once it finishes. A tab tap changes mSelectType and
 * rebuilds the list. Touches go to the list manager first and then to hittest, and getRect is the
 * one source of layout for drawing, hit testing and init alike.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.tools.ToolDbg;

public class PhaseMgrRank extends PhaseMgrBase {
	/**
	 * Order matters here: the client rect must be set on the list before any items are added. When
	 * startGetServerRankData has just launched a request, the rank data is still clear, so
	 * initList leaves the list empty and the flag unset, and onUpdate does the real fill later.
	 */
	@Override public boolean init() {
		ToolDbg.logout("PhaseMgrRank.init");
		mTouchInfo = new TouchInfo();
		getRect(RECT_CLIENTAREA, 0, mRectF1);
		mListMgr.setRectFrame(mRectF1);
		startGetServerRankData();
		initList();
		
		//チュートリアル表示
		mAppData.getTutorialMgr().show(TutorialMgr.TUTORIAL_RANKING);
		
		return true;
	}
	@Override public void release() {
	}
	@Override public int onThreadCommand(int cmd, int val, int arg) {
		switch (cmd) {
		// Command 130 rebuilds the items in place. It reads the top position before initList and
		// reapplies it afterwards, so the view keeps its scroll offset across the rebuild.
		case 130:
			if (mListMgr != null) {
				//スライダの現在位置を記録
				float topPos = mListMgr.getPosTop();
				//リスト再構築
				initList();
				//スライダの位置を戻す
				mListMgr.changeTopPos(topPos);
			}
			break;
		default:
			break;
		}
		return 0;
	}
	@Override protected int onSubPhaseJudge() {
		return 0;
	}
	@Override protected void onUpdate(long tm) {
		//サーバのデータ取得完了でリスト初期化
		if ((mFlagInitializedList == false) && (mServerThread != null) && (isServerExecuting() == false)) {
			initList();
		}
		//リスト更新
		mListMgr.onUpdate();
	}
	@Override public boolean onTouchEvent(MotionEvent event) {
		ToolDbg.logout("PhaseMgrTitle.onTouchEvent " + event.getAction());
		// The checkDoubleTap gate applies only to presses, so moves and releases of a touch
		// already in progress still get through.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			//タップ判定NGなら処理しない
			if (checkDoubleTap() == false) {
				return false;
			}
		}
		//リストマネージャのタッチハンドラ 処理済みならば即リターン
		if (mListMgr.onTouchEvent(event)) {
			return true;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The mTouch check ignores a second press while one is being tracked.
			if (getTouchInfo().mTouch == false) {
				//タッチ時処理
				getTouchInfo().mTouch = true;
				hittest(x, y, getTouchInfo());
				//各対応処理
				switch (getTouchInfo().mHittest) {
				case RECT_BTN_RET:
					break;
				// Tabs switch on press, while the return button acts only on release.
				case RECT_TAB_ALL:
				case RECT_TAB_STAGE:
					toggle(getTouchInfo().mHittest);
					break;
				default:
					break;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			if (getTouchInfo().mTouch) {
				getTouchInfo().reset();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (getTouchInfo().mTouch) {
				// Passing null checks the release point without overwriting the stored target, so
				// the action fires only if the finger lifts on the same target it pressed.
				if (hittest(x, y, null) == getTouchInfo().mHittest) {
					//指を離した *かつ* 選択中
					//ボタン押し離しの時の処理
					switch (getTouchInfo().mHittest) {
					case RECT_BTN_RET:
						//戻る
						getGameMgr().reqChangePhase(300);
						break;
					case RECT_TAB_ALL:
						break;
					case RECT_TAB_STAGE:
						break;
					default:
						break;
					}
				}
				// Any release ends tracking, whether or not the action fired.
				getTouchInfo().reset();
			}
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * Layers are drawn back to front, so the list is painted over the tabs' area only if its frame
	 * overlaps, and the buttons come last on top.
	 */
	@Override public void onDrawGrp(Canvas canvas, int w, int h) {
		//pre >>
		mPaint.reset();
		//<< pre
		//背景塗り潰し
		getGameMgr().getDrawMgr().drawFillRect(canvas, 0, 0, w, h, Color.BLACK);
		//ヘッダ(THINKTIME)
		getRect(RECT_TOPAREA, 0, mRectFHeader);
		getGameMgr().getDrawMgr().drawTitle(canvas, mRectFHeader, getGameMgr().getGameData().getTextData().mTitleRanking);
		//ステータス表示
		getRect(RECT_INFOAREA, 0, mRectF1);
		getGameMgr().getDrawMgr().drawInfoArea(canvas, mRectF1, "");
		drawInfoArea(canvas, mRectF1);
		//Allボタン
		drawTabBtn(canvas, RECT_TAB_ALL);
		//Stageボタン
		drawTabBtn(canvas, RECT_TAB_STAGE);
		//リスト描画
		mListMgr.draw(canvas);
		//ボタン描画
		for (int i = 0;i < mBtnIdList.length;i++) {
			getRect(mBtnIdList[i], 0, mRectF1);
			// A button looks pressed only while a touch is tracked and that touch began on this
			// button.
			boolean isBtnPress = ((getTouchInfo().mTouch) && (getTouchInfo().mHittest == mBtnIdList[i]));
			getGameMgr().getDrawMgr().drawButton(canvas, mRectF1, getMenuText(mBtnIdList[i]),
					getMenuBmp(mBtnIdList[i]), isBtnPress, false);
		}
	}
	/**
	 * Areas stack vertically: header, info strip, tab strip (as tall as the info strip), then the
	 * client area down to the bottom area. Example: header 100, info 60, bottom 120, view
	 * 1080x1920 gives info 100..160, tabs 160..220 (All 0..540, Stage 540..1080) and client
	 * 220..1800. mode is unused, and unknown ids return false with dstRect untouched.
	 */
	@Override public boolean getRect(int id, int mode, RectF dstRect) {
		boolean result = true;
		//ヘッダ(THINKTIME)
		float sizeAreaHeader = getGameMgr().getDrawMgr().getHeaderAreaHeight();
		float sizeAreaInfo = getGameMgr().getDrawMgr().getInfoAreaHeight();
		float sizeAreaBottom = getGameMgr().getDrawMgr().getBottomAreaHeight();
		int viewWidth = mAppData.getGameMgr().getDrawMgr().getViewWidth();
		int viewHeight = mAppData.getGameMgr().getDrawMgr().getViewHeight();
		//
		switch (id) {
		case RECT_BTN_RET:
			result = getGameMgr().getDrawMgr().getRectBottomButton(0, 1, dstRect);
			break;
		case RECT_TOPAREA:
			dstRect.set(0, 0, viewWidth, sizeAreaHeader);
			break;
		case RECT_BOTTOMAREA:
			dstRect.set(0, viewHeight - sizeAreaBottom, viewWidth, viewHeight);
			break;
		case RECT_CLIENTAREA:
			// Two info heights are added because the tab strip reuses the info height.
			dstRect.set(0, sizeAreaHeader + sizeAreaInfo + sizeAreaInfo, viewWidth, viewHeight - sizeAreaBottom);
			break;
		case RECT_INFOAREA:
			dstRect.set(0, sizeAreaHeader,  viewWidth,  sizeAreaHeader + sizeAreaInfo);
			break;
		case RECT_TABAREA:
			dstRect.set(0, sizeAreaHeader + sizeAreaInfo,  viewWidth,  sizeAreaHeader + sizeAreaInfo + sizeAreaInfo);
			break;
		case RECT_TAB_ALL:
			dstRect.set(0, sizeAreaHeader + sizeAreaInfo,  viewWidth / 2,  sizeAreaHeader + sizeAreaInfo + sizeAreaInfo);
			break;
		case RECT_TAB_STAGE:
			dstRect.set(viewWidth / 2, sizeAreaHeader + sizeAreaInfo,
					viewWidth,  sizeAreaHeader + sizeAreaInfo + sizeAreaInfo);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	/**
	 * Back returns to the previous phase, unlike the on-screen return button, which requests phase
	 * 300.
	 */
	@Override public boolean onBackKey() {
		getGameMgr().reqRetPhase();
		return true;
	}
	/**
	 * Buttons from mBtnIdList are tested before the tabs, and 0 means nothing was hit. touchInfo
	 * is written only when it is non-null, so callers can probe a point without changing the
	 * tracked target.
	 */
	public int hittest(float x, float y, TouchInfo touchInfo) {
		int itemId = 0;
		for (int i = 0;i < mBtnIdList.length;i++) {
			if (getRect(mBtnIdList[i], 0, mRectFHittest)) {
				if (Funcs.isInRect(mRectFHittest, x, y)) {
					itemId = mBtnIdList[i];
					break;
				}
			}
		}
		if (itemId == 0) {
			if (getRect(RECT_TAB_ALL, 0, mRectFHittest) && Funcs.isInRect(mRectFHittest, x, y)) {
				itemId = RECT_TAB_ALL;
			} else if (getRect(RECT_TAB_STAGE, 0, mRectFHittest) && Funcs.isInRect(mRectFHittest, x, y)) {
				itemId = RECT_TAB_STAGE;
			}
		}
		if (touchInfo != null) {
			touchInfo.mHittest = itemId;
		}
		return itemId;
	}


	/************************************************************************/
	/*	本クラス記述
	/************************************************************************/
	public PhaseMgrRank(AppData appData) {
		// The list listener only logs, so tapping a ranking row has no effect on this screen.
		super(appData, 777);
		mListMgr = new ListMgr(appData, ListMgr.LISTTYPE_RANKING, new ListMgr.OnResultListener() {
			@Override public void onTouch(int itemId) {
				//タッチ処理
				ToolDbg.logout("onTouch " + itemId);
			}
			@Override public void onChecked(int itemId, boolean isChkIcon) {
				//タッチ処理
				ToolDbg.logout("onChecked " + itemId + "  " + isChkIcon);
			}
		});
	}
	/***********************************************************
	* Protected定義
	***********************************************************/
	protected static final int RECT_TOPAREA =		100;	//ヘッダ(THINKTIME)
	protected static final int RECT_INFOAREA =		130;	//Titleの下のInfoエリア
	protected static final int RECT_CLIENTAREA =	150;	//メイン領域
	protected static final int RECT_BOTTOMAREA =	170;	//最下段領域
	protected static final int RECT_TABAREA =		370;	//タブボタン
	protected static final int RECT_TAB_ALL =				380;	//タブボタン Allランク
	protected static final int RECT_TAB_STAGE =				381;	//タブボタン Stageランク
	protected static final int RECT_BTN_RET =				300;	//戻るボタン
	/***********************************************************
	* Private定義
	***********************************************************/
	//ボタンIDのリスト
	private static int[] mBtnIdList = new int[]{
		RECT_BTN_RET
	};
	private ListMgr mListMgr = null;
	private RectF mRectF1 = new RectF();
	private RectF mRectFHittest = new RectF();
	private RectF mRectFHeader = new RectF();
	private RectF mRectFTab = new RectF();
	private RectF mRectFImg = new RectF();
	private int mSelectType = RECT_TAB_ALL;
	/**
	 * Set only by startGetServerRankData. It stays null when rank data was already held.
	 */
	private ServerMgr.ServerThread mServerThread = null;
	//
	private boolean mFlagInitializedList = false;

	/**
	 * The pressed colour overrides only the background. The frame and text colours still follow
	 * selection, so a pressed unselected tab keeps its unselected frame.
	 */
	private void drawTabBtn(Canvas canvas, int type) {
		if (getRect(type, 0, mRectFTab)) {
			mPaint.reset();
			boolean isBtnPress = ((getTouchInfo().mTouch) && (getTouchInfo().mHittest == type));
			boolean isSel = (type == mSelectType);
			//背景塗り潰し
			int bkCol = ((isSel) ? AppStatics.COLOR_TABBTN_BASE_SELECT : AppStatics.COLOR_TABBTN_BASE_DISSELECT);
			if (isBtnPress) {
				bkCol = AppStatics.COLOR_TABBTN_BASE_PUSHED;
			}
			getGameMgr().getDrawMgr().drawFillRect(canvas, mRectFTab, bkCol);
			//枠描画
			getGameMgr().getDrawMgr().drawStrokeRect(canvas, mRectFTab,
					(isSel) ? AppStatics.COLOR_TABBTN_BASE_SELECT_FRAME :  AppStatics.COLOR_TABBTN_BASE_DISSELECT_FRAME);
			//テキスト描画
			String text = "";
			switch (type) {
			case RECT_TAB_ALL:
				text = getGameMgr().getGameData().getTextData().mAllRanker;
				break;
			case RECT_TAB_STAGE:
				text = getGameMgr().getGameData().getTextData().mStageRanker;
				break;
			default:
				break;
			}
			//textColor
			mPaint.setColor((isSel) ? AppStatics.COLOR_TABBTN_BASE_SELECT_TEXT :  AppStatics.COLOR_TABBTN_BASE_DISSELECT_TEXT);
			//textSize
			mPaint.setTextSize(mRectFTab.height() * 0.4f);
			//textAlign
			mPaint.setTextAlign(Paint.Align.CENTER);
			float constX = mRectFTab.left + (mRectFTab.width() / 2);
			// Baseline centring: ascent is negative, so subtracting half of ascent+descent moves
			// the baseline down. With a centre of 190, ascent -20 and descent 5, the baseline is
			// 197.5.
			float constY = (mRectFTab.top + mRectFTab.bottom) / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
			canvas.drawText(text, constX, constY, mPaint);
		}
	}
	
	private void drawInfoArea(Canvas canvas, RectF area) {
		mPaint.reset();
		mPaint.setColor(AppStatics.COLOR_INFO_TEXT);
		float iconSize = area.height() * 0.7f;
		float iconPad = area.height() * 0.15f;
		
		// While the request thread runs, only the accessing message is shown, with no icon or
		// status lines.
		if (isServerExecuting()) {
			//アクセス中
			mPaint.setTextSize(area.height() * 0.3f);
			float constX = area.left + iconPad;
			float constY = (area.top + area.bottom) / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
			canvas.drawText(getGameData().getTextData().mServerAccessing, constX, constY, mPaint);
		} else  {
			String line = getMenuText(RECT_INFOAREA);
			mPaint.setTextSize(area.height() * 0.27f);
			// The text starts after a left pad, the icon width and another pad, so it clears the
			// icon drawn below.
			float constX = area.left + iconPad + iconSize + iconPad;
			// The summary line is centred at three quarters of the strip height, and the status
			// name at one quarter.
			float constY = area.top + (area.height() * 3 / 4) - (mPaint.ascent() + mPaint.descent()) / 2;
			canvas.drawText(line, constX, constY, mPaint);
			//Status
			mPaint.setTextSize(area.height() * 0.3f);
			canvas.drawText(getGameData().getGamePlayStatus().getName(),
					constX,
					area.top + (area.height() * 1 / 4) - (mPaint.ascent() + mPaint.descent()) / 2,
					mPaint);
			//アイコンイメージ
			mRectFImg.set(area.left + iconPad, area.top + iconPad,  area.left + iconPad + iconSize, area.bottom - iconPad);
			// When the image lookup returns null, the icon is skipped and the text layout stays
			// the same.
			GameDataImage.ImageData img = getGameData().getImageResDatabase().get_By(555, 100, 0, 0);
			if (img != null) {
				getGameMgr().getDrawMgr().drawBmp(canvas, img.mBitmap, mRectFImg);
			}
		}
	}

	/**
	 * Tapping the tab that is already selected still clears and rebuilds the list.
	 */
	private void toggle(int rectId) {
		ToolDbg.logout("toggle  " + rectId);
		mSelectType = rectId;
		initList();
	}

	private String getMenuText(int rectId) {
		String retStr = null;
		switch (rectId) {
		case RECT_INFOAREA: {
			// The rank part appears only when rank data for the selected tab exists and is not
			// clear. The loop count is added only above 1, matching the rows built in initList.
			int type = (mSelectType == RECT_TAB_ALL) ? ServerAPI.RANKDATATYPE_ALL : ServerAPI.RANKDATATYPE_STAGE;
			ServerAPI.DataRank rank = mAppData.getServerMgr().getDataRank(type);
			retStr = "";
			if ((rank != null) && (rank.isClear() == false)) {
				retStr += getGameData().getTextData().mParamTitleRank + " " + rank.mRank + "   ";
			}
			retStr += getGameData().getTextData().mParamTitleTotalScore + " "
						+ getGameData().getGamePlayStatus().getTotalScore() + "   ";
			if (getGameData().getGamePlayStatus().mRoopCount > 1) {
				retStr += getGameData().getTextData().mGameRoopCount + " "
							+ getGameData().getGamePlayStatus().mRoopCount + "   ";
			}
		}
			break;
		case RECT_BTN_RET:
			retStr = getGameData().getTextData().mBtnRet;
			break;
		default:
			break;
		}
		return retStr;
	}

	private Bitmap getMenuBmp(int rectId) {
		GameDataImage.ImageData img = null;
		switch (rectId) {
		case RECT_BTN_RET:
			img = getGameData().getImageResDatabase().get_By(230, 100, 0, 0);
			break;
		default:
			img = null;
			break;
		}
		return ((img != null) ? img.mBitmap : null);
	}

	private void startGetServerRankData() {
		// The request starts only when no rank data is held, so re-entering this screen reuses
		// earlier results without fetching again.
		if (mAppData.getServerMgr().isDataRankClear()) {
			//初めてのアクセス
			//スタート時にNowPlayを設定
			mAppData.getServerMgr().start_setData();
			//ランキングリクエスト
			mServerThread = mAppData.getServerMgr().start_getRank();
		}
	}

	private boolean isServerExecuting() {
		return ((mServerThread != null) && (mServerThread.isExecuteing()));
	}

	private void initList() {
		ToolDbg.logout("initList");
		//一旦クリア
		mListMgr.clearAllItems();
		if (mAppData.getServerMgr().isDataRankClear()) {
			ToolDbg.logout("initList - isDataRankClear");
		} else {
			int type = (mSelectType == RECT_TAB_ALL) ? ServerAPI.RANKDATATYPE_ALL : ServerAPI.RANKDATATYPE_STAGE;
			ToolDbg.logout("initList - optionType=" + type);
			ServerAPI.DataRank rank = mAppData.getServerMgr().getDataRank(type);
			ToolDbg.logout("initList - rank.dbgOut------------");
			rank.dbgOut();
			//
			boolean existRoop = (getGameData().getGamePlayStatus().mRoopCount > 1);
			GameDataImage.ImageData imgdata = getGameData().getImageResDatabase().get_By(550, 100, 0, 0);
			Bitmap bmpNone = (imgdata != null) ? imgdata.mBitmap : null;
			imgdata = getGameData().getImageResDatabase().get_By(555, 100, 0, 0);
			Bitmap bmp = (imgdata != null) ? imgdata.mBitmap : null;
			// When the matched-row image is missing, the default image is used instead, so both
			// icon kinds are the same.
			if (bmp == null) {
				bmp = bmpNone;
			}
			
			int num = rank.mRankerInfoList.size();
			ToolDbg.logout("initList - num=" + num);
			{
				// Tied scores share a rank and the next lower score skips ahead. Scores 900, 800,
				// 800, 700 give orders 1, 2, 2, 4. The start value -1 keeps the first non-negative
				// score at order 1. Null entries are skipped but still count toward i.
				int preScore = -1;
				int order = 1;
				for (int i = 0;i < num;i++) {
					ServerAPI.RankerInfo rankerInfo = rank.mRankerInfoList.get(i);
					if (rankerInfo != null) {
						//スコアが下がった時だけ順位を更新(同点は同順位)
						if (rankerInfo.mScore < preScore) {
							order = i + 1;
						}
						preScore = rankerInfo.mScore;
						//
						String ranker = rankerInfo.mName;
						String subLine = getGameData().getTextData().mParamTitleRank + " " + order + "   "
								+ getGameData().getTextData().mParamTitleTotalScore + " " + rankerInfo.mScore + "   ";
						if (existRoop) {
							subLine += getGameData().getTextData().mGameRoopCount + " " +	rankerInfo.mRoopCount + "   ";
						}
						// The list index i is the item id. Rows with mMatch above 0 get the second
						// image and all others get the default one.
						mListMgr.addListItem(i, (rankerInfo.mMatch > 0) ? bmp : bmpNone, ranker, subLine, null, false, false, null, 0);
					}
				}
			}
			//リスト初期化済み記録
			mFlagInitializedList = true;
		}
	}
}
