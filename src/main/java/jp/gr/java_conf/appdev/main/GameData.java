/*
 * Holds the whole state of a turn-based tactics game in one object. That state is the saved play
 * progress and stage table (GamePlayStatus, StageInfo), the player's persistent roster, money and
 * items (MyData), and the battle now running (Stage with its Map, two UnitLists, events and
 * items). It also holds the definition lists that other code fills through GameDataInit. The inner
 * classes are non-static, so each one reaches this instance's lists, AppData context and
 * GamePlayStatus. Each persisted type brackets its fields with Serializer in(name + index) and
 * out(), and on read resets to defaults first so that missing keys keep default values. init()
 * must run before anything else; static helpers derive levels, experience, prices and stats.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.game.tactics.R;
import jp.gr.java_conf.appdev.main.Funcs.Pos;
import jp.gr.java_conf.appdev.main.GameDataImage.ImageData;
import jp.gr.java_conf.appdev.main.GameDataImage.ImageResDatabase;
import jp.gr.java_conf.appdev.tools.Serializer;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

/**
 * Owns every game-data container; callers reach them through the getters or build new inner-class
 * objects through the create methods.
 */
public class GameData {
	private AppData mAppData = null;
	
	/**
	 * Set at the end of init() and cleared by release(); isInit() reports it.
	 */
	private boolean mFlagInit = false;
	private GamePlayStatus mGamePlayStatus = null;
	private MyData mMyData = null;
	
	/**
	 * Receives the lifecycle calls (init, phase, stage) that this class forwards to it; each
	 * forwarding method returns false while it is still null.
	 */
	private GameDataInit mGameDataInit = null;
	private UnitTemplateList mUnitTemplateList = null;
	private MapPartList mMapPartList = null;
	private ItemDataList mItemDataList = null;
	private ImageResDatabase mImageResDatabase = null;
	private TextData mTextData = null;
	
	/**
	 * The battle in progress, or null; init() reads it back after initStage to decide whether a
	 * saved stage can resume.
	 */
	private Stage mCurrentStage = null;
	/**
	 * Created eagerly and never replaced, so getUnitDetail() never returns null.
	 */
	private UnitDetail mUnitDetail = new UnitDetail();
	
	public GameData(AppData appdata){
		mAppData = appdata;
	}
	
	public boolean isInit(){ return mFlagInit; }
	
	/**
	 * Only creates objects that are still null, so a second init() after release() reuses the same
	 * containers. The order matters: GameDataInit.init() runs before the saved status and MyData
	 * are loaded, and units read from save files look up their templates in the lists that
	 * GameDataInit has filled. Always returns true.
	 */
	public boolean init(){
		// setDefault(true) also generates a new account value, which load() below replaces if a
		// saved one exists.
		if(getGamePlayStatus() == null){ mGamePlayStatus = new GamePlayStatus(); }
		getGamePlayStatus().setDefault(true);
		
		// MyData's constructor calls addUnit, which returns false while the template list is still
		// null. On the first init this list is created on the next lines, so the constructor adds
		// no units; load() runs setDefault again once the list exists.
		if(mMyData == null){ mMyData = new MyData(); }
		if(mGameDataInit == null){ mGameDataInit = new GameDataInit(mAppData); }
		if(mUnitTemplateList == null){ mUnitTemplateList = new UnitTemplateList(); }
		if(mMapPartList == null){ mMapPartList = new MapPartList(); }
		if(mItemDataList == null){ mItemDataList = new ItemDataList(); }
		if(mImageResDatabase == null){ mImageResDatabase = new ImageResDatabase(); }
		if(mTextData == null){
			mTextData = new TextData();
			// TextData.init loads its strings only once, so this only happens when the object is
			// first created.
			mTextData.init(mAppData.getContext());
		}
		
		mGameDataInit.init();
		// A full load (flagSkip false) also reads the per-stage clear counts into the StageInfo
		// entries that already exist.
		getGamePlayStatus().load(false);
		getMyData().load();
		
		boolean flagNormal = false;
		if(
			(getGamePlayStatus().mCurrentStageId > 0) && (getGamePlayStatus().mContinue == true)
		){
			// A do/while(false) is used as a block that can be left early with break; the same
			// pattern appears throughout this class.
			do{
				// The stage is rebuilt from its id first, and the saved battle state is then laid
				// over it, because Stage.serialize stores only units, events, turn, items, money
				// and view, not the map or stage id.
				initStage(getGamePlayStatus().mCurrentStageId);
				if(getCurrentStage() == null){ break; }
				// Reading the saved stage file back (load = true) at index 0, the same index
				// saveCurrentStage writes.
				if(getCurrentStage().serialize(true, 0) == false){ break; }
				
				flagNormal = true;
			}while(false);
		}

		// no resumable stage: clear the continue state
		if(flagNormal == false){
			getGamePlayStatus().mCurrentStageId = 0;
			getGamePlayStatus().mContinue = false;
			getGamePlayStatus().save(true);
		}
		
		mFlagInit = true;
		return true;
	}
	/**
	 * Only clears the flag and forwards to GameDataInit. The containers stay allocated, and a
	 * later init() reuses them. Returns false if init() never created GameDataInit.
	 */
	public boolean release(){
		mFlagInit = false;
		
		if(mGameDataInit == null){ return false; }
		mGameDataInit.release();
		
		return true;
	}
	/**
	 * Pure forwarding; returns false only when GameDataInit does not exist yet.
	 */
	public boolean initPhase(){
		if(mGameDataInit == null){ return false; }
		mGameDataInit.initPhase();
		
		return true;
	}
	public boolean releasePhase(){
		if(mGameDataInit == null){ return false; }
		mGameDataInit.releasePhase();
		
		return true;
	}

	/**
	 * Forwards the stage id to GameDataInit. Whether a current stage results is checked by callers
	 * through getCurrentStage(), as init() does.
	 */
	public boolean initStage(int stage_id){
		if(mGameDataInit == null){ return false; }
		mGameDataInit.initStage(stage_id);
		
		return true;
	}
	public boolean releaseStage(){
		if(mGameDataInit == null){ return false; }
		mGameDataInit.releaseStage();
		
		return true;
	}
	
	/**
	 * Writes the current battle to the Stage file and, on success, saves the status with mContinue
	 * set. The next init() then resumes it. Returns false when there is no stage or the write
	 * fails.
	 */
	public boolean saveCurrentStage(){
		boolean flagNormal = false;
		
		do{
			Stage stage = getCurrentStage();
			if(stage == null){ break; }
			
			// Set before the stage write. If that write fails, the flag stays true in memory, but
			// the status file is not saved here.
			getGamePlayStatus().mContinue = true;
			if(stage.serialize(false, 0) == false){ break; }
			
			// flagSkip true writes only the status fields, not the StageInfo clear counts.
			getGamePlayStatus().save(true);
			flagNormal = true;
		}while(false);
		
		return flagNormal;
	}
	
	public GamePlayStatus getGamePlayStatus(){ return mGamePlayStatus; }
	public MyData getMyData(){ return mMyData; }
	public Stage getCurrentStage(){ return mCurrentStage; }
	public UnitDetail getUnitDetail(){ return mUnitDetail; }
	public void setCurrentStage(Stage stage){ mCurrentStage = stage; }
	public MapPartList getMapPartList(){ return mMapPartList; }
	public void setMapPartList(MapPartList p){ mMapPartList = p; }
	public GameDataInit getGameDataInit(){ return mGameDataInit; }
	public UnitTemplateList getUnitTemplateList(){ return mUnitTemplateList; }
	public ImageResDatabase getImageResDatabase(){ return mImageResDatabase; }
	public TextData getTextData(){ return mTextData; }
	public ItemDataList getItemDataList(){ return mItemDataList; }
	
	/**
	 * The inner classes are non-static, so code outside GameData needs an instance of it to
	 * construct them; these factories provide that.
	 */
	public Map createMap(){ return new Map(); }
	public Stage createStage(){ return new Stage(); }
	public MapPart createMapPart(int type){ return new MapPart(type); }
	public UnitTemplate createUnitTemplate(){ return new UnitTemplate(); }
	public Unit createUnit(){ return new Unit(); }
	public EventData createEventData(){ return new EventData(); }
	public ItemData createItemData(){ return new ItemData(); }
	public ItemStock createItemStock(){ return new ItemStock(); }
	public StageInfo createStageInfo(){ return new StageInfo(); }
	
	/**
	 * Maps the random values 0 to 3 onto the four direction codes that UnitTemplate.getAttackPos
	 * accepts (1, 7, 3, 5). Any other random value leaves the initial 1.
	 */
	public static int getRndDirection(){
		int direction = 1;
		switch(Tools.getRandomInt(4)){
			case 0: direction = 1; break;
			case 1: direction = 7; break;
			case 2: direction = 3; break;
			case 3: direction = 5; break;
		}
		return direction;
	}
	
	/**
	 * Inverse of calcCurrentExp: level is the whole cube root of exp + 1, so level L starts at exp
	 * L^3 - 1. For example, exp 0 gives level 1, exp 7 gives cbrt(8) = level 2, and exp 10 gives
	 * cbrt(11) ≈ 2.22, which truncates to level 2. Negative exp counts as 0, so the result is
	 * never below 1. Because pow is floating point, a root that is a whole number can come out
	 * just short of it, so a level whose first exp is reached is counted up: exp 63 gives level 4.
	 */
	public static int calcCurrentLevel(int exp){
		int level = 
			(int)Math.pow(
				(exp < 0 ? 0 : exp) + 1.0,
				1.0 / 3.0
			);
		if(Math.pow(level + 1, 3.0) <= (exp < 0 ? 0 : exp) + 1.0){ level++; }
		return level;
	}
	/**
	 * Experience at which a level starts: level cubed minus one, clamped to 0. Level 1 gives 0,
	 * level 2 gives 7, level 3 gives 26, and level 0 or below gives 0.
	 */
	public static int calcCurrentExp(int level){
		int exp = (int)(Math.pow(level, 3.0) - 1.0);
		return exp < 0 ? 0 : exp;
	}
	/**
	 * Bases the reward on the exp gap of the enemy's level. For enemy level 2 the gap is 26 - 7 =
	 * 19. With param 0 the reward is 19 / 2 = 9; with param 50 it is 19 * 1.5 / 4 = 7.125,
	 * truncated to 7.
	 */
	public static int calcBattleGetExp(int pc_level, int enemy_level, int param){
		int levelup_need_exp = calcCurrentExp(enemy_level + 1) - calcCurrentExp(enemy_level);
		int get_exp = 
			param > 0 ? (int)(levelup_need_exp  * (1.0f + (float)param / 100.0f) / 4.0f) : levelup_need_exp / 2;
		// A stronger attacker divides the reward by the level gap plus 2. For attacker level 5
		// against enemy level 2 the divisor is 5, so 9 becomes 1. The last line keeps the result
		// at least 1.
		if(pc_level > enemy_level){ get_exp /= (pc_level - enemy_level) + 2; }
		return get_exp < 1 ? 1 : get_exp;
	}
	
