/*
 * Runs the battle screen. At start it places the player's selected units and centers the view,
 * then steps through numbered subphases: turn banner, player input, unit facing, attack target,
 * attack animation, CPU turn, save and stage end. Each touch, key, frame and draw goes to the code
 * for the current subphase. A player move is press, drag, release: pressing an own unit that can
 * still act computes its reachable cells, dragging snaps to the nearest one, and releasing opens
 * facing input, then an optional attack target before judge(). mCurrentInfo carries the selected
 * unit and target between these steps, and every subphase change refreshes the bottom buttons.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;

import jp.gr.java_conf.appdev.tools.ToolDbg;

//=====================================
/** 戦場フェイズマネージャ */
//=====================================
public class PhaseMgrGameMain extends PhaseMgrBase {
	/**
	 * The cast relies on init having set mTouchInfo to a TouchInfoGameMain; every touch and
	 * drawing path in this class reads touch state through this getter.
	 */
	@Override public TouchInfoGameMain getTouchInfo() { return (TouchInfoGameMain)mTouchInfo; }
    /**
     * Last frame number passed to onUpdate; it is handed on as the start frame for attacks, CPU
     * turns, unit events and map block effects.
     */
    private long 	mCurrentFrame = 0;

	//-----------------------------------
	/** 戦場入力情報 */
	//-----------------------------------
	public static class TouchInfoGameMain extends TouchInfo {
		//メイン
		public int 			mOperate = OPERATE_UNKNOWN;
		/**
		 * Press point in screen pixels; the scroll offset and the same-cell test on release both
		 * measure from here. hittest sets it when given this object, and unit-direction input sets
		 * it directly.
		 */
		public float 		mX0 	= 0;
		public float 		mY0 	= 0;
		/**
		 * Latest pointer position in screen pixels, updated on each move; on release the facing is
		 * computed from it.
		 */
		public float 		mX1 	= 0;
		public float 		mY1 	= 0;
		/**
		 * Map cell under the press, written by hittest only when the press lands inside the map
		 * rect.
		 */
		public int 			mMapX	= 0;
		public int 			mMapY 	= 0;
		/**
		 * Cell the dragged unit would land on, or -1 while none has been found; currentUnitMove
		 * writes it, and currentUnitMoveEnd and the red drag marker read it.
		 */
		public int 			mDragMapX = -1, mDragMapY = -1;
		/**
		 * Side, index and map part of the pressed cell, filled by stage.getMapPosInfo inside
		 * hittest.
		 */
		public GameData.MapPosInfo 	mMapPosInfo = new GameData.MapPosInfo();
		/**
		 * View position captured at press, so scrolling computes each new position from this start
		 * plus the total drag rather than adding up per-move steps.
		 */
		public float 		mViewPosX = 0;
		public float 		mViewPosY = 0;
		/**
		 * mTime0 is taken at press and mTime at each move and release; their gap lets a long hold
		 * on the unit's own cell still commit a move.
		 */
		public long 		mTime0 = 0;
		public long 		mTime = 0;
		//処理
		@Override public void reset(){
			// Clears the operation, drag cell and map position so a new press starts without a
			// leftover drag target.
			super.reset();
			mOperate	= OPERATE_UNKNOWN;
			mDragMapX 	= -1;
			mDragMapY 	= -1;
			mMapPosInfo.reset();
		}
	}
	//操作
	protected static final int OPERATE_UNKNOWN 				= 0;
	/**
	 * Operation chosen at press; move and release branch on it, so a gesture keeps its meaning
	 * even if the finger slides onto another area.
	 */
	protected static final int	OPERATE_VIEWPOSCHANGE		= 100;
	protected static final int	OPERATE_UNITTOUCH   		= 130;
	protected static final int	OPERATE_UNITMOVE    		= 150;
	protected static final int	OPERATE_UNITDIR				= 170;
	protected static final int	OPERATE_ATTACKUNIT			= 180;
	protected static final int	OPERATE_BTN_END				= 200;
	protected static final int	OPERATE_BTN_CANCEL			= 210;
	//入力矩形ID。
    protected static final int RECT_MAP		                = 100;
    protected static final int RECT_TOPAREA		            = 300;
    protected static final int RECT_BOTTOMAREA		        = 301;
    protected static final int RECT_BTN_CANCEL		        = 310;
    protected static final int RECT_BTN_END		            = 330;

    private float mScaleValue = 0;
	/**
	 * Scratch objects reused to avoid allocating per frame; mRectF1 is shared by chip drawing,
	 * arrow drawing and the header values, and mPos1 receives attack positions.
	 */
	private RectF 		mRectF1 				= new RectF();
	/**
	 * Screen rect of the map in pixels. A width of 0 means not yet laid out, and the coordinate
	 * conversions, centering and scale all depend on it.
	 */
	private RectF 		mRectMainMap 			= new RectF();
	/**
	 * Header rect, computed lazily the first time its width is found not positive.
	 */
	private RectF 		mRectHeaderArea			= new RectF();
	private RectF 		mRectHittest			= new RectF();
	private Rect 		mRect1 					= new Rect();
	private Funcs.PosF 	mPosF1 					= new Funcs.PosF();
	private Funcs.Pos 	mPos1 					= new Funcs.Pos();


	/**
	 * Both are created in the constructor. AIMgr supplies move ranges, CPU turns and the attack
	 * manager; EventMgr supplies per-unit events and map block effects.
	 */
	private AIMgr 		mAIMgr = null;
	private EventMgr 	mEventMgr = null;

	//=============
	//インナークラス
	//=============
	private class CurrentInfo {
		//メイン
		public int mUnitSide 				= -1;					//対象のユニット所属種類。
		/**
		 * Selection for one player action: the selected unit's side and index, its cell's map
		 * part, and the attack target. -1 and null mean unset.
		 */
		public int mUnitIndex 				= -1;					//対象のユニットIndex。
		public GameData.MapPart mMapPart 	= null;					//マップカーソル位置のマップパーツ。
		public GameData.Unit mUnit 			= null;					//対象のユニット。
		/**
		 * Position and facing captured when the unit is selected, so cancel and back can restore
		 * the unit after a drag or turn.
		 */
		public int mPosX0 					= -1, mPosY0 = -1;		//ユニット位置。
		public int mDir0 					= -1;					//ユニット向き。
		/**
		 * Target side and index, written by getCurrentAttackUnit at press and read when the attack
		 * animation subphase starts.
		 */
		public int mAttackUnitSide			= -1;
		public int mAttackUnitIndex			= -1;
		public CurrentInfo(){ reset(); }
		//リセット
		public void reset(){
			//メイン
			mUnitSide 			= -1;
			mUnitIndex 			= -1;
			mMapPart 			= null;
			mUnit 				= null;
			mPosX0 				= -1;
			mPosY0 				= -1;
			mDir0 				= -1;
			mAttackUnitSide		= -1;
			mAttackUnitIndex	= -1;
		}
		public void copy(CurrentInfo src){
			// Clears first, so a null source leaves an all-unset copy.
			reset();
			if(src == null) return;
			//メイン
			mUnitSide 			= src.mUnitSide;
			mUnitIndex 			= src.mUnitIndex;
			mMapPart 			= src.mMapPart;
			mUnit 				= src.mUnit;
			mPosX0 				= src.mPosX0;
			mPosY0 				= src.mPosY0;
			mDir0 				= src.mDir0;
			mAttackUnitSide		= src.mAttackUnitSide;
			mAttackUnitIndex	= src.mAttackUnitIndex;
		}
		public void set(GameData.MapPosInfo info){
			// Copies only the cell's unit side, index and map part; the unit object and its saved
			// position come from setUnit.
			if(info == null) return;

			mMapPart 	= info.mMapPart;
			mUnitIndex 	= info.mUnitIndex;
			mUnitSide 	= info.mUnitSide;
		}
		public void setUnit(GameData.Unit unit){
			mUnit = unit;

			// A null unit leaves the saved position and facing as they were.
			if(mUnit != null){
				mPosX0 	= (int)mUnit.getPosX();
				mPosY0 	= (int)mUnit.getPosY();
				mDir0 	= mUnit.getDirection();
			}
		}
	}

    private CurrentInfo mCurrentInfoTmp = new CurrentInfo();
    /**
     * Selection read through getCurrentInfo by input, drawing, attack start and judge; entering
     * subphase 710011 resets it.
     */
    private CurrentInfo mCurrentInfo = new CurrentInfo();

	//---------------------------------------------------------
	/** ボタン情報クラス */
	//---------------------------------------------------------
	private class BtnInfo {
		//設定
		public int mType = RECT_BTN_CANCEL;
		/**
		 * Display state from judgeCtrlState: 1 shows the button and lets hittest select it, and 4
		 * hides it. draw also accepts 2.
		 */
		public int mState = 0;
		/**
		 * Pressed look, set by setPush on press and cleared on release or cancel.
		 */
		public boolean mPushed = false;
		public RectF mRect = new RectF();
		public RectF mRectDraw = new RectF();
		//処理
		private Paint mPaint = new Paint();
		private String mText = null;
		private Bitmap mBmp = null;
		public BtnInfo(){
			mRect.set(0, 0, 0, 0);
		}
		//矩形初期化。
		public void initRect(){
			// Asks the outer getRect for this button's type; the rect it gets depends on the
			// current subphase.
			getRect(mType, 0, mRect);
		}
		//コントロール状態判断。
		public void judgeCtrlState(int subPhase){
			//処理
			int status = 4;
			// Starts hidden (status 4). Only the subphase and type pairs below make a button
			// visible, taking a label from the text data and an icon from the image database.
			GameDataImage.ImageData image = null;
			//状態更新。
			switch(subPhase){
				// User input shows only the cancel button, with the menu label. Facing input shows
				// it as cancel. Target choice shows both, the end button using mBtnState.
				case 710011:	//ユーザ入力
					if(mType == RECT_BTN_CANCEL){
						mText = getGameData().getTextData().mBtnMenu;
						image = getGameData().getImageResDatabase().get_By(210, 100, 0, 0);
						status = 1;
					}
					break;
				case 710017:	//ユニット向き入力
					if(mType == RECT_BTN_CANCEL){
						mText = getGameData().getTextData().mBtnCancel;
						image = getGameData().getImageResDatabase().get_By(230, 100, 0, 0);
						status = 1;
					}
					break;
				case 710020:	//攻撃対象選択
					if(mType == RECT_BTN_CANCEL){
						mText = getGameData().getTextData().mBtnCancel;
						image = getGameData().getImageResDatabase().get_By(230, 100, 0, 0);
						status = 1;
					} else if(mType == RECT_BTN_END){
						mText = getGameData().getTextData().mBtnState;
						image = getGameData().getImageResDatabase().get_By(250, 100, 0, 0);
						status = 1;
					}
					break;
				default:
					// Other subphases clear the text and keep status 4, hiding both buttons.
					mText = "";
					break;
			}
			//状態更新。
			if(image != null){
				// With no image found the button is drawn without an icon.
				mBmp = image.mBitmap;
			} else {
				mBmp = null;
			}
			mState = status;
		}
		//描画
		public void draw(Canvas canvas){
			// Skips drawing while the rect is still empty, before initRect has sized it.
			if(mState == 1 || mState == 2){
				if(mRect.width() != 0){
					mRectDraw.set(mRect);
					getGameMgr().getDrawMgr().drawButton(canvas, mRectDraw, mText, mBmp, mPushed, false);
				}
			}
		}
	}

