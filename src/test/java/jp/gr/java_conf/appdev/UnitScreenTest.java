package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import jp.gr.java_conf.appdev.main.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8 unit list and detail, J9 equipment, and their back keys (J21). Also holds the helpers the shop and ranking tests share. */
@RunWith(RobolectricTestRunner.class)
public class UnitScreenTest {
	/** The texts of the last frame, one a line, in the order they were drawn. */
	static List<String> screen() {
		return ScreenShadow.getTexts();
	}

	static int pixel(int x, int y) {
		return ScreenShadow.getScreen().getPixel(x, y);
	}

	/** Runs until the screen shows all the given texts. */
	static void untilScreen(Device d, String... texts) throws Exception {
		d.until(() -> screen().containsAll(Arrays.asList(texts)), 15000);
	}

	/** Starts the game, lets setup change the saved game through the game's own objects, names the player and taps the title into the home screen. */
	static Device startAt(String name, Consumer<GameData> setup) throws Exception {
		Device d = new Device();
		d.untilPhase(110);
		untilScreen(d, "Tap to start");
		GameData game = d.appData().getGameMgr().getGameData();
		game.getGamePlayStatus().setName(name);
		game.getGamePlayStatus().mStateStageId = 2;
		setup.accept(game);
		game.getGamePlayStatus().save(true);
		game.getMyData().save();
		d.tap(160, 200);
		d.untilPhase(300);
		return d;
	}

	/** Opens an entry of the home menu dialog and runs until its screen is drawn with its title. */
	static void open(Device d, String entry, int phase, String title) throws Exception {
		d.run(400);
		d.key(KeyEvent.KEYCODE_MENU);
		d.untilDialog(entry);
		d.press(entry);
		d.untilPhase(phase);
		untilScreen(d, title);
	}

	static GameData game(Device d) {
		return d.appData().getGameMgr().getGameData();
	}

	/** MyData as it is saved now. */
	static GameData.MyData saved(Device d) {
		GameData.MyData saved = game(d).new MyData();
		saved.load();
		return saved;
	}

	static List<Integer> stock(GameData.MyData data) {
		List<Integer> ids = new ArrayList<Integer>();
		for (GameData.ItemStock stock : data.getItemStockList()) {
			ids.add(stock.mId);
		}
		return ids;
	}

	private static boolean reddish(int color) {
		return Color.red(color) > Color.blue(color) + 40;
	}

	/** J8: the list shows each unit and its level; a row opens the detail with level, exp, move, attack and defence with the item bonus, items and the range; back and Back return. */
	@Test
	public void unitListAndDetailShowTheUnit() throws Exception {
		Device d = startAt("Una", game -> game.getMyData().getUnitList().get(0).setExp(63));
		open(d, "Unit list", 380, "Unit List");
		untilScreen(d, "Soldier", "Lv 4", "Lv 1", "Back");

		d.tap(160, 71);
		d.untilPhase(370);
		untilScreen(d, "Attack range");
		untilScreen(d, "Lv", "4", "EXP", "0/61", "Move", "6", "ATK", "102 (+10)", "DEF", "104",
				"Weapon", "Short Sword", "Armor", "(None)", "Change", "Attack range");
		// The soldier's 5x7 range diagram, once faded in: the cells around it are red, a corner is not.
		d.until(() -> reddish(pixel(254, 180)) && reddish(pixel(234, 200)) && reddish(pixel(274, 200)) && reddish(pixel(254, 220)), 15000);
		assertTrue(!reddish(pixel(214, 120)));

		d.key(KeyEvent.KEYCODE_BACK);
		d.untilPhase(380);
		untilScreen(d, "Unit List");
		d.tap(160, 390);
		d.untilPhase(300);
	}

	/** J9: Change lists the stock items of that slot the unit can use; a choice swaps stock and slot; a unit left without a weapon is deselected; leaving saves. */
	@Test
	public void changeSwapsStockAndSlot() throws Exception {
		Device d = startAt("Una", game -> {
			game.getMyData().addItem(300);	// a bow: archers only
			game.getMyData().addItem(105);	// sword
			game.getMyData().addItem(700);	// light armor
			game.getMyData().getUnitList().get(0).setSelect(1);
		});
		open(d, "Unit list", 380, "Unit List");
		d.tap(160, 71);
		d.untilPhase(370);
		untilScreen(d, "Attack range");

		d.tap(283, 295);
		d.untilDialog("Sword");
		assertEquals("- Sword / ATK +20\n- Remove equipment", d.dialogText());
		d.press("Sword");
		untilScreen(d, "Sword", "109 (+20)");

		d.tap(283, 329);
		d.untilDialog("Light Armor");
		assertEquals("- Light Armor / DEF +10", d.dialogText());
		d.press("Light Armor");
		untilScreen(d, "Light Armor", "111 (+10)");

		d.tap(283, 295);
		d.untilDialog("Short Sword");
		assertEquals("- Short Sword / ATK +10\n- Remove equipment", d.dialogText());
		d.press("Remove");
		untilScreen(d, "(None)", "89");

		d.tap(160, 390);
		d.untilPhase(380);
		GameData.MyData saved = saved(d);
		GameData.Unit unit = saved.getUnitList().get(0);
		assertEquals(Arrays.asList(0, 700, 0), Arrays.asList(unit.getItemId_attack(), unit.getItemId_defense(), unit.getSelect()));
		assertEquals(Arrays.asList(300, 100, 105), stock(saved));
		d.key(KeyEvent.KEYCODE_BACK);
		d.untilPhase(300);
	}

	/** J9: with nothing that fits, Change says so; with only the equipped item, it offers Remove alone, and cancelling keeps it. */
	@Test
	public void nothingToEquip() throws Exception {
		Device d = startAt("Una", game -> game.getMyData().addItem(300));
		open(d, "Unit list", 380, "Unit List");
		d.tap(160, 71);
		d.untilPhase(370);
		untilScreen(d, "Attack range");

		d.tap(283, 329);
		d.untilDialog("There is no equipment this unit can use.");
		d.press("Ok");
		d.tap(283, 295);
		d.untilDialog("Remove");
		assertEquals("- Remove equipment", d.dialogText());
		d.key(KeyEvent.KEYCODE_BACK);
		d.run(300);
		assertEquals(100, game(d).getMyData().getUnitList().get(0).getItemId_attack());
		assertEquals(Arrays.asList(300), stock(game(d).getMyData()));
	}
}