	/**
	 * The unit type selects a base price, and an unlisted type gives 0. With type 1010 (base 1200)
	 * at level 3: kind 100 gives 1200 + 400 = 1600, and kind 110 gives a quarter of that, 400.
	 */
	public static int calcUnitPrice(int level, int unitType, int kind){
		int base_price = 0;
		switch(unitType){
			case 1000: base_price = 500; break;
			case 1010: base_price = 1200; break;
			case 1030: base_price = 800; break;
			case 1050: base_price = 1500; break;
			case 1070: base_price = 1000; break;
		}
		switch(kind){
			case 100:
				return base_price + ((level - 1) * 200);
			case 110:
				return (base_price + ((level - 1) * 200)) / 4;
			case 113:
				// Integer division happens first: 1200 / 100 * 2 = 24, and level 3 adds 15, giving
				// 39.
				return base_price / 100 * 2 + (level * 5);
			case 115:
				// Grows with the fourth root of the level. At level 3, 3^0.25 ≈ 1.316, so 1200 +
				// 263.2 truncates to 1463, and a quarter of that is 365. Level 1 gives base_price
				// / 4.
				return ((level > 1) ? (int)(base_price + 200.0 * Math.pow(level, 0.25)) : base_price) / 4;
		}
		// Any unlisted kind is priced like kind 100.
		return base_price + ((level - 1) * 200);
	}
	
	/**
	 * The stat is (coef_level * level + adjust_value) * adjust_coef, truncated. The type and kind
	 * pick the two constants, and an unmatched pair gives 0. For type 1000, kind 100, level 4 on
	 * side 0 the result is 4 + 88 = 92. Kind 130 uses half the level: 0.5 * 4 + 100 = 102.
	 */
	private static int calcParamValue(int level, int type, int kind, int side, int roopCount){
		float coef_level = 0.0f, adjust_value = 0.0f;
		float adjust_coef = 1.0f;
		
		// the enemy side grows stronger with each loop of the game
		if(side == 1){
			// A negative count is treated as 1. A count of 0 stays 0 and leaves the multiplier at
			// 1.
			if(roopCount < 0){ roopCount = 1; }
			// Each loop adds about 2.8%. With a count of 2 the multiplier is 1.05554, so the 92
			// above becomes 97.
			adjust_coef = 0.02777f * (float)roopCount + 1.0f;
		}
		
		switch(type){
		case 1000:
			if(kind == 100){ coef_level = 1.0f; adjust_value = 88.0f; }
			else if(kind == 110){ coef_level = 1.0f; adjust_value = 100.0f; }
			else if(kind == 130){ 
				coef_level = 0.5f;
				adjust_value = 100.0f; 
			}
			break;
		case 1010:
			if(kind == 100){ coef_level = 1.0f; adjust_value = 73.0f; }
			else if(kind == 110){ coef_level = 1.0f; adjust_value = 80.0f; }
			else if(kind == 130){ 
				coef_level = 0.5f;
				adjust_value = 100.0f; 
			}
			break;
		case 1030:
			if(kind == 100){ coef_level = 1.0f; adjust_value = 68.0f; }
			else if(kind == 110){ coef_level = 1.0f; adjust_value = 70.0f; }
			else if(kind == 130){ 
				coef_level = 0.5f;
				adjust_value = 100.0f; 
			}
			break;
		case 1050:
			if(kind == 100){ coef_level = 1.0f; adjust_value = 110.0f; }
			else if(kind == 110){ coef_level = 1.0f; adjust_value = 60.0f; }
			else if(kind == 130){ 
				coef_level = 0.5f;
				adjust_value = 100.0f; 
			}
			break;
		case 1070:
			if(kind == 100){ coef_level = 1.0f; adjust_value = 20.0f; }
			else if(kind == 110){ coef_level = 1.0f; adjust_value = 60.0f; }
			else if(kind == 130){ 
				coef_level = 0.5f;
				adjust_value = 100.0f; 
			}
			break;
		}

		return (int)(
			(coef_level *(float)level + adjust_value) * adjust_coef
		);
	}
	
	/**
	 * Swaps side 0 and side 1; any other value returns -1, which Stage.getStageSideInfo and
	 * getUnitList turn into null.
	 */
	public static int getOtherSide(int side){
		if(side == 0){ return 1; }
		else if(side == 1){ return 0; }
		return -1;
	}
	
	/**
	 * Saved progress across stages. The scalar fields, account and name are stored under the
	 * "GamePlayStatus" file, and each StageInfo stores only its clear count.
	 */
	public class GamePlayStatus{
		public List<StageInfo> mStageInfoList = new ArrayList<StageInfo>();
		/**
		 * The stage whose StageInfo decides which shop levels are open (see isEnableShopLevel).
		 */
		public int mStateStageId = 0;
		/**
		 * Together with mContinue, this marks a battle that init() will try to resume; 0 means
		 * none.
		 */
		public int mCurrentStageId = 0;
		public boolean mContinue = false;
		public int mWinCount = 0;
		public int mBattleCount = 0;
		/**
		 * Passed to calcParamValue, where it raises side 1's stats.
		 */
		public int mRoopCount = 1;
		private int mTotalScore = 0;
		private String mAccount = null;
		private String mName = null;
		
		/**
		 * A partial reset clears the stage pointers and counters but keeps the loop count, total
		 * score, account and name. A full reset also creates a new account and clears the name.
		 */
		public void setDefault(boolean flagFullReset){
			mStateStageId = 0;
			mCurrentStageId = 0;
			mContinue = false;
			mWinCount = 0;
			mBattleCount = 0;
			
			if(flagFullReset == true){
				mRoopCount = 1;
				mTotalScore = 0;
				mAccount = Tools.copyStr(AccountGenerator.generate());
				mName = null;
			}
		}
		
		/**
		 * flagSkip true handles only the scalar fields and leaves the StageInfo entries out.
		 */
		public boolean save(boolean flagSkip){
			return serialize(false, flagSkip);
		}
		public boolean load(boolean flagSkip){
			return serialize(true, flagSkip);
		}
		/**
		 * Opens the "GamePlayStatus" file for read or write. It returns false when the open fails
		 * or the nested serialize fails. close() is only reached on success.
		 */
		private boolean serialize(boolean flagLoad, boolean flagSkip){
			boolean flagNormal = false;
			do{
				Serializer inst = new Serializer(mAppData.getContext());
				if(inst.open(flagLoad, "GamePlayStatus") == false){ break; }
	
				if(serialize(inst, 0, flagSkip) == false){ break; }
				
				inst.close();
				flagNormal = true;
			}while(false);
			return flagNormal;
		}
		/**
		 * The read branch first applies a full default, so any key absent from the file keeps its
		 * default value. One side effect is that a new account is generated and then overwritten
		 * by the saved one if present.
		 */
		public boolean serialize(Serializer inst, int index, boolean flagSkip){
			boolean flagNormal = false;
			do{
				if(inst == null){ break; }
				inst.in("GamePlayStatus"+index);

				if(inst.isRead()){
					setDefault(true);
					mStateStageId = inst.getInt("mStateStageId", mStateStageId);
					mCurrentStageId = inst.getInt("mCurrentStageId", mCurrentStageId);
					mContinue = inst.getBool("mContinue", mContinue);
					mRoopCount = inst.getInt("mRoopCount", mRoopCount);
					mWinCount = inst.getInt("mWinCount", mWinCount);
					mBattleCount = inst.getInt("mBattleCount", mBattleCount);
					mTotalScore = inst.getInt("mTotalScore", mTotalScore);
					mAccount = inst.getStr("mAccount", mAccount);
					mName = inst.getStr("mName", mName);
				}
				else{
					inst.putInt("mStateStageId", mStateStageId);
					inst.putInt("mCurrentStageId", mCurrentStageId);
					inst.putBool("mContinue", mContinue);
					inst.putInt("mRoopCount", mRoopCount);
					inst.putInt("mWinCount", mWinCount);
					inst.putInt("mBattleCount", mBattleCount);
					inst.putInt("mTotalScore", mTotalScore);
					inst.putStr("mAccount", mAccount);
					inst.putStr("mName", mName);
				}
				
				// Entries are matched by list position, not by stage id, so the StageInfo list
				// must already hold the same entries in the same order as when it was saved.
				// Reading cannot add entries.
				if(flagSkip == false){
					for(int i=0; i< mStageInfoList.size(); i++){
						mStageInfoList.get(i).serialize(inst, i);
					}
					if(inst.isRead()){
						// After reading, the first entry always counts as cleared at least once.
						// This needs a non-empty list.
						mStageInfoList.get(0).mClearCount = 1;
					}
				}
				
				inst.out();
				flagNormal = true;
			}while(false);
			return flagNormal;
		}

		/**
		 * Clears every clear count, then marks the first entry as cleared, the same rule the load
		 * path applies.
		 */
		public void setDefaultStageInfoList(){
			for(int i=0; i< mStageInfoList.size(); i++){
				mStageInfoList.get(i).setDefault();
			}
			if(mStageInfoList.get(0) != null){ mStageInfoList.get(0).mClearCount = 1; }
		}
		
		public int getNumStageInfo(){ return mStageInfoList.size(); }
		public StageInfo getStageInfo(int index){
			if(index >= 0 && index < mStageInfoList.size()){ return mStageInfoList.get(index); }
			return null; 
		}
		public StageInfo getStageInfo_byId(int id){
			return getStageInfo(searchStageInfo_byId(id));
		}
		/**
		 * Linear scan; returns the index of the first entry with that id, or -1. getStageInfo_byId
		 * turns -1 into null.
		 */
		public int searchStageInfo_byId(int id){
			for(int i=0; i<mStageInfoList.size(); i++){
				StageInfo info = mStageInfoList.get(i);
				if(info == null){ continue; }
				if(info.mStageId == id){ return i; }
			}
			return -1;
		}
		public boolean addStageInfo(StageInfo info){
			if(info != null){ return mStageInfoList.add(info); }
			return false;
		}

		/**
		 * Counts entries with a clear count above 0. Since load and reset force the first entry to
		 * 1, the result after either is at least 1 when the list is not empty.
		 */
		public int getClearedStageNum(){
			int num = 0;
			for(int i=0; i<getNumStageInfo(); i++){
				StageInfo info = getStageInfo(i);
				if(info == null){ continue; }
				if(info.mClearCount > 0){ num++; }
			}
			return num;
		}
		/**
		 * Looks up the StageInfo of mStateStageId. The level is open when that stage's shop level
		 * is at least the asked level, and always closed when no entry has that id.
		 */
		public boolean isEnableShopLevel(int level){
			StageInfo info = getStageInfo_byId(mStateStageId);
			if(info == null){ return false; }
			if(info.mShopLevel >= level){ return true; }
			return false;
		}
		
		/**
		 * Zero and negative values are ignored, so the score never decreases.
		 */
		public void addTotalScore(int val){
			if(val > 0){ mTotalScore += val; }
		}
		public int getTotalScore(){ return mTotalScore; }
		public String getAccount(){ return mAccount; }
		public String getName(){ return mName; }
		public void setName(String v){ mName = Tools.copyStr(v); }
	}
	
	/**
	 * One entry of the stage table. Only mClearCount is persisted; the id, links, map position,
	 * difficulty and shop level are expected to come from GameDataInit each run.
	 */
	public class StageInfo{
		public int mStageId = 0;
		private int[] mNextStageIdList = null;
		private boolean mEnable = true;
		public float mPosX = 0.0f;
		public float mPosY = 0.0f;
		public int mDifficulty = 1;
		public int mShopLevel = 1;
		public boolean mFlagNotImplement = false;

