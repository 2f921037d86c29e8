package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import jp.gr.java_conf.appdev.game.tactics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	/** Goes from the map to the title and back to the map. */
	private static void reenterMap(Device device) throws Exception {
		device.key(KeyEvent.KEYCODE_BACK);
		device.untilPhase(110);
		device.tap(160, 300);
		device.untilPhase(300);
	}

	/** J19: the first map's tutorials show once, and neither again nor after a restart of the activity. */
	@Test
	public void tutorialsShowOnceAlsoAfterRestart() throws Exception {
		Device device = WorldMapTest.newGameOnMap("Alice");
		WorldMapTest.closeFirstTutorials(device);
		assertTrue(device.activity().getSharedPreferences("TutorialDataList", Context.MODE_PRIVATE)
				.getBoolean("TutorialDataList0_TutorialData0mFlagShow", false));
		reenterMap(device);
		device.run(1500);
		assertNull(device.openDialog());

		device = device.restart();
		device.untilPhase(110);
		device.tap(160, 300);
		device.untilPhase(300);
		assertFalse(device.appData().getTutorialMgr().show(100));
		device.run(1500);
		assertNull(device.openDialog());
	}

	/** The map's other tutorials follow the progress: own stage 1, the unit shop's new units by shop level, round two. */
	@Test
	public void mapTutorialsFollowProgress() throws Exception {
		Device device = WorldMapTest.newGameOnMap("Alice");
		WorldMapTest.closeFirstTutorials(device);

		WorldMapTest.status(device).mStateStageId = 1;
		reenterMap(device);
		device.untilDialog(device.appData().getResStr(R.string.tutorialmsg_touch_ownyunit));
		device.press("Ok");

		WorldMapTest.status(device).mStateStageId = 3; // shop level 2: archers
		reenterMap(device);
		String archer = device.appData().getResStr(R.string.unitname_archer);
		device.untilDialog(device.appData().getResStr(R.string.tutorialmsg_unitshop_enable).replace("%s", archer));
		device.press("Ok");

		WorldMapTest.status(device).mStateStageId = 0;
		WorldMapTest.status(device).mRoopCount = 2;
		reenterMap(device);
		device.untilDialog(device.appData().getResStr(R.string.tutorialmsg_roop2));
		device.press("Ok");
	}
}
