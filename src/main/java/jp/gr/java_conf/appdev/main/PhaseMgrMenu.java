/*
 * Runs the menu phase: a world map drawn by WorldMapMgr fills the upper screen, and a panel below
 * shows the player's name and five stats, each row an icon, a title and a value. getRect is the
 * layout source; it derives every panel rectangle from the view size and from mParamInfoList,
 * whose order sets the row order and whose size sets the row height. init prepares what drawing
 * uses: it sizes the map frame, registers the two background images and shows tutorials chosen by
 * stage progress, and release frees the map and the images. Touches pass a double-tap check, then
 * go to the map, while this class's own hit test yields 0 every time.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.game.tactics.R;
import jp.gr.java_conf.appdev.tools.ToolDbg;

/*****************************************************************
 * メニューフェーズ
 ****************************************************************/
public class PhaseMgrMenu extends PhaseMgrBase {


	// --------------------------------------------------------------------------------------
	// 内部定数/クラス
	// --------------------------------------------------------------------------------------
	protected static final int RECT_MAPAREA = 100;

	/**
	 * Groups the three rect ids of one stats row; getParam maps column 0, 1 and 2 to the icon,
	 * title and value ids, and any other column to 0, which getRect rejects.
	 */
	private class ParamInfo {
		public int mRectType_icon = 0;
		public int mRectType_param = 0;
		public int mRectType_value = 0;
		public ParamInfo() {
		}
		public ParamInfo(int rectType_icon, int rectType_param, int rectType_value) {
			mRectType_icon = rectType_icon;
			mRectType_param = rectType_param;
			mRectType_value = rectType_value;
		}
		public int getParam(int type) {
			int rectId = 0;
			switch (type) {
			case 0:
				rectId = mRectType_icon;
				break;
			case 1:
				rectId = mRectType_param;
				break;
			case 2:
				rectId = mRectType_value;
				break;
			}
			return rectId;
		}
	}
	protected static final int RECT_INFOAREA = 110;
	protected static final int RECT_INFOAREA2 = 111;
	protected static final int RECT_INFOAREA_INNER = 117;
		protected static final int RECT_INFO_DIVLINE = 310;
		protected static final int RECT_INFO_TITLE = 300;

		/**
		 * Each row's ids are found by value in mParamInfoList, so every id here must differ from
		 * the others and from the panel ids above.
		 */
		protected static final int RECT_INFO_ICON_TOTALSCORE = 500;
		protected static final int RECT_INFO_TITLE_TOTALSCORE = 505;
		protected static final int RECT_INFO_VALUE_TOTALSCORE = 507;

		protected static final int RECT_INFO_ICON_MONEY = 330;
		protected static final int RECT_INFO_TITLE_MONEY = 335;
		protected static final int RECT_INFO_VALUE_MONEY = 337;

		protected static final int RECT_INFO_ICON_UNITNUM = 350;
		protected static final int RECT_INFO_TITLE_UNITNUM = 355;
		protected static final int RECT_INFO_VALUE_UNITNUM = 357;

		protected static final int RECT_INFO_ICON_CLEARSTAGE= 370;
		protected static final int RECT_INFO_TITLE_CLEARSTAGE = 375;
		protected static final int RECT_INFO_VALUE_CLEARSTAGE = 377;

		protected static final int RECT_INFO_ICON_BATTLECOUNT= 380;
		protected static final int RECT_INFO_TITLE_BATTLECOUNT = 385;
		protected static final int RECT_INFO_VALUE_BATTLECOUNT = 387;


	// --------------------------------------------------------------------------------------
	// インスタンス変数
	// --------------------------------------------------------------------------------------

	private List<ParamInfo> mParamInfoList = new ArrayList<ParamInfo>();

	/**
	 * Scratch rectangles refilled by getRect on each use; mRect1 holds the integer source bounds
	 * for bitmap drawing.
	 */
	private RectF mRectF1 = new RectF();
	private RectF mRectFHittest = new RectF();
	private Rect mRect1 = new Rect();
	/**
	 * Created once in the constructor and reused across every init and release.
	 */
	private WorldMapMgr mWorldMapMgr = null;

