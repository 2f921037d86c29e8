package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.gr.java_conf.appdev.main.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnemyTurnTest {
	/**
	 * J12 End turn and J13: on open grass (a soldier's move pays for 3 cells) each AI algorithm
	 * acts: 0 attacks where it stands, 110 chases and attacks, 130, 133 and 135 move only when a
	 * unit is within 1, 2 or 3 times their move, and a medic heals a wounded ally; then the turn
	 * goes back to the player.
	 */
	@Test
	public void eachAlgorithmActsThenPlayReturns() throws Exception {
		Battle b = Battle.at(15, 14, 2);
		GameData.Unit target = b.unit(0, 0), other = b.unit(0, 1);
		Battle.put(target, 0, 4, 5);
		Battle.put(other, 5, 11, 1);
		// soldier, cavalry, cavalry, archer, archer, medic
		int[][] setup = {{9, 4, 135}, {5, 10, 0}, {5, 3, 110}, {7, 4, 130}, {7, 5, 133}, {9, 6, 110}};
		for (int i = 0; i < setup.length; i++) {
			Battle.put(b.unit(1, i), setup[i][0], setup[i][1], 7);
			b.unit(1, i).mAlgorithm = setup[i][2];
		}
		b.unit(1, 3).setHp(50);
		b.menu("End turn");
		b.untilSub(710050);
		b.untilSub(710011);

		assertEquals(2, b.stage().getCurrentTurn());
		assertTrue(target.getFlagAction() && other.getFlagAction());
		assertTrue("135 moves when the unit is within three times its move", b.unit(1, 0).getPosX() < 9);
		assertEquals(10f, b.unit(1, 1).getPosY(), 0f);
		assertTrue("0 attacks from where it stands", other.getHp() < other.getHpMax());
		assertTrue("and takes the counter", b.unit(1, 1).getHp() < b.unit(1, 1).getHpMax());
		assertTrue("110 chases", b.unit(1, 2).getPosX() < 5);
		assertTrue("and attacks", target.getHp() < target.getHpMax());
		assertEquals("130 stays when the unit is beyond its move", 7f, b.unit(1, 3).getPosX(), 0f);
		assertTrue("133 moves when the unit is within twice its move", b.unit(1, 4).getPosX() < 7);
		assertTrue("the medic heals", b.unit(1, 3).getHp() > 50);
	}

	/** J13: a chasing soldier (110) whose target stands walled in by rock still advances toward it. */
	@Test
	public void chaserAdvancesOnATargetItCannotReach() throws Exception {
		Battle b = Battle.at(15, 14, 1);
		Battle.put(b.unit(0, 0), 4, 5, 5);
		GameData.MapPart rock = b.data().getMapPartList().get_byType(10);
		int[][] around = {{3, 5}, {5, 5}, {4, 4}, {4, 6}};
		for (int[] cell : around) {
			b.stage().getMap().getMapChip(cell[0], cell[1]).setMapPart(rock);
		}
		for (int i = 0; i < 6; i++) {
			Battle.put(b.unit(1, i), i, 0, 5);
			b.unit(1, i).mAlgorithm = 0;
		}
		GameData.Unit chaser = b.unit(1, 0);
		Battle.put(chaser, 7, 11, 1);
		chaser.mAlgorithm = 110;
		b.menu("End turn");
		b.untilSub(710050);
		b.untilSub(710011);
		assertTrue("110 moves toward the unit", chaser.getPosY() < 11);
	}
}
