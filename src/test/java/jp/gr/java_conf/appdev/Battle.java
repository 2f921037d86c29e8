package jp.gr.java_conf.appdev;

import android.graphics.RectF;

import jp.gr.java_conf.appdev.main.AppData;
import jp.gr.java_conf.appdev.main.GameData;
import jp.gr.java_conf.appdev.main.GameMgr;

/**
 * Plays the way into a battle for the battle tests as a player does (title, name, world map, unit
 * selection, start) and taps or drags map cells by their place on the screen.
 */
class Battle {
	Device d;

	Battle() throws Exception {
		d = new Device();
	}

	AppData app() {
		return d.appData();
	}

	GameMgr gm() {
		return app().getGameMgr();
	}

	GameData data() {
		return gm().getGameData();
	}

	GameData.GamePlayStatus status() {
		return data().getGamePlayStatus();
	}

	GameData.MyData my() {
		return data().getMyData();
	}

	GameData.Stage stage() {
		return data().getCurrentStage();
	}

	GameData.Unit unit(int side, int index) {
		return stage().getUnit(side, index);
	}

	int sub() {
		return gm().getSubPhase();
	}

	void untilSub(int subPhase) throws Exception {
		d.until(() -> gm().getPhase() == 710 && sub() == subPhase, 30000);
	}

	/** Waits for a dialog with these words and presses its button or row. */
	void press(String words, String button) throws Exception {
		d.untilDialog(words);
		d.press(button);
	}

	/** A new game from the title: a name, then the world map with its first tutorials read. */
	void toMap() throws Exception {
		d.untilPhase(110);
		d.tap(160, 300);
		d.untilDialog("commander name");
		d.type("Tester");
		d.press("Ok");
		press("Is that right", "Ok");
		d.untilPhase(300);
	}

	/**
	 * From the map into the unit selection of a stage: stage 1 by a tap on its blinking point, a
	 * later one as a player who has cleared the stage before it, by the command that a tap on its
	 * point sends.
	 */
	void toSelect(int stageId, int clearedId) throws Exception {
		readTutorials();
		if (stageId == 1) {
			d.tap(145, 118);
		} else {
			status().mStateStageId = clearedId;
			app().sendCommand(550, stageId, 0);
		}
		press("Go into battle", "Ok");
		d.untilPhase(500);
		readTutorials();
	}

	/** Reads the tutorials that a screen shows a moment after it opens. */
	void readTutorials() throws Exception {
		// the screen has drawn its first frame, so its start has queued them
		d.until(() -> gm().getGameFrameTime() > 0, 5000);
		d.run(1000);
		while (d.openDialog() != null) {
			d.press("Ok");
		}
	}

	/** Ticks the unit list's row. */
	void tick(int row) throws Exception {
		float top = gm().getDrawMgr().getHeaderAreaHeight() + gm().getDrawMgr().getInfoAreaHeight();
		d.tap(293, top + (gm().getDrawMgr().getViewHeight() / 10) * (row + 0.5f));
		d.run(150);
	}

	/** Presses a bottom button, given as its slot of the row's count. */
	void button(int index, int count) throws Exception {
		RectF r = new RectF();
		gm().getDrawMgr().getRectBottomButton(index, count, r);
		d.tap(r.centerX(), r.centerY());
		d.run(150);
	}

	/** Presses Start and waits for the player's turn, reading the stage's tutorial if it has one. */
	void start() throws Exception {
		button(1, 2);
		untilSub(710011);
		d.run(100);
		if (d.openDialog() != null) {
			d.press("Ok");
		}
	}

	/** From the map into a stage's battle with the first units of the list ticked. */
	void enter(int stageId, int clearedId, int units) throws Exception {
		toSelect(stageId, clearedId);
		// The ticks of the last battle stay; rows follow the owned units while these are soldiers.
		for (int i = 0; i < my().getUnitList().size(); i++) {
			if ((my().getUnitList().get(i).getSelect() != 0) != (i < units)) {
				tick(i);
			}
		}
		start();
	}

	/** A new game into a stage's battle. */
	static Battle at(int stageId, int clearedId, int units) throws Exception {
		Battle b = new Battle();
		b.toMap();
		b.enter(stageId, clearedId, units);
		return b;
	}

	float sx(int cx) {
		RectF r = new RectF();
		gm().getCurrentPhaseMgr().getRect(100, 0, r);
		return r.left + (cx + 0.5f - stage().getViewPosX()) * r.width() / stage().getViewArea();
	}

	float sy(int cy) {
		RectF r = new RectF();
		gm().getCurrentPhaseMgr().getRect(100, 0, r);
		return r.top + (cy + 0.5f - stage().getViewPosY()) * r.width() / stage().getViewArea();
	}

	/** Scrolls the map so that the cell is at the middle of the screen, as a player's drag would. */
	void view(float x, float y) {
		RectF r = new RectF();
		gm().getCurrentPhaseMgr().getRect(100, 0, r);
		float area = stage().getViewArea();
		stage().setViewPos(x + 0.5f - area / 2, y + 0.5f - area * r.height() / r.width() / 2);
	}

	void tapCell(int x, int y) throws Exception {
		d.tap(sx(x), sy(y));
		d.run(150);
	}

	void dragCell(int x1, int y1, int x2, int y2) throws Exception {
		d.drag(sx(x1), sy(y1), sx(x2), sy(y2));
		d.run(150);
	}

	static void put(GameData.Unit unit, int x, int y, int direction) {
		unit.setPosX(x);
		unit.setPosY(y);
		unit.setDirection(direction);
	}

	/**
	 * Moves a unit, faces it toward a neighbouring cell and taps the target there; waits for the
	 * player's input again or the end of the battle.
	 */
	void attack(int x1, int y1, int x2, int y2, int tx, int ty) throws Exception {
		dragCell(x1, y1, x2, y2);
		tapCell(tx, ty);
		tapCell(tx, ty);
		d.until(() -> sub() == 710011 || sub() == 710005 || sub() == 710007, 30000);
	}

	/** Opens the battle menu by its button and picks a row. */
	void menu(String row) throws Exception {
		button(0, 1);
		press("End turn", row);
	}
}
