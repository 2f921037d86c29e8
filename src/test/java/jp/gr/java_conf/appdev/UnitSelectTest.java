package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import jp.gr.java_conf.appdev.main.Funcs;
import jp.gr.java_conf.appdev.main.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitSelectTest {
	/**
	 * J10: the stage's unit list refuses a start with nothing ticked; the ticked units go into the
	 * battle, each on its own start cell, and the ticks and the battle count are kept.
	 */
	@Test
	public void ticksUnitsAndStartsTheBattle() throws Exception {
		Battle b = new Battle();
		b.toMap();
		b.toSelect(1, 0);
		b.button(1, 2);
		b.press("Select 1 to 3 units to start.", "Ok");
		assertEquals(500, b.gm().getPhase());
		b.tick(0);
		b.tick(1);
		b.start();

		assertEquals(2, b.stage().getUnitNum(0));
		Set<String> cells = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			GameData.Unit unit = b.unit(0, i);
			boolean startCell = false;
			for (Funcs.Pos pos : b.stage().getCanPlaceList()) {
				startCell |= pos.getX() == unit.getPosX() && pos.getY() == unit.getPosY();
			}
			assertTrue(startCell);
			cells.add(unit.getPosX() + "," + unit.getPosY());
		}
		assertEquals(2, cells.size());
		assertEquals(1, b.status().mBattleCount);
		b.my().load();
		assertEquals(1, b.my().getUnitList().get(0).getSelect());
		assertEquals(1, b.my().getUnitList().get(1).getSelect());
	}

	/**
	 * The checks of Start, in their order: medics alone can't go, the count must be within the
	 * stage's places, the cost within the money (equal is enough); a unit with no weapon can't be
	 * ticked.
	 */
	@Test
	public void startChecksMedicsCountAndCost() throws Exception {
		Battle b = new Battle();
		b.toMap();
		b.my().addUnit(1000);
		b.my().addUnit(1000, 100);
		b.my().addUnit(1000, 100);
		b.my().addUnit(1070, 500);
		b.toSelect(1, 0);
		// the rows: the soldiers as owned, then the medic
		b.tick(2);
		assertEquals("no weapon", 0, b.my().getUnitList().get(2).getSelect());
		b.tick(5);
		b.button(1, 2);
		b.press("Select at least one unit that can fight.", "Ok");
		b.tick(0);
		b.tick(1);
		b.tick(3);
		b.button(1, 2);
		b.press("Select 1 to 3 units to start.", "Ok");
		b.tick(3);
		// two soldiers at 15 and a medic at 25
		b.my().addMoney(55 - 1 - 1000);
		b.button(1, 2);
		b.press("Not enough funds to send these units.", "Ok");
		assertEquals(500, b.gm().getPhase());
		b.my().addMoney(1);
		b.start();
		assertEquals(3, b.stage().getUnitNum(0));
		assertTrue(b.unit(0, 2).isRescue());
	}
}
