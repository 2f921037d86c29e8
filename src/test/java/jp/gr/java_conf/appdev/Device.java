package jp.gr.java_conf.appdev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameapi.GameApiServer;
import jp.gr.java_conf.appdev.main.AppData;
import jp.gr.java_conf.appdev.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the device's part for the game in the Robolectric host: starts MainActivity through its
 * lifecycle, drives the main looper in step with the clock while the game loop runs, passes on
 * touches, keys and dialog input, and shows the screen and the open dialog.
 */
public class Device {
	private static GameApiServer sServer = null;

	private final ActivityController<MainActivity> mController;
	private Dialog mShownDialog = null;
	private long mClockMs;

	/** The ranking server stand-in, started once for this process, with the game pointed at it. */
	public static synchronized GameApiServer server() throws Exception {
		if (sServer == null) {
			sServer = new GameApiServer();
			System.setProperty("tactics.api.base", sServer.start(0));
		}
		return sServer;
	}

	/** Starts the game as a launcher tap does. */
	public Device() throws Exception {
		server();
		mController = Robolectric.buildActivity(MainActivity.class);
		mClockMs = System.nanoTime() / 1000000L;
		mController.setup();
	}

	/**
	 * Closes the game as a player does (the activity is paused, stopped and destroyed, and its
	 * windows go with it) and opens it again from the launcher, on the same saved data.
	 */
	public Device restart() throws Exception {
		mController.pause().stop().destroy();
		ShadowDialog.reset();
		return new Device();
	}

	public MainActivity activity() {
		return mController.get();
	}

	public AppData appData() {
		return ReflectionHelpers.getField(activity(), "mAppData");
	}

	/** Lets the given time pass, running the main looper's work as it falls due. */
	public void run(long ms) throws Exception {
		long end = System.nanoTime() / 1000000L + ms;
		do {
			Thread.sleep(5);
			long now = System.nanoTime() / 1000000L;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - mClockMs));
			mClockMs = now;
			showDialog();
		} while (mClockMs < end);
	}

	/** Runs until the condition holds; fails after the given time. */
	public void until(BooleanSupplier condition, long timeoutMs) throws Exception {
		long end = System.nanoTime() / 1000000L + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() / 1000000L > end) {
				throw new AssertionError("timed out waiting; phase " + appData().getGameMgr().getPhase()
						+ ", dialog " + dialogText());
			}
			run(20);
		}
	}

	/** Runs until the game shows the given phase. */
	public void untilPhase(int phase) throws Exception {
		until(() -> appData().isInit() && appData().getGameMgr().getPhase() == phase, 15000);
	}

	/** Runs until a dialog whose text holds the given words is open. */
	public void untilDialog(String words) throws Exception {
		until(() -> dialogText().contains(words), 15000);
	}

	private SurfaceView screenView() {
		return find(activity().getWindow().getDecorView(), SurfaceView.class);
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void touch(int action, float x, float y, long downTime) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		screenView().dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(float x, float y) throws Exception {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y, down);
		run(80);
		touch(MotionEvent.ACTION_UP, x, y, down);
		run(80);
	}

	public void drag(float x1, float y1, float x2, float y2) throws Exception {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x1, y1, down);
		run(80);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, down);
			run(40);
		}
		touch(MotionEvent.ACTION_UP, x2, y2, down);
		run(80);
	}

	/** Presses a hardware key: into the open dialog if there is one, else into the activity. */
	public void key(int keyCode) throws Exception {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		Dialog dialog = openDialog();
		if (dialog != null) {
			dialog.dispatchKeyEvent(down);
			dialog.dispatchKeyEvent(up);
		} else {
			activity().dispatchKeyEvent(down);
			activity().dispatchKeyEvent(up);
		}
		run(100);
	}

	public Dialog openDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (dialog != null && dialog.isShowing()) ? dialog : null;
	}

	/** The texts a player sees in the open dialog (title, message, fields, list items, buttons), one a line. */
	public String dialogText() {
		Dialog dialog = openDialog();
		if (dialog == null) {
			return "";
		}
		List<String> texts = new ArrayList<String>();
		collectTexts(dialog.getWindow().getDecorView(), texts, null);
		return String.join("\n", texts);
	}

	private static void collectTexts(View view, List<String> texts, List<View> views) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
			if (views != null) {
				views.add(view);
			}
		}
		if (view instanceof AdapterView) {
			// A list's rows are read from its adapter, so rows not yet laid out are seen too.
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				List<String> rowTexts = new ArrayList<String>();
				collectTexts(row, rowTexts, null);
				texts.add("- " + String.join(" / ", rowTexts));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts, views);
			}
		}
	}

	/** Prints a newly opened dialog as the player sees it. */
	private void showDialog() {
		Dialog dialog = openDialog();
		if (dialog != null && dialog != mShownDialog) {
			System.out.println("[dialog]\n" + dialogText() + "\n[/dialog]");
		}
		mShownDialog = dialog;
	}

	/** Presses the dialog's button, or picks the list row, whose text starts with the given words. */
	public void press(String words) throws Exception {
		Dialog dialog = openDialog();
		if (dialog == null) {
			throw new AssertionError("no dialog open to press " + words);
		}
		View decor = dialog.getWindow().getDecorView();
		AdapterView<?> list = find(decor, AdapterView.class);
		for (int i = 0; list != null && i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			List<String> rowTexts = new ArrayList<String>();
			collectTexts(row, rowTexts, null);
			if (startsWith(String.join(" / ", rowTexts), words)) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				run(100);
				return;
			}
		}
		List<String> texts = new ArrayList<String>();
		List<View> views = new ArrayList<View>();
		collectTexts(decor, texts, views);
		for (View view : views) {
			if (startsWith(((TextView) view).getText().toString(), words)) {
				view.performClick();
				run(100);
				return;
			}
		}
		throw new AssertionError("no \"" + words + "\" in the dialog:\n" + dialogText());
	}

	private static boolean startsWith(String text, String words) {
		return text.toLowerCase().startsWith(words.toLowerCase());
	}

	/** Types text into the open dialog's field. */
	public void type(String text) throws Exception {
		Dialog dialog = openDialog();
		EditText field = dialog == null ? null : find(dialog.getWindow().getDecorView(), EditText.class);
		if (field == null) {
			throw new AssertionError("no field to type into");
		}
		field.setText(text);
		run(50);
	}

	/** Writes what the screen shows now as a PNG file. */
	public void screenshot(String path) throws Exception {
		Bitmap screen = ScreenShadow.getScreen();
		if (screen == null) {
			throw new AssertionError("nothing has been drawn yet");
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[screenshot] " + path);
	}
}