		public int mClearCount = 0;
		
		public StageInfo(){
			setDefault();
		}

		public void release(){
			setDefault();
		}
		
		/**
		 * Resets only the clear count; the table data set elsewhere is left alone.
		 */
		public void setDefault(){
			mClearCount = 0;
		}
		public boolean serialize(Serializer inst, int index){
			boolean flagNormal = false;
			do{
				if(inst == null){ break; }
				inst.in("StageInfo" + index);

				if(inst.isRead()){
					setDefault();
					mClearCount = inst.getInt("mClearCount", mClearCount);
				}
				else{
					inst.putInt("mClearCount", mClearCount);
				}
				
				inst.out();
				flagNormal = true;
			}while(false);
			return flagNormal;
		}
		
		/**
		 * Without an explicit list a stage has exactly one successor, the next id (see
		 * getNextStageId).
		 */
		public int getNextStageNum(){
			if(mNextStageIdList == null){ return 1; }
			return mNextStageIdList.length;
		}
		/**
		 * With no list, index 0 gives mStageId + 1 and any other index gives 0; with a list,
		 * out-of-range indices give 0. For stage 4 with no list, index 0 returns 5.
		 */
		public int getNextStageId(int index){
			if(mNextStageIdList == null){
				return (index == 0 ? mStageId + 1 : 0);
			}
			if(index<0 || index>=mNextStageIdList.length){ return 0; }
			
			return mNextStageIdList[index];
		}
		/**
		 * Keeps only positive ids, packed in argument order: (5, 0, 7) stores [5, 7]. If none is
		 * positive, the existing list is left unchanged.
		 */
		public void addNextStageId(int id1, int id2, int id3){
			int cnt = 0;
			if(id1 > 0){ cnt++; }
			if(id2 > 0){ cnt++; }
			if(id3 > 0){ cnt++; }
			if(cnt > 0){
				mNextStageIdList = new int[cnt];
				cnt = 0;
				if(id1 > 0){ mNextStageIdList[cnt++] = id1; }
				if(id2 > 0){ mNextStageIdList[cnt++] = id2; }
				if(id3 > 0){ mNextStageIdList[cnt++] = id3; }
			}
		}
	}
	
	/**
	 * One battle. The map, two side-indexed unit lists and two StageSideInfo entries (index 0 and
	 * 1), plus events, the item stock, money, turn state and the camera view, are shared by the
	 * turn and victory logic below.
	 */
	public class Stage{
		private int mStageId = 0;

		private Map mMap = new Map();
        private List<StageSideInfo> mStageSideInfoList = new ArrayList<StageSideInfo>();
		private int mFirstActionSide = 0;
        private List<Pos> mCanPlaceList = new ArrayList<Pos>();
        private int mCanPlaceUnitNum = 0;

		/**
		 * Side index is the array index. judgeGameEnd and getLimitTurn loop over exactly two
		 * sides.
		 */
		private int mNumUnitList = 2;
        private UnitList[] mUnitListList = new UnitList[mNumUnitList];
        
        private EventDataList mEventDataList = new EventDataList();

        private int mCurrentTurn = 1;
        private int mCurrentActionSide = 0;
        
        private ItemStockList mItemStockList = new ItemStockList();
        private int mMoney = 0;
        
        private float mViewPosX = 0.0f;
        private float mViewPosY = 0.0f;
        private float mViewArea = 7.0f;
        
		/**
		 * Reused by getMapPosInfo(int, int), so each call overwrites the result of the previous
		 * one.
		 */
		private MapPosInfo mMapPosInfoTmp = new MapPosInfo();

        /**
         * Code of the last end condition found by judgeGameEnd. It is set only when a winner is
         * chosen and is not reset by setDefault.
         */
        private int mTermResult = 0;
		
		/**
		 * The lists must exist before setDefault, which clears them.
		 */
		public Stage(){
			for(int i=0; i<mNumUnitList; i++){
				mUnitListList[i] = new UnitList();
			}
			mStageSideInfoList.add(new StageSideInfo());
			mStageSideInfoList.add(new StageSideInfo());
			setDefault();
		}
		
		public void release(){
			setDefault();
			mMap.releaseMapData();
		}
		
		/**
		 * Resets the battle progress. The map, stage id, side info, placeable positions, first
		 * action side and mTermResult are kept.
		 */
		public void setDefault(){
			for(int i=0; i<mUnitListList.length; i++){ mUnitListList[i].clear(); }
			mEventDataList.clear();
			mCurrentTurn = 1;
			mCurrentActionSide = 0;
			mItemStockList.clear();
			mMoney = 0;
			mViewPosX = 0.0f;
			mViewPosY = 0.0f;
			mViewArea = 7.0f;
		}
		
		/**
		 * Opens the "Stage" file and reads or writes this stage under the given index. The map and
		 * stage id are not part of it, so a read must come after the stage has been rebuilt.
		 */
		public boolean serialize(boolean flagLoad, int main_index){
			Serializer inst = new Serializer(mAppData.getContext());
			boolean flagNormal  = false;
			
			do{
				if(inst.open(flagLoad, "Stage") == false){ break; }
				if(serialize(inst, main_index) == false){ break; }
				inst.close();
				flagNormal = true;
			}while(false);
			return flagNormal;
		}
		public boolean serialize(Serializer inst, int main_index){
			boolean flagNormal  = false;
			
			do{
				if(inst == null){ break; }
				
				inst.in("Stage" + main_index);
				if(inst.isRead()){
					// Clears units, events and items first, so a loaded stage does not mix with
					// what was there.
					setDefault();
					for(int i=0; i<mUnitListList.length; i++){
						// flagSpecifyNum true makes each list clear itself even when the file has
						// no count for it.
						mUnitListList[i].serialize(inst, i, true);
					}
					mEventDataList.serialize(inst, 0);
					mCurrentTurn = inst.getInt("mCurrentTurn", mCurrentTurn);
					mCurrentActionSide = inst.getInt("mCurrentActionSide", mCurrentActionSide);
					mItemStockList.serialize(inst, 0, true);
					mMoney = inst.getInt("mMoney", mMoney);
					mViewPosX = inst.getFloat("mViewPosX", mViewPosX);
					mViewPosY = inst.getFloat("mViewPosY", mViewPosY);
					mViewArea = inst.getFloat("mViewArea", mViewArea);
				}
				else{
					for(int i=0; i<mUnitListList.length; i++){
						mUnitListList[i].serialize(inst, i, true);
					}
					mEventDataList.serialize(inst, 0);
					inst.putInt("mCurrentTurn", mCurrentTurn);
					inst.putInt("mCurrentActionSide", mCurrentActionSide);
					mItemStockList.serialize(inst, 0, true);
					inst.putInt("mMoney", mMoney);
					inst.putFloat("mViewPosX", mViewPosX);
					inst.putFloat("mViewPosY", mViewPosY);
					inst.putFloat("mViewArea", mViewArea);
				}
				inst.out();
				flagNormal = true;
			}while(false);
			return flagNormal;
		}
		
		
		public int getStageId(){ return mStageId; }
		public void setStageId(int id){  mStageId = id; }
		public List<StageSideInfo> getStageSideInfoList(){ return mStageSideInfoList; }
		/**
		 * Only sides 0 and 1 are valid; any other value gives null instead of an exception.
		 */
		public StageSideInfo getStageSideInfo(int side){
			if(side == 0 || side == 1){
				return getStageSideInfoList().get(side);
			}
			return null;
		}
		public int getCanPlaceUnitNum(){ return mCanPlaceUnitNum; }
		public void setCanPlaceUnitNum(int num){ mCanPlaceUnitNum = num; }
		public Map getMap(){ return mMap; }
		public float getViewPosX(){ return mViewPosX; }
		public float getViewPosY(){ return mViewPosY; }
		public void setViewPos(float vx, float vy){
			mViewPosX = vx; mViewPosY = vy;
		}
		public float getViewArea(){ return mViewArea; }
		public List<Pos> getCanPlaceList(){ return mCanPlaceList; }
		
		public int getUnitListNum(){ return mUnitListList.length; }
		public int getUnitNum(int index){
			UnitList list = getUnitList(index);
			if(list == null){ return 0; }
			return list.size();
		}
		/**
		 * Returns null out of range; getUnitNum turns that into 0, and getUnit into null.
		 */
		public UnitList getUnitList(int index){
			if(index >= 0 && index < mUnitListList.length){ return mUnitListList[index]; }
			return null;
		}
		public Unit getUnit(int side, int index){
			UnitList list = getUnitList(side);
			if(list == null){ return null; }
			return list.get(index);
		}
		/**
		 * Returns the first unit on the side with the leader flag set. UnitList.setReader sets
		 * that flag on exactly one unit.
		 */
		public Unit getReaderUnit(int side){
			UnitList list = getUnitList(side);
			if(list == null){ return null; }
			
			for(int i=0; i<list.size(); i++){
				Unit target = list.get(i);
				if(target == null){ continue; }
				if(target.isReader() == true){ return target; }
			}
			
			return null;
		}
		
		/**
		 * Sets the action flag on every unit of the side, including units with 0 hp.
		 */
		public void resetFlagAction(int side, boolean flag){
			int num = getUnitNum(side);
			for(int i=0; i<num; i++){
				Unit unit = getUnit(side, i);
				if(unit == null){ continue; }
				unit.setFlagAction(flag);
			}
		}
		
		public EventDataList getEventDataList(){ return mEventDataList; }
		
		public ItemStockList getItemStockList(){ return mItemStockList; }
		/**
		 * Unlike ItemStockList.add(int), this adds the entry even for id 0.
		 */
		public void addItem(int id){
			ItemStock itemStock = new ItemStock();
			itemStock.mId = id;
			mItemStockList.add(itemStock);
		}
		public int getMoney(){ return mMoney; }
		public void addMoney(int val){ mMoney += val; }
		
		/**
		 * Places a copy of the unit, not the unit itself, at a random free placeable position in
		 * side 0's list. Returns false for a null unit, when there are at least as many units as
		 * placeable positions, or when the list rejects the add.
		 */
		public boolean addOwnUnitAtPlaceablePos(Unit unit){
			boolean flagNormal = false;
            do{
                if(unit == null){ break; }
                UnitList list = getUnitList(0);
                int num = getCanPlaceList().size();
                // With no placeable positions num is 0, so this check also stops the random pick
                // below from running on an empty list.
                if(list.size() >= num){ break; }

                int index;
                Pos pos;

                // pick random placeable positions until a free one is found
                do{
                    index = Tools.getRandomInt(num);
                    pos = getCanPlaceList().get(index);
ToolDbg.logout("pos= " + pos.getX() + "  " + pos.getY());
                    // A position is free when no unit in the list stands on it after truncating
                    // the unit's float position to int.
                    boolean flagDone = true;
                    for(int i=0; i<list.size(); i++){
                        Unit target = list.get(i);
                        if(
                                ((int)target.getPosX() == pos.getX()) &&
                                        ((int)target.getPosY() == pos.getY())
                                ){
                            flagDone = false;
                            break;
                        }
                    }
                    if(flagDone == true){ break; }
                }while(true);

                // The copy keeps the source's template, stats, hp, exp and id; only the position
                // and direction are replaced.
                Unit setunit = new Unit();
                setunit.copy(unit);
                setunit.setPosX(pos.getX());
                setunit.setPosY(pos.getY());
                setunit.setDirection(getRndDirection());
                if(list.add(setunit) == false){ break; }

                flagNormal = true;
            }while(false);

			return flagNormal;
		}
		
