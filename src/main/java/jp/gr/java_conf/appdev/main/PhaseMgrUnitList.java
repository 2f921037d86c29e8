/*
 * Shows the player's units as a list screen with a title header and one return button at the
 * bottom. init fills a ListMgr with one row per unit, up to the first null entry, and sorts it;
 * onUpdate, onTouchEvent and onDrawGrp then pass work to that ListMgr before handling the button.
 * Touching a row stores the unit in the shared unit-detail data and requests phase 370, while the
 * return button and the back key both request phase 300. getRect is the single source of layout
 * rectangles for init, drawing and hittest.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.game.tactics.R;
import jp.gr.java_conf.appdev.tools.ToolDbg;

public class PhaseMgrUnitList extends PhaseMgrBase
{
	/**	ボタン・レクト定数 */
	protected static final int RECT_TOPAREA				= 100;
	protected static final int RECT_CLIENTAREA			= 150;
	protected static final int RECT_BOTTOMAREA			= 170;
	protected static final int RECT_BTN_RET				= 300;

	/**	情報エリア定数 */
	protected static final int RECT_INFOAREA			= 130;

	/**	内部ボタン配列 */
	private static int [] mBtnIdList = {RECT_BTN_RET};
	
	
	/**
	 * When true, init registers image resource 800 and onDrawGrp stretches it over the whole view;
	 * when false, the background is a plain black fill instead.
	 */
	private boolean	mFlagBackImg	= false;

	
	public PhaseMgrUnitList(AppData appData)
	{
		super(appData, 380);

		mListMgr	= new ListMgr(appData, ListMgr.LISTTYPE_UNITSTATUS, new ListMgr.OnResultListener()
		{
			@Override
			public void onTouch(int index)
			{
				ToolDbg.logout("onTouch " + index);

				// The index is used directly as a position in the unit list, so it has to follow
				// the same numbering as the first argument init passes to addListItem; a null
				// entry there makes the touch do nothing.
				GameData.Unit unit	= getGameData().getMyData().getUnitList().get(index);
				
				if(unit != null){					
					// The unit is handed over through getUnitDetail().mUnit, so it is set before
					// the phase change is requested.
					getGameMgr().getGameData().getUnitDetail().mUnit	= unit;
					getGameMgr().reqChangePhase(370);
				}
			}
			
			@Override
			public void onChecked(int index, boolean isChecked)
			{
				// Checking a row has no effect here beyond the log line; no selection is stored on
				// this screen.
				ToolDbg.logout("onChecked " + index + "  " + isChecked);
			}
		});
	}

	@Override
	public boolean init()
	{
		ToolDbg.logout("PhaseMgrUnitList.init");
		mTouchInfo	= new TouchInfo();
		
		if(mFlagBackImg){
			addImgRes(R.drawable.back, 800);
		}

		// ユニット一覧の開始
		String name;
		String text;
		Bitmap image;
		int unitType;
		
		boolean	checked;
		boolean	disableCheck;
		String	alertText;

		// The list frame is the client area from getRect, the band between the header and the
		// bottom bar.
		getRect(RECT_CLIENTAREA, 0, mRectF1);
		mListMgr.setRectFrame(mRectF1);
		int unitListSize	= getGameData().getMyData().getUnitList().size();

		for(int i = 0; i < unitListSize; i++){

			GameData.Unit unit	= getGameData().getMyData().getUnitList().get(i);
			// A null entry ends the loop, so any units after it get no row even though
			// unitListSize counted them.
			if(unit != null){
				name		= unit.getUnitTemplate().mName;
				// The row caption is the level label, a space and the level, for example the label
				// followed by " 5" for a level-5 unit.
				text		= getGameData().getTextData().mParamTitleLevel + " " + unit.getLevel();
				image		= unit.getUnitTemplate().mImageData.mBitmap;
				unitType	= unit.getUnitTemplate().mUnitType;
				checked		= false;
				disableCheck= false;
				alertText= null;
				
				mListMgr.addListItem(i, image, name, text, null, checked, disableCheck, alertText, unitType);
			}else{
				break;
			}
		}

		// ユニットの組み替え
		mListMgr.executeSort();
		
		return false;
	}

	@Override
	public void release()
	{
		releaseImgRes();
	}

	@Override
	protected void onUpdate(long interval) {
		
		mListMgr.onUpdate();		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		
		// A DOWN that fails checkDoubleTap is dropped with false before the list or the buttons
		// see it.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(!checkDoubleTap()){
				return false;
			}
		}
		
		// リストが処理した場合、下記処理を行わない
		if(mListMgr.onTouchEvent(event)){
			return true;
		}

		final float	touchX	= event.getX();
		final float	touchY	= event.getY();
		
		switch(event.getAction()){
		
		// 下押し
		case MotionEvent.ACTION_DOWN:			
			
			// ヒットテスト
			if(!getTouchInfo().mTouch){
				// Only the first DOWN of a touch records which button was hit; hittest stores it
				// in mHittest, or 0 when the touch is outside every button.
				getTouchInfo().mTouch	= true;
				hittest(touchX, touchY, getTouchInfo());
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			break;
			
		// 持ち上げ
		case MotionEvent.ACTION_UP:

			// 前回のタッチと同じボタンであり、ヒットしたボタンが有効な場合、実行
			if(getTouchInfo().mTouch){
				// Passing null keeps the mHittest stored at DOWN intact for the comparison; a
				// button fires only when DOWN and UP land on the same one, and pressing and
				// releasing outside all buttons gives 0 == 0, which matches no case.
				final int id = hittest(touchX, touchY, null);
				if(id == getTouchInfo().mHittest){
					switch(getTouchInfo().mHittest){
					
					// 戻る
					case RECT_BTN_RET:
						getGameMgr().reqChangePhase(300);
						break;
					}
				}
				
				// Reset runs whether or not a button fired, so the pressed look drawn in onDrawGrp
				// ends with every UP.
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
		
		mPaint.reset();

		if(mFlagBackImg){
			mRectF1.set(0, 0, viewWidth, viewHeight);
			drawImgRes(canvas, mRectF1, 800);
		}else{
			getGameMgr().getDrawMgr().drawFillRect(canvas, 0, 0, viewWidth, viewHeight, Color.BLACK);
		}
		
		// ヘッダの描画
		getRect(RECT_TOPAREA, 0, mRectFHeader);
		getGameMgr().getDrawMgr().drawTitle(canvas, mRectFHeader, getGameMgr().getGameData().getTextData().mTitleUnitList);

		// リストの描画
		mListMgr.draw(canvas);

		// ボタンの描画
		for(int i = 0; i < mBtnIdList.length; i++){

			// ボタンのレクトエリアを取得
			getRect(mBtnIdList[i], 0, mRectF1);
			
			// A button is drawn pressed while a touch that started on it is held, even if the
			// finger has since moved off.
			final boolean isPress	= (getTouchInfo().mTouch && getTouchInfo().mHittest == mBtnIdList[i]);
			getGameMgr().getDrawMgr().drawButton(canvas, mRectF1, getMenuText(mBtnIdList[i]),getMenuBmp(mBtnIdList[i]), isPress, false);
		}
		
	}

	@Override
	public boolean getRect(int id, int param1, RectF result)
	{
		// Unknown ids return false, so hittest skips them. With example sizes of header 100 and
		// bottom 150 on a 1080x1920 view, the client area is (0, 100, 1080, 1770).
		boolean	ret	= true;
		final float	bottomAreaHeight	= getGameMgr().getDrawMgr().getBottomAreaHeight();
		final float	headerAreaHeight	= getGameMgr().getDrawMgr().getHeaderAreaHeight();
		final int viewWidth		= mAppData.getGameMgr().getDrawMgr().getViewWidth();
		final int viewHeight	= mAppData.getGameMgr().getDrawMgr().getViewHeight();		
		
		switch(id){
		
		// 全体エリア
		case RECT_CLIENTAREA:
			result.set(0, headerAreaHeight, viewWidth, viewHeight - bottomAreaHeight);
			break;
			
		// 上部エリア
		case RECT_TOPAREA:
			result.set(0, 0, viewWidth, headerAreaHeight);
			break;

		// 下部エリア
		case RECT_BOTTOMAREA:
			result.set(0, viewHeight - bottomAreaHeight, viewWidth, viewHeight);
			break;
			
		case RECT_BTN_RET:			
			// The return button's rectangle comes from DrawMgr's bottom-button layout with
			// arguments 0 and 1, and that call's result becomes this method's return value.
			ret	= getGameMgr().getDrawMgr().getRectBottomButton(0, 1, result);
			break;
			
		default:
			ret	= false;
		}
		
		return ret;
	}

	@Override
	protected int onSubPhaseJudge()
	{
		
		return 0;
	}

	/**
	 * バックボタン処理
	 */
	public boolean onBackKey()
	{
		// The back key requests the same phase as the return button.
		getGameMgr().reqChangePhase(300);
		return true;
	}
	
	/**	内部変数 */
	private	ListMgr			mListMgr	= null;
	/**
	 * Scratch rectangle reused by init and onDrawGrp; each use fills it through getRect right
	 * before reading it.
	 */
	private RectF			mRectF1		= new RectF();

	/**
	 * ヒットテスト
	 * 　フェーズ独自ヒットidとマッピング
	 * @param touchX
	 * @param touchY
	 * @param touchInfo
	 * @return
	 */
	public int hittest(float touchX, float touchY, TouchInfo touchInfo)
	{
		// Returns the id of the first button in mBtnIdList whose rectangle contains the point, or
		// 0 if none does; buttons whose getRect fails are skipped.
		int hittest	= 0;
		RectF rectF	= mRectFHittest;
		
		for(int i = 0; i < mBtnIdList.length; i++){
			if(getRect(mBtnIdList[i], 0, rectF)){
				if(Funcs.isInRect(rectF, touchX, touchY)){
					hittest	= mBtnIdList[i];
					break;
				}
			}
		}

		if(touchInfo != null){
			touchInfo.mHittest	= hittest;
		}

		return hittest;
	}
	
	/**	ヒットテストレクトワーク */
	private	RectF mRectFHittest	= new RectF();
	private RectF mRectFHeader	= new RectF();

	/** ボタン用のテキスト取得 */
	private String getMenuText(int id)
	{		
		String ret	= null;

		switch(id){

		case RECT_BTN_RET:
			ret	= getGameData().getTextData().mBtnRet;
			break;
		}
		
		return ret;
	}

	/** ボタンイメージ */
	private Bitmap getMenuBmp(int id)
	{
		GameDataImage.ImageData imageData	= null;
		
		switch(id){
		case RECT_BTN_RET:
			// A missing image entry leaves imageData null, and null is then passed on to
			// drawButton.
			imageData	= getGameData().getImageResDatabase().get_By(230, 100, 0, 0);
			break;
		}
		
		return imageData != null ? imageData.mBitmap : null;
	}

	@Override
	public int onThreadCommand(int command, int param1, int param2) {
		return 0;
	}

}
