package jp.gr.java_conf.appdev;

import static jp.gr.java_conf.appdev.UnitScreenTest.game;
import static jp.gr.java_conf.appdev.UnitScreenTest.open;
import static jp.gr.java_conf.appdev.UnitScreenTest.saved;
import static jp.gr.java_conf.appdev.UnitScreenTest.startAt;
import static jp.gr.java_conf.appdev.UnitScreenTest.stock;
import static jp.gr.java_conf.appdev.UnitScreenTest.untilScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.gr.java_conf.appdev.main.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16 item shop, J17 unit shop, and their back keys (J21). */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/** Taps a list row, checks the confirmation, and closes it and the message after it with Ok. */
	private static void trade(Device d, int row, String confirm, String done) throws Exception {
		d.run(200);
		d.tap(160, 175 + 42 * row);
		d.untilDialog(confirm);
		d.press("Ok");
		d.untilDialog(done);
		d.press("Ok");
	}

	private static List<Integer> types(GameData.MyData data) {
		List<Integer> types = new ArrayList<Integer>();
		for (GameData.Unit unit : data.getUnitList()) {
			types.add(unit.getType());
		}
		return types;
	}

	/** J16: buying takes the price and adds to the stock, selling a row of the price-sorted Sell tab gives half back; both are saved. */
	@Test
	public void itemShopBuysAndSells() throws Exception {
		Device d = startAt("Ida", game -> { });
		open(d, "Item shop", 510, "Item Shop");
		untilScreen(d, "Funds 1000G", "Buy", "Sell", "Short Sword", "ATK +10", "30G", "Light Armor", "DEF +10", "50G");

		trade(d, 1, "Buy this?\n\nLight Armor\n50G", "Purchase complete.");
		untilScreen(d, "Funds 950G");
		trade(d, 0, "Buy this?\n\nShort Sword\n30G", "Purchase complete.");
		untilScreen(d, "Funds 920G");

		d.tap(240, 125);
		untilScreen(d, "15G", "25G");
		trade(d, 0, "Sell this?\n\nShort Sword\n15G", "Sold.");
		untilScreen(d, "Funds 935G");
		d.until(() -> !UnitScreenTest.screen().contains("Short Sword"), 15000);

		d.key(KeyEvent.KEYCODE_BACK);
		d.untilPhase(300);
		GameData.MyData saved = saved(d);
		assertEquals(935, saved.getMoney());
		assertEquals(Arrays.asList(700), stock(saved));
	}

	/** J16, J17: a price above the funds is refused with a message in both shops; funds equal to the price are enough. */
	@Test
	public void buyingNeedsTheFunds() throws Exception {
		Device d = startAt("Ida", game -> game.getMyData().addMoney(29 - 1000));
		open(d, "Item shop", 510, "Item Shop");
		d.tap(160, 175);
		d.untilDialog("Not enough funds.");
		d.press("Ok");
		assertEquals(29, game(d).getMyData().getMoney());
		assertTrue(game(d).getMyData().getItemStockList().isEmpty());

		game(d).getMyData().addMoney(1);
		trade(d, 0, "Buy this?", "Purchase complete.");
		untilScreen(d, "Funds 0G");

		d.key(KeyEvent.KEYCODE_BACK);
		d.untilPhase(300);
		open(d, "Unit shop", 530, "Unit Shop");
		d.tap(160, 175);
		d.untilDialog("Not enough funds.");
		d.press("Ok");
		assertEquals(2, game(d).getMyData().getUnitList().size());
		assertEquals(0, saved(d).getMoney());
	}

	/** J17: a bought unit joins without a weapon; selling a row of the type-sorted Sell tab sells that unit and returns its equipment to the stock; both are saved. */
	@Test
	public void unitShopBuysAndSells() throws Exception {
		Device d = startAt("Ida", game -> {
			GameData.UnitList units = game.getMyData().getUnitList();
			game.getMyData().addUnit(1030);
			units.add(0, units.remove(2));	// archer, soldier, soldier
			units.get(1).setItemId_defense(700);
		});
		open(d, "Unit shop", 530, "Unit Shop");
		untilScreen(d, "Funds 1000G", "Soldier", "Lv 1", "500G");

		trade(d, 0, "Buy this?\n\nSoldier\n500G", "Purchase complete.");
		untilScreen(d, "Funds 500G");
		GameData.Unit bought = game(d).getMyData().getUnitList().get(3);
		assertEquals(Arrays.asList(1000, 0), Arrays.asList(bought.getType(), bought.getItemId_attack()));

		d.tap(240, 125);
		untilScreen(d, "Archer", "125G", "200G");
		trade(d, 0, "Sell this?\n\nSoldier\n125G", "Sold.");
		untilScreen(d, "Funds 625G");

		d.key(KeyEvent.KEYCODE_BACK);
		d.untilPhase(300);
		GameData.MyData saved = saved(d);
		assertEquals(625, saved.getMoney());
		assertEquals(Arrays.asList(1030, 1000, 1000), types(saved));
		assertEquals(100, saved.getUnitList().get(1).getItemId_attack());
		assertEquals(Arrays.asList(100, 700), stock(saved));
	}
}