		/**
		 * Returns the winning side, or -1 while the battle continues. The first pass checks for a
		 * side with no unit above 0 hp; an empty list counts as wiped out, and side 0 is checked
		 * first.
		 */
		public int judgeGameEnd(){
			int side = -1;
			
			do{
				for(int i=0; i<2; i++){
					int num = getUnitNum(i);
					boolean flagEnable = false;
					for(int j=0; j<num; j++){
						Unit unit = getUnit(i, j);
						if(unit == null || !unit.isEnable()){ continue; }
						flagEnable = true;
						break;
					}
					if(!flagEnable){
						// The side that still has units wins, with result code 100.
						side = getOtherSide(i);
						break;
					}
				}
				if(side != -1){
					mTermResult = 100;
					break;
				}
				
				// The second pass applies each side's own victory term. A turn limit is exceeded
				// when mTermParam is positive and below the current turn: with limit 10, turn 11
				// makes the other side win with code 170.
				int nowturn = getCurrentTurn();
				for(int i=0; i<2; i++){
					int other_side = getOtherSide(i);
					if(side != -1){ break; }
					StageSideInfo info = getStageSideInfo(i);
					if(info == null){ continue; }
					switch(info.mTermVictory){
						case 100:
							if(info.mTermParam > 0 && info.mTermParam < nowturn){
								side = other_side; mTermResult = 170;
							}
							break;
						case 110:
							if(info.mTermParam > 0 && info.mTermParam < nowturn){
								side = other_side; mTermResult = 170;
								// continue here continues the side loop, not the switch. The check
								// at the top of the next pass then stops the loop because a winner
								// is set.
								continue;
							}
							// Side i wins with code 110 when the other side's leader exists and
							// has 0 hp. Without a leader this term cannot be met.
							Unit readerunit = getReaderUnit(other_side);
							if(readerunit == null) { continue; }
							if(!readerunit.isEnable()){
								side = i; mTermResult = 110;
							}
							break;
						case 150:
							if(info.mTermParam > 0 && info.mTermParam < nowturn){
								side = other_side; mTermResult = 170;
								continue;
							}
							// Side i wins with code 150 when any of its units stands on one of the
							// target positions. The unit's hp is not checked.
							if(info.mPosList == null){ continue; }
							boolean flagEnable = false;
							int num = getUnitNum(i);
							for(int j=0; j<num; j++){
								if(flagEnable == true){ break; }
								Unit unit = getUnit(i, j);
								if(unit == null){ continue; }
								for(int k=0; k<info.mPosList.size(); k++){
									Pos destPos = info.mPosList.get(k);
									if(destPos == null){ continue; }
									if(
										(int)unit.getPosX() == destPos.getX() && 
										(int)unit.getPosY() == destPos.getY()
									){
										flagEnable = true;
										break;
									}
								}
							}
							if(flagEnable == true){
								side = i; mTermResult = 150;
							}
							break;
					}
				}
			}while(false);
			return side;
		}
		/**
		 * Returns the smallest positive turn limit among both sides' terms, or Integer.MAX_VALUE
		 * when no side sets one.
		 */
		public int getLimitTurn(){
			int limit = Integer.MAX_VALUE;
			for(int i=0; i<2; i++){
				StageSideInfo info = getStageSideInfo(i);
				if(info == null){ continue; }
				switch(info.mTermVictory){
					case 100:
					case 110:
					case 150:
						if(info.mTermParam > 0 && limit > info.mTermParam){
							limit = info.mTermParam;
						}
						break;
				}
			}
			return limit;
		}
		/**
		 * Chooses one description in this order of precedence: side 0 with term 110, side 0 with
		 * term 150, side 1 with term 110, and otherwise the default text with side 0's parameter.
		 * The chosen parameter is then appended as a turn limit when it is positive.
		 */
		public String getVictoryTermStr(){
			int termStrId = 0, param = 0;
			StageSideInfo info0 = getStageSideInfo(0);
			StageSideInfo info1 = getStageSideInfo(1);
			do{
				if(info0 != null){
					int v0 = info0.mTermVictory;
					if(v0 == 110){
						termStrId = R.string.victoryterm_defeat_reader;
						param = info0.mTermParam;
						break;
					}
					else if(v0 == 150){
						termStrId = R.string.victoryterm_goto_target;
						param = info0.mTermParam;
						break;
					}
				}

				if(info1 != null){
					int v1 = info1.mTermVictory;
					if(v1 == 110){
						termStrId = R.string.victoryterm_defeat_reader_r;
						param = info1.mTermParam;
						break;
					}
				}

				termStrId = R.string.victoryterm_defeat_allenemy;
                param = info0.mTermParam;
			}while(false);
			
			String addStr = mAppData.getResStr(termStrId);
			if(param > 0){
				String limitStr = mAppData.getResStr(R.string.victoryterm_limitturn);
				// Every "%s" in the limit text is replaced by the number; with param 20 the
				// appended text contains "20" where "%s" was.
				limitStr = limitStr.replace("%s", ""+param);
				addStr += limitStr;
			}

			return addStr;
		}
		public int getTermResult(){ return mTermResult; }
		
		/**
		 * Only side 0's units are made ready to act.
		 */
		public void startstage(){
			resetFlagAction(0, true);
		}
		
		public void setFirstActionSide(int side){ mFirstActionSide = side; }
		private int getFirstActionSide(){ return mFirstActionSide; }
		
		public int getCurrentTurn(){ return mCurrentTurn; }
		public int getCurrentActionSide(){ return mCurrentActionSide; }
		
		/**
		 * A turn ends when the side that moves second finishes. If side 0 moves first,
		 * mCurrentTurn rises when side 1 ends; if side 1 moves first, it rises when side 0 ends.
		 */
		public void endAction(int side){
			if(mFirstActionSide == 0){
				if(side == 1){ mCurrentTurn++; }
			}
			else{
				if(side == 0){ mCurrentTurn++; }
			}
			// Play passes to the other side. Any side other than 0 hands play to side 0.
			if(side == 0){ mCurrentActionSide = 1; }
			else{ mCurrentActionSide = 0; }
			// The side that just finished gets its action flags back now, so its units are ready
			// when play returns to it.
			resetFlagAction(side, true);
		}
		
		/**
		 * Returns the shared temporary object. A caller that must keep a result across calls
		 * should copy it with MapPosInfo.copy.
		 */
		public MapPosInfo getMapPosInfo(int posX, int posY){
			getMapPosInfo(posX, posY, mMapPosInfoTmp);

			return mMapPosInfoTmp;
		}

		/**
		 * Fills the map part and, if an enabled unit stands there, its side and index. It returns
		 * false, with the info left reset, for a null target, an off-map position or a chip
		 * without a part.
		 */
		public boolean getMapPosInfo(int posX, int posY, MapPosInfo mapPosInfo){
			boolean flagNormal = false;
			
			do{
				if(mapPosInfo == null){ break; }
				mapPosInfo.reset();
				
				Map map = getMap();
				if(map.getMapChip(posX, posY) == null){ break; }
				// The chip is looked up a second time here; getMapChip is a bounds check and an
				// array read, so both calls return the same chip.
				mapPosInfo.mMapPart = map.getMapChip(posX, posY).getMapPart();

				if(mapPosInfo.mMapPart == null){ break; }
				
				for(int i=0; i< getUnitListNum(); i++){
					UnitList list = getUnitList(i);
					if(list == null){ continue; }
					for(int j=0; j<list.size(); j++){
						Unit unit = list.get(j);
						if(unit == null || unit.isEnable() == false){ continue; }
						// The float position is compared with the int coordinates. The break
						// leaves only the current side's list, so a match in side 1 overwrites one
						// found in side 0.
						if(unit.mPosX == posX && unit.mPosY == posY){
							mapPosInfo.mUnitSide = i;
							mapPosInfo.mUnitIndex = j;
							break;
						}
					}
				}
				
				flagNormal = true;
			}while(false);
			
			return flagNormal;
		}
		
		/**
		 * Scales side 1's units. Unit 0 gets 2 extra levels, the units before numenemy / 3 get 1,
		 * and the rest get none. powunit_num is added to each, and exp is set to the first exp of
		 * that level. With 7 enemies and powunit_num 1, unit 0 gets exp 26, unit 1 gets 7 and
		 * units 2 to 6 get 0.
		 */
		public void fixDifficulty(int powunit_num){
			ItemDataList itemDataList = getItemDataList();
			int numenemy = getUnitNum(1);
			for(int i=0; i<numenemy; i++){
				Unit unit = getUnit(1, i);
				if(unit == null){ continue; }
				
				int level = 0;
				if(i == 0){ level = 2; }
				else if(i < (numenemy / 3)){ level = 1; }
				
				unit.setExp(calcCurrentExp(level + powunit_num));
				// Each slot takes the first matching item that ItemDataList.getId_byType allows
				// for the unit's type, or -1 when none qualifies.
				unit.setItemId_attack(itemDataList.getId_byType(unit.getType(), 100));
				unit.setItemId_defense(itemDataList.getId_byType(unit.getType(), 110));
				unit.setItemId_hp(itemDataList.getId_byType(unit.getType(), 130));
				
ToolDbg.logout("enemy unit attack item -> " + (unit.getItemData_attack() == null ? "(non)" : unit.getItemData_attack().mName));
ToolDbg.logout("enemy unit defense item -> " + (unit.getItemData_defense() == null ? "(non)" : unit.getItemData_defense().mName));
ToolDbg.logout("enemy unit hp item -> " + (unit.getItemData_hp() == null ? "(non)" : unit.getItemData_hp().mName));
			}
		}
	}
	
	/**
	 * Victory term for one side: mTermVictory selects the rule in judgeGameEnd, mTermParam is its
	 * turn limit (0 or less for none), and mPosList holds target positions for term 150.
	 */
	public class StageSideInfo{
		public int mTermVictory = 0;
        public int mTermParam = 0;
		public List<Pos> mPosList = new ArrayList<Pos>();

		public void addPos(int posX, int posY){ mPosList.add(new Pos(posX, posY)); }
	}
	
	/**
	 * Grid of chips indexed [x][y]; width and height track the allocated grid, and getMapChip uses
	 * them for bounds.
	 */
	public class Map{
		private int mWidth = 0;
		private int mHeight = 0;
		
        private MapChip[][] mMapData = null;
        
