package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.gr.java_conf.appdev.main.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleTest {
	/**
	 * J11: drag a unit, face the enemy, tap it: the damage, the counter-attack and the end of the
	 * unit's action; a second unit's kill brings experience, a level and the enemy's price.
	 */
	@Test
	public void moveFaceAttackCounterAndKill() throws Exception {
		Battle b = Battle.at(1, 0, 2);
		GameData.Unit u0 = b.unit(0, 0), u1 = b.unit(0, 1), e0 = b.unit(1, 0);
		Battle.put(u0, 3, 8, 1);
		Battle.put(u1, 5, 7, 1);
		Battle.put(e0, 3, 5, 5);

		b.dragCell(3, 8, 3, 6);
		assertEquals(710017, b.sub());
		assertEquals(6f, u0.getPosY(), 0f);
		b.tapCell(3, 5);
		assertEquals("facing the enemy brings the target choice", 710020, b.sub());
		assertEquals(1, u0.getDirection());
		b.tapCell(3, 5);
		b.untilSub(710011);
		// 104 - (99 - 1.0 * 115 / 2) from the front on grass, and 100 - (103 - 1.0 * 101 / 2) back
		assertEquals(62, e0.getHp());
		assertEquals(47, u0.getHp());
		assertFalse("the unit has acted", u0.getFlagAction());
		assertEquals(0, u0.getExp());

		e0.setHp(1);
		b.attack(5, 7, 4, 5, 3, 5);
		assertFalse(e0.isEnable());
		// half of the 37 exp between the level 3 enemy's level and the next
		assertEquals(18, u1.getExp());
		assertEquals(2, u1.getLevel());
		assertEquals("a level keeps the unit's share of its hp", u1.getHpMax(), u1.getHp());
		assertEquals("a level 3 soldier's price", 190, b.stage().getMoney());
		assertEquals(710011, b.sub());
	}

	/**
	 * J11: a medic heals a wounded unit in front of it; stepping on event cells gives money and an
	 * item, each with its message, takes hp (never below 1) or gives it back.
	 */
	@Test
	public void medicHealsAndEventCellsApply() throws Exception {
		Battle b = new Battle();
		b.toMap();
		b.my().addUnit(1000, 100);
		b.my().addUnit(1000, 100);
		b.my().addUnit(1070, 500);
		b.enter(33, 32, 5);
		GameData.Unit s0 = b.unit(0, 0), s1 = b.unit(0, 1), s2 = b.unit(0, 2), s3 = b.unit(0, 3), medic = b.unit(0, 4);
		assertTrue(medic.isRescue());
		Battle.put(s0, 1, 9, 1);
		Battle.put(s1, 2, 6, 1);
		Battle.put(s2, 3, 6, 1);
		Battle.put(s3, 3, 9, 1);
		Battle.put(medic, 2, 9, 1);
		s1.setHp(50);
		s2.setHp(50);
		s3.setHp(50);
		GameData.EventData heal = b.data().createEventData();
		heal.mType = 130;
		heal.mParam = 30;
		heal.mPosX = 3;
		heal.mPosY = 10;
		b.stage().getEventDataList().add(heal);
		b.view(2, 8);

		// 70% of the medic's attack, 21 + 15 from its medical pack
		b.attack(2, 9, 2, 7, 2, 6);
		assertEquals(50 + 25, s1.getHp());
		assertTrue(medic.getExp() > 0);

		b.dragCell(1, 9, 0, 9);
		b.tapCell(1, 9);
		b.press("You found 1500 G!", "Ok");
		assertEquals(1500, b.stage().getMoney());
		assertFalse(s0.getFlagAction());

		b.dragCell(2, 6, 0, 6);
		b.tapCell(1, 6);
		b.press("You found Medical Kit!", "Ok");
		assertEquals(1, b.stage().getItemStockList().size());
		assertEquals(510, b.stage().getItemStockList().get(0).mId);

		b.dragCell(3, 6, 4, 6);
		b.tapCell(4, 7);
		b.untilSub(710011);
		assertEquals("60 damage stops at 1 hp", 1, s2.getHp());

		b.dragCell(3, 9, 3, 10);
		b.tapCell(2, 10);
		b.untilSub(710011);
		assertEquals(50 + 30, s3.getHp());
		assertFalse(heal.mFlagEnable);
	}

	/**
	 * The rules a move and an attack rest on: a drag stops at the last cell the unit's move pays
	 * for and never passes an enemy, Cancel puts the unit back, State ends the action without an
	 * attack; a hit from behind takes no defence, and a target out of the defender's range gets no
	 * counter-attack (an archer's second cell).
	 */
	@Test
	public void moveRangeFacingAndCounterRange() throws Exception {
		Battle b = new Battle();
		b.toMap();
		b.my().addUnit(1030, 300);
		b.enter(1, 0, 3);
		GameData.Unit s0 = b.unit(0, 0), s1 = b.unit(0, 1), archer = b.unit(0, 2);
		GameData.Unit e0 = b.unit(1, 0), e1 = b.unit(1, 1);
		Battle.put(s0, 3, 8, 1);
		Battle.put(s1, 6, 7, 1);
		Battle.put(archer, 6, 8, 1);
		Battle.put(e1, 6, 3, 1);
		b.view(4, 5);

		// grass costs 2 of the soldier's 6, and the tree above (3, 5) costs 4
		b.dragCell(3, 8, 3, 0);
		assertEquals(710017, b.sub());
		assertEquals(5f, s0.getPosY(), 0f);
		b.button(0, 1);
		assertEquals(710011, b.sub());
		assertEquals(8f, s0.getPosY(), 0f);
		assertTrue(s0.getFlagAction());

		Battle.put(e0, 3, 6, 5);
		b.dragCell(3, 8, 3, 4);
		assertEquals("the enemy's cell stops the way", 7f, s0.getPosY(), 0f);
		b.tapCell(3, 6);
		assertEquals(710020, b.sub());
		b.button(1, 2);
		assertEquals(710011, b.sub());
		assertFalse(s0.getFlagAction());
		assertEquals(e0.getHpMax(), e0.getHp());

		// from behind the defence counts for nothing: 103 - 99; the soldier hits back at the front,
		// 100 - (101 - 1.0 * 101 / 2)
		b.attack(6, 7, 6, 4, 6, 3);
		assertEquals(4, e1.getHp());
		assertEquals(49, s1.getHp());

		e1.setHp(e1.getHpMax());
		b.dragCell(6, 8, 6, 5);
		b.tapCell(6, 4);
		assertEquals("two cells ahead is in the archer's range", 710020, b.sub());
		b.tapCell(6, 3);
		b.untilSub(710011);
		assertEquals(e1.getHpMax() - archer.getAttack(), e1.getHp());
		assertEquals("out of the soldier's range", archer.getHpMax(), archer.getHp());
	}

	/** The level that an exp gives, at and around each level's first exp (level^3 - 1). */
	@Test
	public void levelFromExp() {
		assertEquals(1, GameData.calcCurrentLevel(-5));
		assertEquals(1, GameData.calcCurrentLevel(6));
		assertEquals(2, GameData.calcCurrentLevel(7));
		assertEquals(3, GameData.calcCurrentLevel(62));
		assertEquals(4, GameData.calcCurrentLevel(63));
		for (int level = 1; level < 100; level++) {
			assertEquals(level, GameData.calcCurrentLevel(GameData.calcCurrentExp(level)));
			assertEquals(level, GameData.calcCurrentLevel(GameData.calcCurrentExp(level + 1) - 1));
		}
	}
}