	//-----------------------------------
	/** ボタン情報マネージャ */
	//-----------------------------------
	private class BtnInfoMgr extends ArrayList<BtnInfo> {
		/**
		 * While this flag is false, initRect recomputes every rect on each call, so button
		 * positions follow getRect's subphase-dependent layout.
		 */
		private boolean mFlagInitRect = false;
		//作成
		public BtnInfoMgr(){
			BtnInfo info;
			// Two buttons are built hidden; hittest looks both up by type and reads their state
			// directly, so it depends on both existing.
			info = new BtnInfo(); info.mType = RECT_BTN_END;	 	info.mState = 4; add(info);	//戦況
			info = new BtnInfo(); info.mType = RECT_BTN_CANCEL;	 	info.mState = 4; add(info);	//メニュー・キャンセル
		}
		//終了
		public void release(){
		}
		//選択設定
		public void setPush(int id){
			for(int i = 0; i < size(); i++){
				BtnInfo info = get(i);
				// Marks only the button whose type matches; an id matching neither button clears
				// both.
				info.mPushed = (info.mType == id);
			}
		}
		//選択解除
		public void resetPush(){
			for(int i = 0; i < size(); i++){
				BtnInfo info = get(i);
				info.mPushed = false;
			}
		}
		//矩形初期化。
		public void initRect(){
			if(!mFlagInitRect){
				for(int i = 0; i < size(); i++){
					BtnInfo info = get(i);
					info.initRect();
				}
			}
		}
		//ボタン最新情報作成。
		public void judgeCtrlState(int subPhase){
			for(int i = 0; i < size(); i++){
				BtnInfo info = get(i);
				info.judgeCtrlState(subPhase);
			}
		}
		//ボタン情報取得。
		public BtnInfo getBtnInfo(int type){
			// Linear search by type; returns null when no button has that type.
			for(int i = 0; i < size(); i++){
				BtnInfo info = get(i);
				if(info.mType == type){
					return info;
				}
			}
			return null;
		}
		//ボタン矩形描画。
		public void draw(Canvas canvas){
			for(int i = 0; i < size(); i++){
				BtnInfo info = get(i);
				info.draw(canvas);
			}
		}
	}
	private BtnInfoMgr mBtnInfoMgr = new BtnInfoMgr();

	//作成
	public PhaseMgrGameMain(AppData data){
		super(data, 710);
		// The map rect starts with width 0, which screenToVirtualX and screenToVirtualY answer
		// with 0 until init sizes it.
		mRectMainMap.set(0, 0, 0, 0);
		mAIMgr = new AIMgr(mAppData);
		mEventMgr = new EventMgr(mAppData);
	}

	//=============
	//★☆★交換可能関数
	//=============
	//★☆★初期化。
	@Override public boolean init(){
		// A continued game jumps straight to the turn banner with units as stored. A new stage
		// places each selected own unit, saves MyData, prepares both unit lists, centers on the
		// first own unit and counts the battle. Both paths return false.
		ToolDbg.logout("PhaseMgrGameMain.init");
		//タッチ情報初期化。
		mTouchInfo = new TouchInfoGameMain();
		//メインマップ描画矩形計算。
		// The map rect must be sized before moveViewPosCenter, which does nothing while the width
		// is 0.
		getRect(RECT_MAP, 0, mRectMainMap);
		//コンティニューの場合。
		if(getGameData().getGamePlayStatus().mContinue){
			//コンティニュー時サブフェーズ
			reqChangeSubPhase(710010);
		} else {
			//サブフェーズ設定
			reqChangeSubPhase(710001);
			//マイデータを読み込んでユニットを配置する。
			int num = getGameData().getMyData().getUnitList().size();
			// Only units with a nonzero select value join the battle; placement can fail when no
			// free position is left.
			for(int i = 0; i < num; i++){
				GameData.Unit myUnit = getGameData().getMyData().getUnitList().get(i);
				if(myUnit != null){
					if(myUnit.getSelect() != 0){
						//場所が無い場合は、配置できない
						getCurrentStage().addOwnUnitAtPlaceablePos(myUnit);
						myUnit.getPrice(113);
					}
				}
			}
			//マイデータ保存。
			getGameData().getMyData().save();
			//ユニットデータを読み取り状態に設定する。
			for(int i = 0; i < 2; i++){
				// Calls setReader and initStage on the unit lists of sides 0 and 1.
				getCurrentStage().getUnitList(i).setReader();
				getCurrentStage().getUnitList(i).initStage();
			}
			//中心位置を自分のユニットにする。
			GameData.Unit unit = getCurrentStage().getUnitList(0).get(0);
			// Centers on the first unit of side 0, then clamps into the map; if that slot is null
			// the view stays where the stage left it.
			if(unit != null) {
				moveViewPosCenter(unit.getPosX(), unit.getPosY());
				//指定位置内を出るときはシフトする。
				moveViewPosInArea();
			}
			//戦闘回数を増やす。
			getGameData().getGamePlayStatus().mBattleCount++;
		}
		return false;
	}
	//★☆★解放。
	@Override public void release(){
		//ボタンリリース。
		mBtnInfoMgr.release();
	}

	//★☆★サブスレッド処理。
	@Override public int onThreadCommand(int command1, int command2, int command3){
		//コマンド処理。
		switch(command1){
		//サブフェーズ変更。
		case 100:
			// Command 100 carries a subphase number in command2; releasing on an attack target
			// sends it with 710030 to start the animation.
			reqChangeSubPhase(command2);
			break;
		}
		return 0;
	}

	//★☆★サブフェーズの待ち時間が 0 になったときの遷移判断。
	@Override protected int onSubPhaseJudge(){
		//サブフェーズの移動待ち時間が終了。
		if(mPhaseRestFrameTime == 0){
			// Acts only once the wait counter is 0. Stage start and the side check pass straight
			// through, the turn banner opens player input, and the game-end and save subphases
			// hand over to phases 300 and 110.
			switch(getSubPhase()){
			case 710001:
				reqChangeSubPhase(710110);
				break;
			//ターン開始表示。
			case 710010:
				{
					int stageId = getGameData().getGamePlayStatus().mCurrentStageId;
					switch(stageId){
					// Stages 1, 8, 12 and 16 request a tutorial at each player turn banner; other
					// stages request none.
					case 1:
						mAppData.getTutorialMgr().show(TutorialMgr.TUTORIAL_DRAG_OWNUNIT, 0);
						break;
					case 8:
						mAppData.getTutorialMgr().show(TutorialMgr.TUTORIAL_TERM_READER, 0);
						break;
					case 12:
					case 16:
						mAppData.getTutorialMgr().show(TutorialMgr.TUTORIAL_TERM_POSITION, 0);
						break;
					default:
						break;
					}
					reqChangeSubPhase(710011);
				}
				break;
			case 710110:
				{
					// When side 1 is acting the CPU subphase starts; any other side goes to the
					// player's turn banner.
					if(getCurrentStage().getCurrentActionSide() == 1){
						//敵軍の場合
						reqChangeSubPhase(710050);
					} else {
						//自軍。
						reqChangeSubPhase(710010);
					}
				}
				break;
			case 710300:
				getGameMgr().reqChangePhase(300);
				break;
			case 710310:
                getGameMgr().reqChangePhase(110);
				break;

			default:
				break;
			}
		}
		return 0 ;
	}
	//★☆★経過した処理フレーム数を引数にして呼ばれる
	@Override protected void onUpdate(long currentFrame){
		// Stores the frame first, so handlers reached from here start effects at the current
		// frame.
		mCurrentFrame  = currentFrame;
		//サブフェーズ判断。
		switch(getSubPhase()) {
			// When the attack animation reports finished, judge picks the next subphase.
			case 710030:
				//攻撃アニメーション処理。
				getAIMgr().getAttackMgr().onUpdate(currentFrame);
				//終了したらサブフェーズ変更。
				if(getAIMgr().getAttackMgr().getFinishFlag()){
					judge();
				}
				break;
			// During the CPU turn AIMgr drives the game; this class only draws.
			case 710050:
				//CPU処理。
				getAIMgr().onUpdate(currentFrame);
				break;
		}
	}
	//★☆★タッチ操作処理。
	@Override public boolean onTouchEvent(MotionEvent ev){
		//ダブルタップの確認。
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
                // A press that fails checkDoubleTap is dropped before any subphase handler sees
                // it, and false is returned; move and release events still pass.
                if(!checkDoubleTap()) return false;
        }

