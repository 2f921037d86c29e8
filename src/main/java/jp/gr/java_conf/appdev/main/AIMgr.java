/*
 * Runs one side's computer-controlled turn as a state machine that onUpdate advances once per
 * frame. It first waits out any pause set by startWait, then finds the next unit able to act,
 * plans its move, slides it along a recorded path, turns it and hands the attack to AttackMgr.
 * Planning floods the stage map with remaining move values through calcMovePos. It then picks a
 * target and a cell to strike from, and walks back from that cell toward the unit to build the
 * path. The map's move values, mUnitActionInfo, mTargetInfo and mCurrentIndex are shared between
 * these steps and reset by start or calcMove. When no unit is left, the side's action is ended and
 * either side 1 is started or a thread command is sent.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.tools.ToolDbg;

public class AIMgr {

	/**
	 * States of mAction. START shows the turn banner in drawData. CALCMOVE picks and plans the
	 * next unit, MOVE animates it, MOVE_FINISH turns it and checks for game end, and
	 * ATTACK_START/ATTACK drive AttackMgr.
	 */
	public static final int AI_ACTION_UNKNOWN=0;
	public static final int AI_ACTION_START=100;
	public static final int AI_ACTION_CALCMOVE = AI_ACTION_START+30;
	public static final int AI_ACTION_MOVE=AI_ACTION_START+50;
	public static final int AI_ACTION_MOVE_FINISH=AI_ACTION_MOVE+3;
	public static final int AI_ACTION_ATTACK_START= AI_ACTION_MOVE+20;
	public static final int AI_ACTION_ATTACK= AI_ACTION_ATTACK_START+10;
	
	//--------------------------------------------------
	private AppData			mAppData = null;
	/**
	 * Created once in the constructor and reused for every attack this manager starts.
	 */
	private AttackMgr 		mAttackMgr = null;
	/**
	 * Index into mSide's unit list. start sets it to -1 so the first searchNextUnit tests index 0.
	 * It is also passed to AttackMgr.start as the attacker's index.
	 */
	private int 			mCurrentIndex = 0;//現在の行動ユニット
	private int 			mSide = -1;
	private GameData.Unit 	mUnit = null;
	
	private long	mCurrentFrame = 0; //現在のゲームフレーム
	/**
	 * A pause of mWaitFrame frames counted from mWaitFrameStart; 0 means no pause is pending.
	 */
	private long	mWaitFrame = 0; //次の経過処理までの待ち時間
	private long	mWaitFrameStart = 0; //待ち時間開始時のフレーム
	private int 	mAction = 0;//AI_ACTION_xxxx
	
	private Funcs.Pos mPos1 = new Funcs.Pos();
	/**
	 * Scratch outputs overwritten on every call of getTargetUnitAndPos and isExistTargetUnit
	 * respectively.
	 */
	private Funcs.Pos mPos2 = new Funcs.Pos();
	private Funcs.Pos mPosFunc1 = new Funcs.Pos();
	
	/**
	 * Drawing objects reused by drawMsg on every frame instead of being created per call.
	 */
	private RectF mRectFMsg = new RectF();
	private Paint mPaint = new Paint();
	

	/**
	 * Plan for the unit now acting: the path, how much of it is walked, the final facing, the
	 * target index and the animation cursor.
	 */
	private UnitActionInfo mUnitActionInfo = new UnitActionInfo();
	/**
	 * Output record filled by getTargetUnitAndPos.
	 */
	private TargetInfo mTargetInfo = new TargetInfo();
		
	//---------------------------------------------------------------
	public AIMgr(AppData appdata){
		mAppData = appdata;
		mAttackMgr = new AttackMgr(mAppData);
	}
	
	//---------------------------------------------------------------
	public void start(int side, long currentFrame){
		// Clearing the map's move values drops any flood left by the other side's planning. The
		// pause of about 1.18 s keeps mAction at START, so drawData shows the turn banner
		// meanwhile.
		mCurrentFrame = currentFrame;
		mCurrentIndex = -1;
		mSide = side;
		mAction = AI_ACTION_START;//初期化後開始する
		startWait(Funcs.timeToFrameTime(1.1777));
		if(getMap()!=null){
			getMap().resetMoveValue();
		}
	}
	
	//---------------------------------------------------------------
	//次の敵を選択する
	public void onUpdate(long currentFrame){
		// The frame is stored before waitFrame runs, so the pause is measured against this frame.
		mCurrentFrame = currentFrame;
		
		if(waitFrame()){
			return;
		}
		
		switch(mAction){
		case AI_ACTION_START:
			mAction = AI_ACTION_CALCMOVE;
			break;
		
		case AI_ACTION_CALCMOVE:
			mUnit = searchNextUnit();
			if(mUnit==null){//全ユニット行動終了
				// The turn is read before endAction so that a turn change caused by ending this
				// side's action can be detected.
				int nTurn = getCurrentStage().getCurrentTurn();
				getCurrentStage().endAction(mSide);
				boolean flgNext = true;
				// Only on a new turn is game end checked; if a result phase command was sent,
				// flgNext becomes false and nothing else is dispatched.
				if( getCurrentStage().getCurrentTurn()>nTurn ){//ターンが変わった場合
					flgNext = !judgeAndGotoNextSubphase();
				}
				if(flgNext){
					// Side 1 finishing sends a thread command, while side 0 finishing restarts
					// this manager for side 1 with a fresh index and banner.
					if( mSide==1 ) {
						getGameMgr().sendThreadCommand(100, 710010, 0);
					}
					else{
						start( 1, mCurrentFrame );
					}
				}
			}
			else{
				// The view is centred on the unit before planning, and the path is then played by
				// MOVE.
				setMapViewPosToUnit(mUnit);
				calcMove();
				mAction = AI_ACTION_MOVE;
			}
			break;
			
		case AI_ACTION_MOVE:
			if(mUnit!=null){
				// move() advances 0.3 path steps per frame and returns true once the last kept
				// cell is reached. A short pause follows before the unit turns.
				if( move() ){
					mAction = AI_ACTION_MOVE_FINISH;
					startWait(Funcs.timeToFrameTime(0.3777));
				}
			}
			break;
			
		case AI_ACTION_MOVE_FINISH:
			if( mUnit!=null ){
				// Applies the facing calcMove chose toward the target from the final cell.
				mUnit.setDirection(mUnitActionInfo.getDirection());
				//勝利条件判定
				if(!judgeAndGotoNextSubphase()) {
					mAction = AI_ACTION_ATTACK_START;
					startWait(Funcs.timeToFrameTime(0.3777));
				}
			}
			break;
			
		case AI_ACTION_ATTACK_START:

			if( mUnit!=null ){
				
				// When no attack starts, the state returns to CALCMOVE and the next unit is taken.
				boolean flgAttack = calcAttack();
				if( flgAttack ){
					mAction = AI_ACTION_ATTACK;
				}
				else{
					mAction = AI_ACTION_CALCMOVE;		
				}
			}
			break;

		case AI_ACTION_ATTACK:			
			// AttackMgr plays its own sequence on each frame until it raises its finish flag.
			getAttackMgr().onUpdate(currentFrame);
			if( getAttackMgr().getFinishFlag() ){
				
				if( !judgeAndGotoNextSubphase() ){
					mAction = AI_ACTION_CALCMOVE;
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	public void drawMap(Canvas canvas, int screen_x, int screen_y){
		
	}
	
	public void drawData(Canvas canvas, int screen_x, int screen_y){
		
		// Only the START state draws anything: the enemy-turn banner, centred on screen.
		int action = getAction();
		
		switch(action){
		case AIMgr.AI_ACTION_START:
			drawMsg(canvas
					, screen_x
					, screen_y
					, getGameData().getTextData().mMsgStartTurn_enemy
					, RECT_MSG_CENTER);
			break;
		default:
			break;
		}
	}
	
	public void drawMsg(Canvas canvas, int screen_x, int screen_y, String msg, int rectType){
		// The return value is not checked; for an unknown type the rectangle keeps its previous
		// bounds.
		getRect(rectType, mRectFMsg);
		
		mPaint.reset();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor( Color.argb(188, 0, 0, 0) );
		canvas.drawRect(mRectFMsg, mPaint);
		
		mPaint.setColor( Color.argb(255, 255, 255, 255) );
		
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Text size is tied to the box height, so the banner scales with the view width.
		mPaint.setTextSize(mRectFMsg.height() * 0.337f);
		
		float tx = (mRectFMsg.left + mRectFMsg.right)/2f;
		// Ascent is negative and descent positive, so subtracting half their sum centres the
		// glyphs vertically. For example, ascent -30 and descent 8 move the baseline 11 px below
		// the box centre.
		float ty = ((mRectFMsg.top + mRectFMsg.bottom)/2f) - ( (mPaint.ascent() + mPaint.descent()) / 2f ); 
		canvas.drawText(msg, tx, ty, mPaint);
	}
	
	public static final int RECT_UNKNOWN = 0;
	public static final int RECT_MSG_CENTER = RECT_UNKNOWN + 1;
	
	private boolean getRect(int type, RectF rectF){
		boolean ret = true;
		
		if(rectF!=null){
			int screen_width = mAppData.getGameMgr().getDrawMgr().getViewWidth();
			int screen_height = mAppData.getGameMgr().getDrawMgr().getViewHeight();
			if(type==RECT_MSG_CENTER){
				// Both sides are derived from the view width. A 1000x600 view gives a 700x130 box
				// at (150, 235) to (850, 365).
				float width = (float)screen_width * 0.7f;
				float height = (float)screen_width * 0.13f;
				float x = ((float)screen_width - width)/2f;
				float y = ((float)screen_height - height)/2f;
				rectF.set(x, y, x+width, y+height);
			}
			else{
				ret = false;
			}
		}
		else{
			ret = false;
		}
		return ret;
	}
	
	
	
	private GameData.Unit searchNextUnit(){
		// Pre-incrementing skips the unit that just acted. The scan stops at the first enabled
		// unit whose action flag is set, or returns null when getUnit yields null for the index.
		mCurrentIndex++;
		GameData.Unit unit = getUnit(mSide , mCurrentIndex);
		while(unit!=null){
			if( unit.isEnable() && unit.getFlagAction() ){//存在&&行動可能ユニット発見
				break;
			}
			mCurrentIndex++;
			unit = getUnit(mSide , mCurrentIndex);
		}
		return unit;
	}
	
	//---------------------------------------------------------------
	private void startWait(long nFrameTime){
		mWaitFrame = nFrameTime;
		mWaitFrameStart = getCurrentFrame();
	}
	private boolean waitFrame(){
		boolean bWait = false;
		
		if( mWaitFrame > 0 ){
			// A wait of 20 started at frame 100 blocks frames 100 to 119. At frame 120 both fields
			// are cleared, and later calls return false at once.
			if( mWaitFrameStart + mWaitFrame > getCurrentFrame() ){
				bWait = true;
			}
			else{
				mWaitFrame = 0;
				mWaitFrameStart = 0;
			}
		}
		
		return bWait;
	}
	
	private long getCurrentFrame(){return mCurrentFrame;}
	
	//---------------------------------------------------------------
	private void calcMove(){
		ToolDbg.logout("calcMove");
		// Clears the previous unit's path, limit, facing and target so none of them carry over.
		mUnitActionInfo.reset();
				
		if(mUnit!=null){
			
			GameData.Stage stage = getCurrentStage();
			GameData.Map map = getMap();
			if(map!=null){
				
				//-----------------------------------------------------------------------------
				//ターゲットユニットを探索
				int targetSide = getTargetSide(mUnit, mSide);
				GameData.UnitList targetList = getUnitList(targetSide);
				// With this unit type, getTargetUnitAndPos considers only targets whose hp is
				// below their maximum.
				boolean flag_owntarget = mUnit.getUnitTemplate().mUnitType==1070;
				ToolDbg.logout("targetSide=" + targetSide);
				ToolDbg.logout("flag_owntarget=" + flag_owntarget);
				int nTargetUnitIndex = -1;
				int nTargetPosX = (int)mUnit.getPosX();
				int nTargetPosY = (int)mUnit.getPosY();
		
				float moveValue0 = mUnit.getUnitTemplate().getMove();
				
				ToolDbg.logout("moveValue(0)=" + moveValue0);
				ToolDbg.logout("mUnit.mAlgorithm=" + mUnit.mAlgorithm);
				//---------------------------------------------------------------------------------

				float moveValue = 0;
				// The algorithm sets the widened search range as a multiple of the template's
				// move. Any other algorithm leaves 0, and the unit then stays put and only looks
				// for a target already in reach.
				switch (mUnit.mAlgorithm){
				case 110:
					moveValue = moveValue0 * 10.0f;
					break;
				case 130:
					moveValue = moveValue0 * 1.0f;//近くの地点
					break;
				case 133:
					moveValue = moveValue0 * 2.0f;//少し先の地点
					break;
				case 135:
					moveValue = moveValue0 * 3.0f;//かなり先の地点
					break;
				default:
					break;
				}
				
				ToolDbg.logout("moveValue0=" + moveValue0);
				ToolDbg.logout("moveValue=" + moveValue);

				if(moveValue>0){
					// The first search uses the unit's true move. Only when it finds no target is
					// it repeated with the widened range. The call returns false only for a null
					// info, so its results are always copied.
					if( getTargetUnitAndPos(mTargetInfo, moveValue0, map, targetList, stage, flag_owntarget) ){
						nTargetUnitIndex = mTargetInfo.mTargetUnitIndex;
						nTargetPosX = mTargetInfo.mTargetPosX;
						nTargetPosY = mTargetInfo.mTargetPosY;
						
						//移動範囲内の敵がいない場合、拡張した移動範囲でターゲットを探す
						if(nTargetUnitIndex<0){
							ToolDbg.logout("↑でターゲット見つからなければ広げた移動範囲でターゲット探す");
							if( getTargetUnitAndPos(mTargetInfo, moveValue, map, targetList, stage, flag_owntarget) ){
								nTargetUnitIndex = mTargetInfo.mTargetUnitIndex;
								nTargetPosX = mTargetInfo.mTargetPosX;
								nTargetPosY = mTargetInfo.mTargetPosY;	
							}
						}
					}
				}
				else{
					// Without movement, the first enabled target standing on one of the unit's
					// attack cells, faced toward it from the current position, is taken.
					nTargetUnitIndex = -1;
					for(int i=0;i<targetList.size();i++){
						GameData.Unit unitTarget = targetList.get(i);
						if(unitTarget!=null && unitTarget.isEnable() ){	
							GameData.Unit unit = mUnit;
							int direction = getUnitDirection(unitTarget, (int)unit.getPosX(), (int)unit.getPosY());
							if( isExistTargetUnit(unit, (int)unit.getPosX(), (int)unit.getPosY(), direction, unitTarget) ){
								nTargetUnitIndex = i;
								break;
							}
						}
					}
				}
				ToolDbg.logout("targetIndex=" + nTargetUnitIndex);
				ToolDbg.logout("targetPosX=" + nTargetPosX);
				ToolDbg.logout("targetPosY=" + nTargetPosY);
				mUnitActionInfo.setTargetUnitIndex(nTargetUnitIndex);
				
				float distance = -1;
				
				//-----------------------------------------------------------------------------
				//ターゲットの方向に移動経路を算出
				if(moveValue>0 && nTargetUnitIndex>=0){
					recordMovePath(nTargetPosX, nTargetPosY, targetList, map);
				}
				// A moving 110 unit with no target in range is left to the approach below, which
				// takes the nearest target itself.
				else if(!(moveValue>0 && mUnit.mAlgorithm == 110)){
					// Falls back to the nearest enabled target by straight-line distance, so a
					// facing can still be set. A target already chosen by the stationary check is
					// kept, since distance starts at -1 and distance > dis can never hold.
					for(int i=0;i<targetList.size();i++){
						GameData.Unit targetT = targetList.get(i);
						if(targetT!=null && targetT.isEnable()){
							float dis = Funcs.distance(mUnit.getPosX(), mUnit.getPosY(), targetT.getPosX(), targetT.getPosY());
							if(nTargetUnitIndex<0 || distance > dis){
								nTargetUnitIndex = i;
								distance = dis;
							}
						}
					}
				}
				ToolDbg.logout("mUnitActionInfo.getNumPos()=" + mUnitActionInfo.getNumPos());
				
				
				
				//-----------------------------------------------------------------------------
				//移動可能な全マップ情報を更新
				map.resetMoveValue();
				// getTargetUnitAndPos leaves the map flooded with the range it used last, possibly
				// the widened one; re-flooding with the real move makes the trimming below count
				// only cells reachable this turn.
				calcMovePos(mUnit, mSide, (int)mUnit.getPosX(), (int)mUnit.getPosY(), mUnit.getUnitTemplate().getMove(), stage, -1, -1);
				//-----------------------------------------------------------------------------
				//ターゲットから一番近い位置へ移動
				if(moveValue>0 && nTargetUnitIndex<0){
					if( mUnit.mAlgorithm == 110){
						for(int i=0;i<targetList.size();i++){
							GameData.Unit targetT = targetList.get(i);
							if(targetT!=null && targetT.isEnable()){
								float dis = Funcs.distance(mUnit.getPosX(), mUnit.getPosY(), targetT.getPosX(), targetT.getPosY());
								if(nTargetUnitIndex<0 || distance > dis){
									nTargetUnitIndex = i;
									distance = dis;
								}
							}
						}						
						if( nTargetUnitIndex>=0){
							GameData.Unit targetT = targetList.get(nTargetUnitIndex);
							int posx = -1;
							int posy = -1;
							distance = -1;
							
							for(int y=0;y<map.getHeight();y++){
								for(int x=0;x<map.getWidth();x++){
									GameData.MapChip mapChip = map.getMapChip(x, y);
									if(mapChip!=null){
										
										// A negative move value marks a cell the flood never
										// wrote, and a non-negative unit index marks an occupied
										// cell. The unit's own cell was flooded with index -1, so
										// it counts as free.
										if( !(mapChip.getMoveValue()<0) && mapChip.getUnitIndex()<0 ){
											float dis = Funcs.distance(x, y, targetT.getPosX(), targetT.getPosY());
											if(distance<0 || distance > dis){
												distance = dis;
												posx = x;
												posy = y;
											}
										}
									}
								}
							}
							
							if(distance>=0){
								recordMovePath(posx, posy, targetList, map);

								mUnitActionInfo.setLimitSize(mUnitActionInfo.getNumPos());
								nTargetPosX = posx;
								nTargetPosY = posy;
							}
						}
					}
				}
				else{
					// The default end point is the current cell, kept when no cell of the path
					// qualifies and the limit stays 0.
					nTargetPosX = (int)mUnit.getPosX();
					nTargetPosY = (int)mUnit.getPosY();
					
					// Trims the path from its far end. The first cell reachable this turn and not
					// held by another unit becomes the end. For example, if cells 4 and 3 of a
					// five-cell path lie beyond this turn's flood, the limit becomes 3 and the
					// unit stops at cell 2.
					for(int i=mUnitActionInfo.getNumPos()-1;i>=0;i--){
						Funcs.Pos pos = mUnitActionInfo.getPos(i);
						if(pos!=null){
							GameData.MapChip mapChip = map.getMapChip(pos.getX(), pos.getY());
							if(mapChip!=null && !(mapChip.getMoveValue()<0)){
								if( !isUnitIsOtherUnit(mUnit, mapChip.getUnitSide(), mapChip.getUnitIndex(), stage) ){
									mUnitActionInfo.setLimitSize(i+1);
									nTargetPosX = pos.getX();
									nTargetPosY = pos.getY();
									break;
								}
							}
	
						}
					}					
				}

				ToolDbg.logout("mUnitActionInfo.getLimitSize()=" + mUnitActionInfo.getLimitSize());
				//-----------------------------------------------------------------------------
				//移動後のユニットの方向を設定
				if(nTargetUnitIndex>=0){
					GameData.Unit unitTarget = targetList.get(nTargetUnitIndex);
					int direction = getUnitDirection(unitTarget, nTargetPosX, nTargetPosY);
					mUnitActionInfo.setDirection(direction);
				}
				
				ToolDbg.logout("mUnitActionInfo.getDirection()=" + mUnitActionInfo.getDirection());
			}
		}
		ToolDbg.logout("calcMove - end " );
	}
	
	/**
	 * Builds the path backward from (px, py), prepending each cell so the list runs from the
	 * unit's first step to the destination. The unit's own cell is never stored. Each step takes
	 * the neighbour with the highest move value, that is the most move remaining. For example, a
	 * unit at (2,2) with move 3 over cost-1 ground floods (3,2)=2 and (4,2)=1; from (4,2) the path
	 * becomes [(3,2), (4,2)].
	 */
	private void recordMovePath(int px, int py, GameData.UnitList targetList, GameData.Map map){
		int x = px;
		int y = py;
		
		if( x != (int)mUnit.getPosX() || y != (int)mUnit.getPosY() ){
			mUnitActionInfo.add(x, y);
		}

		int oldx=0;
		int oldy=0;
		// Kept across steps, so a neighbour is taken only when it beats every value seen so far;
		// when none does, the walk stops short of the unit.
		float smallestMove = -1;
		
		
		while(true){
			if( x == (int)mUnit.getPosX() && y == (int)mUnit.getPosY() ){
				break;
			}
			
			int idx=0;
			boolean flgOuterloop=false;
			for(idx=0;idx<4;idx++){
				int xx=x;
				int yy=y;
				switch(idx){
				case 0:xx-=1;yy=y;break;	
				case 1:xx+=1;yy=y;break;							
				case 2:xx=x;yy-=1;break;	
				case 3:xx=x;yy+=1;break;	
				}

				boolean flgMove = false;
				
				GameData.MapChip mapChip = map.getMapChip(xx, yy);				
				if(mapChip!=null && !(mapChip.getMoveValue()<0) ){
					if(smallestMove<0){
						smallestMove = mapChip.getMoveValue();
						flgMove = true;
					}
					else if(smallestMove < mapChip.getMoveValue()){
						smallestMove = mapChip.getMoveValue();
						flgMove = true;
					}
				}	
				
				if(flgMove){
					oldx = xx;
					oldy = yy;
					flgOuterloop = true;
				}
			}
			
			if(!flgOuterloop){		
				break;//見つからなければだめ
			}
			if( smallestMove<0 ){//ながれはあるけど、通れないところみたい
				break;
			}
			if( oldx == (int)mUnit.getPosX() && oldy == (int)mUnit.getPosY() ){
				break;
			}
			else{
				ToolDbg.logout( "---root add " + oldx + " , " + oldy);					
				mUnitActionInfo.add(oldx, oldy);
				x = oldx;
				y = oldy;
			}
		}
	}
	
	public static boolean isUnitIsOtherUnit(GameData.Unit unit, int side, int index, GameData.Stage stage){
		boolean ret = false;
		if(unit!=null){
			// Returns true only when the stage yields a unit for that side and index and it is a
			// different object from unit, so the acting unit's own cell passes.
			GameData.Unit unitO = stage.getUnit(side, index);
			if(unitO!=null && unit!=unitO){
				ret = true;
			}

		}
		return ret;
	}

	private boolean getTargetUnitAndPos(TargetInfo info, float moveValue, GameData.Map map, GameData.UnitList targetList, GameData.Stage stage, boolean flg_owntarget){
		ToolDbg.logout("getTargetUnitAndPos");
		boolean ret = false;
		
		if(info!=null){
			
			int nTargetUnitIndex = -1;
			int nTargetPosX = -1;
			int nTargetPosY = -1;
			float distance = -1;
			
			//-----------------------------------------------------------------------------
			//移動可能な全マップ情報を更新
			if(moveValue>0){
				// Re-floods the map from the unit's cell with this range. The flood stays on the
				// map after the call and is what calcMove sees next.
				map.resetMoveValue();
				calcMovePos(mUnit, mSide, (int)mUnit.getPosX(), (int)mUnit.getPosY(), moveValue, stage, -1, -1);
					
				for(int i=0;i<targetList.size();i++){
					GameData.Unit unitTarget = targetList.get(i);
					ToolDbg.logout("--" + i);
				
					if(unitTarget!=null && unitTarget.isEnable() ){	
						int xx = -1;
						int yy = -1;
						
						boolean flgOuterloop=false;
						// Approach directions are tried in the order 5, 7, 3, 1, and within each
						// the template's attack offsets in index order. The first candidate cell
						// that is flooded and not held by another unit is used.
						for(int idx=0;idx<4 && !flgOuterloop ;idx++){
							int direction = -1;
							switch(idx){
							case 0:{direction = 5;break;}
							case 1:{direction = 7;break;}
							case 2:{direction = 3;break;}
							case 3:{direction = 1;break;}
							}
				
							for(int idxAttackPos=0;idxAttackPos<mUnit.getUnitTemplate().getAttackPosNum();idxAttackPos++){
												
								Funcs.Pos attackPos = mUnit.getUnitTemplate().getAttackPos(idxAttackPos);
								if(attackPos==null){//出来損ないの隊列データつかんでたら飛ばす
									break;
								}
								// A negative y offset ends the offset list for this direction,
								// just as a null entry does.
								if(!(attackPos.getY() >= 0)){
									break;
								}
			
								if( getUnitDirectionPos(mUnit, idxAttackPos, unitTarget, direction, mPos2) ){
									int xxx = mPos2.getX();
									int yyy = mPos2.getY();
				
									ToolDbg.logout("unitT pos=  " + unitTarget.getPosX() + " , " + unitTarget.getPosY()
											);
									ToolDbg.logout("xx/yy = " + xxx + " , " + yyy);
	
									GameData.MapChip mapChip = map.getMapChip(xxx, yyy);
									if(	mapChip!=null		
										&&!(mapChip.getMoveValue() < 0)	
										&& !isUnitIsOtherUnit(mUnit, mapChip.getUnitSide(), mapChip.getUnitIndex(), stage)
									){
										xx = xxx;
										yy = yyy;
										flgOuterloop = true;
										break;
									}
			
								}						
							}
						}
						
						if(flgOuterloop){								
							float dis = -1;
							if(flg_owntarget){
								if(unitTarget.getHp()<unitTarget.getHpMax()){		
									dis = Funcs.distance(mUnit.getPosX(), mUnit.getPosY(), xx, yy);
									
									ToolDbg.logout("--distancenew=" + dis );
									// Among targets, the one whose strike cell is nearest to the
									// unit in a straight line wins. On equal distance the earlier
									// list index is kept.
									if(nTargetUnitIndex<0 || distance > dis){
										nTargetUnitIndex = i;
										nTargetPosX = xx;
										nTargetPosY = yy;
										distance = dis;
									}
								}
							}		
							else{
								dis = Funcs.distance(mUnit.getPosX(), mUnit.getPosY(), xx, yy);
								ToolDbg.logout("--distancenew=" + dis );
								if(nTargetUnitIndex<0 || distance > dis){
									nTargetUnitIndex = i;
									nTargetPosX = xx;
									nTargetPosY = yy;
									distance = dis;
								}
							}
						}				
					}
				}
				
			}
			// Index and coordinates stay -1 when no target fits or when moveValue is not positive.
			info.mTargetPosX = nTargetPosX;
			info.mTargetPosY = nTargetPosY;
			info.mTargetUnitIndex = nTargetUnitIndex;
			
			ToolDbg.logout("unit pos=  " + mUnit.getPosX() + " , " + mUnit.getPosY() );
			ToolDbg.logout("moveValue=" + moveValue);
			ToolDbg.logout("mTargetPosX=" + info.mTargetPosX);
			ToolDbg.logout("mTargetPosY=" + info.mTargetPosY);
			ToolDbg.logout("mTargetUnitIndex=" + info.mTargetUnitIndex);
			
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Offsets the target's cell by the template's attack offset (x, y). The signs and the swap of
	 * axes are chosen by the pair of the target's facing and the requested direction. For example,
	 * target (5,5) facing 7 with direction 7 and offset (1,2) gives (4,7). Any facing or direction
	 * outside 1, 3, 5, 7 leaves the target's own cell.
	 */
	public static boolean getUnitDirectionPos(GameData.Unit unit, int attackPosIndex, GameData.Unit unitTarget, int direction, Funcs.Pos pos/*out*/){
		boolean ret = false;
		
		if(unitTarget!=null && pos!=null){
			int xx = (int)unitTarget.getPosX();
			int yy = (int)unitTarget.getPosY();
			
			Funcs.Pos attackPos = unit.getUnitTemplate().getAttackPos(attackPosIndex);
			if(attackPos!=null){
				
				int x = attackPos.getX();
				int y = attackPos.getY();
				ToolDbg.logout("unitTarget.getDirection=" + unitTarget.getDirection());		
				switch(unitTarget.getDirection()){
				case 7:
					switch(direction){
					case 7:xx-=x;yy+=y;break;
					case 3:xx+=x;yy-=y;break;
					case 1:xx-=y;yy-=x;break;
					case 5:xx+=y;yy+=x;break;
					}
					break;
					
				case 3:
					switch(direction){
					case 7:xx+=x;yy-=y;break;
					case 3:xx-=x;yy+=y;break;
					case 1:xx+=y;yy+=x;break;
					case 5:xx-=y;yy-=x;break;
					}
					break;
				case 1:
					switch(direction){
					case 7:xx-=y;yy+=x;break;
					case 3:xx+=y;yy-=x;break;
					case 1:xx+=x;yy-=y;break;
					case 5:xx-=x;yy+=y;break;
					}
					break;
				case 5:
					switch(direction){
					case 7:xx+=y;yy-=x;break;
					case 3:xx-=y;yy+=x;break;
					case 1:xx-=x;yy+=y;break;
					case 5:xx+=x;yy-=y;break;
					}
					break;
				}		
				
				pos.set(xx, yy);
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Buckets the angle from the centre of (xx, yy) to the target's cell centre: [0,45) and
	 * [315,360] give 3, [45,135) 5, [135,225) 7, [225,315) 1; anything outside 0..360 returns -1.
	 */
	private int getUnitDirection(GameData.Unit unit, int xx, int yy){
		int direction = -1;
		
		double x1 = unit.getPosX() + 0.5;
		double y1 = unit.getPosY() + 0.5;
		
		
		
		double x2 = xx + 0.5;
		double y2 = yy + 0.5;
		double degree = Funcs.angleDegree(x1, y1, x2, y2);	
		if(0<=degree && degree<45){
			direction = 3;
		}
		else if(45<=degree && degree<135){
			direction = 5;
		}
		else if(135<=degree && degree<225){
			direction = 7;
		}
		else if(225<=degree && degree<315){
			direction = 1;
		}
		else if(315<=degree && degree<=360){
			direction = 3;
		}	
		
		return direction;
	}
	
	private boolean isExistTargetUnit( GameData.Unit unit, int pos_x, int pos_y, int direction, GameData.Unit unitTarget){
		boolean ret = false;
		
		if(unit!=null && unitTarget!=null && unitTarget.isEnable()){
			Funcs.Pos pos1 = mPosFunc1;
			int attackPosNum = unit.getUnitTemplate().getAttackPosNum();
			for(int i=0;i<attackPosNum;i++){
				// The template computes each attack cell from the position and facing. A hit needs
				// an exact match with the target's position, so a target between cells in mid-move
				// does not match.
				if( unit.getUnitTemplate().getAttackPos(pos_x, pos_y, direction, i, pos1) ){
					if( unitTarget.getPosX()==pos1.getX() 
							&& unitTarget.getPosY()==pos1.getY() ){
						ret = true;
						break;
					}
				}
			}
		}
		
		return ret;
	}
	
	//--------------------------------------------------------
	//移動可能なマップ情報を再帰的に更新する
	public void calcMovePos(GameData.Unit unitMain, int side, int x, int y, float moveValue, GameData.Stage stage, int unitSide, int unitIndex){
		GameData.MapChip mapChip1 = stage.getMap().getMapChip(x, y);
		// A cell is written only when its stored value is below the new remaining move. Each cell
		// therefore keeps the best remainder over all routes, and weaker revisits stop the
		// recursion. The cell also records which unit stands on it, or -1, -1.
		if(mapChip1!=null && !(mapChip1.getMoveValue()>=moveValue) ){
			mapChip1.setMoveValue(moveValue);
					
			mapChip1.setUnitSide(unitSide);
			mapChip1.setUnitIndex(unitIndex);
			
			//再帰的に周りのマップを調べる
			calcMovePosSub(unitMain, side, x, y-1, moveValue, stage);
			calcMovePosSub(unitMain, side, x, y+1, moveValue, stage);
			calcMovePosSub(unitMain, side, x-1, y, moveValue, stage);
			calcMovePosSub(unitMain, side, x+1, y, moveValue, stage);			
		}
	}
	
	private void calcMovePosSub(GameData.Unit unitMain, int side, int x, int y, float moveValue, GameData.Stage stage){
		GameData.MapChip mapChip2 = stage.getMap().getMapChip(x, y);
		if(mapChip2!=null){
			GameData.MapPart mapPart2 = mapChip2.getMapPart();
			if(mapPart2!=null){
				float fMoveCost = mapPart2.getMoveCost();
				GameData.MapPosInfo mapPosInfo = stage.getMapPosInfo(x, y);

				int unitSide = -1;
				int unitIndex = -1;
				GameData.Unit unit = stage.getUnit(mapPosInfo.mUnitSide, mapPosInfo.mUnitIndex);
				if( unit!=null && unit.isEnable() ){
					unitSide = mapPosInfo.mUnitSide;
					unitIndex = mapPosInfo.mUnitIndex;
					
					//違う軍はいけない
					if(mapPosInfo.mUnitSide!=side){
						// An enabled unit of another side blocks the cell with a huge cost.
						// Own-side units can be passed through but are still recorded on the cell.
						fMoveCost = 9999999f;
					}
				}

				// Entry is allowed when the cost does not exceed the remaining move, so remainders
				// reach exactly 0 but never go below it. For example, with move 3 on cost-1
				// ground, cells at steps 1, 2 and 3 get 2, 1 and 0.
				if( !(fMoveCost>moveValue) ){
					calcMovePos(unitMain, side, x, y, (moveValue - fMoveCost), stage, unitSide, unitIndex);
				}
			}
		}		
	}
	//---------------------------------------------------------------
	private boolean move(){
		boolean bFinishMove = false;
		
		// The cursor starts at -1, so the first frames (-0.7, -0.4, -0.1) have equal floor and
		// ceiling of 0 and snap the unit to the first path cell. From 0.2 on it interpolates
		// between two cells.
		mUnitActionInfo.incCurrentMoveIndex();
		
		int limitsize = mUnitActionInfo.getCurrentMoveNum();
		ToolDbg.logout("getCurrentMoveNum -> " + limitsize);
		if(limitsize>0){
			
			int limitindex0 = mUnitActionInfo.getCurrentMoveIndex0();
			int limitindex1 = mUnitActionInfo.getCurrentMoveIndex1();
			float limitindex = mUnitActionInfo.getCurrentMoveIndex();
			int imax = limitsize-1;		
			// With a limit of 3, the cursor at 2.3 has ceiling 3 > 2, so the unit is placed on
			// cell 2 and the move ends. A limit of 0 ends the move at once, leaving the unit in
			// place.
			if(limitindex1>imax){
				Funcs.Pos posImax = mUnitActionInfo.getPos(imax);
				mUnit.setPosX(posImax.getX());
				mUnit.setPosY(posImax.getY());
				bFinishMove = true;
			}
			else{
				if(limitindex0<limitindex1){
				
					float ratio = (limitindex-limitindex0)/(limitindex1-limitindex0);
					Funcs.Pos pos0 = mUnitActionInfo.getPos(limitindex0);
					Funcs.Pos pos1 = mUnitActionInfo.getPos(limitindex1);
					
					float xx = pos0.getX() + (pos1.getX()-pos0.getX()) * ratio;
					float yy = pos0.getY() + (pos1.getY()-pos0.getY()) * ratio;
					
					int direction = mUnit.getDirection();
					if(pos0.getX()<pos1.getX()){
						direction = 3;
					}
					else if(pos0.getX()>pos1.getX()){
						direction = 7;
					}
					// A vertical step overrides a horizontal one when choosing the facing for this
					// frame.
					if(pos0.getY()<pos1.getY()){
						direction = 5;
					}
					else if(pos0.getY()>pos1.getY()){
						direction = 1;
					}
					mUnit.setPosX(xx);
					mUnit.setPosY(yy);	
					mUnit.setDirection(direction);
										
				}
				else{
					Funcs.Pos pos0 = mUnitActionInfo.getPos(limitindex0);
					mUnit.setPosX(pos0.getX());
					mUnit.setPosY(pos0.getY());
				}
			}
		}
		else{
			bFinishMove = true;
		}
		
		setMapViewPosToUnit(mUnit);
		
		return bFinishMove;
	}
	
	
	//---------------------------------------------------------------
	private boolean calcAttack(){
		ToolDbg.logout("calcAttack");
		boolean ret = false;

		if(mUnit!=null){
			int targetSide = getTargetSide(mUnit, mSide);
			int unitIndex = mUnitActionInfo.getTargetUnitIndex();
			
			GameData.UnitList targetList = getUnitList(targetSide);
			// The attack proceeds only when the list returns a unit for the planned index.
			// AttackMgr.start then decides whether an attack actually begins.
			if(targetList.get(unitIndex)!=null){
				ret = getAttackMgr().start(getCurrentFrame(), mSide, mCurrentIndex, targetSide, unitIndex);				
			}
		}
		
		ToolDbg.logout("calcAttack - end " + ret);
		return ret;
	}
	
	public int getAction(){return mAction;}	
	public GameData.Unit getCurrentUnit(){return mUnit;}
	public AttackMgr getAttackMgr(){return mAttackMgr;}
	
	//---------------------------------------------------------------
	private GameMgr getGameMgr(){
		if(mAppData!=null){
			return mAppData.getGameMgr();
		}
		else{
			return null;
		}
	}
	
	private GameData getGameData(){
		if(null!=getGameMgr()){
			return getGameMgr().getGameData();
		}
		else{
			return null;
		}
	}

	private GameData.Stage getCurrentStage(){
		if(getGameData()!=null){
			return getGameData().getCurrentStage();
		}
		else{
			return null;
		}
	}

	private GameData.Map getMap(){
		if(getCurrentStage()!=null){
			return getCurrentStage().getMap();
		}
		else{
			return null;
		}
	}
	
	private GameData.Unit getUnit(int side, int index){
		if(getCurrentStage()!=null){
			return getCurrentStage().getUnit(side, index);
		}
		else{
			return null;
		}
	}
	
	private GameData.UnitList getUnitList(int side){
		if(getCurrentStage()!=null){
			return getCurrentStage().getUnitList(side);
		}
		else{
			return null;
		}
	}
	
	
	private int getTargetSide(GameData.Unit unit, int side){
		int targetSide = -1;
		if(unit!=null  && side!=-1){
			// Rescue units aim at their own side. A null unit or unset side gives -1.
			if( unit.isRescue() ){
				targetSide = side;
			}
			else{
				targetSide = getOtherSide(side);
			}
		}
		return targetSide;
	}
	
	private PhaseMgrGameMain getPhaseMgrGameMain(){
		PhaseMgrGameMain ret = null;
		
		// Casts the current phase manager only when it reports phase 710. Otherwise null is
		// returned and the view is not moved.
		if(mAppData.getGameMgr().getCurrentPhaseMgr().getPhase()==710){
			ret = (PhaseMgrGameMain) mAppData.getGameMgr().getCurrentPhaseMgr();
		}
		
		return ret;
	}
	
	private void setMapViewPosToUnit(GameData.Unit unit){
		if(unit!=null){
			PhaseMgrGameMain pMgr = getPhaseMgrGameMain();
			if(pMgr!=null){
				
				pMgr.moveViewPosInRect( unit.getPosX(), unit.getPosY());
			}
		}
	}
	
	
	public boolean judgeAndGotoNextSubphase(){
		boolean ret = false;
		
		// judgeGameEnd returns -1 while undecided. Result 0 sends one phase command and any other
		// result sends another. A true return tells callers to stop advancing the machine.
		int resultNo = getCurrentStage().judgeGameEnd();
		if(resultNo!=-1){//決着
			ret = true;
			int phase = 0;
			if(resultNo==0){ phase = 710005; }
			else{ phase = 710007; }
			
			getGameMgr().sendThreadCommand(100, phase, 0);
		}
			
		return ret;
	}
	
	private int getOtherSide(int side){
		// Any side other than 0 maps to 0.
		return (side==0) ? 1 : 0;
	}
	
	/**
	 * The path list is prepended by recordMovePath, so index 0 is the first step. mLimitSize is
	 * how many leading cells move() will walk.
	 */
	private class UnitActionInfo{
		private List<Funcs.Pos> mMovePosList = new ArrayList<Funcs.Pos>();
		private int mLimitSize = 0;//移動数
		private int mDirection = -1;//攻撃時のユニットの方向
		private int mTargetUnitIndex = -1;
		/**
		 * Fractional position along the path, advanced by 0.3 per call of incCurrentMoveIndex. Its
		 * floor and ceiling choose the two cells move() interpolates between.
		 */
		private float mCurrentMoveIndex = -1;
		
		public UnitActionInfo(){
			
		}
		
		public int getCurrentMoveNum(){return mLimitSize;}	
		public void incCurrentMoveIndex(){mCurrentMoveIndex+=0.3f;}
		public float getCurrentMoveIndex(){return mCurrentMoveIndex;}	

		public int getCurrentMoveIndex0(){return (int)mCurrentMoveIndex;}	
		public int getCurrentMoveIndex1(){return (int)Math.ceil(mCurrentMoveIndex);}	
		
		
		
		public void reset(){ 
			mMovePosList.clear();
			mLimitSize = 0;
			mDirection = -1;
			mTargetUnitIndex = -1;
			mCurrentMoveIndex = -1;
		}
		
		
		public void add(int x, int y){mMovePosList.add(0, new Funcs.Pos(x, y));}
		public Funcs.Pos getPos(int index){
			Funcs.Pos ret = null;
			// Out-of-range indices return null rather than throwing.
			if(index>=0 && index<mMovePosList.size() ){
				ret = mMovePosList.get(index);
			}
			return ret;
		}
		public int getNumPos(){return mMovePosList.size();}	
		public int getLimitSize(){return mLimitSize;}
		public void setLimitSize(int size){mLimitSize=size;}
		
		public int getDirection(){return mDirection;}
		public void setDirection(int direction){mDirection=direction;}
		
		public int getTargetUnitIndex(){return mTargetUnitIndex;}
		public void setTargetUnitIndex(int index){mTargetUnitIndex=index;}
	}
	
	private class TargetInfo{
		public int mTargetPosX;
		public int mTargetPosY;
		public int mTargetUnitIndex;
	}

	
	
}
