/*
 * Loads each of the 33 stage asset files through the running game's GameData and checks the parsed
 * stage against the raw JSON: map size and cell types, side 1's unit count, start cells and both
 * sides' victory terms. Across all stages it also collects the victory term codes seen and whether
 * any side has a positive param.
 */
package jp.gr.java_conf.appdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.gr.java_conf.appdev.main.AssetsMgr;
import jp.gr.java_conf.appdev.main.Funcs;
import jp.gr.java_conf.appdev.main.GameData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StageDataTest {
	/** Every stage file loads into the game's own GameData and reads back its map, enemies, start cells and terms; each has room for its units, off the enemies' cells. */
	@Test
	public void everyStageLoadsWithItsMapEnemiesStartCellsAndTerms() throws Exception {
		Device device = new Device();
		// GameData only exists once the game reaches phase 110; initStage then replaces its
		// current stage on each pass.
		device.untilPhase(110);
		GameData data = device.appData().getGameMgr().getGameData();
		Set<Integer> terms = new HashSet<Integer>();
		boolean turnLimit = false;
		for (int id = 1; id <= 33; id++) {
			JSONObject file = new JSONObject(AssetsMgr.readText(device.activity(), "stage" + id + ".json"));
			assertTrue("stage " + id, data.initStage(id));
			GameData.Stage stage = data.getCurrentStage();
			GameData.Map map = stage.getMap();
			assertEquals(id, stage.getStageId());
			assertEquals(file.getInt("mapwidth"), map.getWidth());
			assertEquals(file.getInt("mapheight"), map.getHeight());
			JSONArray rows = file.getJSONArray("map");
			for (int y = 0; y < map.getHeight(); y++) {
				for (int x = 0; x < map.getWidth(); x++) {
					// The JSON map is indexed row first, so y picks the row and x the cell within
					// it.
					assertEquals("stage " + id + " cell " + x + "," + y, rows.getJSONArray(y).getInt(x), map.getMapChip(x, y).getMapPart().getType());
				}
			}
			assertEquals(file.getJSONArray("unitlist").length(), stage.getUnitList(1).size());
			assertEquals(file.getJSONArray("canplaceposlist").length(), stage.getCanPlaceList().size());
			assertTrue("stage " + id, stage.getCanPlaceUnitNum() >= 1 && stage.getCanPlaceUnitNum() <= stage.getCanPlaceList().size());
			for (Funcs.Pos pos : stage.getCanPlaceList()) {
				// A -1 from search_byPos means no unit of side 1 stands on that cell.
				assertEquals("stage " + id, -1, stage.getUnitList(1).search_byPos(pos.getX(), pos.getY()));
			}
			JSONArray sides = file.getJSONArray("stagesideinfolist");
			for (int side = 0; side < 2; side++) {
				GameData.StageSideInfo info = stage.getStageSideInfo(side);
				assertEquals(sides.getJSONObject(side).getInt("term"), info.mTermVictory);
				// optInt yields 0 for a missing "param", so such a side must read back 0; a
				// missing "poslist" likewise must give an empty list.
				assertEquals(sides.getJSONObject(side).optInt("param"), info.mTermParam);
				JSONArray targets = sides.getJSONObject(side).optJSONArray("poslist");
				assertEquals(targets == null ? 0 : targets.length(), info.mPosList.size());
				terms.add(info.mTermVictory);
				// Once any side of any stage has a positive param, this stays true.
				turnLimit |= info.mTermParam > 0;
			}
		}
		assertTrue("defeat all, defeat the leader and reach a cell all occur", terms.containsAll(Arrays.asList(100, 110, 150)));
		assertTrue("a turn limit occurs", turnLimit);
	}
}
