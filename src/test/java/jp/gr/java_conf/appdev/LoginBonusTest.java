package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import jp.gr.java_conf.appdev.game.tactics.R;
import jp.gr.java_conf.appdev.main.AppData;
import jp.gr.java_conf.appdev.tools.Serializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginBonusTest {
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** Writes login days (newest first) the way LoginBonusMgr keeps its history. */
	private static void seedLogins(long... times) {
		Serializer ser = new Serializer(RuntimeEnvironment.getApplication());
		ser.open(false, "LoginDataList");
		ser.in("LoginDataList0");
		ser.putInt("num", times.length);
		for (int i = 0; i < times.length; i++) {
			ser.in("LoginData" + i);
			ser.putLong("mTime", times[i]);
			ser.out();
		}
		ser.out();
		ser.close();
	}

	private static SharedPreferences history(Device device) {
		return device.activity().getSharedPreferences("LoginDataList", Context.MODE_PRIVATE);
	}

	private static String bonusText(Device device) {
		return device.appData().getResStr(R.string.loginbonus_msg).replace("%s", "300");
	}

	private static int money(Device device) {
		return device.appData().getGameMgr().getGameData().getMyData().getMoney();
	}

	/** J5: logging in on the third day in a row shows the bonus and adds 300 money, kept at once. */
	@Test
	public void thirdDayInARowGivesBonus() throws Exception {
		Calendar now = Calendar.getInstance();
		if (now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) == 59) {
			Thread.sleep(61000L - now.get(Calendar.SECOND) * 1000L); // keep the login on the seeded "today"
			now = Calendar.getInstance();
		}
		now.add(Calendar.DAY_OF_MONTH, -1);
		long yesterday = now.getTimeInMillis();
		now.add(Calendar.DAY_OF_MONTH, -1);
		seedLogins(yesterday, now.getTimeInMillis());

		Device device = new Device();
		device.untilPhase(110);
		device.untilDialog(bonusText(device));
		assertEquals(1300, money(device));
		assertEquals("kept", 1300, device.activity().getSharedPreferences("MyData", Context.MODE_PRIVATE).getInt("MyData0mMoney", 0));
		device.press("Ok");
		assertEquals(3, history(device).getInt("LoginDataList0num", 0));
		assertEquals(yesterday, history(device).getLong("LoginDataList0_LoginData1mTime", 0));
	}

	/**
	 * The history's rules, each login played through LoginBonusMgr.execute with the server time it
	 * would have: a record in the future restarts the history; the same day counts once; a new year
	 * continues a run; every further day in a row gives the bonus again; a gap restarts; no server
	 * time changes nothing.
	 */
	@Test
	public void historyRules() throws Exception {
		Device device = new Device();
		device.until(() -> history(device).getInt("LoginDataList0num", 0) == 1, 15000); // the title's login
		device.run(200);
		assertNull("no bonus on the first day", device.openDialog());

		Calendar day = Calendar.getInstance();
		day.set(2019, Calendar.DECEMBER, 30, 12, 0, 0);
		long dec30 = day.getTimeInMillis();
		login(device, dec30, false, 1); // today's login lies in the future of this one
		assertEquals(dec30, history(device).getLong("LoginDataList0_LoginData0mTime", 0));
		login(device, dec30 + DAY, false, 2);
		login(device, dec30 + DAY + 3 * 60 * 60 * 1000, false, 2);
		login(device, dec30 + 2 * DAY, true, 3); // 1 January
		login(device, dec30 + 3 * DAY, true, 3);
		login(device, dec30 + 5 * DAY, false, 1);
		login(device, 0, false, 1);
		assertEquals(1600, money(device));
	}

	private static void login(Device device, long serverTime, boolean bonus, int days) throws Exception {
		AppData app = device.appData();
		int before = money(device);
		app.setLoginTime(serverTime);
		app.getLoginBonusMgr().execute();
		device.run(200);
		assertEquals(bonus ? bonusText(device) : "", device.openDialog() == null ? "" : device.dialogText().split("\nOk")[0]);
		assertEquals(before + (bonus ? 300 : 0), money(device));
		if (bonus) {
			device.press("Ok");
		}
		assertEquals(days, history(device).getInt("LoginDataList0num", 0));
	}
}