	// --------------------------------------------------------------------------------------
	// コンストラクタ
	// --------------------------------------------------------------------------------------
	public PhaseMgrMenu(AppData appData) {
		// Passes 300 to the base constructor; the map select phase returns here by requesting
		// phase 300.
		super(appData, 300);

		mWorldMapMgr = new WorldMapMgr(mAppData);

		// This order is both the on-screen row order from the top and the order getRect searches;
		// the row count also divides the panel height.
		mParamInfoList.add(new ParamInfo(RECT_INFO_ICON_TOTALSCORE, RECT_INFO_TITLE_TOTALSCORE, RECT_INFO_VALUE_TOTALSCORE));
		mParamInfoList.add(new ParamInfo(RECT_INFO_ICON_MONEY, RECT_INFO_TITLE_MONEY, RECT_INFO_VALUE_MONEY));
		mParamInfoList.add(new ParamInfo(RECT_INFO_ICON_UNITNUM, RECT_INFO_TITLE_UNITNUM, RECT_INFO_VALUE_UNITNUM));
		mParamInfoList.add(new ParamInfo(RECT_INFO_ICON_CLEARSTAGE, RECT_INFO_TITLE_CLEARSTAGE, RECT_INFO_VALUE_CLEARSTAGE));
		mParamInfoList.add(new ParamInfo(RECT_INFO_ICON_BATTLECOUNT, RECT_INFO_TITLE_BATTLECOUNT, RECT_INFO_VALUE_BATTLECOUNT));
	}

	// --------------------------------------------------------------------------------------
	// イベントハンドラ
	// --------------------------------------------------------------------------------------

	/*****************************************************************
	 * 初期化
	 ****************************************************************/
	@Override
	public boolean init() {
		ToolDbg.logout("PhaseMgrMenu.init");

		// 各種変数初期化
		mTouchInfo = new TouchInfo();

		// The map is initialized before its frame is set; the frame is the square RECT_MAPAREA,
		// which getRect builds from the draw manager's view size at the time init runs.
		getWorldMapMgr().init();
		getRect(RECT_MAPAREA, 0, mRectF1);
		getWorldMapMgr().setRectFrame(mRectF1);

		// Registers the two backgrounds under keys 800 and 801, which onDrawGrp draws and release
		// frees.
		addImgRes(R.drawable.back, 800);
		addImgRes(R.drawable.paper, 801);

		// Stage id 0 shows the start tutorial, plus TUTORIAL_ROOP2 when mRoopCount is 2; stage id
		// 1 shows the own-unit tutorial; any other value checks four unit templates and shows each
		// shop tutorial whose shop level is enabled.
		switch (getGameData().getGamePlayStatus().mStateStageId) {
		case 0:
			mAppData.getTutorialMgr().show(TutorialMgr.TUTORIAL_STARTGAME);
			if (getGameData().getGamePlayStatus().mRoopCount == 2) {
				mAppData.getTutorialMgr().show(TutorialMgr.TUTORIAL_ROOP2);
			}
			break;
		case 1:
			mAppData.getTutorialMgr().show(TutorialMgr.TUTORIAL_TOUCH_OWNUNIT);
			break;
		default:
			GameData.UnitTemplate unitTemplate;
			// Each template is dereferenced directly, so every side 0 type asked for here has to
			// exist in the template list.
			unitTemplate = getGameData().getUnitTemplateList().get_BySideUnitType(0, 1030);
			if (getGameData().getGamePlayStatus().isEnableShopLevel(unitTemplate.mShopLevel)) {
				mAppData.getTutorialMgr().show(TutorialMgr.TUTORIAL_UNITSHOP_ARCHER);
			}

			unitTemplate = getGameData().getUnitTemplateList().get_BySideUnitType(0, 1010);
			if (getGameData().getGamePlayStatus().isEnableShopLevel(unitTemplate.mShopLevel)) {
				mAppData.getTutorialMgr().show(TutorialMgr.TUTORIAL_UNITSHOP_CAVALRY);
			}

			unitTemplate = getGameData().getUnitTemplateList().get_BySideUnitType(0, 1070);
			if (getGameData().getGamePlayStatus().isEnableShopLevel(unitTemplate.mShopLevel)) {
				mAppData.getTutorialMgr().show(TutorialMgr.TUTORIAL_UNITSHOP_MEDIC);
			}
			unitTemplate = getGameData().getUnitTemplateList().get_BySideUnitType(0, 1050);
			if (getGameData().getGamePlayStatus().isEnableShopLevel(unitTemplate.mShopLevel)) {
				mAppData.getTutorialMgr().show(TutorialMgr.TUTORIAL_UNITSHOP_ARTILLERY);
			}
			break;
		}

		return false;
	}