        /**
         * Keeps the existing grid when one of the same size is already allocated, and returns
         * false in that case even though the map is usable. Otherwise it drops the old grid and
         * builds a new one of fresh chips.
         */
        public boolean initMapData(int pWidth, int pHeight){
        	boolean flagNormal = false;
        	do{
        		if(
    				(mMapData != null) &&
    				(getWidth() == pWidth) &&
    				(getHeight() == pHeight)
        		){
        			break;
        		}

        		releaseMapData();
        		mMapData = createMapData(pWidth, pHeight);
        		if(mMapData == null){ break; }
        		mWidth = pWidth; mHeight = pHeight;
        		flagNormal = true;
        	}while(false);
        	
        	return flagNormal;
        }
        /**
         * Always zeroes the size. It returns true only if a grid was actually dropped.
         */
        public boolean releaseMapData(){
        	boolean flag = false;
        	
			mWidth = 0;  mHeight = 0;
			if(mMapData != null){
				mMapData = null;
				Funcs.gc();
				flag = true;
			}
			
			return flag; 
        }
        
        /**
         * Allocates width columns of height chips, each chip starting with no part, move value -1
         * and no unit.
         */
        public MapChip[][] createMapData(int pWidth, int pHeight){
	        MapChip[][] pMapData = new MapChip[pWidth][pHeight];
	        
	        for(int y=0; y<pHeight; y++){
	        	for(int x=0; x<pWidth; x++){
	        		pMapData[x][y] = new MapChip();
	        	}
	        }
	        
	        return pMapData;
        }
        
        /**
         * Returns null for any position outside 0..width-1 and 0..height-1 or when no grid exists.
         */
        public MapChip getMapChip(int posX, int posY){
        	if(
    			(mMapData == null) ||
    			(posX < 0) || (posX >=mWidth) || (posY < 0) || (posY >=mHeight)
        	){
        		return null;
        	}
        	return mMapData[posX][posY];
        }
        
        public int getWidth(){ return mWidth; }
        public void setWidth(int num){ mWidth = num; }
        public int getHeight(){ return mHeight; }
        public void setHeight(int num){ mHeight = num; }
        
        /**
         * Resets every chip's move value, unit index and unit side to -1, the same unset values a
         * new chip starts with. It relies on the stored width and height matching the allocated
         * grid.
         */
        public void resetMoveValue(){
        	int pWidth = getWidth();
        	int pHeight = getHeight();

        	for(int y=0; y<pHeight; y++){
	        	for(int x=0; x<pWidth; x++){
	        		MapChip pMapChip = getMapChip(x, y);
	        		pMapChip.setMoveValue(-1.0f);
	        		pMapChip.setUnitIndex(-1);
	        		pMapChip.setUnitSide(-1);
	        	}
	        }
        }
	}
	
	/**
	 * One map cell: its terrain part plus a move value and a unit index/side pair, all of which
	 * use -1 for unset.
	 */
	public class MapChip{
		private MapPart mMapPart = null;

		private float mMoveValue = -1.0f;
		private int mUnitIndex = -1;
		private int mUnitSide = -1;
		
        public MapPart getMapPart(){ return mMapPart; }
        public void setMapPart(MapPart type){ mMapPart = type; }

        public float getMoveValue(){ return mMoveValue; }
        public void setMoveValue(float v){ mMoveValue = v; }
        public int getUnitIndex(){ return mUnitIndex; }
        public void setUnitIndex(int v){ mUnitIndex = v; }
        public int getUnitSide(){ return mUnitSide; }
        public void setUnitSide(int v){ mUnitSide = v; }
	}
	
	/**
	 * List of terrain parts whose get() returns null for an out-of-range index instead of
	 * throwing.
	 */
	public class MapPartList extends ArrayList<MapPart>{
		public void release(){
			for(int i=0; i<size(); i++){
				MapPart e = get(i);
				if(e == null){ continue; }
				e.release();
			}
		}
		
		public int search_byType(int type){
			for(int i=0; i<size(); i++){
				MapPart e = get(i);
				if(e == null){ continue; }
				if(e.getType() == type){ return i; }
			}
			return -1;
		}
		/**
		 * search_byType returns -1 when no part has the type, and the get() override turns that
		 * into null.
		 */
		public MapPart get_byType(int type){ return get(search_byType(type)); }
		@Override
		public MapPart get(int index) {
			if(index < 0){ return null; }
			if(index >= size()){ return null; }
			return super.get(index);
		}
	}
	
	/**
	 * Terrain definition: a type code, image, move cost and defense effect; both factors default
	 * to 1.
	 */
	public class MapPart{
		private int mType = -1;

		private ImageData mImageData = new ImageData();
		private float mMoveCost = 1.0f;
		private float mDefenseEffect = 1.0f;

		public MapPart(){}
		public MapPart(int type){ mType = type; }
		
		public void release(){
			mImageData.release();
		}
		
        public int getType(){ return mType; }
        public void setType(int t){ mType = t; }
        public ImageData getImageData(){ return mImageData; }
        public float getMoveCost(){ return mMoveCost; }
        public void setMoveCost(float cost){ mMoveCost = cost; }
        public float getDefenseEffect(){ return mDefenseEffect; }
        public void setDefenseEffect(float val){ mDefenseEffect = val; }
	}
	
	/**
	 * List of units with a null-returning get() and the helpers used for stage setup, leader
	 * choice and persistence.
	 */
	public class UnitList extends ArrayList<Unit>{
		public void setDefault(){
			clear();
		}
		
		/**
		 * The count is stored under "num" before the units. On read, a missing count gives -1:
		 * nothing is read, and the list is only cleared when flagSpecifyNum is true. A list built
		 * by defaults therefore survives a file that lacks this record.
		 */
		public boolean serialize(Serializer inst, int index, boolean flagSpecifyNum){
			boolean flagNormal = false;
			do{
				if(inst == null){ break; }
				inst.in("UnitList"+index);
				if(inst.isRead()){
					int num = inst.getInt("num", -1);
					if(num >= 0 || flagSpecifyNum == true){ setDefault(); }
					for(int i=0; i<num; i++){
						Unit elem = new Unit();
						elem.serialize(inst, i);
						add(elem);
					}
				}
				else{
					// On write every element is serialized, so the list must not contain nulls.
					int num = size();
					inst.putInt("num", num);
					for(int i=0; i<num; i++){
						Unit elem = get(i);
						elem.serialize(inst, i);
					}
				}
				inst.out();
				flagNormal = true;
			}while(false);
			return flagNormal;
		}
		
		@Override
		public Unit get(int index) {
			if(index < 0 || index >= size()){ return null; }
			return super.get(index);
		}
		
		/**
		 * Positions are matched by exact float equality; returns the first match or null.
		 */
		public Unit get_byPos(float x, float y){ return get(search_byPos(x, y)); }
		public int search_byPos(float x, float y){
			for(int i=0; i<size(); i++){
				Unit e = get(i);
				if(e == null){ continue; }
				if(e.getPosX() == x && e.getPosY() == y){ return i; }
			}
			return -1;
		}
		
		public int getEnableUnitNum(){
			int num = 0;
			for(int i=0; i < size(); i++){
				Unit e = get(i);
				if(e == null){ continue; }
				if(e.isEnable() == true){ num++; }
			}
			return num;
		}
		
		/**
		 * Makes each unit's id equal to its current index, so the ids need refreshing after the
		 * list changes.
		 */
		public void setAllUnitId(){
			for(int i=0; i<size(); i++){
				Unit e = get(i);
				if(e == null){ continue; }
				e.setId(i);
			}
		}
		
		public void initStage(){
			for(int i=0; i<size(); i++){
				Unit e = get(i);
				if(e == null){ continue; }
				e.initStage();
			}
		}
		
		/**
		 * Clears every leader flag, then gives it to the highest-level unit that is not type 1070.
		 * On a tie the earliest unit wins because of the strict comparison. For levels [3, 5, 5]
		 * the unit at index 1 becomes leader.
		 */
		public void setReader(){
			int maxlevel = Integer.MIN_VALUE, index = -1;
			for(int i=0; i<size(); i++){
				Unit e = get(i);
				if(e == null){ continue; }
				e.setReader(false);
				if(e.isRescue() == true){ continue; }
				if(maxlevel < e.getLevel()){
					maxlevel = e.getLevel();
					index = i;
				}
			}
			// If every unit is type 1070, index 0 becomes leader anyway; an empty list ends with
			// no leader.
			if(index < 0){ index = 0; }
			Unit e = get(index);
			if(e == null){ return; }
			e.setReader(true);
		}
	}
	
	/**
	 * One unit on the map or in the roster. Hp, attack and defense maxima are derived on each call
	 * from the level, the type, the side, the global loop count and the equipped items, so they
	 * change with exp and equipment without being stored.
	 */
	public class Unit{
		private UnitTemplate mUnitTemplate = null;

		private int mType = 0;
		private int mSide = -1;
		public int mAlgorithm = 0;
		public int mParam_HP = 0;
		public int mParam_Attack = 0;
		public int mParam_Defense = 0;
		
		private boolean mFlagAction = true;
		private float mPosX = 0.0f;
		private float mPosY = 0.0f;
		private int mDirection = -1;

		/**
		 * Starts at 100 rather than at the derived maximum; initStage or setHp brings it into
		 * range.
		 */
		public int mHp = 100;
		private int mExp = 0;
		private int mItemId_attack = 0;
		private int mItemId_defense = 0;
		private int mItemId_hp = 0;

		public int mSelect = 0;
		
		/**
		 * Stays -1 until UnitList.setAllUnitId assigns the list index.
		 */
		public int mId = -1;
		public boolean mReader = false;

		public Unit(){ 
			setDefault(); 
		}
		
		/**
		 * Restores full hp for the current level and items and makes the unit ready to act.
		 */
		public void initStage(){
			setHp(getHpMax());
			mFlagAction = true;
		}
		
		public void setDefault(){
			mType = 0;
			mSide = -1;
			mAlgorithm = 0;
			mParam_HP = 0;
			mParam_Attack = 0;
			mParam_Defense = 0;
			
			mFlagAction = true;
			mPosX = 0.0f;
			mPosY = 0.0f;
			mDirection = -1;
			mHp = 100;
			mExp = 0;
			mItemId_attack = 0;
			mItemId_defense = 0;
			mItemId_hp = 0;
			
			mSelect = 0;
			
			mId = -1;
			mReader = false;
		}
		/**
		 * On read, the template is resolved from the saved side and type right after they are
		 * read. The template list must therefore already be filled, and a pair with no template
		 * leaves the template null.
		 */
		public boolean serialize(Serializer inst, int index){
			boolean flagNormal = false;
			do{
				if(inst == null){ break; }
				
				inst.in("Unit"+index);
				if(inst.isRead()){
					setDefault();
					mType = inst.getInt("mType", mType);
					mSide = inst.getInt("mSide", mSide);
					mUnitTemplate = getUnitTemplateList().get_BySideUnitType(mSide, mType);
					mAlgorithm = inst.getInt("mAlgorithm", mAlgorithm);
					mParam_HP = inst.getInt("mParam_HP", mParam_HP);
					mParam_Attack = inst.getInt("mParam_Attack", mParam_Attack);
					mParam_Defense = inst.getInt("mParam_Defense", mParam_Defense);
					
					mFlagAction = inst.getBool("mFlagAction", mFlagAction);
					mPosX = inst.getFloat("mPosX", mPosX);
					mPosY = inst.getFloat("mPosY", mPosY);
					mDirection = inst.getInt("mDirection", mDirection);
					mHp = inst.getInt("mHp", mHp);
					mExp = inst.getInt("mExp", mExp);
					mItemId_attack = inst.getInt("mItemId_attack", mItemId_attack);
					mItemId_defense = inst.getInt("mItemId_defense", mItemId_defense);
					mItemId_hp = inst.getInt("mItemId_hp", mItemId_hp);
					
					mSelect = inst.getInt("mSelect", mSelect);
					mId = inst.getInt("mId", mId);
					
					mReader = inst.getBool("mReader", mReader);
				}
				else{
					inst.putInt("mType", mType);
					inst.putInt("mSide", mSide);
					inst.putInt("mAlgorithm", mAlgorithm);
					inst.putInt("mParam_HP", mParam_HP);
					inst.putInt("mParam_Attack", mParam_Attack);
					inst.putInt("mParam_Defense", mParam_Defense);

					inst.putBool("mFlagAction", mFlagAction);
					inst.putFloat("mPosX", mPosX);
					inst.putFloat("mPosY", mPosY);
					inst.putInt("mDirection", mDirection);
					inst.putInt("mHp", mHp);
					inst.putInt("mExp", mExp);
					inst.putInt("mItemId_attack", mItemId_attack);
					inst.putInt("mItemId_defense", mItemId_defense);
					inst.putInt("mItemId_hp", mItemId_hp);

					inst.putInt("mSelect", mSelect);
					inst.putInt("mId", mId);
					
					inst.putBool("mReader", mReader);
				}
				inst.out();
				flagNormal = true;
			}while(false);
			return flagNormal;
		}
		