        //サブフェーズ分岐。
        switch(getSubPhase()){
        // Only the three input subphases handle touches. In any other subphase a release or cancel
        // just clears touch and button state, so no gesture carries into the next input subphase.
        case 710017:
            //	ユニット向き入力
            onTouchEvent_InputUnitdir(ev);
            break;
        case 710020:
            //	ユニット攻撃対象入力
            onTouchEvent_InputAttackTarget(ev);
            break;
        case 710011:
            //	ユーザ入力
            onTouchEvent_Input(ev);
            break;
        //リセット
        default:
            switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                getTouchInfo().reset();
                mBtnInfoMgr.resetPush();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                getTouchInfo().reset();
                mBtnInfoMgr.resetPush();
                break;
            }
            return true;
        }
    	return true;
    }

    //ユーザ入力
    public boolean onTouchEvent_Input(MotionEvent ev){
    	// Free input. A press picks a button, a scroll or a unit drag; a move scrolls or updates
    	// the drag cell; a release commits a drag, or opens the menu when cancel is released over
    	// itself.
    	ToolDbg.logout("onTouchEvent_Input " + ev.getAction());
    	//情報取得。
    	float x1 = ev.getX();
    	float y1 = ev.getY();
    	switch(ev.getAction()){
    	//押した。
        case MotionEvent.ACTION_DOWN:
        	//タッチ中ではない。
        	if(!getTouchInfo().mTouch){
        		//情報初期化。
        		getCurrentInfo().reset();
        		// Press time for the hold test in currentUnitMoveEnd.
        		getTouchInfo().mTime0 = System.currentTimeMillis();
            	//ステージの存在を判断。
    			GameData.Stage stage = getCurrentStage();
    			if(stage != null){
    				//判定。
        			int id = hittest(x1, y1, getTouchInfo());
        			//フラグ変更
        			getTouchInfo().mTouch = true;
        			//情報設定。
        			getTouchInfo().mViewPosX = getViewPosX();
        			getTouchInfo().mViewPosY = getViewPosY();
        			getTouchInfo().mX1 = x1;
        			getTouchInfo().mY1 = y1;
        			ToolDbg.logout("hittest=" + id);
        			// hittest was given the touch info, so it reset it and filled the press point
        			// and the pressed cell's unit side and index that the lookup below reads.
        			switch(id){
        			case RECT_BTN_CANCEL:
        				//ボタン押下。
        				mBtnInfoMgr.setPush(id);
        				//ボタン操作状態に設定。
        				getTouchInfo().mOperate = OPERATE_BTN_CANCEL;
        				break;
        			case RECT_BTN_END:
        				//ボタン押下。
        				mBtnInfoMgr.setPush(id);
        				//ボタン操作状態に設定。
        				getTouchInfo().mOperate = OPERATE_BTN_END;
        				break;
        			default:
            			//自ユニットを検索。スクロール処理か、移動処理になる。
                		GameData.Unit unit = stage.getUnit(getTouchInfo().mMapPosInfo.mUnitSide, getTouchInfo().mMapPosInfo.mUnitIndex);
            			if(unit == null || !unit.isEnable()){
            				//ユニットがない場合。
            				//スクロール処理に設定。
            				getTouchInfo().mOperate = OPERATE_VIEWPOSCHANGE;
        					//選択ユニットとカーソルを消す。
    	        			getCurrentInfo().reset();
            			} else {
            				//ユニットがある場合。
            				//ユニット処理状態に設定。
            				getTouchInfo().mOperate = OPERATE_UNITTOUCH;
            				//情報更新。
                			getCurrentInfo().set(getTouchInfo().mMapPosInfo);
                			//ユニット設定。
                			getCurrentInfo().setUnit(unit);
                			//スクロール処理状態に初期化。
                			getTouchInfo().mOperate = OPERATE_VIEWPOSCHANGE;
                			// Any enabled unit, own or enemy, becomes the selection so the header
                			// shows its info. Only a side-0 unit that can still act starts a drag,
                			// and the reach is computed before currentUnitMove, which reads it.
                			if(unit.getFlagAction() && getTouchInfo().mMapPosInfo.mUnitSide == 0){
                				getTouchInfo().mOperate = OPERATE_UNITMOVE;
            					//ユニット移動開始。
            					startUnitMove();
            					currentUnitMove();
                			}
            			}
        				break;
        			}
    			} else {
    				//リセット。
    				getTouchInfo().reset();
    			}
        	//タッチ中。
            } else {
			//リセット。
    			getTouchInfo().reset();
            }
            break;
        //動かした。
        case MotionEvent.ACTION_MOVE:
        	//タッチ中。
        	if(getTouchInfo().mTouch){
        		//情報取得。
        		getTouchInfo().mTime 		= System.currentTimeMillis();
				//判定のみ。
    			hittest(x1, y1, null);
    			// Keeps the latest position for both scrolling and the drag cell; the branch below
    			// follows the operation fixed at press.
    			getTouchInfo().mX1 = x1;
    			getTouchInfo().mY1 = y1;
    			//マップ移動処理。
    			switch(getTouchInfo().mOperate){
    			//スクロール状態。
    			case OPERATE_VIEWPOSCHANGE:
    				mapviewposMove();
    				break;
    			//ユニット移動状態
    			case OPERATE_UNITMOVE:
    				currentUnitMove();
    				break;
    			}
        	}
            break;
        //離した。
        case MotionEvent.ACTION_UP:
            //タッチ中。
            if(getTouchInfo().mTouch){
            	//時間計測。
        		getTouchInfo().mTime 		= System.currentTimeMillis();
            	//ステージの存在を判断。
    			GameData.Stage stage = getCurrentStage();
    			if(stage != null){
    				//判定のみ。
        			int id = hittest(x1, y1, null);
        			//処理分岐。
        			int operate = getTouchInfo().mOperate;
        			// A scroll needs nothing on release and a drag commits through
        			// currentUnitMoveEnd. Cancel acts only when released inside its own rect, so
        			// sliding off abandons the press. OPERATE_BTN_END has no case in this
        			// subphase.
        			switch(operate){
        			//スクロール状態
        			case OPERATE_VIEWPOSCHANGE:
        				break;
        			//ユニット移動状態
        			case OPERATE_UNITMOVE:
        				currentUnitMoveEnd();
        				break;
        			case OPERATE_BTN_CANCEL:
        				if(id == RECT_BTN_CANCEL){
            				showMainMenu();
        				}
        				break;
        			}
    			}
    			// Touch and button state are cleared after every release that follows a press,
    			// even when the stage is missing.
    			getTouchInfo().reset();
    			mBtnInfoMgr.resetPush();
            }
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			//リセット。
			getTouchInfo().reset();
			mBtnInfoMgr.resetPush();
			break;
		//---- -> リセット。
        default:
			//リセット。
			getTouchInfo().reset();
			mBtnInfoMgr.resetPush();
        	break;
        }
    	return true;
    }

    //ユニット向き入力
    public boolean onTouchEvent_InputUnitdir(MotionEvent ev){
    	//情報取得。
    	float x1 = ev.getX();
    	// Facing input. The press must land on one of the four cells next to the selected unit and
    	// be released in that same cell to set the facing. Other map presses scroll, and the
    	// cancel button restores the unit and returns to free input.
    	float y1 = ev.getY();
    	switch(ev.getAction()){
    	//押した。
        case MotionEvent.ACTION_DOWN:
        	//フラグ判定
        	if(!getTouchInfo().mTouch){
            	//ステージの存在を判断。
    			GameData.Stage stage = getCurrentStage();
    			if(stage != null){
        			//**判定**
        			int id = hittest(x1, y1, null);
        			//情報更新。
        			getTouchInfo().mTouch = true;
        			// hittest got null here, so the press point is written by hand; the scroll
        			// offset and the same-cell test on release both read it.
        			getTouchInfo().mX1 = getTouchInfo().mX0 = x1;
        			getTouchInfo().mY1 = getTouchInfo().mY0 = y1;
        			getTouchInfo().mViewPosX = getViewPosX();
        			getTouchInfo().mViewPosY = getViewPosY();
        			//ユニットの向きをみる
         			switch(id){
         			case RECT_BTN_CANCEL:
         				//ボタン押下。
         				mBtnInfoMgr.setPush(id);
         				//ボタン操作状態に設定。
         				getTouchInfo().mOperate = OPERATE_BTN_CANCEL;
         				break;
         			case RECT_BTN_END:
         				//ボタン押下。
         				mBtnInfoMgr.setPush(id);
         				//ボタン操作状態に設定。
         				getTouchInfo().mOperate = OPERATE_BTN_END;
         				break;
         			default:
         				//画面位置をバーチャル位置に変換。
         				float x = screenToVirtualX(x1);
         				float y = screenToVirtualY(y1);
         				//バーチャル位置をマス位置に。
         				boolean hitmap = false;
         				int tx = virtualToMapBlockX(x);
         				int ty = virtualToMapBlockY(y);
         				//ユニットのマス位置。
         				int ux = virtualToMapBlockX(getCurrentInfo().mUnit.getPosX());
         				int uy = virtualToMapBlockY(getCurrentInfo().mUnit.getPosY());

         				// Example: for a unit on cell (4, 4), presses on (3, 4), (5, 4), (4, 3)
         				// and (4, 5) select a facing, while its own cell and the diagonals scroll.
         				if((ux - 1 == tx && uy == ty) ||
         					(ux + 1 == tx && uy == ty) ||
         					(ux == tx && uy - 1 == ty) ||
         					(ux == tx && uy + 1 == ty)){
	         				//ユニットに隣接するマスに触れた。
	         				hitmap = true;
         				}
         				//画面はスクロール状態。
        				if(!hitmap){
        					getTouchInfo().mOperate = OPERATE_VIEWPOSCHANGE;
        				//ユニット向き状態。
        				} else {
        					getTouchInfo().mOperate = OPERATE_UNITDIR;
        				}
        			}
    			}
        	}
            break;
        //動かした。
        case MotionEvent.ACTION_MOVE:
        	//フラグ判定
        	if(getTouchInfo().mTouch){
        		//情報更新。
        		getTouchInfo().mX1 = x1;
        		getTouchInfo().mY1 = y1;
        		//処理分岐。
    			switch(getTouchInfo().mOperate){
    			//スクロール状態
    			case OPERATE_VIEWPOSCHANGE:
    				mapviewposMove();
    				break;
    			}
        	}
            break;
        //離した。
        case MotionEvent.ACTION_UP:
            //フラグ判定
            if(getTouchInfo().mTouch){
            	//判定。
    			int id = hittest(x1, y1, null);
                //処理分岐。
    			int operate = getTouchInfo().mOperate;
    			switch(operate){
    			//ユニット向き状態。
    			case OPERATE_UNITDIR:
    				//向き変更処理。
    	        	{
    		        	// Compares the press and release cells, so a press that slid to another
    		        	// cell changes nothing.
    		        	int tx0 = virtualToMapBlockX(screenToVirtualX(getTouchInfo().mX0));
    		        	int ty0 = virtualToMapBlockY(screenToVirtualY(getTouchInfo().mY0));
    		        	int tx1 = virtualToMapBlockX(screenToVirtualX(x1));
    		        	int ty1 = virtualToMapBlockY(screenToVirtualY(y1));
    		        	//押したマスと同じマスで離した場合。
    		        	if(tx0 == tx1 && ty0 == ty1){
    			        	//向き取得。
    		            	int direction = calcCurrentUnitDirection(getTouchInfo().mX1, getTouchInfo().mY1);
    			        	//変更処理。
    		        		if(direction != -1){
    		        			// The facing comes from the last move position. If the unit then
    		        			// has a target in range, target choice opens; otherwise judge ends
    		        			// the action.
    		        			getCurrentInfo().mUnit.setDirection(direction);
    		        			//攻撃可能な対象がある場合は、攻撃対象選択処理に移行する。
    		        			if(isExistAttackEnemy()){
    			    				reqChangeSubPhase(710020);
    		        			} else {
    		        				//なかったら、次のサブフェーズに移行。
    		        				judge();
    		        			}
    		        		}
    		    		}
    	        	}

    				break;

    			//ボタン
    			case OPERATE_BTN_CANCEL:
    				// Releasing on cancel undoes the drag: position and facing return to the
    				// values saved at selection, and free input resumes, which clears the
    				// selection.
    				if(id == RECT_BTN_CANCEL){

    		        	//ユニット位置と向きを元に戻す。
    		    		getCurrentInfo().mUnit.setPosX(getCurrentInfo().mPosX0);
    		    		getCurrentInfo().mUnit.setPosY(getCurrentInfo().mPosY0);
    		    		getCurrentInfo().mUnit.setDirection(getCurrentInfo().mDir0);
			            reqChangeSubPhase(710011);
				        break;
			        }
				}
				//リセット。
				getTouchInfo().reset();
				mBtnInfoMgr.resetPush();
            }
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			//リセット。
			getTouchInfo().reset();
			mBtnInfoMgr.resetPush();
			break;
    	}
    	return true;
    }
    //攻撃対象入力。
    public boolean onTouchEvent_InputAttackTarget(MotionEvent ev){
    	//情報取得。
    	float x1 = ev.getX();
    	// Target choice. A press on an in-range cell holding a valid target selects it, and
    	// releasing in that same cell starts the attack. The end button finishes the unit's action
    	// without attacking, and cancel returns to facing input.
    	float y1 = ev.getY();
    	switch(ev.getAction()){
    	//押した。
        case MotionEvent.ACTION_DOWN:
        	//フラグ判定
        	if(!getTouchInfo().mTouch){
            	//ステージの存在を判断。
    			GameData.Stage stage = getCurrentStage();
    			if(stage != null){
        			//**判定**
        			int id = hittest(x1, y1, getTouchInfo());
        			//情報更新。
        			getTouchInfo().mTouch = true;
        			getTouchInfo().mViewPosX = getViewPosX();
        			getTouchInfo().mViewPosY = getViewPosY();
         			// hittest received the touch info, so the press point used by the same-cell
         			// check on release was set there.
         			switch(id){
         			case RECT_BTN_CANCEL:
         				//ボタン押下。
         				mBtnInfoMgr.setPush(id);
         				//ボタン操作状態に設定。
         				getTouchInfo().mOperate = OPERATE_BTN_CANCEL;
         				break;
         			case RECT_BTN_END:
         				//ボタン押下。
         				mBtnInfoMgr.setPush(id);
         				//ボタン操作状態に設定。
         				getTouchInfo().mOperate = OPERATE_BTN_END;
         				break;
         			default:
         				//タッチしたマス位置。
             			int tx = virtualToMapBlockX(screenToVirtualX(x1));
             			int ty = virtualToMapBlockY(screenToVirtualY(y1));
             			//攻撃可能な対象ユニットに触れたか
         				boolean hitattackPos = getCurrentAttackUnit(tx, ty, getCurrentInfo());

         				//画面はスクロール状態。
         				if(!hitattackPos){
         					// getCurrentAttackUnit has written the target into mCurrentInfo, or -1
         					// values when the cell holds none; a miss makes the press scroll.
         					getTouchInfo().mOperate = OPERATE_VIEWPOSCHANGE;
         				//攻撃対象選択状態。
         				} else {
         					getTouchInfo().mOperate = OPERATE_ATTACKUNIT;
         				}
        			}
    			}
        	}
        	break;
        //動かした。
        case MotionEvent.ACTION_MOVE:
        	//フラグ判定
        	if(getTouchInfo().mTouch){
        		//情報更新。
        		getTouchInfo().mX1 = x1;
        		getTouchInfo().mY1 = y1;
        		//処理分岐。
    			switch(getTouchInfo().mOperate){
    			//スクロール状態
    			case OPERATE_VIEWPOSCHANGE:
    				mapviewposMove();
    				break;
    			}
        	}
            break;
        //離した。
        case MotionEvent.ACTION_UP:
        	//フラグ判定
        	if(getTouchInfo().mTouch){
            	//判定。
    			int id = hittest(x1, y1, null);

    			//処理分岐。
    			switch(getTouchInfo().mOperate){
    			//攻撃ユニット選択状態。 同じマス位置かを判断
    			case OPERATE_ATTACKUNIT:
    				// Starts the attack only if press and release fall in one cell, and goes
    				// through the thread command instead of changing the subphase directly.
    				int tx0 = virtualToMapBlockX(screenToVirtualX(getTouchInfo().mX0));
    	        	int ty0 = virtualToMapBlockY(screenToVirtualY(getTouchInfo().mY0));
    	        	int tx1 = virtualToMapBlockX(screenToVirtualX(x1));
    	        	int ty1 = virtualToMapBlockY(screenToVirtualY(y1));
    	        	if(tx0 == tx1 && ty0 == ty1){
    	        		//攻撃アニメーションサブフェーズに設定
    	        		getGameMgr().sendThreadCommand(100, 710030, 0);
    	        	}
    	        	break;
    	        //終了選択。
    			case OPERATE_BTN_END:
    				// End and cancel act only when released over the same button they were pressed
    				// on.
    				if(id == RECT_BTN_END){
    					//次のサブフェーズへ
    					judge();
    				}
    				break;
    			//キャンセル
    			case OPERATE_BTN_CANCEL:
    				if(id == RECT_BTN_CANCEL){
    					//ユニット向き入力に戻す。
			            reqChangeSubPhase(710017);
				        break;
			        }
				}
    			getTouchInfo().reset();
    			mBtnInfoMgr.resetPush();
            }

        	break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			//リセット。
			getTouchInfo().reset();
			mBtnInfoMgr.resetPush();
			break;
    	}
    	return true;
    }

    //マップのビュー位置関係の移動。
    private void mapviewposMove(){
		//現在のビュー位置を移動。
		float diffx = getTouchInfo().mX1 - getTouchInfo().mX0;
		// The pixel drag since the press, divided by pixels per cell, gives cells. Example: a 1000
		// px wide map rect with view area 10 gives scale 100, so a 250 px drag to the right puts
		// the view 2.5 cells left of its press position.
		float diffy = getTouchInfo().mY1 - getTouchInfo().mY0;
		float viewscale = calcViewScale();
		diffx /= viewscale;
		diffy /= viewscale;
		float viewposx = getTouchInfo().mViewPosX - diffx;
		float viewposy = getTouchInfo().mViewPosY - diffy;
    	//現在ステージを取得。
    	final GameData.Stage stage = getCurrentStage();
    	if(stage != null){
        	//指定位置とステージのエリアを計算。
        	final float viewarea = stage.getViewArea();
        	// Visible height in cells follows the map rect's aspect; example: a 1000 x 1500 px
        	// rect with view area 10 shows 15 cells down.
        	final float viewarea2 = mRectMainMap.height() * viewarea / mRectMainMap.width();
    		//移動制限作成。
			float sizex1 = -(viewarea - 1);		float sizex2 = stage.getMap().getWidth() - 1;
			// Limits keep at least one map column and row on screen: the view's left edge ranges
			// from -(viewarea - 1) to width - 1, and the same holds vertically.
			float sizey1 = -(viewarea2 - 1);	float sizey2 = stage.getMap().getHeight() - 1;
			if(viewposx < sizex1) viewposx = sizex1;
			if(viewposx > sizex2) viewposx = sizex2;
			if(viewposy < sizey1) viewposy = sizey1;
			if(viewposy > sizey2) viewposy = sizey2;

			//座標セット。
			stage.setViewPos(viewposx, viewposy);
    	}
    }
    //現在ユニット移動。
    private void currentUnitMove(){
		// Picks the cell whose center is closest to the finger, by squared distance, among cells
		// with a non-negative move value that no other unit holds. Example: a finger at (3.2, 4.9)
		// gives 0.25 for (3, 4) and 0.45 for (3, 5), so (3, 4) wins; ties keep the first in row
		// order.
		float x = screenToVirtualX(getTouchInfo().mX1);
		float y = screenToVirtualY(getTouchInfo().mY1);
		double len2 = -1;
		int mapx = -1, mapy = -1;
		GameData.Map map = getMap();
		for(int k = 0; k < map.getHeight(); k++){
			for(int l = 0; l < map.getWidth(); l++){
				GameData.MapChip chip = map.getMapChip(l, k);
				//移動エリア以外は取得しない。
				if(chip.getMoveValue() < 0) continue;
				//他のユニットがいるマスは除外。
				if(!AIMgr.isUnitIsOtherUnit(getCurrentInfo().mUnit, chip.getUnitSide(), chip.getUnitIndex(), getCurrentStage())){
					double px = (double)((float)l + 0.50f);
					double py = (double)((float)k + 0.50f);
					double len3 = ((px - x) * (px - x)) + ((py - y) * (py - y));
					if(len2 < 0 || len3 < len2){
						len2 = len3; mapx = l; mapy = k;
					}
				}
			}
		}
		// len2 stays -1 when no cell qualifies, which leaves the earlier drag cell, or -1, in
		// place.
		if(len2 >= 0){
			getTouchInfo().mDragMapX = mapx;
			getTouchInfo().mDragMapY = mapy;
		}
    }
    //現在ユニット移動終了。
    private void currentUnitMoveEnd(){
    	//ステージを取得して判断。
    	GameData.Stage stage = getCurrentStage();
    	// Commits when the drag ends on another cell or the press lasted at least 500 ms. Example:
    	// tapping the unit's own cell for 300 ms does nothing, while holding it 600 ms keeps the
    	// position and still opens facing input.
    	if(stage != null){
    		GameData.Unit unit = getCurrentInfo().mUnit;
    		if(unit != null){
    			//ドラッグデータの存在を確認。
    			if(getTouchInfo().mDragMapX >= 0 && getTouchInfo().mDragMapY >= 0){
					//元の場所と同じ場所で短時間のタッチ以外だった場合は処理実行。
					if((int)unit.getPosX() != getTouchInfo().mDragMapX || (int)unit.getPosY() != getTouchInfo().mDragMapY || ((getTouchInfo().mTime - getTouchInfo().mTime0) >= 500)){
						unit.setPosX(getTouchInfo().mDragMapX);
						unit.setPosY(getTouchInfo().mDragMapY);
				        //サブフェーズの切り替え。
				    	reqChangeSubPhase(710017);
					} else {
						ToolDbg.logout("-----------------break1");
					}
    			}
    		}
    	}
    }
    //ユニットの向き変更を計算。
   	private int calcCurrentUnitDirection(float x1, float y1){
   		//対象ユニット。
   		GameData.Unit unit = getCurrentInfo().mUnit;
   		// Takes the angle from the unit's cell center to the touch and splits it into four
   		// 90-degree sectors centered on 0, 90, 180 and 270; example: 100 degrees returns 5. The
   		// arrow drawing puts 3 to the right, 7 left, 1 above and 5 below. It returns -1 with no
   		// selected unit or an angle outside 0 to 360.
   		if(unit != null){
	   		//角度取得。
	   		double angle = Funcs.angleDegree(screenToVirtualX(x1), screenToVirtualY(y1),
	   										 unit.getPosX() + 0.5f, unit.getPosY() + 0.5f);
	   		//変更処理。
	   		if(0 <= angle && angle < 45){
	   			return 3;
	   		} else if(45 <= angle && angle < 135){
	   			return 5;
	   		} else if(135 <= angle && angle < 225){
	   			return 7;
	   		} else if(225 <= angle && angle < 315){
	   			return 1;
	   		} else if(315 <= angle && angle <= 360){
	   			return 3;
	   		}
   		}
   		return -1;
   	}
	//攻撃対象が有るかを判断。
    private boolean isExistAttackEnemy(){
    	// Checks whether any enabled unit of the target side stands on one of the selected unit's
    	// attack positions for its current cell and facing, stopping at the first match.
    	ToolDbg.logout("isExistAttackEnemy");
		boolean flg = 		false;
		//ステージを取得。
		GameData.Stage stage = getCurrentStage();
		if(stage != null){
			GameData.Unit selectedunit = getCurrentInfo().mUnit;
			if(selectedunit != null && selectedunit.getUnitTemplate() != null) {
				int x = (int)selectedunit.getPosX();
				int y = (int)selectedunit.getPosY();
				int direction = selectedunit.getDirection();
				ToolDbg.logout("x=" + x);
				ToolDbg.logout("y=" + y);
				ToolDbg.logout("getCurrentInfo().mUnitSide=" + getCurrentInfo().mUnitSide);
				//攻撃位置の数を取得。
				int num = selectedunit.getUnitTemplate().getAttackPosNum();
				//攻撃対象サイドの計算。
				int sideE = getCurrentUnitAttackTargetSide();
				ToolDbg.logout("num=" + num);
				ToolDbg.logout("sideE=" + sideE);
				//有効な敵を取得。
				GameData.UnitList unitlist = stage.getUnitList(sideE);
				for(int i = 0; i < unitlist.size(); i++){
					GameData.Unit unit = unitlist.get(i);
					//存在して有効な場合。
					if(unit != null && unit.isEnable()){
						for(int j = 0; j < num; j++){
							// getAttackPos writes the j-th attack cell for this position and
							// facing into mPos1; only slots for which it returns true are
							// compared.
							if(selectedunit.getUnitTemplate().getAttackPos(x, y, direction, j, mPos1)){
								//攻撃位置とユニットのマス位置が同じかどうかを判断する。
								if(unit.getPosX() == mPos1.getX() && unit.getPosY() == mPos1.getY()){
									// A rescue unit counts only targets below full HP, so with
									// healthy units in reach it goes straight to judge; other
									// units accept any enabled target.
									if(!selectedunit.isRescue() || (unit.getHp() < unit.getHpMax())){
										flg = true;
										break;
									}
								}
							}
						}
						if(flg) break;
					}
				}
			}
		}
		ToolDbg.logout("isExistAttackEnemy -end-> " + flg);
		return flg;
    }
    //現在選択しているユニットの攻撃対象サイドを計算。
    private int getCurrentUnitAttackTargetSide(){
		// Side 1 targets side 0 and every other side targets side 1. Unit type 1070 swaps this to
		// its own side; example: a side-0 unit of that type targets side 0. Returns -1 without a
		// unit or template.
		int sideE = -1;

		GameData.Unit selectedunit = getCurrentInfo().mUnit;
		if(selectedunit != null && selectedunit.getUnitTemplate() != null) {

			switch(getCurrentInfo().mUnitSide){
			case 1:
				sideE = 0;
				break;
			default:
				sideE = 1;
				break;
			}
			//特定のユニット種別は自分のサイドを対象にする。
			if(selectedunit.getUnitTemplate().mUnitType == 1070){
				switch(sideE){
				case 0:
					sideE = 1;
					break;
				case 1:
					sideE = 0;
					break;
				}
			}
		}
		return sideE;
	}
	//攻撃可能位置かを取得。
	private boolean isAttackArea(int x, int y){
		// Both overloads delegate to the attack manager. This one uses the current selection; the
		// other takes any unit, as the animation and CPU-turn drawing need.
		return getAIMgr().getAttackMgr().isAttackArea(getCurrentInfo().mUnit, x, y);
	}
	//攻撃可能位置かを取得。場所とユニットでの判定。
	private boolean isAttackArea(GameData.Unit selectedunit, int x, int y){
		return getAIMgr().getAttackMgr().isAttackArea(selectedunit, x, y);
	}
	//指定マス位置に攻撃可能な対象ユニットがいるかを取得し、いれば currentInfo に設定する。
	private boolean getCurrentAttackUnit(int x, int y, CurrentInfo currentInfo){
		// Judges with mCurrentInfo's unit but writes the result into the given info, so drawing
		// can probe with mCurrentInfoTmp. It clears the target first, then requires an in-range
		// cell holding a unit of the target side, below full HP for a rescue unit.
		GameData.Unit selectedunit = getCurrentInfo().mUnit;
		if(selectedunit != null){
			//攻撃対象サイドと攻撃インデックスを初期化。
			currentInfo.mAttackUnitSide = -1;
			currentInfo.mAttackUnitIndex = -1;
			//攻撃可能位置かを判断。
			if(isAttackArea(x, y)){
				//ステージの存在を判断。
				GameData.Stage stage = getCurrentStage();
				if(stage != null){
					GameData.MapPosInfo mapinfo = stage.getMapPosInfo(x, y);
					if(mapinfo != null){
						//攻撃対象サイドの計算。
						int sideE = getCurrentUnitAttackTargetSide();

						if(mapinfo.mUnitSide == sideE){
							//選択ユニットが回復の場合は、対象のHPが満タンなら選択しない。
							if(selectedunit.isRescue()){
								GameData.Unit unit = stage.getUnit(mapinfo.mUnitSide, mapinfo.mUnitIndex);
								if(unit != null && unit.getHp() >= unit.getHpMax()){
									return false;
								}
							}

							//攻撃対象設定。
							currentInfo.mAttackUnitSide = mapinfo.mUnitSide;
							currentInfo.mAttackUnitIndex = mapinfo.mUnitIndex;
							// Returns true only when both a side and a non-negative index were
							// found on the cell.
							if(currentInfo.mAttackUnitSide != -1 && currentInfo.mAttackUnitIndex >= 0){
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	//ユニット終了に伴う、即時イベントの実行と状態のリセットを行う。
	private boolean finishUnitInputOperation(){
    	// Runs any event tied to the unit before clearing its action flag and returning to free
    	// input; returns the event manager's result, or false when no unit is selected.
    	boolean flg = false;
    	//対象ユニットを取得。
    	if(getCurrentInfo().mUnit != null){
    		//即時イベント判断。
    		flg = getEventMgr().executeIfExist(getCurrentInfo().mUnit, getCurrentFrame());
    		//行動終了に設定。
    		getCurrentInfo().mUnit.setFlagAction(false);
    		//ユーザ入力へ。
            reqChangeSubPhase(710011);
    	}
    	return flg;
    }
    //フェーズ終了のジャッジ。自動で次のサブフェーズに遷移。
    private boolean judgeAndGotoNextSubphase(){
    	// When this returns true, judge skips its remaining steps.
    	return getAIMgr().judgeAndGotoNextSubphase();
    }
    //ユニット操作終了後の判断処理。
    private void judge(){
    	//フェーズ終了判断。
    	if(!judgeAndGotoNextSubphase()){
    		//即時イベントの実行と状態のリセット。
    		if(!finishUnitInputOperation()){
				// Stage 1, turn 1 only, and only when no event ran: after the last own unit has
				// acted, the next-turn tutorial is shown.
				int stageid = getGameData().getGamePlayStatus().mCurrentStageId;
				if(stageid == 1){
					//ステージ１の場合で
					GameData.Stage stage = getCurrentStage();
					int turn = stage.getCurrentTurn();
					if(turn == 1){
						//最初のターンの時
						int playerNum = stage.getUnitNum(0);
						if(playerNum > 0) {
							//行動可能な自分のユニットが残っているか
							boolean allActed = true;
							// Any unit still flagged as able to act ends the check; null slots are
							// skipped.
							for (int i = 0; i < playerNum; i++) {
								GameData.Unit currentUnit = stage.getUnit(0, i);
								if(currentUnit != null){
									if(currentUnit.getFlagAction()){
										allActed = false;
										break;
									}
								}
							}
							if(allActed) {
								//全ユニットが行動済みの場合、次のチュートリアルを表示する
								mAppData.getTutorialMgr().show(TutorialMgr.TUTORIAL_NEXTTURN, 0);
							}
						}
					}
				}

			}
    	}
    }
    //ステージ終了時処理。
    private void endStage(boolean clearflg){
		// Kept before mCurrentStageId is reset to 0, because the clear bookkeeping below looks the
		// stage info up by this id.
		int stageinfoid = getGameData().getGamePlayStatus().mCurrentStageId;
    	//カレントステージを初期化。
    	getGameData().getGamePlayStatus().mCurrentStageId = 0;
    	getGameData().getGamePlayStatus().mContinue = false;
    	//戦況を取得。
    	int state = getCurrentStage().getTermResult();
    	//最大ユニット数を取得。
    	int maxn = getCurrentStage().getCanPlaceUnitNum();
    	//自軍のユニットリストを取得。
    	final GameData.UnitList unitlist = getCurrentStage().getUnitList(0);
    	//全ステージクリア判断。
    	boolean cont = true;
    	//勝利。
    	if(clearflg){
        	//ステージデータ更新。
        	getGameData().getGamePlayStatus().mStateStageId = stageinfoid;
        	//ステージ情報取得。
        	int stageindex = getGameData().getGamePlayStatus().searchStageInfo_byId(stageinfoid);
    		GameData.StageInfo stageInfo = getGameData().getGamePlayStatus().getStageInfo(stageindex);
        	//勝利数加算。
    		getGameData().getGamePlayStatus().mWinCount++;
        	// cont stays true only when the last stage in the list is cleared: play status and the
        	// stage list are then reset and the loop count grows. Any other stage, or an id not
        	// found, sets it false.
        	if(stageInfo != null){
            	//クリアカウント加算。
        		stageInfo.mClearCount++;
            	//最後のステージかを判断。
        		if((stageindex + 1) == getGameData().getGamePlayStatus().getNumStageInfo()){
        			//ステージ情報を初期化して周回数加算。
        			getGameData().getGamePlayStatus().setDefault(false);
        			getGameData().getGamePlayStatus().setDefaultStageInfoList();
        			getGameData().getGamePlayStatus().mRoopCount++;
        		} else {
        			cont = false;
        		}
        	} else {
        		cont = false;
        	}
        	//報酬を計算。
        	int addspirit = 0;
        	// Reward of 200 per unused placement slot. Example: 6 slots and 4 units give 400, so
        	// with 1200 stage money the total score grows by 2100.
        	if(unitlist != null){
        		//配置可能ユニット数と現在の自軍数の差から出す。
        		addspirit = ((maxn - unitlist.size()) * 200);
        	}
        	int money = getCurrentStage().getMoney();
        	//スコア報告。合計。
        	getGameData().getGamePlayStatus().addTotalScore(money + 500 + addspirit);
        	//保存。
        	getGameData().getGamePlayStatus().save(false);
        	// After the last stage, MyData starts over and command 515 is sent. Otherwise stage
        	// money and items carry over, each side-0 unit's experience goes back to its saved
        	// unit, the summed getPrice(113) of those saved units is taken off the money, and
        	// command 500 carries state and money.
        	if(cont){
            	//マイデータを初期化。
            	getGameData().getMyData().setDefault();
            	getGameData().getMyData().save();
            	mAppData.sendCommand(515, 0, 0);
        	} else {
            	//資金を保存して、ユニットの経験値も保存。
            	getGameData().getMyData().addMoney(getCurrentStage().getMoney());
            	//ステージで手に入れたアイテムをマイデータに追加。
            	for(int i = 0; i < getCurrentStage().getItemStockList().size(); i++){
                	getGameData().getMyData().getItemStockList().add(getCurrentStage().getItemStockList().get(i));
            	}
            	//ユニットの値をとりこんでトータル金額計算。
            	maxn = getCurrentStage().getUnitNum(0);
            	int addsilver = 0;
            	for(int i = 0; i < maxn; i++){
            		GameData.Unit unit = getCurrentStage().getUnit(0, i);
            		//ユニットのセーブデータを取得。
            		if(unit != null){
                		// Finds the saved unit by using the unit id as an index into MyData's unit
                		// list.
                		GameData.Unit myUnit = getGameData().getMyData().getUnitList().get(unit.getId());
                		if(myUnit != null){
                    		addsilver += myUnit.getPrice(113);
                    		//マイデータに経験値設定。
                    		myUnit.setExp(unit.getExp());
                		}
            		}
            	}
            	getGameData().getMyData().addMoney(-addsilver);
            	//保存。
            	getGameData().getMyData().save();
            	//ステージクリア表示へ。
            	mAppData.sendCommand(500, state, money);
        	}
        	//サーバー報告
        	mAppData.getServerMgr().start_setData();	//スコア報告
        	// Both server calls run after any win. A loss instead saves play status with true and
        	// sends command 510 with the state.
        	mAppData.getServerMgr().clearDataRank();	//ランキング情報クリア
    	} else {
    		//ステージ保存。
    		getGameData().getGamePlayStatus().save(true);
        	//リスタート。
    		mAppData.sendCommand(510, state, 0);
    	}
    }
    //メインメニュー選択画面に遷移させる。
    private void showMainMenu(){
		mAppData.sendCommand(330);
	}
    //★Draw&Rect Functions
  	//グラフィック描画処理。
  	@Override public void onDrawGrp(Canvas canvas, int surfaceWidth, int surfaceHeight){
  		//表示領域を塗りつぶし
  		mPaint.setColor(Color.BLACK);
  		// Draw order is background, map, buttons, header bar, then the subphase overlay, so later
  		// layers cover the map's edges.
  		canvas.drawRect(0, 0, surfaceWidth, surfaceHeight, mPaint);
		//グラフィック更新。
  	    drawGraph_mainmap(canvas, surfaceWidth, surfaceHeight);		//マップ描画。
		//ボタン描画。
		mBtnInfoMgr.initRect();
		mBtnInfoMgr.draw(canvas);
		//ヘッダー
		if(mRectHeaderArea.width() <= 0){
			getRect(RECT_TOPAREA, 0, mRectHeaderArea);
		}
		getGameMgr().getDrawMgr().drawFillRect(canvas, mRectHeaderArea, AppStatics.COLOR_GAMEMAIN_HEADER);
  	    //サブフェーズ分岐
  	    switch(getSubPhase()){
	  	    //入力待ちの場合
	  	    case 710011:
	  	    // The three input subphases show the selected unit's info plus turn, money and unit
	  	    // count.
	  	    case 710017:
	  	    case 710020:
	  	        //UI更新。
	  	        drawGraph_indicator(canvas, surfaceWidth, surfaceHeight);
	  	        break;
  	    	//ターン開始表示。
  	    	case 710010:
		  	    {
		  	    	String str = getGameData().getTextData().mMsgStartTurn_own;
		  	    	getAIMgr().drawMsg(canvas, surfaceWidth, surfaceHeight, str, AIMgr.RECT_MSG_CENTER);
				}
	    		break;
  	    	//セーブ中。
	    	case 710310:
		  	    {
		  	    	String str = getGameData().getTextData().mMsgSaving;
		  	    	getAIMgr().drawMsg(canvas, surfaceWidth, surfaceHeight, str, AIMgr.RECT_MSG_CENTER);
				}
	    		break;
  	    	//戦闘中。
  	    	case 710030:
  	    	case 710050:
  	    		//戦闘情報描画。
	  	    	if(mRectHeaderArea.width() <= 0){
	  	    		getRect(RECT_TOPAREA, 0, mRectHeaderArea);
	  	    	}
	  	    	// During the animation and CPU turns the attack manager draws its header data;
	  	    	// only when it draws nothing does the CPU turn fall back to the normal header
	  	    	// values.
	  	    	getAIMgr().drawData(canvas, surfaceWidth, surfaceHeight);
	  	    	if(!getAIMgr().getAttackMgr().drawData(canvas, mRectHeaderArea)){
	  	    		if(getSubPhase() == 710050){
	  	    			drawGraph_indicator(canvas, surfaceWidth, surfaceHeight);
	  	    		}
	  	    	}
	  	    	break;
  	    	default:
  	    		break;
  	    }
	}
	//描画矩形取得
	@Override public boolean getRect(int mode, int param1, RectF rect){
		// Layout follows the bottom area height: the header is 1.1 times it and the map fills the
		// space between. Example: a 1080 x 1920 view with a 150 px bottom area gives a 165 px
		// header and map rect (0, 165, 1080, 1770). Unknown modes and a null rect return false.
		if(rect != null){
			float bottomheight = getGameMgr().getDrawMgr().getBottomAreaHeight();
			int viewwidth = mAppData.getGameMgr().getDrawMgr().getViewWidth();
			int viewheight = mAppData.getGameMgr().getDrawMgr().getViewHeight();
			//上部領域の高さ。
			float topap = 1.1f * bottomheight;
			switch(mode){
			//上部戦況表示領域。
			case RECT_TOPAREA:
				rect.set(0, 0, viewwidth, topap);
				return true;
			//下部領域。
			case RECT_BOTTOMAREA:
				rect.set(0, viewheight - bottomheight,
						viewwidth, viewheight);
				return true;
			//メインマップ描画領域
			case RECT_MAP:
        		rect.set(0, topap, viewwidth, viewheight - bottomheight);
				return true;
			//キャンセル
			case RECT_BTN_CANCEL:
				// Outside target choice both buttons take slot 0 of a one-button row and share a
				// rect. In target choice cancel takes slot 0 and end slot 1 of a two-button row;
				// judgeCtrlState shows the end button only there.
				if(getSubPhase() != 710020){
					//下に位置させる設定。
					getGameMgr().getDrawMgr().getRectBottomButton(0, 1, rect);
				} else {
					//下に位置させる設定。
					getGameMgr().getDrawMgr().getRectBottomButton(0, 2, rect);
				}
				return true;
			//終了。
			case RECT_BTN_END:
				if(getSubPhase() != 710020){
					//下に位置させる設定。
					getGameMgr().getDrawMgr().getRectBottomButton(0, 1, rect);
				} else {
					//下に位置させる設定。
					getGameMgr().getDrawMgr().getRectBottomButton(1, 2, rect);
				}
				return true;
			}
		}
		return false;
	}

	//入力クリック判定。
	public int hittest(float x, float y, TouchInfoGameMain touch){
		//タッチ関連初期化。
		if(touch != null){
			// Passing touch info resets it and records the press point and, on the map, the cell
			// and its unit data; passing null only classifies the point.
			touch.reset();
			touch.mX1 = touch.mX0 = x;
			touch.mY1 = touch.mY0 = y;
		}
		//取得処理初期化。
		int id = RECT_BTN_END;
		//メインマップが範囲内だったら。
		if(mRectMainMap.width() > 0 && Funcs.isInRect(mRectMainMap, x, y)){
			// Buttons are tested only outside the map rect, and cancel before end. Outside both,
			// the result is RECT_UNKNOWN.
			id = RECT_MAP;
			//マス情報取得
			float vx = screenToVirtualX(x);
			float vy = screenToVirtualY(y);
			// Example: with map rect top 200, scale 100 and view (2, 3), a touch at (350, 450)
			// gives virtual (5.5, 5.5) and cell (5, 5).
			int mapx = virtualToMapBlockX(vx);
			int mapy = virtualToMapBlockY(vy);
			//マップ位置設定。
			if(touch != null){
				touch.mMapX = mapx;
				touch.mMapY = mapy;
				//マップ位置データ設定。
				GameData.Stage stage = getCurrentStage();
				if(stage != null){
					stage.getMapPosInfo(mapx, mapy, touch.mMapPosInfo);
				}
			}
		} else {
			//ボタン判定。
			mBtnInfoMgr.initRect();
			// Only a button in state 1 can be hit, and its rect is refreshed first because the
			// layout depends on the subphase.
			if(mBtnInfoMgr.getBtnInfo(RECT_BTN_CANCEL).mState == 1 
			&& Funcs.isInRect(mBtnInfoMgr.getBtnInfo(RECT_BTN_CANCEL).mRect, x, y)){
				id = RECT_BTN_CANCEL;
			} else if(mBtnInfoMgr.getBtnInfo(RECT_BTN_END).mState == 1 
			&& Funcs.isInRect(mBtnInfoMgr.getBtnInfo(RECT_BTN_END).mRect, x, y)){
				id = RECT_BTN_END;
			} else {
				id = RECT_UNKNOWN;
			}
		}

		return id;
	}

	//★☆★戻るボタン処理
	@Override public boolean onBackKey(){
		//サブフェーズ分岐。
		switch(getSubPhase()){
		// Back in facing input undoes the drag as cancel does; in target choice it returns to
		// facing input; in free input it opens the menu. The key is reported as handled in every
		// subphase.
		case 710017:
			//ユニット位置と向きを元に戻す。
    		getCurrentInfo().mUnit.setPosX(getCurrentInfo().mPosX0);
    		getCurrentInfo().mUnit.setPosY(getCurrentInfo().mPosY0);
    		getCurrentInfo().mUnit.setDirection(getCurrentInfo().mDir0);
            reqChangeSubPhase(710011);
			break;
		case 710020:
			reqChangeSubPhase(710017);
			break;
		case 710011:
    		showMainMenu();
			break;
		}
		return true;
	}
	//★☆★メニューボタン処理
	@Override public boolean onMenuKey(){
		//サブフェーズ分岐。
		switch(getSubPhase()){
		// Only free input reacts here; the base class still gets the key afterwards.
		case 710011:
			showMainMenu();
			break;
		}
		return super.onMenuKey();
	}


	//★☆★サブフェーズ変更。
	@Override public void reqChangeSubPhase(int subphase){
        // Requests for the current subphase are ignored, so entering one twice never repeats side
        // effects such as endStage, saving or starting an attack.
        ToolDbg.logout("reqChangeSubPhase(" + subphase + ")");
        //サブフェーズ設定。
        if(mSubPhase != subphase){
            mSubPhase = subphase;

            //フレーム時間。
            switch(mSubPhase){
      	  	//ステージ開始。
      	  	case 710001:
	  	      	// A wait of 0 lets onSubPhaseJudge act right away, a positive wait comes from
	  	      	// Funcs.timeToFrameTime, and -1 marks subphases that onSubPhaseJudge does not
	  	      	// advance.
	  	      	mPhaseRestFrameTime = 0;
	  	      	break;
            //ステージクリア。
            case 710005:
                mPhaseRestFrameTime = -1;
                //終了処理。
                endStage(true);
                break;
            //ステージ失敗。
            case 710007:
                mPhaseRestFrameTime = -1;
                //終了処理。
                endStage(false);
                break;
	  	  	//ターン開始表示
	  	  	case 710010:
  	  			mPhaseRestFrameTime = Funcs.timeToFrameTime(1.1777);
  	  			// Saves the current stage each time a player turn banner starts; a continued game
  	  			// also re-enters at this subphase from init.
  	  			save();
 	      		break;
      	  	//ユーザ入力状態。
	  	  	case 710011:
	  	      	// Entering free input clears the selection, so every return here after a move,
	  	      	// cancel or back starts with no unit selected.
	  	      	mPhaseRestFrameTime = -1;
	  	      	//移動選択情報をリセット。
	  	      	getCurrentInfo().reset();
	  	      	break;
      	  	//ユーザユニット向き入力状態。
	  	  	case 710017:
	  	      	mPhaseRestFrameTime = -1;
	  	      	break;
      	  	//攻撃対象の選択状態。
	  	  	case 710020:
	  	      	mPhaseRestFrameTime = -1;
	  	      	break;
	  	  	//攻撃アニメーション。
	  	    case 710030:
	  	      	mPhaseRestFrameTime = -1;
	  	      	{
		  	      	//引数。
		  	      	int inputside 	= getCurrentInfo().mUnitSide;
		  	      	int inputindex 	= getCurrentInfo().mUnitIndex;
		  	      	int targetside 	= getCurrentInfo().mAttackUnitSide;
		  	      	int targetindex = getCurrentInfo().mAttackUnitIndex;
		  	      	// The attack uses the selected unit and the target stored by
		  	      	// getCurrentAttackUnit at press, both still held in mCurrentInfo.
		  	      	getAIMgr().getAttackMgr().start(getCurrentFrame(), inputside, inputindex, targetside, targetindex);
	  	      	}
	  	      	break;
	  	  	//CPU処理。
	  	    case 710050:
		  	  	// The CPU subphase first ends side 0's actions, then starts AIMgr for side 1 at
		  	  	// the current frame.
		  	  	mPhaseRestFrameTime = -1;
		  	  	{
		  	    	//自軍の行動終了。
		  	    	getCurrentStage().endAction(0);
		  	    	//敵の処理へ。
		  	    	getAIMgr().start(1, getCurrentFrame());
		  	    }
		  	  	break;
	  	  	case 710110:
	  	  		mPhaseRestFrameTime = 0;
	  	  		break;
            case 710300:
                // Clears the continue flag and stage id before saving, so init later takes the
                // new-stage path.
                mPhaseRestFrameTime = Funcs.timeToFrameTime(0.377);
                //ゲームデータ保存処理。
                getGameData().getGamePlayStatus().mContinue = false; //コンティニューフラグリセット。
                getGameData().getGamePlayStatus().mCurrentStageId = 0; //カレントステージをリセット。
                getGameData().getGamePlayStatus().save(true);
                break;
            //セーブ中イベント。
            case 710310:
                // The saving message stays up for the wait, after which onSubPhaseJudge switches
                // to phase 110.
                mPhaseRestFrameTime = Funcs.timeToFrameTime(1.377);
                //セーブ
                save();
                mAppData.sendCommand(1001);
                break;
      		default:
      		    break;
		}

            //ボタン状態更新。
            mBtnInfoMgr.judgeCtrlState(getSubPhase());
        }
	}

	//メインマップ描画。
    private void drawGraph_mainmap(Canvas canvas, int surfaceWidth, int surfaceHeight){
   		//ペイントリセット。
   		mPaint.reset();
    	//ステージ。
    	GameData.Stage stage = getCurrentStage();
    	// Scales the canvas by pixels per cell and translates by the view position, so later
    	// drawing works in cell units: a rect from (k, j) to (k + 1, j + 1) covers one map cell.
    	GameData.Map map = getMap();
		if(stage != null && map != null){
	    	//描画矩形。
			RectF rect = mRectMainMap;
			// Sizes the map rect here if init has not yet done so.
			if(rect.width() == 0){
				getRect(RECT_MAP, 0, rect);
			}
			//クリッピング。
			canvas.save();
			canvas.clipRect(rect);
			//描画開始位置設定。
	   		float viewscale = calcViewScale();
			canvas.scale(viewscale, viewscale);
			// The translate runs after the scale, so the rect offset is divided by the scale to
			// stay in screen pixels.
			canvas.translate(-getViewPosX() + (rect.left / viewscale), -getViewPosY() + (rect.top / viewscale));

			//マップ描画。表示範囲のマスを描画し、範囲外は黒で塗る。
			float x0 = getViewPosX();
			float y0 = getViewPosY();
			float x1 = x0 + (rect.width() / viewscale);
			float y1 = y0 + (rect.height() / viewscale);
			int	x2 = (int)(Math.ceil(x1));
			int	y2 = (int)(Math.ceil(y1));
   			// Walks one extra cell past each visible edge and fills cells outside the map with
   			// black. Example: a view at x -0.5 spanning 10 cells covers k from -1 to 11, with k =
   			// -1 black.
   			for(int j = (int)y0 - 1; j <= y2 + 1; j++){
   				for(int k = (int)x0 - 1; k <= x2 + 1; k++){
   	   				if(j >= 0 && j < map.getHeight() && k >= 0 && k < map.getWidth()){
   	   					drawGraph_sub_mapchip(canvas, map.getMapChip(k, j), k, j);
   	   				} else {
   	   					mPaint.setStyle(Paint.Style.FILL);
   	   					mPaint.setColor(Color.rgb(0, 0, 0));
   	   					canvas.drawRect(k, j, k + 1, j + 1, mPaint);
   	   				}
   				}
   			}
   			//敵味方をマップに描画。
			for(int i = 0, num = stage.getUnitListNum(); i < num; i++){
	   			GameData.UnitList unitlist = stage.getUnitList(i);
	   			if(unitlist != null){
		   			for(int j = 0; j < unitlist.size(); j++){
		   				GameData.Unit unit = unitlist.get(j);
		   				if(unit != null){
			   				// Disabled units are drawn by the attack manager instead of the normal
			   				// unit sprite.
			   				if(!unit.isEnable()){
			   					//退却待ち。
			   					getAIMgr().getAttackMgr().drawUnit(canvas, unit);
			   				} else {
			   					//通常ユニット描画。
			   					drawGraph_sub_unit(canvas, unit);
			   				}
		   				}
		   			}
	   			}
	   		}
			//------------------------------------------------
			//サブフェーズ分岐。
			//------------------------------------------------
	  	    switch(getSubPhase()){
		  	//ユーザユニット向き入力状態。
	  	    case 710017:
	  	    	//描画方向更新。
		  	    drawGraph_sub_unitdir(canvas, surfaceWidth, surfaceHeight);
		  	    break;
	  	    //ユーザユニット操作状態。
	  	    case 710011:
			  	//ユニット選択描画。
	  	    	{
			    	//移動先マスの表示。
			    	if(getTouchInfo().mTouch && getTouchInfo().mDragMapX >= 0 && getTouchInfo().mDragMapY >= 0){
			    		int x = getTouchInfo().mDragMapX;
			    		int y = getTouchInfo().mDragMapY;
	   					mPaint.setStyle(Paint.Style.FILL);
	   					mPaint.setColor(Color.argb(100, 255, 0, 0));
	   					canvas.drawRect(x, y, x + 1, y + 1, mPaint);
			    	}
			    	//選択ユニットの表示。
			    	if(getCurrentInfo().mUnit != null){
			    		float x = getCurrentInfo().mUnit.getPosX();
			    		float y = getCurrentInfo().mUnit.getPosY();
	   					mPaint.setStyle(Paint.Style.STROKE);
	   					mPaint.setStrokeWidth(0.08f);
	   					mPaint.setColor(Color.argb(255, 255, 255, 255));
	   					canvas.drawRect(x, y, x + 1, y + 1, mPaint);
			    	}
	  	    	}
	  	    	break;
  	    	case 710030:
  	    	case 710050:
	  			// During the animation and CPU turns the attack manager draws its map effects on
	  			// top.
	  			getAIMgr().getAttackMgr().drawMap(canvas, surfaceWidth, surfaceHeight);
	  			break;
	  	    }
	  	    //マップブロック効果描画。
  	    	getMapBlockEffectInfo().draw(canvas, getCurrentFrame());

       		// Restores the clip and transform saved above, so buttons and header draw in screen
       		// pixels.
       		canvas.restore();
		}
    }
    private CurrentInfo getCurrentInfo(){ return mCurrentInfo; }
    //マップチップ描画。
    private void drawGraph_sub_mapchip(Canvas canvas, GameData.MapChip chip, int x, int y){
    	// Stretches the chip image over its cell, then adds an overlay chosen by subphase: the
    	// move area during a unit drag or CPU turn, and the attack or rescue range while choosing
    	// a target, during the animation, or during a CPU attack.
    	if(chip != null){
    		//画像を設定。
    		Bitmap image = chip.getMapPart().getImageData().mBitmap;
    		if(image != null){
    			mPaint.reset();
    			//マップチップ画像描画。隙間が出ないよう少し広げる。
    			mRect1.set(0, 0, image.getWidth(), image.getHeight());
    			mRectF1.set(x, y, x + 1 + 0.0001f, 0.0001f + (y + 1));
    			canvas.drawBitmap(image, mRect1, mRectF1, mPaint);
    			//移動エリア表示判断。
    			boolean moveflg = false;
    			//攻撃エリア表示判断。
    			boolean attackflg = false;
    			//救助エリア表示判断。
    			boolean rescueflg = false;
                //攻撃対象位置表示判断。
    			boolean hitAttackTarget = false;
    			//サブフェーズ分岐。
    			switch(getSubPhase()){
    			case 710011:
    				// Free input shows the move overlay only while a unit drag is in progress.
    				moveflg = (getTouchInfo().mOperate == OPERATE_UNITMOVE);
    				break;
			  	case 710020:
	      			attackflg = isAttackArea(x, y);
	      			// Uses mCurrentInfoTmp so probing each drawn cell never overwrites the target
	      			// chosen at press in mCurrentInfo. The highlight shows only while touching, and
	      			// only on the cell holding that same target.
	      			if(attackflg && getTouchInfo().mTouch && getCurrentAttackUnit(x, y, mCurrentInfoTmp)){
	      				if(mCurrentInfoTmp.mAttackUnitIndex == getCurrentInfo().mAttackUnitIndex && mCurrentInfoTmp.mAttackUnitSide == getCurrentInfo().mAttackUnitSide){
	      					hitAttackTarget = true;
	      				}
	      			}
	      			//選択ユニットが回復の場合のみ
	      			if(attackflg){
	      				rescueflg = getCurrentInfo().mUnit.isRescue();
	      			}
	      			break;
			  	case 710030:
			  		attackflg = isAttackArea(getAIMgr().getAttackMgr().getCurrentUnit(), x, y);
	      			if(attackflg){
						rescueflg 	= getAIMgr().getAttackMgr().getCurrentUnit().isRescue();
	      			}
			  		break;
			  	case 710050:
			  		moveflg = true;
		  			if(getAIMgr().getAction() == AIMgr.AI_ACTION_ATTACK){
		  				//攻撃可能位置判断。
		  				attackflg = getAIMgr().getAttackMgr().isAttackArea(getAIMgr().getAttackMgr().getCurrentUnit(), x, y);
		  				if(attackflg){
		  					rescueflg = getAIMgr().getAttackMgr().getCurrentUnit().isRescue();
		  				}
		  			}
		  			break;
    			}
    			//ユニット移動。
    			if(moveflg && chip.getMoveValue() < 0){
   					mPaint.setStyle(Paint.Style.FILL);
   					mPaint.setColor(AppStatics.COLOR_AREA_MOVE);
   					canvas.drawRect(x, y, x + 1, y + 1, mPaint);
    			}
    			// The chosen target cell takes priority over the range color, and a rescue unit's
    			// range uses the rescue color.
    			if(hitAttackTarget){
	    			//攻撃対象位置。
   					mPaint.setStyle(Paint.Style.FILL);
   					mPaint.setColor(AppStatics.COLOR_POS_ATTACK);
   					canvas.drawRect(x, y, x + 1, y + 1, mPaint);
    			} else if(attackflg) {
	    			//攻撃エリア。
   					mPaint.setStyle(Paint.Style.FILL);
   					if(rescueflg){
   						mPaint.setColor(AppStatics.COLOR_AREA_RESCUE);
   					} else {
   						mPaint.setColor(AppStatics.COLOR_AREA_ATTACK);
   					}
   					canvas.drawRect(x, y, x + 1, y + 1, mPaint);
    			}
    		}
    	}
    }
    //サブユニット描画。
    private void drawGraph_sub_unit(Canvas canvas, GameData.Unit unit){
    	getGameMgr().getDrawMgr().drawGraph_sub_unit(canvas, unit);
    }
    //サブユニット向き描画。
    private void drawGraph_sub_unitdir(Canvas canvas, int surfaceWidth, int surfaceHeight){
		// Draws four arrow tiles around the selected unit; while a cell next to it is held, the
		// arrow for the direction from the press point uses the highlighted image.
		GameData.Unit unit = getCurrentInfo().mUnit;
		if(unit != null){
			int x = (int)unit.getPosX();
			int y = (int)unit.getPosY();
			//向き検出。
			int dir = -1;
			if(getTouchInfo().mOperate == OPERATE_UNITDIR && getTouchInfo().mTouch){
    			dir = calcCurrentUnitDirection(getTouchInfo().mX0, getTouchInfo().mY0);
			}
  	    	//４方向に表示。
  	    	drawGraph_sub_blockdraw(canvas, x - 1, y, getGameData().getImageResDatabase().get_By(100, (dir == 7) ? 110 : 100, 0, 0).mBitmap);
  	    	drawGraph_sub_blockdraw(canvas, x + 1, y, getGameData().getImageResDatabase().get_By(110, (dir == 3) ? 110 : 100, 0, 0).mBitmap);
  	    	drawGraph_sub_blockdraw(canvas, x, y - 1, getGameData().getImageResDatabase().get_By(130, (dir == 1) ? 110 : 100, 0, 0).mBitmap);
  	    	drawGraph_sub_blockdraw(canvas, x, y + 1, getGameData().getImageResDatabase().get_By(150, (dir == 5) ? 110 : 100, 0, 0).mBitmap);
		}
    }
    //マス位置に画像を描画。
    private void drawGraph_sub_blockdraw(Canvas canvas, int x, int y, Bitmap image){
    	mRectF1.set(x, y, x + 1, y + 1);
		// Draws with mPaint as the caller left it.
		mRect1.set(0, 0, image.getWidth(), image.getHeight());
		canvas.drawBitmap(image, mRect1, mRectF1, mPaint);
    }
    //ヘッダーの指標表示。
    private void drawGraph_indicator(Canvas canvas, int surfaceWidth, int surfaceHeight){
   		//ペイントリセット。
   		mPaint.reset();
		//指標表示。
        if(mRectHeaderArea.width() <= 0){
            getRect(RECT_TOPAREA, 0, mRectHeaderArea);
        }

		// Shows the selected unit's info only while it is enabled, then the turn, money and unit
		// count.
		if(getCurrentInfo().mUnit != null && getCurrentInfo().mUnit.isEnable()){
			getAIMgr().getAttackMgr().drawUnitInfo(canvas, mRectHeaderArea,
				getCurrentInfo().mUnitSide, getCurrentInfo().mUnitIndex, -1f, -1, true, getCurrentInfo().mMapPart);
		}
		//表示。
		draw_indicator_value(canvas);
	}

  	//ターン・資金・戦力を描画。
  	private void draw_indicator_value(Canvas canvas){
		float x = 0, y = 0;
		RectF rectf = mRectF1;
		// Uses the left half of the header, where 63.777 percent of the height is split into three
		// rows with equal gaps. Example: height 120 gives rows about 25.5 px and gaps about 10.9
		// px, so the first row's center is near y 23.6; subtracting half of ascent plus descent
		// turns that center into a baseline.
		rectf.set(mRectHeaderArea);
		rectf.right = rectf.left + rectf.width() / 2;
		//ターン数上限
		int turn = getCurrentStage().getLimitTurn();
		//表示矩形。
		float textHeight = rectf.height() * 0.63777f;
		float itemHeight = textHeight / 3;
		mPaint.setTextSize(itemHeight);
		mPaint.setColor(Color.WHITE);
		for(int i = 0; i < 3; i++){
			switch(i){
			case 0: //ターン
				x = rectf.left + 0.03777f * rectf.width();
	       		y = rectf.top + (((rectf.height() - itemHeight * 3) / 4) + itemHeight) * (i + 1) - itemHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
	    		String str1 = getGameData().getTextData().mMainParamTitleTurn;
	           	canvas.drawText(str1, x, y, mPaint);
	           	//ターン数追加
	       		x = rectf.left + 0.4777f * rectf.width();
				str1 = "" + getCurrentStage().getCurrentTurn();
				// A limit of Integer.MAX_VALUE shows only the current turn; otherwise it reads
				// current/limit, for example 3/20.
				if(turn < Integer.MAX_VALUE) str1 += "/" + turn;
	    		canvas.drawText(str1, x, y, mPaint);
				break;
			case 1: //資金
				x = rectf.left + 0.03777f * rectf.width();
	       		y = rectf.top + (((rectf.height() - itemHeight * 3) / 4) + itemHeight) * (i + 1) - itemHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
	    		String str2 = getGameData().getTextData().mMainParamTitleMoney;
	           	canvas.drawText(str2, x, y, mPaint);
	           	//資金数値加算。
	       		x = rectf.left + 0.4777f * rectf.width();
				str2 = "" + getCurrentStage().getMoney() + getGameData().getTextData().mFundDim;
	    		canvas.drawText(str2, x, y, mPaint);
				break;
			case 2: //戦力
				x = rectf.left + 0.03777f * rectf.width();
	       		y = rectf.top + (((rectf.height() - itemHeight * 3) / 4) + itemHeight) * (i + 1) - itemHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
	    		String str3 = getGameData().getTextData().mMainParamTitleUnitNum;
	           	canvas.drawText(str3, x, y, mPaint);
	           	//戦力値加算。
	       		x = rectf.left + 0.4777f * rectf.width();
				// Counts only the enabled units of side 0.
				str3 = "" + getCurrentStage().getUnitList(0).getEnableUnitNum();
	    		canvas.drawText(str3, x, y, mPaint);
				break;
			}
		}
	}
  	//----------------
	/** AIマネージャゲッタ */
	//----------------
	public AIMgr getAIMgr(){
		return mAIMgr;
	}
	//----------------
	/** イベントマネージャゲッタ */
	//----------------
	public EventMgr getEventMgr(){
		return mEventMgr;
	}
	//----------------
	/** カレントフレーム数 */
	//----------------
	public long getCurrentFrame(){
		return mCurrentFrame;
	}
	//----------------
	/** 現在のステージ取得 */
	//----------------
	private GameData.Stage getCurrentStage(){
		if(getGameData() != null){
			return getGameData().getCurrentStage();
		}
		return null;
	}
	//----------------
	/** 現在のマップ取得 */
	//----------------
	private GameData.Map getMap(){
		if(getCurrentStage() != null){
			return getCurrentStage().getMap();
		}
		return null;
	}
	//----------------
	/** ビュー範囲取得 */
	//----------------
	private float getViewArea(){
		GameData.Stage stage = getCurrentStage();
		// Falls back to 1 with no stage, so calcViewScale still divides by a nonzero value.
		return (stage != null) ? stage.getViewArea() : 1;
	}
	//----------------
	/** ビュー位置ゲッタ */
	//----------------
	private float getViewPosX(){
		GameData.Stage stage = getCurrentStage();
		return (stage != null) ? stage.getViewPosX() : 0;
	}
	//----------------
	/** ビュー位置ゲッタ */
	//----------------
	private float getViewPosY(){
		GameData.Stage stage = getCurrentStage();
		return (stage != null) ? stage.getViewPosY() : 0;
	}
	//----------------
	/** ビュー位置移動 指定位置を中心にする。 */
	//----------------
	public void moveViewPosCenter(float x, float y){
		GameData.Stage stage = getCurrentStage();
		if(stage != null){
			// Subtracts half the view, sized from the rect's aspect. Example: view area 10 and x
			// 12 give view x 7; since x is the cell's top-left corner, the cell sits half a cell
			// right of center.
			if(mRectMainMap.width() != 0){
				//ビューエリア取得。高さ計算。
				final float viewarea = stage.getViewArea();
				final float viewarea2 = mRectMainMap.height() * viewarea / mRectMainMap.width();
				x -= (viewarea / 2);
				y -= (viewarea2 / 2);
				stage.setViewPos(x, y);
			}
		}
	}
	//----------------
	/** ビュー位置移動 現在ビュー位置を考えて、範囲内に入らない時はシフトする。 */
	//----------------
	private void moveViewPosInArea(){
		GameData.Stage stage = getCurrentStage();
		if(stage != null){
			final float sizex = stage.getMap().getWidth();
			final float sizey = stage.getMap().getHeight();
			final float viewarea = stage.getViewArea();
			// Pulls the view inside the map: overflow on the far side shifts it to end at the map
			// edge, then negative values go to 0, so a map smaller than the view ends at 0.
			final float viewarea2 = mRectMainMap.height() * viewarea / mRectMainMap.width();
			float viewposx = getViewPosX();
			float viewposy = getViewPosY();
			//あふれていたら、マップ最大値に移動させる。
			if(viewposx + viewarea > sizex) viewposx = sizex - viewarea;
			if(viewposy + viewarea2 > sizey) viewposy = sizey - viewarea2;
			//負の値の場合は、原点に移動させる。
			if(viewposx < 0) viewposx = 0;
			if(viewposy < 0) viewposy = 0;
			//新しい位置に移動。
			stage.setViewPos(viewposx, viewposy);
		}
	}
	//----------------
	/** ユニット選択時のビュー範囲移動。 */
	//----------------
	public void moveViewPosInRect(float x, float y){
		GameData.Stage stage = getCurrentStage();
		if(stage != null){
			if(mRectMainMap.width() != 0){
				final float viewarea = stage.getViewArea();
				final float viewarea2 = mRectMainMap.height() * viewarea / mRectMainMap.width();
				float viewposx = getViewPosX();
				float viewposy = getViewPosY();
				//ビュー端からの余白の割合。
				final float range = 0.37f;
				float x1 = viewposx + viewarea * range;
				float x2 = viewarea * 0.63f + viewposx;
				float y1 = viewposy + range * viewarea2;
				float y2 = 0.63f * viewarea2 + viewposy;
				if(x < x1){
					viewposx = x - viewarea * range;
				} else if(x + 1 > x2){
					viewposx = x + 1 + viewarea * range - viewarea;
				}
				if(y < y1){
					viewposy = y - range * viewarea2;
				} else if(y + 1 > y2){
					viewposy = y + 1 + range * viewarea2 - viewarea2;
				}
				stage.setViewPos(viewposx, viewposy);
			}
		}
	}

	//----------------
	/** ビュー拡大率計算。 */
	//----------------
	private float calcViewScale(){
   		//描画パラメータ。
   		return mRectMainMap.width() / getViewArea();
	}
	//バーチャル位置をマス位置に。
	private int virtualToMapBlockX(float x){ return (int) Math.floor(x); }
	/**
	 * Rounded down, so a virtual coordinate in (-1, 0) maps to cell -1, off the map. The view may
	 * sit at a negative position (mapviewposMove allows it), so a tap just left of or above the map
	 * lands on no cell.
	 */
	private int virtualToMapBlockY(float y){ return (int) Math.floor(y); }
	//----------------
	/** 画面位置をバーチャル位置にするための関数。 */
	//----------------
	private float screenToVirtualX(float x){
		// Undoes the scale and translate in drawGraph_mainmap, so a touch and the cell drawn under
		// it agree; returns 0 until the map rect has a width.
		return (mRectMainMap.width() == 0) ? 0 : getViewPosX() + ((x - mRectMainMap.left) / calcViewScale());
	}
	//----------------
	/** 画面位置をバーチャル位置にするための関数。 */
	//----------------
	private float screenToVirtualY(float y){
		return (mRectMainMap.width() == 0) ? 0 : getViewPosY() + ((y - mRectMainMap.top) / calcViewScale());
	}
	//----------------
	/** マップブロック効果情報取得。 */
	//----------------
	private EventMgr.MapBlockEffectInfo getMapBlockEffectInfo(){
		return getEventMgr().getMapBlockEffectInfo();
	}

	//ユニット移動開始。移動可能範囲を計算する。
	private boolean startUnitMove(){
		ToolDbg.logout("startUnitMove");
		// Resets the map's move values and lets AIMgr mark the cells the unit can reach from its
		// cell with its template's move; currentUnitMove and the move overlay read these values.
		// Returns false when the stage or unit is missing.
		boolean flg = false;
    	//ステージの存在を判断。
		GameData.Stage stage = getCurrentStage();
		if(stage != null){
			int unitside = getCurrentInfo().mUnitSide;
    		//自ユニットを検索。
    		GameData.Unit unit = stage.getUnit(unitside, getCurrentInfo().mUnitIndex);
    		if(unit != null){
    			stage.getMap().resetMoveValue();
    			getAIMgr().calcMovePos(unit, unitside, (int)unit.getPosX(), (int)unit.getPosY(), unit.getUnitTemplate().getMove(), stage, -1, -1);
    			flg = true;
    		}
		}
		ToolDbg.logout("startUnitMove -end-> " + flg);
		return flg;
	}
	//----------------
	/** セーブ */
	//----------------
	private boolean save(){
		// Saves through GameData; called at each player turn banner and when entering the saving
		// subphase.
		return getGameData().saveCurrentStage();
	}
}
