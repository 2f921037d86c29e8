package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdView;

import jp.gr.java_conf.appdev.game.tactics.R;
import jp.gr.java_conf.appdev.main.AccountGenerator;
import jp.gr.java_conf.appdev.main.ServerAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	@After
	public void consentNotRequired() {
		System.clearProperty(ConsentInformation.PROP_CONSENT_REQUIRED);
	}

	/**
	 * J1, J2, J21: a user who must consent sees the consent form first, then the login screen, which
	 * swallows Back, then the title with a Settings link; Settings shows the form again and the
	 * banner follows the new answer; Back on the title quits. The next start keeps the answer.
	 */
	@Test
	public void consentLoginTitleSettingsAndQuit() throws Exception {
		System.setProperty(ConsentInformation.PROP_CONSENT_REQUIRED, "true");
		Device device;
		// While the test holds the server stand-in, the login waits and the login screen stays.
		synchronized (Device.server()) {
			device = new Device();
			device.untilDialog("Ads and your data");
			device.press("Non-personalized");
			device.untilPhase(750);
			device.key(KeyEvent.KEYCODE_BACK);
			assertEquals(750, device.appData().getGameMgr().getPhase());
			assertFalse(device.activity().isFinishing());
		}
		device.untilPhase(110);
		assertTrue(device.appData().getLoginTime() > 0);
		assertEquals(1, device.appData().getGDPRReqMgr().getCurrentNeedConsent());
		AdView banner = find(device.appData().getFrameView(), AdView.class);
		device.until(() -> banner.getHeight() > 0, 5000);
		assertTrue(nonPersonalized(banner));

		device.tap(30, 390); // the Settings link at the bottom left
		device.untilDialog("Ads and your data");
		device.press("Personalized");
		device.until(() -> !nonPersonalized(banner), 5000);
		assertEquals(110, device.appData().getGameMgr().getPhase());

		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(device.activity().isFinishing());

		// The form would hold the start until answered; the kept answer lets it through.
		device = device.restart();
		device.untilPhase(110);
		assertEquals(1, device.appData().getGDPRReqMgr().getCurrentNeedConsent());
		AdView banner2 = find(device.appData().getFrameView(), AdView.class);
		device.until(() -> banner2.getHeight() > 0, 5000);
		assertFalse(nonPersonalized(banner2));
	}

	/** J3: a new game asks for a name; a blank one is replaced, No asks again, the name is kept and sent. */
	@Test
	public void newGameAsksNameKeepsAndSendsIt() throws Exception {
		Device device = new Device();
		device.untilPhase(110);
		device.tap(160, 300);
		String ask = device.appData().getResStr(R.string.text_msg_initinputname).replace("%s", "Tactics");
		device.untilDialog(ask);
		device.type("   ");
		device.press("Ok");
		device.untilDialog("Is that right?");
		String generated = device.dialogText().replaceAll("(?s).*Your name is (.*)\\.\nIs that right\\?.*", "$1");
		assertFalse(generated.trim().isEmpty());
		assertFalse(generated.contains("Is that right"));

		device.press("Cancel");
		device.untilDialog(ask);
		device.type(" Alice ");
		device.press("Ok");
		device.untilDialog(confirm(device, "Alice"));
		device.press("Ok");
		device.untilPhase(300);
		assertEquals("Alice", device.activity().getSharedPreferences("GamePlayStatus", Context.MODE_PRIVATE)
				.getString("GamePlayStatus0mName", null));
		String account = device.appData().getGameMgr().getGameData().getGamePlayStatus().getAccount();
		device.until(() -> "Alice".equals(serverName(device, account)), 10000);
	}

	static String confirm(Device device, String name) {
		return device.appData().getResStr(R.string.text_msg_confirminputname).replace("%s", name);
	}

	/** The name the ranking server keeps for the account, read with the game's own ServerAPI. */
	private static String serverName(Device device, String account) {
		ServerAPI.DataRank rank = new ServerAPI.DataRank();
		new ServerAPI(device.activity()).getRank(account, AccountGenerator.calcPassword(account), 0, rank);
		for (ServerAPI.RankerInfo row : rank.mRankerInfoList) {
			if (row.mMatch == 1) {
				return row.mName;
			}
		}
		return null;
	}

	static boolean nonPersonalized(AdView banner) {
		return ReflectionHelpers.getField(banner, "mNonPersonalized");
	}

	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
