package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import jp.gr.java_conf.appdev.game.tactics.R;
import jp.gr.java_conf.appdev.main.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class WorldMapTest {
	// Where the map first shows stage 0 (the own stage) and stage 1 (the next stage); 2.77 px a map unit.
	static final float OWN_X = 173, OWN_Y = 201, NEXT_X = 146, NEXT_Y = 118, UNIT = 2.77f;

	/** Plays a new game from the launcher to the world map under the given name. */
	static Device newGameOnMap(String name) throws Exception {
		Device device = new Device();
		device.untilPhase(110);
		device.tap(160, 300);
		device.untilDialog("Enter your commander name");
		device.type(name);
		device.press("Ok");
		device.untilDialog(TitleTest.confirm(device, name));
		device.press("Ok");
		device.untilPhase(300);
		return device;
	}

	/** Closes the first map's tutorials (start, then the enemy-unit one it leads to). */
	static void closeFirstTutorials(Device device) throws Exception {
		device.untilDialog(device.appData().getResStr(R.string.tutorialmsg_startgame));
		device.press("Ok");
		device.untilDialog(device.appData().getResStr(R.string.tutorialmsg_touch_enemyunit));
		device.press("Ok");
	}

	static GameData.GamePlayStatus status(Device device) {
		return device.appData().getGameMgr().getGameData().getGamePlayStatus();
	}

	/** The text the status panel draws for the given row (PhaseMgrMenu's rect ids). */
	private static String panel(Device device, String rectName) {
		Object menu = device.appData().getGameMgr().getCurrentPhaseMgr();
		int rectId = ReflectionHelpers.getStaticField(menu.getClass(), rectName);
		return ReflectionHelpers.callInstanceMethod(menu, "getTextData", ClassParameter.from(int.class, rectId));
	}

	/**
	 * J6, J21, J2: the status panel, scrolling by dragging, the next stage's question (No stays), Back
	 * to the title, a tap there back to the map, and Yes going to unit select.
	 */
	@Test
	public void mapShowsStatusScrollsAndLeadsToNextStage() throws Exception {
		Device device = newGameOnMap("Alice");
		closeFirstTutorials(device);
		assertEquals("Alice", panel(device, "RECT_INFO_TITLE"));
		assertEquals("0", panel(device, "RECT_INFO_VALUE_TOTALSCORE"));
		assertEquals("1000G", panel(device, "RECT_INFO_VALUE_MONEY"));
		assertEquals("2", panel(device, "RECT_INFO_VALUE_UNITNUM"));
		assertEquals("0", panel(device, "RECT_INFO_VALUE_CLEARSTAGE"));
		assertEquals("0", panel(device, "RECT_INFO_VALUE_BATTLECOUNT"));
		status(device).mRoopCount = 2;
		assertEquals("0  (Round2)", panel(device, "RECT_INFO_VALUE_BATTLECOUNT"));
		status(device).mRoopCount = 1;

		// Dragging an empty part of the map by 10 map units moves the stages with it.
		device.drag(250, 250, 250 + 10 * UNIT, 250 + 10 * UNIT);
		String ask = device.appData().getResStr(R.string.text_msg_gotonextstage);
		device.tap(NEXT_X + 10 * UNIT, NEXT_Y + 10 * UNIT);
		device.untilDialog(ask);
		device.press("Cancel");
		device.key(KeyEvent.KEYCODE_BACK);
		device.untilPhase(110);
		assertFalse(device.activity().isFinishing());
		assertEquals(0, status(device).mCurrentStageId);

		// With a name kept, a tap on the title goes straight to the map, shown as it first was.
		device.tap(160, 300);
		device.untilPhase(300);
		device.tap(NEXT_X, NEXT_Y);
		device.untilDialog(ask);
		device.press("Ok");
		device.untilPhase(500);
		assertEquals(1, status(device).mCurrentStageId);
	}

	/** J7, J21: the home menu from the Menu key or the own stage offers what the progress allows. */
	@Test
	public void homeMenuOffersWhatProgressAllows() throws Exception {
		Device device = newGameOnMap("Alice");
		closeFirstTutorials(device);
		device.key(KeyEvent.KEYCODE_MENU);
		device.untilDialog("- Unit list");
		assertEquals("- Unit list", device.dialogText());
		device.key(KeyEvent.KEYCODE_BACK);

		status(device).mRoopCount = 2;
		device.tap(OWN_X, OWN_Y);
		device.untilDialog("- Unit list");
		assertEquals("- Unit list\n- Ranking", device.dialogText());
		device.key(KeyEvent.KEYCODE_BACK);

		status(device).mRoopCount = 1;
		status(device).mStateStageId = 1; // stage 1, where the next stage was, is now the own stage
		device.tap(NEXT_X, NEXT_Y);
		device.untilDialog("- Unit list");
		assertEquals("- Unit list\n- Unit shop\n- Item shop\n- Ranking", device.dialogText());
		device.press("Unit list");
		device.untilPhase(380);
		assertTrue(device.openDialog() == null);
	}
}
