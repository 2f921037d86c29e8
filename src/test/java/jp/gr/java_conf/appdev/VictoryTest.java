package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.TreeSet;

import jp.gr.java_conf.appdev.main.AccountGenerator;
import jp.gr.java_conf.appdev.main.GameData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VictoryTest {
	/**
	 * J14, defeat all: a win shows the reward, keeps the progress, score, money, sortie cost and
	 * experience and sends the score to the ranking server; a loss after it changes none of them.
	 */
	@Test
	public void defeatAllWinsWithRewardsThenLosesWithNothing() throws Exception {
		Battle b = Battle.at(1, 0, 2);
		GameData.Unit u0 = b.unit(0, 0), u1 = b.unit(0, 1), e0 = b.unit(1, 0), e1 = b.unit(1, 1);
		Battle.put(u0, 3, 8, 1);
		Battle.put(u1, 5, 8, 1);
		Battle.put(e0, 3, 5, 5);
		Battle.put(e1, 5, 5, 5);
		e0.setHp(1);
		e1.setHp(1);
		b.attack(3, 8, 3, 6, 3, 5);
		b.attack(5, 8, 5, 6, 5, 5);
		// the prices of a level 3 and a level 1 soldier
		b.press("All enemy units were defeated.\n\nReward: 315G", "Ok");
		b.d.untilPhase(300);
		int score = 315 + 500 + 200 * (3 - 2);
		b.status().load(false);
		b.my().load();
		assertEquals(1, b.status().mStateStageId);
		assertEquals(1, b.status().mWinCount);
		assertEquals(1, b.status().getStageInfo_byId(1).mClearCount);
		assertEquals(score, b.status().getTotalScore());
		assertEquals("the reward less the sortie cost", 1000 + 315 - 2 * 15, b.my().getMoney());
		assertEquals(18, b.my().getUnitList().get(0).getExp());
		assertEquals(3, b.my().getUnitList().get(1).getExp());
		b.d.until(() -> serverEntry(b, "score") == score, 10000);

		b.enter(2, 1, 1);
		GameData.Unit u = b.unit(0, 0);
		Battle.put(u, 3, 6, 1);
		Battle.put(b.unit(1, 0), 3, 5, 5);
		b.unit(1, 0).mAlgorithm = 0;
		u.setHp(1);
		b.menu("End turn");
		b.press("Defeat...\n\nAll your units were defeated.", "Ok");
		b.d.untilPhase(300);
		b.status().load(false);
		b.my().load();
		assertEquals(1, b.status().mStateStageId);
		assertEquals(0, b.status().mCurrentStageId);
		assertEquals(1, b.status().mWinCount);
		assertEquals(2, b.status().mBattleCount);
		assertEquals(score, b.status().getTotalScore());
		assertEquals(1000 + 315 - 2 * 15, b.my().getMoney());
		assertEquals(18, b.my().getUnitList().get(0).getExp());
	}

	/**
	 * J14, the leader: stage 8 is won by defeating the enemy leader while other enemies stand;
	 * stage 18 is lost when the enemy defeats the player's leader while another unit stands.
	 */
	@Test
	public void leaderWinAndLeaderLoss() throws Exception {
		Battle b = Battle.at(8, 7, 2);
		GameData.Unit leader = b.stage().getReaderUnit(1);
		assertEquals(b.unit(1, 0), leader);
		Battle.put(b.unit(0, 0), 4, 7, 1);
		Battle.put(leader, 4, 4, 5);
		leader.setHp(1);
		b.view(4, 5);
		b.attack(4, 7, 4, 5, 4, 4);
		b.press("Victory!\n\nThe enemy leader was defeated.", "Ok");
		assertEquals(3, b.stage().getUnitList(1).getEnableUnitNum());
		b.d.untilPhase(300);
		assertEquals(8, b.status().mStateStageId);

		b.enter(18, 17, 2);
		int cleared = b.status().mStateStageId;
		GameData.Unit own = b.stage().getReaderUnit(0);
		Battle.put(own, 4, 9, 1);
		Battle.put(b.unit(1, 0), 4, 8, 5);
		b.unit(1, 0).mAlgorithm = 0;
		own.setHp(1);
		b.menu("End turn");
		b.press("Defeat...\n\nYour leader was defeated.", "Ok");
		assertEquals(1, b.stage().getUnitList(0).getEnableUnitNum());
		b.d.untilPhase(300);
		assertEquals(cleared, b.status().mStateStageId);
	}

	/**
	 * J14, a target cell and a turn limit: stage 12 is won by standing on its target cell; stage
	 * 16 is lost when the enemy turn passes its limit of 14.
	 */
	@Test
	public void targetCellWinAndTurnLimitLoss() throws Exception {
		Battle b = Battle.at(12, 11, 1);
		Battle.put(b.unit(0, 0), 4, 3, 1);
		b.view(4, 2);
		b.dragCell(4, 3, 4, 0);
		b.tapCell(4, 1);
		// an enemy stands next to the target cell, so the unit ends its action by State
		b.button(1, 2);
		b.press("Victory!\n\nYour unit reached the target.", "Ok");
		b.d.untilPhase(300);
		assertEquals(12, b.status().mStateStageId);

		b.enter(16, 15, 1);
		int cleared = b.status().mStateStageId;
		// the enemy stands still, so the unit lives to the limit
		for (int i = 0; i < b.stage().getUnitNum(1); i++) {
			b.unit(1, i).mAlgorithm = 0;
		}
		b.menu("Victory conditions");
		b.press("Turn limit: 14", "Ok");
		// turns 1 to 13 played out
		for (int turn = 1; turn < 14; turn++) {
			b.stage().endAction(1);
		}
		b.menu("End turn");
		b.press("Defeat...\n\nThe turn limit was reached.", "Ok");
		assertEquals(15, b.stage().getCurrentTurn());
		b.d.untilPhase(300);
		assertEquals(cleared, b.status().mStateStageId);
	}

	/**
	 * J14, the last stage: winning stage 33 shows the ending, then its picture, then the map of a
	 * new loop with the stages, money and units of a new game; the score and loop go to the server.
	 */
	@Test
	public void lastStageShowsEndingAndStartsNextLoop() throws Exception {
		Battle b = Battle.at(33, 32, 2);
		GameData.Unit leader = b.stage().getReaderUnit(1);
		Battle.put(b.unit(0, 0), 4, 11, 1);
		Battle.put(leader, 4, 8, 5);
		leader.setHp(1);
		b.view(4, 9);
		b.attack(4, 11, 4, 9, 4, 8);
		b.press("All stages cleared!", "Ok");
		b.d.untilPhase(730);
		b.d.untilPhase(300);
		b.status().load(false);
		b.my().load();
		assertEquals(2, b.status().mRoopCount);
		assertEquals(0, b.status().mStateStageId);
		assertEquals(1, b.status().getClearedStageNum());
		assertEquals(1000, b.my().getMoney());
		assertEquals(2, b.my().getUnitList().size());
		// a level 35 soldier's price, 500, and 200 for each of 4 unused places
		int score = 246 + 500 + 200 * (6 - 2);
		assertEquals(score, b.status().getTotalScore());
		b.d.until(() -> serverEntry(b, "score") == score && serverEntry(b, "roopcount") == 2, 10000);
	}

	/**
	 * What a win leads to: from stage 0 the next stages (id + 1 where none are listed) reach every
	 * stage up to 33, which has none.
	 */
	@Test
	public void everyStageFollowsAWin() throws Exception {
		Device d = new Device();
		d.untilPhase(110);
		GameData data = d.appData().getGameMgr().getGameData();
		GameData.GamePlayStatus status = data.getGamePlayStatus();
		TreeSet<Integer> reached = new TreeSet<Integer>();
		Deque<Integer> next = new ArrayDeque<Integer>(Arrays.asList(0));
		while (!next.isEmpty()) {
			GameData.StageInfo info = status.getStageInfo_byId(next.pop());
			for (int i = 0; info.mStageId < 33 && i < info.getNextStageNum(); i++) {
				if (reached.add(info.getNextStageId(i))) {
					next.push(info.getNextStageId(i));
				}
			}
		}
		assertEquals(33, reached.size());
		assertEquals(33, (int) reached.last());
		assertEquals(34, status.getNumStageInfo());
	}

	/** A value of the player's own entry in the ranking server's list, or -1. */
	private static int serverEntry(Battle b, String key) {
		try {
			String account = b.status().getAccount();
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tactics.api.base") + "getrank").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("option=0&account=" + URLEncoder.encode(account, "UTF-8")
						+ "&password=" + URLEncoder.encode(AccountGenerator.calcPassword(account), "UTF-8")).getBytes("UTF-8"));
			}
			JSONArray list = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("topranklist");
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).optInt("match") == 1) {
					return list.getJSONObject(i).getInt(key);
				}
			}
		} catch (Exception e) {
			// not there yet
		}
		return -1;
	}
}
