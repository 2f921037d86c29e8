package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.gr.java_conf.appdev.main.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContinueTest {
	/**
	 * J12 Save and quit, then J4: the battle is saved and the title comes; after the activity is
	 * closed and opened again, a tap on the title goes back into the battle at the player's turn,
	 * with each unit where it stood and the acted unit still done.
	 */
	@Test
	public void savedBattleResumesAtThePlayersTurnAfterARestart() throws Exception {
		Battle b = Battle.at(1, 0, 2);
		Battle.put(b.unit(0, 0), 3, 8, 1);
		Battle.put(b.unit(0, 1), 5, 9, 1);
		b.dragCell(3, 8, 3, 7);
		b.tapCell(3, 6);
		b.untilSub(710011);
		b.unit(1, 0).setHp(50);
		b.menu("Save and quit");
		b.d.untilPhase(110);
		b.d = b.d.restart();
		b.d.untilPhase(110);
		b.d.tap(160, 300);
		b.untilSub(710011);
		assertEquals(1, b.status().mCurrentStageId);
		assertEquals(1, b.stage().getCurrentTurn());
		GameData.Unit moved = b.unit(0, 0);
		assertEquals(7f, moved.getPosY(), 0f);
		assertFalse(moved.getFlagAction());
		assertTrue(b.unit(0, 1).getFlagAction());
		assertEquals(5f, b.unit(0, 1).getPosX(), 0f);
		assertEquals(50, b.unit(1, 0).getHp());
	}
}