		/**
		 * Resets to defaults first, so copying from null gives a default unit. The template
		 * reference is shared with the source rather than duplicated.
		 */
		public void copy(Unit org){
			setDefault();
			do{
				if(org == null){ break; }
				
				mUnitTemplate = org.mUnitTemplate;

				mType = org.mType;
				mSide = org.mSide;
				mAlgorithm = org.mAlgorithm;
				mParam_HP = org.mParam_HP;
				mParam_Attack = org.mParam_Attack;
				mParam_Defense = org.mParam_Defense;
		
				mFlagAction = org.mFlagAction;
				mPosX = org.mPosX;
				mPosY = org.mPosY;
				mDirection = org.mDirection;
				mHp = org.mHp;
				mExp = org.mExp;
				mItemId_attack = org.mItemId_attack;
				mItemId_defense = org.mItemId_defense;
				mItemId_hp = org.mItemId_hp;
		
				mSelect = org.mSelect;
				mId = org.mId;
		
				mReader = org.mReader;
			}while(false);
		}
		
		
        public int getType(){ return mType; }
        public void setType(int v){ mType = v; }
        public int getSide(){ return mSide; }
        public void setSide(int v){ mSide = v; }
        public int getAlgorithm(){ return mAlgorithm; }
        public void setAlgorithm(int v){ mAlgorithm = v; }
        /**
         * A unit counts as alive only while hp is above 0; the victory checks and map queries skip
         * units that are not.
         */
        public boolean isEnable(){ return (getHp() > 0 ? true : false); }
        public float getPosX(){ return mPosX; }
        public float getPosY(){ return mPosY; }
        public void setPosX(float v){ mPosX = v; }
        public void setPosY(float v){ mPosY = v; }
        public int getDirection(){ return mDirection; }
        public void setDirection(int v){ mDirection = v; }
        
        public UnitTemplate getUnitTemplate(){ return mUnitTemplate; }
        /**
         * A non-null template also sets the unit's type and side from it; a null template leaves
         * them unchanged.
         */
        public void setUnitTemplate(UnitTemplate template){ 
        	mUnitTemplate = template;
        	if(mUnitTemplate != null){
        		setType(mUnitTemplate.mUnitType);
        		setSide(mUnitTemplate.mSide);
        	}
        }
        public boolean getFlagAction(){ return mFlagAction; }
        public void setFlagAction(boolean flag){ mFlagAction = flag; }
        public int getSelect(){ return mSelect; }
        public void setSelect(int v){ mSelect = v; }
        public int getId(){ return mId; }
        public void setId(int v){ mId = v; }
        public boolean isReader(){ return mReader; }
        public void setReader(boolean v){ mReader = v; }
        
        public int getExp(){ return mExp; }
        public void setExp(int v){ mExp = v; }
        public void addExp(int v){ mExp += v; }
        public int getHp(){ return mHp; }
        /**
         * Base hp from calcParamValue with kind 130, plus the hp bonus of the hp-slot item when
         * that id is found. For type 1000 at level 4 on side 0 with no item this is 102.
         */
        public int getHpMax(){
        	int hp = calcParamValue(
    			getLevel(), getType(), 130, mSide, getGamePlayStatus().mRoopCount
    		);
        	ItemData _item = getItemData_hp();
        	if(_item != null){ hp += _item.mParam_HP; }
        	return hp;
        }
        /**
         * Clamps into 0..getHpMax(); the maximum is computed twice when v is above it.
         */
        public void setHp(int v){ 
        	if(v < 0){ v = 0; }
        	else if(v > getHpMax()){ v = getHpMax(); }
        	mHp = v; 
        }
        /**
         * Kind 100 base value plus the attack bonus of the attack-slot item; getDefense below does
         * the same with kind 110 and the defense slot.
         */
        public int getAttack(){ 
        	int _value = calcParamValue(
    			getLevel(), getType(), 100, mSide, getGamePlayStatus().mRoopCount
    		);
        	ItemData _item = getItemData_attack();
        	if(_item != null){ _value += _item.mParam_Attack; }
        	return _value;
        }
        public int getDefense(){ 
        	int _value = calcParamValue(
    			getLevel(), getType(), 110, mSide, getGamePlayStatus().mRoopCount
    		);
        	ItemData _item = getItemData_defense();
        	if(_item != null){ _value += _item.mParam_Defense; }
        	return _value;
        }
        
        public int getItemId_attack(){ return mItemId_attack; }
        public void setItemId_attack(int id){ mItemId_attack = id; }
        public int getItemId_defense(){ return mItemId_defense; }
        public void setItemId_defense(int id){ mItemId_defense = id; }
        public int getItemId_hp(){ return mItemId_hp; }
        public void setItemId_hp(int id){ mItemId_hp = id; }
        /**
         * Each slot resolves its id through the item list on every call and gives null when no
         * item has that id.
         */
        public ItemData getItemData_attack(){ return getItemDataList().get_byId(getItemId_attack()); }
        public ItemData getItemData_defense(){ return getItemDataList().get_byId(getItemId_defense()); }
        public ItemData getItemData_hp(){ return getItemDataList().get_byId(getItemId_hp()); }
        
        /**
         * Price follows the current level derived from exp; see calcUnitPrice for the kinds.
         */
        public int getPrice(int kind){ return calcUnitPrice(getLevel(), getType(), kind); }
        public String getShowPrice(int kind){ return getPrice(kind) + getTextData().mFundDim; }
        public int getLevel(){ return calcCurrentLevel(mExp); }
        /**
         * Type 1070 units are skipped when UnitList.setReader picks the leader.
         */
        public boolean isRescue(){ return getType() == 1070; }
	}
	
	/**
	 * Definition of a unit kind for one side. It holds the display data, the move range and the
	 * attack-area offsets that getAttackPos turns to face a direction.
	 */
	public class UnitTemplate{
		public int mUnitType = 0;
		public String mName = "";
		public int mSide = -1;
		public int mShopLevel = 1;
		public ImageData mImageData = new ImageData();
		public ImageData mImageDataExt = new ImageData();
		private float mMove = 5.0f;
		public List<Pos> mAttackPosList = new ArrayList<Pos>();

		public void release(){
			mImageData.release();
		}
        public float getMove(){ return mMove; }
        public void setMove(float speed){ mMove = speed; }
        
		public void addAttackPos(int posx, int posy){ mAttackPosList.add(new Pos(posx, posy)); }
		/**
		 * Writes the rotated position of offset number index into retPos, which must not be null.
		 * It returns false for a bad index or an unknown direction, and in both cases retPos is
		 * left unchanged.
		 */
		public boolean getAttackPos(int posx, int posy, int direction, int index, Pos retPos){
			boolean flagNormal = false;
			do{
				Pos getPos = getAttackPos(index);
				if(getPos == null){ break; }
				
				// rotate the template offset to the facing direction
				switch(direction){
					// For offset (0, 1) at position (10, 10): direction 3 gives (11, 10), 5 gives
					// (10, 11), 7 gives (9, 10) and 1 gives (10, 9).
					case 3:
						retPos.setX(posx + getPos.getY());
						retPos.setY(posy - getPos.getX());
						break;
					case 5:
						retPos.setX(posx + getPos.getX());
						retPos.setY(posy + getPos.getY());
						break;
					case 7:
						retPos.setX(posx - getPos.getY());
						retPos.setY(posy + getPos.getX());
						break;
					case 1:
						retPos.setX(posx - getPos.getX());
						retPos.setY(posy - getPos.getY());
						break;
					default: return false;
				}

				flagNormal = true;
			}while(false);
			
			return flagNormal;
		}
		/**
		 * Returns null for an index outside the offset list.
		 */
		public Pos getAttackPos(int index){
			if(index < 0 || index >= getAttackPosNum()){ return null; }
			return mAttackPosList.get(index);
		}
		public int getAttackPosNum(){ return mAttackPosList.size(); }
	}
	
	/**
	 * Templates are keyed by the pair of side and unit type, so the same type can have different
	 * templates for each side.
	 */
	public class UnitTemplateList extends ArrayList<UnitTemplate>{
		public int search_BySideUnitType(int side, int type){
			for(int i=0; i<size(); i++){
				UnitTemplate e = get(i);
				if(e == null){ continue; }
				if(e.mSide == side && e.mUnitType == type){ return i; }
			}
			return -1;
		}
		public UnitTemplate get_BySideUnitType(int side, int type){ 
			return get(search_BySideUnitType(side, type)); 
		}
		
		@Override
		public UnitTemplate get(int index) {
			if(index < 0 || index >= size()){ return null; }
			return super.get(index);
		}
	}
	
	/**
	 * Holder for the unit a detail view works with; the field is null until some code sets it.
	 */
	public class UnitDetail{
		public Unit mUnit = null;
	}
	
	/**
	 * Stage events with a null-returning get() and lookup by grid position.
	 */
	public class EventDataList extends ArrayList<EventData>{
		public void setDefault(){
			clear();
		}
		
		/**
		 * On read, the list is always cleared, and a missing count reads as 0, leaving it empty.
		 */
		public boolean serialize(Serializer inst, int index){
			boolean flagNormal = false;
			do{
				if(inst == null){ break; }
				
				inst.in("EventDataList"+index);
				if(inst.isRead()){
					setDefault();
					int num = inst.getInt("num", 0);
					for(int i=0; i<num; i++){
						EventData elem = new EventData();
						elem.serialize(inst, i);
						add(elem);
					}
				}
				else{
					// On write the count includes null entries, but only non-null ones are written
					// under their own index.
					int num = size();
					inst.putInt("num", num);
					for(int i=0; i<num; i++){
						EventData elem = get(i);
						if(elem == null){ continue; }
						elem.serialize(inst, i);
					}
				}
				
				inst.out();
				flagNormal = true;
			}while(false);
			
			return flagNormal;
		}
		
