/*
 * Lets the player pick which units go into the current stage and starts the stage once the
 * selection is valid. init prepares the stage and unit list, then fills a ListMgr with one row per
 * unit showing level and cost. Each row starts checked from the unit's select flag and has its
 * check disabled when the unit has no attack item. Checking a row writes that flag back to the
 * unit, and onDrawGrp, calcCost and startGame all recount selected units from those flags rather
 * than keeping a separate tally. The start button runs startGame, which checks for a rescue-only
 * party, the unit count limit and money before requesting phase 710; the return button and the
 * back key request phase 300.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.game.tactics.R;
import jp.gr.java_conf.appdev.tools.ToolDbg;

public class PhaseMgrUnitSelect extends PhaseMgrBase
{
	/**	ボタン・レクト定数 */
	protected static final int RECT_TOPAREA				= 100;
	protected static final int RECT_CLIENTAREA			= 150;
	protected static final int RECT_BOTTOMAREA			= 170;
	protected static final int RECT_BTN_RET				= 300;
	protected static final int RECT_BTN_START			= 313;

	/**	情報エリア定数 */
	protected static final int RECT_INFOAREA			= 130;

	/**	内部ボタン配列 */
	private static int [] mBtnIdList = {RECT_BTN_RET, RECT_BTN_START};
	
	
	public PhaseMgrUnitSelect(AppData appData)
	{
		super(appData, 500);

		mListMgr	= new ListMgr(appData, ListMgr.LISTTYPE_UNITSELECT, new ListMgr.OnResultListener()
		{
			@Override
			public void onTouch(int index)
			{
				ToolDbg.logout("onTouch " + index);
				
				// The row index is used as a position in the unit list, and the chosen unit is
				// stored in the unit-detail data before phase 370 is requested.
				GameData.Unit unit	= getGameData().getMyData().getUnitList().get(index);
				
				if(unit != null){					
					getGameMgr().getGameData().getUnitDetail().mUnit	= unit;
					getGameMgr().reqChangePhase(370);
				}
			}
			
			@Override
			public void onChecked(int index, boolean isChecked)
			{
				ToolDbg.logout("onChecked " + index + "  " + isChecked);
				
				GameData.Unit unit	= getGameData().getMyData().getUnitList().get(index);
				
				if(unit != null){
					// The select flag is stored as 1 or 0; every count in this class tests
					// getSelect() != 0, and this is the only write to the flag in this class.
					unit.setSelect((isChecked ? 1 : 0));
				}
			}
		});
	}

	@Override
	public boolean init()
	{
		ToolDbg.logout("PhaseMgrUnitSelect.init");

		mTouchInfo	= new TouchInfo();

		// These stage and unit-list setup calls run before the rows are built, so the unit list
		// read below is the one they leave.
		getGameData().initStage(getGameData().getGamePlayStatus().mCurrentStageId);
		getGameData().getMyData().getUnitList().initStage();
		getGameData().getMyData().getUnitList().setAllUnitId();

		ToolDbg.logout("list size = " + getGameData().getMyData().getUnitList().size());
		
		// ユニット一覧の開始
		String name;
		String text;
		Bitmap image;
		int unitType;
		
		boolean	checked;
		boolean	disableCheck;
		String	alertText;

		getRect(RECT_CLIENTAREA, 0, mRectF1);
		mListMgr.setRectFrame(mRectF1);
		int unitListSize	= getGameData().getMyData().getUnitList().size();

		for(int i = 0; i < unitListSize; i++){

			GameData.Unit unit	= getGameData().getMyData().getUnitList().get(i);
			if(unit != null){
				name		= unit.getUnitTemplate().mName;
				// The row caption joins level and price, for example the level label, " 3", four
				// spaces, the cost label, " 200" and the fund unit; the price uses getPrice(113),
				// the same call calcCost sums.
				text		= getGameData().getTextData().mParamTitleLevel + " " + unit.getLevel() 
								+ "    " + getGameData().getTextData().mParamTitleUnitCost + " " + unit.getPrice(113) + getGameData().getTextData().mFundDim;
				image		= unit.getUnitTemplate().mImageData.mBitmap;
				unitType	= unit.getUnitTemplate().mUnitType;
				checked		= (unit.getSelect() != 0 ? true : false);
				// Units whose attack item id is 0 or less cannot be checked, and their row carries
				// the no-weapons message instead of a null alert; a unit already flagged as
				// selected still starts checked.
				disableCheck= unit.getItemId_attack() <= 0;				
				alertText= disableCheck ? getGameData().getTextData().mMsgNoWeapons : null;				
				
				mListMgr.addListItem(i, image, name, text, null, checked, disableCheck, alertText, unitType);
			}else{
				// A null entry ends the loop, so later units are not listed.
				break;
			}
		}

		// ユニットの組み替え
		mListMgr.executeSort();

		mAppData.getTutorialMgr().show(TutorialMgr.TUTORIAL_SELECT_BATTLEUNIT);
		
		return false;
	}

	/**
	 * Nothing to free: init in this class registers no image resources.
	 */
	@Override
	public void release()
	{
	}

	@Override
	protected void onUpdate(long interval) {
		
		mListMgr.onUpdate();		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		
		// A DOWN failing checkDoubleTap is dropped, the list gets the first claim on each event,
		// and a button fires only when DOWN and UP hit the same id.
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
				// Passing null leaves the id stored at DOWN untouched for the comparison.
				final int id = hittest(touchX, touchY, null);
				if(id == getTouchInfo().mHittest){
					switch(getTouchInfo().mHittest){
					
					// 戻る
					case RECT_BTN_RET:
						getGameMgr().reqChangePhase(300);
						break;
						
					// ゲーム開始
					case RECT_BTN_START:
						startGame();
						break;
					}
				}
				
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

		getGameMgr().getDrawMgr().drawFillRect(canvas, 0, 0, viewWidth, viewHeight, Color.BLACK);
		
		// ヘッダの描画
		getRect(RECT_TOPAREA, 0, mRectFHeader);
		getGameMgr().getDrawMgr().drawTitle(canvas, mRectFHeader, getGameMgr().getGameData().getTextData().mTitleUnitSelect);

		// Without a current stage the limit shows as 0.
		int maxUnitNum	= getGameData().getCurrentStage() != null ? getGameData().getCurrentStage().getCanPlaceUnitNum() : 0;		
		int nowUnitNum	= 0;
		// The selected count is recomputed from the select flags on every draw rather than cached.
		for(int i = 0; i < getGameData().getMyData().getUnitList().size(); i++){
			final GameData.Unit unit	= getGameData().getMyData().getUnitList().get(i);
			if(unit != null && unit.getSelect() != 0){
				nowUnitNum++;
			}
		}
		
		// The info line shows selected/limit, the total cost of the selection and the current
		// money, for example " 2/4", then the cost label with 350 and the fund unit, then the
		// money label with 1000 and the fund unit.
		final String text	= " " + nowUnitNum + "/" + maxUnitNum + "     " + getGameData().getTextData().mParamTitleUnitCost + " " + calcCost() + getGameData().getTextData().mFundDim 
				+ "     " + getGameData().getTextData().mParamTitleMoney + " " + getGameData().getMyData().getMoney()+ getGameData().getTextData().mFundDim;
		
		getRect(RECT_INFOAREA, 0, mRectF1);
		getGameMgr().getDrawMgr().drawInfoArea(canvas, mRectF1, text);
		
		// リストの描画
		mListMgr.draw(canvas);

		// ボタンの描画
		for(int i = 0; i < mBtnIdList.length; i++){

			// ボタンのレクトエリアを取得
			getRect(mBtnIdList[i], 0, mRectF1);
			
			final boolean isPress	= (getTouchInfo().mTouch && getTouchInfo().mHittest == mBtnIdList[i]);
			getGameMgr().getDrawMgr().drawButton(canvas, mRectF1, getMenuText(mBtnIdList[i]),getMenuBmp(mBtnIdList[i]), isPress, false);
		}
		
	}

	@Override
	public boolean getRect(int id, int param1, RectF result)
	{
		boolean	ret	= true;
		final float	bottomAreaHeight	= getGameMgr().getDrawMgr().getBottomAreaHeight();
		final float	headerAreaHeight	= getGameMgr().getDrawMgr().getHeaderAreaHeight();
		final float	infoAreaHeight		= getGameMgr().getDrawMgr().getInfoAreaHeight();
		final int viewWidth		= mAppData.getGameMgr().getDrawMgr().getViewWidth();
		final int viewHeight	= mAppData.getGameMgr().getDrawMgr().getViewHeight();
		
		switch(id){
		// 全体エリア
		case RECT_CLIENTAREA:
			// The list starts below both the header and the info area; with header 100, info 60
			// and bottom 150 on a 1920-high view, the info area spans y 100 to 160 and the client
			// area y 160 to 1770.
			result.set(0, headerAreaHeight + infoAreaHeight, viewWidth, viewHeight - bottomAreaHeight);
			break;
			
		case RECT_INFOAREA:
			result.set(0, headerAreaHeight, viewWidth, headerAreaHeight + infoAreaHeight);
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
			// The two bottom buttons come from DrawMgr with arguments (0, 2) and (1, 2); each
			// call's result is returned, and hittest skips a button whose rectangle is not
			// available.
			ret	= getGameMgr().getDrawMgr().getRectBottomButton(0, 2, result);
			break;
		case RECT_BTN_START:			
			ret	= getGameMgr().getDrawMgr().getRectBottomButton(1, 2, result);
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
		getGameMgr().reqChangePhase(300);
		return true;
	}
	
	/**	内部変数 */
	private	ListMgr			mListMgr	= null;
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

	/**	ゲーム開始 */
	private void startGame()
	{
		// A missing stage gives a limit of 0, so every selection is then rejected by one of the
		// first two checks and the money check is never reached.
		int maxUnitNum	= getGameData().getCurrentStage() != null ? getGameData().getCurrentStage().getCanPlaceUnitNum() : 0;		
		int nowUnitNum	= 0;
		int nonRescueNum= 0;
		for(int i = 0; i < getGameData().getMyData().getUnitList().size(); i++){
			final GameData.Unit unit	= getGameData().getMyData().getUnitList().get(i);
			if(unit != null && unit.getSelect() != 0){
				nowUnitNum++;
				
				// Units flagged as rescue count toward the party size but not toward nonRescueNum.
				if(!unit.isRescue()){
					nonRescueNum++;
				}
			}
		}
		
		// ステージ開始可能チェック
		// ステージによっては1～x体以内の制限をつける。更に救助対象のみの場合、出撃できないようにする
		if(nonRescueNum < 1 && nowUnitNum > 0){
			// 救助対象しかいないのでゲームに進めなくする
			String msg	= mAppData.getResStr(R.string.text_msg_selecbattletunit);
			// The checks run in order: a party made only of rescue units, for example two selected
			// units both flagged rescue, gets this message first; an empty party skips it because
			// nowUnitNum > 0 fails, and it falls to the count check.
			mAppData.sendCommand(380, 0, 0, msg, 0);

		}else if(nowUnitNum < 1 || nowUnitNum > maxUnitNum){

			// 選択不可
			String msg	= mAppData.getResStr(R.string.text_msg_selectunit_tostart).replace("%s", "" + maxUnitNum);
			// The %s in the limit message is replaced by the stage's unit limit; with a limit of
			// 4, selecting 0 or 5 units lands here.
			mAppData.sendCommand(380, 0, 0, msg, 0);
		}else{
			// お金が足りるかチェック
			if(calcCost() > getGameData().getMyData().getMoney()){
				
				// 足りない
				String msg	= mAppData.getResStr(R.string.text_msg_selectunit_notenoughmoney);
				// A cost equal to the money on hand is allowed; only a strictly larger total
				// blocks the start, and this method deducts no money.
				mAppData.sendCommand(380, 0, 0, msg, 0);
			}else{
				// ゲーム開始
				getGameMgr().reqChangePhase(710);
			}
		}
	}
	
	/**
	 * コスト計算
	 * @return
	 */
	private int calcCost()
	{
		// Sums getPrice(113) over selected units, the same per-unit figure shown in each row's
		// caption, so the info line and the money check agree with the rows.
		int cost	= 0;
		for(int i = 0; i < getGameData().getMyData().getUnitList().size(); i++){
			final GameData.Unit unit	= getGameData().getMyData().getUnitList().get(i);
			if(unit != null && unit.getSelect() != 0){
				cost	+= unit.getPrice(113);
			}
		}
		
		return cost;
	}

	/** ボタン用のテキスト取得 */
	private String getMenuText(int id)
	{		
		String ret	= null;

		switch(id){

		case RECT_BTN_RET:
			ret	= getGameData().getTextData().mBtnRet;
			break;
		
		case RECT_BTN_START:
			ret	= getGameData().getTextData().mBtnStartGame;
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
			// A missing image entry gives null, which is passed on to drawButton.
			imageData	= getGameData().getImageResDatabase().get_By(230, 100, 0, 0);
			break;
		case RECT_BTN_START:
			imageData	= getGameData().getImageResDatabase().get_By(270, 100, 0, 0);
			break;
		}
		
		return imageData != null ? imageData.mBitmap : null;
	}

	@Override
	public int onThreadCommand(int command, int param1, int param2) {
		return 0;
	}

}
