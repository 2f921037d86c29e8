/*
 * Resolves the game manager, game data, current stage and map through a chain of null checks, each
 * returning null if the previous link is missing; calcMoveArea returns false for every coordinate.
 */
package jp.gr.java_conf.appdev.main;

public class GameDataAI {

	// instance
	private AppData mAppData = null;

	// function
	public GameDataAI(AppData appData) {
		mAppData = appData;
	}

	public GameMgr getGameMgr() {
		if (mAppData != null) {
			return mAppData.getGameMgr();
		}
		return null;
	}
	public GameData getGameData() {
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

	public boolean calcMoveArea(int x, int y) {
		return false;
	}
}
