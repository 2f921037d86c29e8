package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.google.android.gms.ads.AdView;

import jp.gr.java_conf.appdev.main.AppData;
import jp.gr.java_conf.appdev.main.Funcs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	private static final String INTERSTITIAL = "Interstitial ad stand-in";

	/**
	 * J20: the banner strip is loaded once on the login screen (command 1007) and not asked for
	 * again when the map is entered later; the interstitial, preloaded by 1000, is shown by every
	 * 4th 1001, as the battle menu's save-and-quit sends them.
	 */
	@Test
	public void bannerOnceAndInterstitialEveryFourthSave() throws Exception {
		Device device = WorldMapTest.newGameOnMap("Alice");
		AppData app = device.appData();
		AdView banner = TitleTest.find(app.getFrameView(), AdView.class);
		device.until(() -> banner.getHeight() > 0, 5000);
		assertEquals(50, banner.getHeight());
		assertEquals(1, app.getAdMgr().getShowCount());
		long asked = app.getAdMgr().getReqUpdateTime();
		assertTrue(asked > 0);
		WorldMapTest.closeFirstTutorials(device);

		for (int save = 1; save <= 4; save++) {
			adCommandsOfSaveAndQuit(device);
			if (save < 4) {
				assertNull(device.openDialog());
				assertEquals(save, Funcs.getPrefValue_int(device.activity(), "AnstAdCount", -1));
			}
		}
		device.untilDialog(INTERSTITIAL);
		device.press("Close");
		assertEquals(0, Funcs.getPrefValue_int(device.activity(), "AnstAdCount", -1));

		device.key(KeyEvent.KEYCODE_BACK);
		device.untilPhase(110);
		device.tap(160, 300);
		device.untilPhase(300);
		assertEquals(asked, app.getAdMgr().getReqUpdateTime());
		assertEquals(1, app.getAdMgr().getShowCount());
	}

	/** Sends what the battle menu's save-and-quit sends: 1000 (preload), then 1001 (show every 4th time). */
	private static void adCommandsOfSaveAndQuit(Device device) throws Exception {
		device.appData().sendCommand(1000);
		device.run(100);
		device.appData().sendCommand(1001);
		device.run(200);
	}
}