		@Override
		public EventData get(int index) {
			if(index < 0 || index >= size()){ return null; }
			return super.get(index);
		}
		
		public EventData get_byPos(int posX, int posY){ return get(search_byPos(posX, posY)); }
		/**
		 * Returns the index of the first event at exactly that grid cell, or -1.
		 */
		public int search_byPos(int posX, int posY){
			for(int i=0; i<size(); i++){
				EventData e = get(i);
				if(e == null){ continue; }
				if(e.mPosX == posX && e.mPosY == posY){ return i; }
			}
			return -1;
		}
	}
	
	/**
	 * Stage event placed on a grid cell; position -1 means none. All six fields are persisted.
	 */
	public class EventData{
        public boolean mFlagEnable = true;
		public int mType = 0;
		public int mParam = 0;
		public boolean mFlagOnce = true;
		public int mPosX = -1;
		public int mPosY = -1;
		
		public void setDefault(){
	        mFlagEnable = true;
			mType = 0;
			mParam = 0;
			mFlagOnce = true;
			mPosX = -1;
			mPosY = -1;
		}
		public boolean serialize(Serializer inst, int index){
			boolean flagNormal = false;
			do{
				if(inst == null){ break; }
				
				inst.in("EventData" + index);
				
				if(inst.isRead()){
					setDefault();
		            mFlagEnable = inst.getBool("mFlagEnable", mFlagEnable);
					mType = inst.getInt("mType", mType);
					mParam = inst.getInt("mParam", mParam);
					mFlagOnce = inst.getBool("mFlagOnce", mFlagOnce);
					mPosX = inst.getInt("mPosX", mPosX);
					mPosY = inst.getInt("mPosY", mPosY);
				}
				else{
		            inst.putBool("mFlagEnable", mFlagEnable);
					inst.putInt("mType", mType);
					inst.putInt("mParam", mParam);
					inst.putBool("mFlagOnce", mFlagOnce);
					inst.putInt("mPosX", mPosX);
					inst.putInt("mPosY", mPosY);
				}
				
				inst.out();
				flagNormal = true;
			}while(false);
			
			return flagNormal;
		}
	}
	
	/**
	 * Item stock with the same count-first persistence as UnitList, a copy helper and an id-based
	 * add.
	 */
	public class ItemStockList extends ArrayList<ItemStock>{
		public void setDefault(){
			clear();
		}
		
		/**
		 * A missing count reads as -1, so nothing is read and the list is cleared only when
		 * flagSpecifyNum is true. Stage passes true and MyData passes false.
		 */
		public boolean serialize(Serializer inst, int index, boolean flagSpecifyNum){
			boolean flagNormal = false;
			do{
				if(inst == null){ break; }
				
				inst.in("ItemStockList" + index);
				
				if(inst.isRead()){
					int num = inst.getInt("num", -1);
					if(num >= 0 || flagSpecifyNum == true){ setDefault(); }
					for(int i=0; i<num; i++){
						ItemStock elem = new ItemStock();
						elem.serialize(inst, i);
						add(elem);
					}
				}
				else{
					int num = size();
					inst.putInt("num", num);
					for(int i=0; i<num; i++){
						ItemStock e = get(i);
						if(e == null){ continue; }
						e.serialize(inst, i);
					}
				}
				
				inst.out();
				flagNormal = true;
			}while(false);
			
			return flagNormal;
		}
		
		/**
		 * Stores a new object holding org's id; a null org gives an entry with id -1.
		 */
		public boolean addCopy(ItemStock org){
        	ItemStock itemStock = new ItemStock();
        	itemStock.copy(org);
        	return add(itemStock);
		}
		
		/**
		 * Id 0 is refused and returns false without adding.
		 */
		public boolean add(int id){
			if(id == 0){ return false; }
			return add(new ItemStock(id));
		}
		
		@Override
		public ItemStock get(int index) {
			if(index < 0 || index >= size()){ return null; }
			return super.get(index);
		}
	}
	
	/**
	 * One owned item, referring to an ItemData by id; -1 means no item.
	 */
	public class ItemStock{
		public int mId = -1;
		
		public ItemStock(){}
		public ItemStock(int id){ mId = id; }
		
		public void setDefault(){
			mId = -1;
		}
		public boolean serialize(Serializer inst, int index){
			boolean flagNormal = false;
			do{
				if(inst == null){ break; }
				
				inst.in("ItemStock" + index);
				if(inst.isRead()){
					setDefault();
					mId = inst.getInt("mId", mId);
				}
				else{
					inst.putInt("mId", mId);
				}
				
				inst.out();
				flagNormal = true;
			}while(false);
			
			return flagNormal;
		}
		
		public void copy(ItemStock org){
			do{
				if(org == null){ break; }
				mId = org.mId;
			}while(false);
		}
	}
	
	/**
	 * Item definitions with a null-returning get() and lookup by id or by slot type.
	 */
	public class ItemDataList extends ArrayList<ItemData>{
		@Override
		public boolean add(ItemData e) { return super.add(e); }
		@Override
		public ItemData get(int index) {
			if(index < 0 || index >= size()){ return null; }
			return super.get(index);
		}
		
		public ItemData get_byId(int id){ return get(search_byId(id)); }
		public int search_byId(int id){
			for(int i=0; i<size(); i++){
				ItemData e = get(i);
				if(e == null){ continue; }
				if(e.mId == id){ return i; }
			}
			return -1;
		}
		
		/**
		 * Returns the id of the first item of the given slot type that the unit type can equip and
		 * whose shop level is open at the current state stage (see isEnableShopLevel), or -1.
		 */
		public int getId_byType(int useUnitType, int itemType){
			for(int i=0; i<size(); i++){
				ItemData e = get(i);
				if(e == null){ continue; }
				if(e.mType != itemType){ continue; }
				if(e.canArmed(useUnitType) == false){ continue; }
				if(getGamePlayStatus().isEnableShopLevel(e.mShopLevel) == false){ continue; }
				// If that first candidate's three bonuses sum to below 0, the search stops and -1
				// is returned; no later item is considered.
				if(e.mParam_Attack + e.mParam_Defense + e.mParam_HP < 0){ break; }
				return e.mId;
			}
			return -1;
		}
	}
	
	/**
	 * Item definition: slot type, shop level, allowed unit types, price and stat bonuses.
	 */
	public class ItemData{
	    public int mId = -1;
	    public int mType = 0;
		public int mShopLevel = 1;
	    public String mName = null;
	    public ImageData mImageData = new ImageData();
        public int[] mUnitTypeList = null;
        public boolean mShopItemFlag = true;
        public int mNeedTrophy = 0;
        public int mPrice = 100;
        public int mParam_HP = 0;
        public int mParam_Attack = 0;
        public int mParam_Defense = 0;
	    
	    /**
	     * An item without a unit-type list cannot be equipped by any unit.
	     */
	    public boolean canArmed(int unittype){
	    	if(mUnitTypeList == null){ return false; }
	    	for(int i=0; i<mUnitTypeList.length; i++){
	    		if(mUnitTypeList[i] == unittype){ return true; }
	    	}
	    	return false;
	    }
	    
	    public String getName(){ return mName; }
	    
	    /**
	     * Builds a space-separated text of the non-zero bonuses in the order attack, defense, hp,
	     * each prefixed by its title. Attack 5 with hp -3 gives the attack title "+5" followed by
	     * the hp title "-3"; an item with no bonus gives an empty string.
	     */
	    public String getShowParam(){
	    	String str = "";
	    	
	    	if(mParam_Attack != 0){
	    		str += (str.length() > 0 ? " " : "");
	    		str += getTextData().mParamTitleAttack + " ";
	    		str += (mParam_Attack >= 0 ? "+"+mParam_Attack : mParam_Attack);
	    	}
	    	if(mParam_Defense != 0){
	    		str += (str.length() > 0 ? " " : "");
	    		str += getTextData().mParamTitleDefense + " ";
	    		str += (mParam_Defense >= 0 ? "+"+mParam_Defense : mParam_Defense);
	    	}
	    	if(mParam_HP != 0){
	    		str += (str.length() > 0 ? " " : "");
	    		str += getTextData().mParamTitleHp + " ";
	    		str += (mParam_HP >= 0 ? "+"+mParam_HP : mParam_HP);
	    	}
	    	return str;
	    }
	    public String getShowPrice(int kind){ return getPrice(kind) + getTextData().mFundDim; }
	    /**
	     * Kind 110 halves the price with integer division (101 becomes 50); any other kind gives
	     * the full price.
	     */
	    public int getPrice(int kind){
	    	int price = mPrice;
	    	if(kind == 110){ price = mPrice / 2; }
	    	return price;
	    }
	    /**
	     * Joins the names of the side 0 templates for each allowed type with spaces, skipping
	     * types that have no such template.
	     */
	    public String getShowMatchUnit(){
	    	String name = "";
	    	if(mUnitTypeList == null){ return name; }
	    	
	    	for(int i=0; i<mUnitTypeList.length; i++){
	    		UnitTemplate e = getUnitTemplateList().get_BySideUnitType(0, mUnitTypeList[i]);
	    		if(e == null){ continue; }
	    		if(name.length() > 0){ name += " "; }
	    		name += e.mName;
	    	}
	    	return name;
	    }
	}
	
	/**
	 * Trophy list whose persistence covers only the entries it already holds.
	 */
	public class TrophyDataList extends ArrayList<TrophyData>{
		@Override
		public TrophyData get(int index) {
			if(index < 0 || index >= size()){ return null; }
			return super.get(index);
		}
		
		public void setDefault(){
		}
		
		/**
		 * No count is stored. Each existing entry is read or written in place under its index, so
		 * a read cannot add entries to an empty list.
		 */
		public boolean serialize(Serializer inst, int index){
			boolean flagNormal = false;
			do{
				if(inst == null){ break; }
				inst.in("TrophyDataList" + index);
				
				if(inst.isRead()){ setDefault(); }
				
				for(int i=0; i<size(); i++){
					TrophyData e = get(i);
					if(e == null){ continue; }
					e.serialize(inst, i);
				}
				
				inst.out();
				flagNormal = true;
			}while(false);
			return flagNormal;
		}
	}
	
	/**
	 * Trophy entry: its type and whether it has been cleared.
	 */
	public class TrophyData{
		public int mType = 0;
		public boolean mClear = false;

		public void setDefault(){
			mType = 0;
			mClear = false;
		}
		public boolean serialize(Serializer inst, int index){
			boolean flagNormal = false;
			do{
				if(inst == null){ break; }
				
				inst.in("TrophyData" + index);
				if(inst.isRead()){
					setDefault();
					mType = inst.getInt("mType", mType);
					mClear = inst.getBool("mClear", mClear);
				}
				else{
					inst.putInt("mType", mType);
					inst.putBool("mClear", mClear);
				}

				inst.out();
				flagNormal = true;
			}while(false);
			return flagNormal;
		}
	}
	
