package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** J1: MainActivity's lifecycle, command 98 and 100, the game loop, the login screen, then the title. */
	@Test
	public void launchReachesLoginScreenThenTitle() throws Exception {
		Device device = new Device();
		device.untilPhase(750);
		assertTrue(device.appData().getGameMgr().isExecutingMainRoopThread());
		device.untilPhase(110);
		assertTrue("login time from the server", device.appData().getLoginTime() > 0);
	}
}
