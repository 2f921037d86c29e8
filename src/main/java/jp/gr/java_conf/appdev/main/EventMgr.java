/*
 * Runs the map event under a unit's tile and plays a short damage effect. executeIfExist looks up
 * the current stage's event at the unit's truncated position and applies item, money, heal or
 * damage effects. For damage it arms the single shared MapBlockEffectInfo, which draw then renders
 * on every call until its time window ends.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Canvas;
import android.graphics.Paint;

import jp.gr.java_conf.appdev.tools.ToolDbg;

public class EventMgr {

	// ////////////////////////////////////////////////////////////
	// instance

	private AppData mAppData = null;
	private MapBlockEffectInfo mMapBlockEffectInfo = new MapBlockEffectInfo();

	// ////////////////////////////////////////////////////////////
	// function

	public EventMgr(AppData appData) {
		mAppData = appData;
	}
	// return: is acted event.
	public boolean executeIfExist(GameData.Unit unit, long now) {
		ToolDbg.logout("executeIfExist");
		GameData.EventData event = null;
		// A null or disabled unit finds no event, and the method returns false.
		if (unit != null && unit.isEnable()) {
			event = getCurrentStage().getEventDataList().get_byPos((int)unit.getPosX(), (int)unit.getPosY());
		}
		if (event == null) {
			return false;
		} else {
			ToolDbg.logout("executeIfExist - event.mFlagEnable = " + event.mFlagEnable);
			if (event.mFlagEnable) {
				// One-shot events are disabled before the effect runs, so a later visit returns
				// false.
				if (event.mFlagOnce) {
					event.mFlagEnable = false;
				}
				ToolDbg.logout("executeIfExist - event.mType = " + event.mType);
				switch (event.mType) {
				case 100: // アイテム取得
					getCurrentStage().addItem(event.mParam);
					// Commands 350 and 370 pass the same amount on to the app.
					mAppData.sendCommand(350, event.mParam);
					return true;
				case 110: // お金取得
					getCurrentStage().addMoney(event.mParam);
					mAppData.sendCommand(370, event.mParam);
					return true;

				case 130: // 回復
					if (event.mParam > 0) {
						unit.setHp(unit.getHp()+event.mParam);
					}
					return true;

				case 150: // ダメージ
					if (event.mParam > 0) {
						float hpBackup = unit.getHp();
						int hp = unit.getHp()-event.mParam;
						// Damage never takes HP below 1; e.g. hp 5 with param 8 becomes 1.
						unit.setHp(hp < 1 ? 1 : hp);
						// The effect records HP before and after so that its gauge can animate
						// between the two values.
						getMapBlockEffectInfo().start(now, MapBlockEffectInfo.EFFECT_DMG);
						getMapBlockEffectInfo().mPosX = (int)unit.getPosX();
						getMapBlockEffectInfo().mPosY = (int)unit.getPosY();
						getMapBlockEffectInfo().mHpMax = unit.getHpMax();
						getMapBlockEffectInfo().mHp0 = hpBackup;
						getMapBlockEffectInfo().mHp1 = unit.getHp();
					}
					return true;
				}
				// Enabled events of any other type still count as acted.
				return true;
			} else {
				return false;
			}
		}
	}

	private GameMgr getGameMgr() {
		if (mAppData != null) {
			return mAppData.getGameMgr();
		}
		return null;		
	}
	private GameData getGameData() {
		if (getGameMgr() != null) {
			return getGameMgr().getGameData();
		}
		return null;
	}
	private GameData.Stage getCurrentStage() {
		if (getGameData() != null) {
			return getGameData().getCurrentStage();
		}
		return null;
	}
	private GameData.Map getMap() {
		if (getCurrentStage() != null) {
			return getCurrentStage().getMap();
		}
		return null;
	}

	// ////////////////////////////////////////////////////////////
	// sub classes

	public MapBlockEffectInfo getMapBlockEffectInfo() {
		return mMapBlockEffectInfo;
	}
	public class MapBlockEffectInfo {
		static final public int EFFECT_EMPTY = 0;
		static final public int EFFECT_DMG = 100;

		public int mType = EFFECT_EMPTY;
		public long mStartFrameTime = 0;
		public long mLenFrameTime = 0;

		public int mPosX = 0;
		public int mPosY = 0;
		public float mHp0 = 0;
		public float mHp1 = 0;
		public float mHpMax = 0;

		private Paint mPaint = new Paint();

		public void draw(Canvas canvas, long now) {
			// A zero length means idle; once now passes start plus length, the effect switches
			// itself off and draws nothing.
			if (mLenFrameTime > 0) {
				if (mStartFrameTime + mLenFrameTime < now) {
					mLenFrameTime = 0;// 停止
					return;
				}
				ToolDbg.logout("MapBlockEffectInfo.draw  " + mType);
				switch (mType) {
				case EFFECT_DMG:
					// x runs from 0 to 1 over the effect, and the gauge HP is interpolated from
					// mHp0 to mHp1, e.g. 50 to 30 at x=0.5 shows 40.
					float x = (float)(now - mStartFrameTime) / mLenFrameTime;
					int c = 0;
					// The cell alternates between the damage colour and colour 0, which is fully
					// transparent, toggling on a period of Funcs.timeToFrameTime(0.05).
					if (Funcs.flashEffectOnOff(now, Funcs.timeToFrameTime(0.05))) {
						c = AppStatics.COLOR_EFFECT_DAMAGE;
					}
					drawMapPosRect(canvas, mPosX, mPosY, c);
					float ihp = (mHp1 - mHp0) * x + mHp0;
					getGameMgr().getDrawMgr().drawUnitHpGauge(canvas, mPosX, mPosY, ihp, mHpMax);
					getGameMgr().getDrawMgr().drawUnitHpDamage(canvas, mPosX, mPosY, mHp1 - mHp0);
					break;
				}
			}
		}
		private void drawMapPosRect(Canvas canvas, int pos0x, int pos0y, int fillColor) {
			mPaint.setColor(fillColor);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(pos0x, pos0y, pos0x + 1, pos0y + 1, mPaint);
		}

		public void start(long now, int type) {
			mType = type;
			mStartFrameTime = now;
			// Only the damage type sets a length; other types keep the previous mLenFrameTime.
			if (mType == EFFECT_DMG) {
				mLenFrameTime = Funcs.timeToFrameTime(0.377);
			}
		}
	}
}
