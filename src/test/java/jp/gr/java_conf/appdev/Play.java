package jp.gr.java_conf.appdev;

import android.view.KeyEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the game in the Robolectric host from a plain-text script given as -Dscript=FILE,
 * one action a line: wait MS, tap X Y, drag X1 Y1 X2 Y2, back, menu, press WORDS (a dialog's
 * button or list row), type TEXT, restart (close the game and open it again), shot FILE.png.
 * Screenshots go under play-out/.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		File out = new File("play-out");
		out.mkdirs();
		Device device = new Device();
		for (String line : Files.readAllLines(new File(System.getProperty("script")).toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] word = line.split("\\s+", 2);
			String rest = word.length > 1 ? word[1] : "";
			String[] arg = rest.split("\\s+");
			switch (word[0]) {
			case "wait": device.run(Long.parseLong(rest)); break;
			case "tap": device.tap(Float.parseFloat(arg[0]), Float.parseFloat(arg[1])); break;
			case "drag": device.drag(Float.parseFloat(arg[0]), Float.parseFloat(arg[1]), Float.parseFloat(arg[2]), Float.parseFloat(arg[3])); break;
			case "back": device.key(KeyEvent.KEYCODE_BACK); break;
			case "menu": device.key(KeyEvent.KEYCODE_MENU); break;
			case "press": device.press(rest); break;
			case "type": device.type(rest); break;
			case "restart": device = device.restart(); break;
			case "shot": device.screenshot(new File(out, rest).getPath()); break;
			default: throw new IllegalArgumentException("unknown action: " + line);
			}
		}
	}
}