	/**
	 * Player data kept between stages, stored in the "MyData" file: money, activation power
	 * values, owned items, roster units and trophies.
	 */
	public class MyData{
		private int mMoney = 100;
		private ItemStockList mItemStockList = new ItemStockList();
		private int mActivatePower = 10;
		private int mActivatePowerMax = 10;
		private long mTimeActivatePower = 0;
		
		private UnitList mUnitList = new UnitList();
		private TrophyDataList mTrophyDataList = new TrophyDataList();

		/**
		 * The constructor's setDefault sets money to 1000, overriding the field initializer of
		 * 100.
		 */
		public MyData(){
			setDefault();
		}
		
		public void release(){
			mUnitList.clear();
			mItemStockList.clear();
			mTrophyDataList.clear();
		}
		
		/**
		 * Clears all three lists and restores the starting values. It adds two starting units of
		 * type 1000 with attack item 100, which only works once the template list exists.
		 */
		public void setDefault(){
			release();
			
			mMoney = 1000;
			mActivatePower = 10;
			mActivatePowerMax = 10;
			mTimeActivatePower = 0;

			addUnit(1000, 100);
			addUnit(1000, 100);
		}
		
		public boolean save(){ return serialize(false); }
		public boolean load(){ return serialize(true); }
		private boolean serialize(boolean flagLoad){
			boolean flagNormal = false;
			do{
				Serializer inst = new Serializer(mAppData.getContext());
				if(inst.open(flagLoad, "MyData") == false){ break; }
	
				if(serialize(inst, 0) == false){ break; }
				
				inst.close();
				flagNormal = true;
			}while(false);
			return flagNormal;
		}
		
		/**
		 * Scalars are read or written inside the branch; the three lists follow for both
		 * directions. On read, setDefault runs first, so the two starting units remain unless the
		 * file has a unit count, in which case the saved units replace them.
		 */
		private boolean serialize(Serializer inst, int index){
			boolean flagNormal = false;
			do{
				if(inst == null){ break; }
				
				inst.in("MyData"+index);
				if(inst.isRead()){
					setDefault();
					mMoney = inst.getInt("mMoney", mMoney);
					mActivatePower = inst.getInt("mActivatePower", mActivatePower);
					mActivatePowerMax = inst.getInt("mActivatePowerMax", mActivatePowerMax);
					mTimeActivatePower = inst.getLong("mTimeActivatePower", mTimeActivatePower);
				}
				else{
					inst.putInt("mMoney", mMoney);
					inst.putInt("mActivatePower", mActivatePower);
					inst.putInt("mActivatePowerMax", mActivatePowerMax);
					inst.putLong("mTimeActivatePower", mTimeActivatePower);
				}
				mItemStockList.serialize(inst, 0, false);
				mUnitList.serialize(inst, 0, false);
				mTrophyDataList.serialize(inst, 0);
				inst.out();
				flagNormal = true;
			}while(false);
			return flagNormal;
		}

		public UnitList getUnitList(){ return mUnitList; }
		public ItemStockList getItemStockList(){ return mItemStockList; }
		public void addItem(int id){ getItemStockList().add(id); }
		public int getMoney(){ return mMoney; }
		/**
		 * Refuses any change that would make money negative and returns false with money
		 * unchanged: with 50, adding -80 fails, while adding -50 leaves 0.
		 */
		public boolean addMoney(int val){
			if(mMoney + val < 0){ return false; }
			mMoney = mMoney + val;
			return true;
		}
		
		public boolean addUnit(int type){ return addUnit(type, 0); }
		/**
		 * The unit takes side 0's template for the type. If there is none, its type stays 0 and
		 * its side stays -1, but it is still added. Algorithm is set to 1 for all roster units.
		 */
		public boolean addUnit(int type, int itemId_attack){
			UnitTemplateList list = getUnitTemplateList();
			if(list == null){ return false; }

			Unit unit = createUnit();
			unit.setUnitTemplate(list.get_BySideUnitType(0, type));
			unit.mAlgorithm = 1;
			unit.setItemId_attack(itemId_attack);
			
			return getUnitList().add(unit);
		}
	}
	
	/**
	 * Result of a map position query: the terrain part and the side and index of the unit there,
	 * with null and -1 meaning none.
	 */
	public static class MapPosInfo{
		public MapPart mMapPart;
		public int mUnitSide;
		public int mUnitIndex;
		
		public MapPosInfo(){ reset(); }
		public void reset(){
			mMapPart = null;
			mUnitSide = -1;
			mUnitIndex = -1; 
		}
		/**
		 * A null source leaves the object reset.
		 */
		public void copy(MapPosInfo mapPosInfo){
			reset();
			if(mapPosInfo != null){
				mMapPart = mapPosInfo.mMapPart;
				mUnitSide = mapPosInfo.mUnitSide;
				mUnitIndex = mapPosInfo.mUnitIndex;
			}
		}
	}
	
	/**
	 * Display strings loaded from Android resources once and then read directly through the public
	 * fields.
	 */
	public static class TextData{
		private boolean mFlag = false;
		public String mEndTurn = null;
		public String mExitApp = null;
		public String mWithdrawal = null;
		public String mVictoryTerm = null;
		public String mBtnMenu = null;
		public String mBtnCancel = null;
		public String mBtnState = null;
		public String mBtnChangeEquip = null;
		public String mBtnRet = null;
		public String mBtnStartGame = null;
		public String mBtnStartUnitSel = null;
		public String mTitleUnitSelect = null;
		public String mTitleUnitList = null;
		public String mTitleUnit = null;
		public String mTitleShopItem = null;
		public String mTitleShopUnit = null;
		public String mTitleRanking = null;
		public String mGameRoopCount = null;
		public String mFundDim = null;
		public String mEquipNone = null;
		public String mAttackRange = null;
		public String mBuy = null;
		public String mSale = null;
		public String mAllRanker = null;
		public String mStageRanker = null;
		public String mParamTitleAttack = null;
		public String mParamTitleDefense = null;
		public String mParamTitleHp = null;
		public String mParamTitleLevel = null;
		public String mParamTitleMoney = null;
		public String mParamTitleUnitCost = null;
		public String mParamTitleExp = null;
		public String mParamTitleMove = null;
		public String mParamTitleAttackItem = null;
		public String mParamTitleDefenseItem = null;
		public String mParamTitleTurn = null;
		public String mParamTitleMyInfo = null;
		public String mParamTitleUnitNum = null;
		public String mParamTitleClearedNum = null;
		public String mParamTitleBattleCount = null;
		public String mParamTitleDefenseEffect = null;
		public String mParamTitleTotalScore = null;
		public String mParamTitleRank = null;
		public String mMainParamTitleTurn = null;
		public String mMainParamTitleMoney = null;
		public String mMainParamTitleUnitNum = null;
		public String mMsgStartTurn_own = null;
		public String mMsgStartTurn_enemy = null;
		public String mMsgTitle_Start = null;
		public String mMsgTitle_Continue = null;
		public String mMsgNoWeapons = null;
		public String mMsgSaving = null;
		public String mMarkLevelUp = null;
		public String mServerAccessing = null;
		
		/**
		 * Does nothing once loaded. A null context or null Resources leaves every field null, and
		 * a later call can try again.
		 */
		public void init(Context context){
			do{
				if(mFlag == true){ break; }
				if(context == null){ break; }
				Resources res = context.getResources();
				if(res == null){ break; }
			
				mEndTurn = res.getString(R.string.text_endturn);
				mExitApp = res.getString(R.string.text_exitapp);
				mWithdrawal = res.getString(R.string.text_withdrawal);
				mVictoryTerm = res.getString(R.string.text_victoryterm);
				mBtnMenu = res.getString(R.string.text_menu);
				mBtnCancel = res.getString(R.string.text_cancel);
				mBtnState = res.getString(R.string.text_state);
				mBtnChangeEquip = res.getString(R.string.btn_changeequip);
				mBtnRet = res.getString(R.string.text_ret);
				mBtnStartGame = res.getString(R.string.text_startgame);
				mBtnStartUnitSel = res.getString(R.string.text_startunitsel);
				mTitleUnitSelect = res.getString(R.string.text_title_unitselect);
				mTitleUnitList = res.getString(R.string.text_title_unitlist);
				mTitleUnit = res.getString(R.string.text_title_unit);
				mTitleShopItem = res.getString(R.string.text_title_shop_item);
				mTitleShopUnit = res.getString(R.string.text_title_shop_unit);
				mTitleRanking = res.getString(R.string.text_showranking);
				mGameRoopCount = res.getString(R.string.text_gameroopcount);
				mFundDim = res.getString(R.string.fund_dim);
				mEquipNone = res.getString(R.string.equip_none);
				mAttackRange = res.getString(R.string.text_attackarea);
				mBuy = res.getString(R.string.text_buy);
				mSale = res.getString(R.string.text_sale);
				mAllRanker = res.getString(R.string.text_allranker);
				mStageRanker = res.getString(R.string.text_stageranker);
				mParamTitleAttack = res.getString(R.string.paramtitle_attack);
				mParamTitleDefense = res.getString(R.string.paramtitle_defense);
				mParamTitleHp = res.getString(R.string.paramtitle_hp);
				mParamTitleLevel = res.getString(R.string.paramtitle_level);
				mParamTitleMoney = res.getString(R.string.paramtitle_money);
				mParamTitleUnitCost = res.getString(R.string.paramtitle_unitcost);
				mParamTitleExp = res.getString(R.string.paramtitle_exp);
				mParamTitleMove = res.getString(R.string.paramtitle_move);
				mParamTitleAttackItem = res.getString(R.string.paramtitle_attackitem);
				mParamTitleDefenseItem = res.getString(R.string.paramtitle_defenseitem);
				mParamTitleTurn = res.getString(R.string.paramtitle_turn);
				mParamTitleMyInfo = res.getString(R.string.paramtitle_myinfo);
				mParamTitleUnitNum = res.getString(R.string.paramtitle_unitnum);
				mParamTitleClearedNum = res.getString(R.string.paramtitle_cleared);
				mParamTitleBattleCount = res.getString(R.string.paramtitle_battlecount);
				mParamTitleDefenseEffect = res.getString(R.string.paramtitle_defenseeffect);
				mParamTitleTotalScore = res.getString(R.string.paramtitle_totalscore);
				mParamTitleRank = res.getString(R.string.paramtitle_rank);
				mMainParamTitleTurn = res.getString(R.string.mainscreenparams_turn);
				mMainParamTitleMoney = res.getString(R.string.mainscreenparams_money);
				mMainParamTitleUnitNum = res.getString(R.string.mainscreenparams_numunit);
				mMsgStartTurn_own = res.getString(R.string.text_msg_startturn_own);
				mMsgStartTurn_enemy = res.getString(R.string.text_msg_startturn_enemy);
				mMsgTitle_Start = res.getString(R.string.text_msg_title_start);
				mMsgTitle_Continue = res.getString(R.string.text_msg_title_continue);
				mMsgNoWeapons = res.getString(R.string.text_msg_nowepon);
				mMsgSaving = res.getString(R.string.text_msg_saving);
				mMarkLevelUp = res.getString(R.string.text_mark_levelup);
				mServerAccessing = res.getString(R.string.text_server_accessing);
				
				// Set only after every string is loaded, so an exception from getString leaves the
				// object retryable.
				mFlag = true;
			}while(false);
		}
	}
}
