package jp.gr.java_conf.appdev;

import static jp.gr.java_conf.appdev.UnitScreenTest.game;
import static jp.gr.java_conf.appdev.UnitScreenTest.open;
import static jp.gr.java_conf.appdev.UnitScreenTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.gr.java_conf.appdev.main.AccountGenerator;
import jp.gr.java_conf.appdev.main.GameData;
import jp.gr.java_conf.appdev.main.ServerAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J15 ranking with the server stand-in: the screen through the start, and refusals as the
 * client sees them. The stand-in lives for the whole test run, so other tests' players may be in it: ranks are
 * checked against the rows the server sends.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	private static final int SCORE = 10000000;
	private static final Pattern SUBLINE = Pattern.compile("Rank (\\d+)   Score (\\d+)   (Round (\\d+)   )?");

	/** A line of the ranking as drawn: name, rank, score, loop (0 when not shown) and whether its icon marks the player's own row. */
	private static class Row {
		String mName;
		int mRank;
		int mScore;
		int mRound;
		boolean mOwn;
	}

	/** The info row first, then the list rows from the top, as the last frame drew them. */
	private static List<Row> rows() {
		List<String> texts;
		Bitmap frame;
		synchronized (ScreenShadow.class) { // texts and pixels of one frame
			texts = ScreenShadow.getTexts();
			frame = ScreenShadow.getScreen();
		}
		List<Row> rows = new ArrayList<Row>();
		for (int i = 1; i < texts.size(); i++) {
			Matcher m = SUBLINE.matcher(texts.get(i));
			if (m.matches()) {
				Row row = new Row();
				// The info row draws its line before the name, list rows after it.
				row.mName = rows.isEmpty() ? texts.get(i + 1) : texts.get(i - 1);
				row.mRank = Integer.parseInt(m.group(1));
				row.mScore = Integer.parseInt(m.group(2));
				row.mRound = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
				if (!rows.isEmpty()) {
					int icon = frame.getPixel(19, 175 + 42 * (rows.size() - 1));
					row.mOwn = Color.blue(icon) > Color.red(icon) + 60;
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** Runs until a frame's rows settle as given, and returns them. */
	private static List<Row> untilRows(Device d, Predicate<List<Row>> settled) throws Exception {
		AtomicReference<List<Row>> last = new AtomicReference<List<Row>>();
		d.until(() -> settled.test(last.updateAndGet(previous -> rows())), 15000);
		return last.get();
	}

	/** Checks the shown list against its own scores and returns the rank it gives the player. */
	private static int checkOrder(List<Row> rows, Row me) {
		int higher = 0;
		for (int i = 1; i < rows.size(); i++) {
			Row row = rows.get(i);
			if (i > 1) {
				assertTrue(rows.get(i - 1).mScore >= row.mScore);
			}
			int above = 0;
			for (Row other : rows.subList(1, rows.size())) {
				above += other.mScore > row.mScore ? 1 : 0;
			}
			assertEquals(1 + above, row.mRank);
			higher += row.mScore > me.mScore ? 1 : 0;
		}
		return 1 + higher;
	}

	/** The one row marked as the player's own, or null. */
	private static Row own(List<Row> rows) {
		Row own = null;
		for (Row row : rows.subList(Math.min(1, rows.size()), rows.size())) {
			if (row.mOwn) {
				assertTrue(own == null);
				own = row;
			}
		}
		return own;
	}

	private static boolean named(List<Row> rows, String name) {
		for (Row row : rows.subList(Math.min(1, rows.size()), rows.size())) {
			if (row.mName.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static void rival(String name, int score, int stage) {
		String account = AccountGenerator.generate();
		assertEquals(0, new ServerAPI(RuntimeEnvironment.getApplication()).setData(account, AccountGenerator.calcPassword(account), name, 1, score, stage, null));
	}

	/** The player's own row as the server gives it to the client, or null. */
	private static ServerAPI.RankerInfo ownEntry(String account, int option) {
		ServerAPI.DataRank data = new ServerAPI.DataRank();
		new ServerAPI(RuntimeEnvironment.getApplication()).getRank(account, AccountGenerator.calcPassword(account), option, data);
		for (ServerAPI.RankerInfo info : data.mRankerInfoList) {
			if (info.mMatch == 1) {
				return info;
			}
		}
		return null;
	}

	private static boolean serverTime(long time) {
		return time % 1000 == 0 && Math.abs(System.currentTimeMillis() - time) < 10000;
	}

	/** Issue 5 through the start: login gives the title the server's time, the confirmed name goes out with setdata, and the Ranking shows the player's rank, score and loop in the server's list. */
	@Test
	public void rankingShowsThePlayer() throws Exception {
		Device d = new Device();
		d.untilPhase(110);
		assertTrue(serverTime(d.appData().getLoginTime()));
		GameData.GamePlayStatus status = game(d).getGamePlayStatus();
		status.mStateStageId = 2;
		status.mRoopCount = 2;
		status.addTotalScore(SCORE);
		status.save(true);

		UnitScreenTest.untilScreen(d, "Tap to start");
		d.tap(160, 200);
		d.untilDialog("Enter your commander name.");
		d.type("Rin");
		d.press("Ok");
		d.untilDialog("Your name is Rin.");
		d.press("Ok");
		d.untilPhase(300);
		String account = status.getAccount();
		d.until(() -> ownEntry(account, 0) != null && ownEntry(account, 0).mName.equals("Rin"), 15000);

		rival("Rival Up", SCORE + 500, 2);
		rival("Rival Tie", SCORE, 2);
		rival("Rival Far", SCORE + 1000, 5);
		open(d, "Ranking", 777, "Ranking");
		d.until(() -> d.openDialog() != null, 15000);
		d.press("Ok");
		// The list is built while frames are drawn, so the test waits for one that holds every row.
		List<Row> all = untilRows(d, rows -> own(rows) != null && named(rows, "Rival Up") && named(rows, "Rival Tie") && named(rows, "Rival Far"));
		Row me = own(all);
		assertEquals("Rin", all.get(0).mName);
		assertEquals(checkOrder(all, me), all.get(0).mRank);
		assertTrue(all.get(0).mRank >= 3);
		for (Row row : new Row[] {all.get(0), me}) {
			assertEquals(all.get(0).mRank, row.mRank);
			assertEquals(SCORE, row.mScore);
			assertEquals(2, row.mRound);
		}
		assertEquals("Rin", me.mName);
		assertTrue(screen().contains("Overall") && screen().contains("This stage"));

		d.tap(240, 125);
		// The stage list is shown once the info row has the stage rank, which leaves out Rival Far.
		List<Row> stage = untilRows(d, rows -> own(rows) != null && named(rows, "Rival Up") && named(rows, "Rival Tie") && rows.get(0).mRank < all.get(0).mRank);
		assertFalse(named(stage, "Rival Far"));
		assertEquals(checkOrder(stage, own(stage)), stage.get(0).mRank);
		assertEquals(stage.get(0).mRank, own(stage).mRank);

		d.key(KeyEvent.KEYCODE_BACK);
		d.untilPhase(300);
	}

	/** Requests the server refuses come back as non-zero results, which the client treats as failures. */
	@Test
	public void refusalsAreFailures() throws Exception {
		Device.server();
		ServerAPI api = new ServerAPI(RuntimeEnvironment.getApplication());
		String account = AccountGenerator.generate();

		ServerAPI.DataLogin login = new ServerAPI.DataLogin();
		assertNotEquals(0, api.login(account, "wrong", login));
		assertEquals(0, login.mTime);
		assertNotEquals(0, api.setData(account, "wrong", "Eve", 1, 100, 2, null));

		ServerAPI.DataRank rank = new ServerAPI.DataRank();
		assertNotEquals(0, api.getRank(account, AccountGenerator.calcPassword(account), 7, rank));
		assertFalse(rank.mResult == 0 || rank.isClear());
		assertTrue(rank.mRankerInfoList.isEmpty());
	}
}