	/*****************************************************************
	 * 終了
	 ****************************************************************/
	@Override
	public void release() {
		// Frees the map first, then the images registered in init.
		getWorldMapMgr().release();
		releaseImgRes();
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

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A DOWN that fails checkDoubleTap returns false at once, before the map or the touch
			// state sees it; other actions skip the check.
			if (checkDoubleTap() == false) return false;
		}


		float x = event.getX();
		float y = event.getY();

		// Every action that gets this far goes to the map, whatever the panel hit test says.
		getWorldMapMgr().onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getTouchInfo().mTouch == false) {
				getTouchInfo().mTouch = true;
				hittest(x, y, getTouchInfo());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (getTouchInfo().mTouch == true) {
				// The release hit test result is not used, since hittest here always yields 0; the
				// press state is then reset.
				hittest(x, y, null);
				getTouchInfo().reset();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			if (getTouchInfo().mTouch == true) {
				getTouchInfo().reset();
			}
			break;
		default:
			break;
		}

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
		// The back image is stretched over the whole view, then the map and the panel background
		// are drawn over it in that order.
		mRectF1.set(0, 0, viewWidth, viewHeight);
		drawImgRes(canvas, mRectF1, 800);

		// ワールドマップ描画
		getWorldMapMgr().draw(canvas);


		// パラメータエリア
		// 背景
		getRect(RECT_INFOAREA2, 0, mRectF1);
		// The panel background uses RECT_INFOAREA2, which is 1% wider and taller than the panel,
		// growing to the right and downward.
		drawImgRes(canvas, mRectF1, 801);

		int infoAreaColorText = AppStatics.COLOR_INFOAREA_TEXT;

		// タイトル
		float textSize = 18 * mAppData.getScaledDensity();
		getRect(RECT_INFO_TITLE, 0, mRectF1);
		// The title size starts at 18 scaled units and is capped at 70% of the title row height;
		// e.g. density 3 gives 54, cut to 42 when the row is 60 high.
		if (textSize > mRectF1.height()*0.7f) {
			textSize = mRectF1.height()*0.7f;
		}
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(textSize);
		mPaint.setColor(infoAreaColorText);
		// Centers the text vertically by shifting the row's middle by half of ascent plus descent,
		// which puts the glyphs' midpoint on the row's middle.
		canvas.drawText(getTextData(RECT_INFO_TITLE), (mRectF1.left+mRectF1.right)/2f, (mRectF1.top+mRectF1.bottom)/2f - (mPaint.ascent() + mPaint.descent())/2f, mPaint);

		// 仕切線
		getRect(RECT_INFO_DIVLINE, 0, mRectF1);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(AppStatics.COLOR_INFOAREA_LINE);
		// The divider rect has equal top and bottom, so the line is horizontal across the inner
		// width, less one inset on each side.
		canvas.drawLine(mRectF1.left, mRectF1.top, mRectF1.right, mRectF1.bottom, mPaint);

		// パラメータ
		mPaint.setTextAlign(Paint.Align.LEFT);
		// Row text reuses the title's size and color, aligned left.
		mPaint.setColor(infoAreaColorText);
		for (int i=0; i<mParamInfoList.size(); i++) {
			ParamInfo pinf = mParamInfoList.get(i);

			// icon
			{
				int rectId = pinf.getParam(0);
				Bitmap bmp = getIconBmpData(rectId);
				if (bmp != null) {
					getRect(rectId, 0, mRectF1);

					// The icon is made square: its width becomes the row height, centered in the
					// icon column; e.g. a column of 8.9–58.9 with a height of 26 gives 20.9–46.9.
					mRectF1.left = (mRectF1.left + mRectF1.right)/2f - mRectF1.height()/2f;
					mRectF1.right = mRectF1.left + mRectF1.height();

					// The whole bitmap is used as the source and scaled into that square.
					mRect1.set(0, 0, bmp.getWidth(), bmp.getHeight());
					canvas.drawBitmap(bmp, mRect1, mRectF1, mPaint);
				}
			}

			// param , value
			for (int j=1; j<3; j++) {
				int rectId = pinf.getParam(j);
				getRect(rectId, 0, mRectF1);
				// Row text falls back to the row height only when the title size came out 0.
				if (textSize == 0) {
					textSize = mRectF1.height()*1.0f;

					mPaint.setTextSize(textSize);
				}
				// Title and value both start at their column's left edge and use the same vertical
				// centering as the title.
				canvas.drawText(getTextData(rectId), mRectF1.left, (mRectF1.top+mRectF1.bottom)/2f - (mPaint.ascent() + mPaint.descent())/2f, mPaint);
			}
		}

	}

	/*****************************************************************
	 * 矩形取得
	 *****************************************************************/
	@Override
	public boolean getRect(int id, int param, RectF rect) {
		// Returns false for a null rect or an id it does not place; nested calls fill the caller's
		// rect first and then adjust it, so the order of steps inside each case matters.
		boolean ret = false;
		if (rect != null) {
			int viewWidth = mAppData.getGameMgr().getDrawMgr().getViewWidth();
			int viewHeight = mAppData.getGameMgr().getDrawMgr().getViewHeight();

			final float marginRate = 0.05777f;

			// | m | r1 | r2(map) | r3 | wm |
			final float margin = marginRate * viewWidth;
			final float infoAreaOffset = margin/2;
			final float infoAreaInner = 5.5f * mAppData.getScaledDensity();

			// The map is square: r2 minus margin equals viewWidth minus 2*margin. E.g. a width of
			// 1080 gives a margin of 62.4, a map of 62.4–1017.6 on both axes, and a panel starting
			// at r3 = 1048.8.
			float r1 = margin;
			float r2 = (viewWidth - (marginRate*2*viewWidth)) + r1;
			float r3 = r2 + infoAreaOffset;

			float r4 = 2*infoAreaInner;
			float r5 = 2*infoAreaInner;
			// The panel height left after the top margin, map and gaps is split into one title row
			// plus one row per stat; e.g. a 1080x1920 view at density 3 gives
			// (1920-62.4-1048.8-33-33)/6 = 123.8.
			float oneHeight = (viewHeight - r1 - r3 - r4 - r5) / (mParamInfoList.size() + 1);

			switch (id) {
			case RECT_MAPAREA:
				rect.set(margin, margin, viewWidth - r1, r2);
				break;
			case RECT_INFOAREA:
				// The panel spans the map's width, from r3 down to 0.7 of a margin above the
				// bottom of the view.
				rect.set(margin, r3, viewWidth - margin, viewHeight - 0.7f*margin);
				break;
			case RECT_INFOAREA2:
				getRect(RECT_INFOAREA, 0, rect);
				rect.right += rect.width() * 0.01f;
				rect.bottom += rect.height() * 0.01f;
				break;
			case RECT_INFOAREA_INNER:
				getRect(RECT_INFOAREA, 0, rect);
				// The inner area is the panel passed through Funcs.incRect, with -infoAreaInner
				// horizontally and -1.5 times that vertically.
				Funcs.incRect(rect, -infoAreaInner, -1.5f*infoAreaInner);
				break;
			case RECT_INFO_TITLE:
			{
				getRect(RECT_INFOAREA_INNER, 0, rect);
				// The title row is the top oneHeight of the inner area.
				rect.bottom = rect.top+oneHeight;
				break;
			}
			case RECT_INFO_DIVLINE:
			{
				getRect(RECT_INFOAREA_INNER, 0, rect);
				rect.left += infoAreaInner;
				rect.right -= infoAreaInner;
				rect.bottom = rect.top+oneHeight;
				// Top is set after bottom has moved, so the rect collapses to a horizontal line at
				// the title row's lower edge.
				rect.top = rect.bottom;
			}
			break;
			case RECT_INFO_ICON_TOTALSCORE:
			case RECT_INFO_VALUE_TOTALSCORE:
			case RECT_INFO_TITLE_TOTALSCORE:
			case RECT_INFO_ICON_MONEY:
			case RECT_INFO_VALUE_MONEY:
			case RECT_INFO_TITLE_MONEY:
			case RECT_INFO_ICON_UNITNUM:
			case RECT_INFO_VALUE_UNITNUM:
			case RECT_INFO_TITLE_UNITNUM:
			case RECT_INFO_ICON_BATTLECOUNT:
			case RECT_INFO_VALUE_BATTLECOUNT:
			case RECT_INFO_TITLE_BATTLECOUNT:
			case RECT_INFO_ICON_CLEARSTAGE:
			case RECT_INFO_VALUE_CLEARSTAGE:
			case RECT_INFO_TITLE_CLEARSTAGE:
			{
				getRect(RECT_INFOAREA_INNER, 0, rect);
				float totalW = rect.width();
				float totalH = rect.height() - oneHeight;
				float offsetX = rect.left;
				float offsetY = rect.top + oneHeight;

				// Searches the rows for the id, giving posY as the row and posX as the column; the
				// outer test on posY stops the search after the first match.
				int posY = -1;
				int posX = -1;
				for (int y=0; y<mParamInfoList.size() && posY<0; y++) {
					ParamInfo pi = mParamInfoList.get(y);
					for (int x=0; x<3; x++) {
						if (pi.getParam(x) == id) {
							posY = y;
							posX = x;
							break;
						}
					}
				}
				if (posY >= 0) {
					// Column edges come from getParamPosX at posX and posX+1. Example: width 500
					// gives icon 8.9–58.9, title 58.9–297.7 and value 297.7–485.
					rect.left = offsetX + getParamPosX(posX, totalW);
					rect.right = offsetX + getParamPosX(posX+1, totalW);

					// The rows share the height below the title equally, and each rect keeps the
					// middle of its cell with 0.23777 of gridH trimmed from top and bottom; e.g.
					// gridH 100 at row 2 gives top offsetY+223.8 and bottom offsetY+276.2.
					float gridH = totalH / mParamInfoList.size();

					rect.top = offsetY + gridH * posY + 0.23777f*gridH;
					rect.bottom = offsetY + gridH * (posY+1) - 0.23777f*gridH;
				}else{
					// An id in the case labels but missing from mParamInfoList returns false, with
					// rect left holding the inner area.
					ret = false;
					return ret;
				}
			}
			break;
			default:
				ret = false;
				return ret;
			}

			ret = true;
		}
		return ret;
	}

	/*****************************************************************
	 * バックキー
	 ****************************************************************/
	@Override
	public boolean onBackKey() {
		// The back key requests phase 110 and reports the key as handled.
		getGameMgr().reqChangePhase(110);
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
		// Reports no part hit: 0 is stored in info when one is given, and 0 is returned.
		if (info != null) {
			info.mHittest = 0;
		}
		return 0;
	}



	/*****************************************************************
	 * メニューキー押下イベント
	 ****************************************************************/
	@Override
	public boolean onMenuKey() {
		// Sends command 570 with the current stage id before the base handling, whose result is
		// returned.
		int stage = getGameData().getGamePlayStatus().mStateStageId;
		mAppData.sendCommand(570, stage, 0);

		return super.onMenuKey();
	}


	private WorldMapMgr getWorldMapMgr() {
		return mWorldMapMgr;
	}

	/**
	 * Maps an icon rect id to its image by fixed database keys; title, value or unknown ids, or a
	 * missing entry, give null, and onDrawGrp then skips the icon.
	 */
	private Bitmap getIconBmpData(int type) {
		GameDataImage.ImageData data = null;
		switch (type) {
		case RECT_INFO_ICON_TOTALSCORE:
			data = getGameMgr().getGameData().getImageResDatabase().get_By(570, 100, 0, 0);
			break;
		case RECT_INFO_ICON_MONEY:
			data = getGameMgr().getGameData().getImageResDatabase().get_By(500, 100, 0, 0);
			break;
		case RECT_INFO_ICON_UNITNUM:
			data = getGameMgr().getGameData().getImageResDatabase().get_By(350, 100, 0, 0);
			break;
		case RECT_INFO_ICON_CLEARSTAGE:
			data = getGameMgr().getGameData().getImageResDatabase().get_By(510, 100, 0, 0);
			break;
		case RECT_INFO_ICON_BATTLECOUNT:
			data = getGameMgr().getGameData().getImageResDatabase().get_By(530, 100, 0, 0);
			break;
		}
		if (data == null) return null;
		return data.mBitmap;
	}

	/**
	 * Builds the text for a rect id; ids with no case give an empty string, not null, and the
	 * title falls back to mParamTitleMyInfo when the player name is null.
	 */
	private String getTextData(int rectId) {
		String text = "";
		switch (rectId) {
		case RECT_INFO_TITLE:
			text = getGameData().getGamePlayStatus().getName();
			if (text == null) {
				text = getGameData().getTextData().mParamTitleMyInfo;
			}
			break;
		case RECT_INFO_TITLE_BATTLECOUNT:
			text = getGameData().getTextData().mParamTitleBattleCount;
			break;
		case RECT_INFO_VALUE_BATTLECOUNT:
			// The loop count is appended in parentheses once mRoopCount exceeds 1; e.g. 12 battles
			// on loop 2 give 12, two spaces, then "(" + mGameRoopCount + "2)".
			text = "" + getGameData().getGamePlayStatus().mBattleCount;
			if (getGameData().getGamePlayStatus().mRoopCount > 1) {
				text += "  (" + getGameData().getTextData().mGameRoopCount + getGameData().getGamePlayStatus().mRoopCount + ")";
			}
			break;
		case RECT_INFO_TITLE_TOTALSCORE:
			text = getGameData().getTextData().mParamTitleTotalScore;
			break;
		case RECT_INFO_VALUE_TOTALSCORE:
			text = "" + getGameData().getGamePlayStatus().getTotalScore();
			break;
		case RECT_INFO_TITLE_CLEARSTAGE:
			text = getGameData().getTextData().mParamTitleClearedNum;
			break;
		case RECT_INFO_VALUE_CLEARSTAGE:
			// Shows one less than getClearedStageNum.
			text = "" + (getGameData().getGamePlayStatus().getClearedStageNum()-1);
			break;
		case RECT_INFO_TITLE_MONEY:
			text = getGameData().getTextData().mParamTitleMoney;
			break;
		case RECT_INFO_VALUE_MONEY:
			// The money amount is followed directly by mFundDim, with no space between.
			text = "" + getGameData().getMyData().getMoney() + getGameData().getTextData().mFundDim;
			break;
		case RECT_INFO_TITLE_UNITNUM:
			text = getGameData().getTextData().mParamTitleUnitNum;
			break;
		case RECT_INFO_VALUE_UNITNUM:
			text = "" + getGameData().getMyData().getUnitList().size();
			break;
		default:
			break;
		}
		return text;
	}

	/**
	 * Column edges as fractions of the inner width: 0 and 3 are the outer edges, while 1 and 2 are
	 * the icon/title and title/value splits; any other index gives 0.
	 */
	private float getParamPosX(int posX, float totalWidth) {
		float ret = 0;
		switch (posX) {
		case 0:
			ret = totalWidth * 0.01777f;
			break;
		case 1:
			ret = totalWidth * 0.11777f;
			break;
		case 2:
			ret = totalWidth * 0.59547f;
			break;
		case 3:
			ret = totalWidth * 0.97f;
			break;
		}
		return ret;
	}

}
