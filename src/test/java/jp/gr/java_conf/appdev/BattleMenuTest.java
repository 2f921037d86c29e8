package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleMenuTest {
	/**
	 * J12: the menu key and Back open the battle menu too; it shows the stage's victory terms, and
	 * a confirmed withdrawal leaves for the map with the battle's money and experience lost and
	 * nothing to continue.
	 */
	@Test
	public void menuShowsTermsAndWithdrawsWithoutRewards() throws Exception {
		Battle b = Battle.at(1, 0, 2);
		Battle.put(b.unit(0, 0), 3, 8, 1);
		Battle.put(b.unit(0, 1), 5, 9, 1);
		Battle.put(b.unit(1, 0), 3, 5, 5);
		b.unit(1, 0).setHp(1);
		b.attack(3, 8, 3, 6, 3, 5);
		assertEquals(190, b.stage().getMoney());

		b.d.key(KeyEvent.KEYCODE_MENU);
		b.press("End turn", "Victory conditions");
		b.press("Victory: defeat all enemy units.", "Ok");
		// Back and the menu key share a 377 ms guard against a second press
		b.d.run(400);
		b.d.key(KeyEvent.KEYCODE_BACK);
		b.press("End turn", "Withdraw");
		b.press("Withdraw from this battle?", "Cancel");
		b.d.run(500);
		assertEquals(710011, b.sub());
		b.menu("Withdraw");
		b.press("Withdraw from this battle?", "Ok");
		b.d.untilPhase(300);

		b.status().load(false);
		b.my().load();
		assertFalse(b.status().mContinue);
		assertEquals(0, b.status().mCurrentStageId);
		assertEquals(0, b.status().mStateStageId);
		assertEquals(0, b.status().mWinCount);
		assertEquals(0, b.status().getTotalScore());
		assertEquals(1000, b.my().getMoney());
		assertEquals(0, b.my().getUnitList().get(0).getExp());
	}
}
