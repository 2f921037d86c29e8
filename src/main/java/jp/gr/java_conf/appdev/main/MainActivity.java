/*
 * Android activity that owns the AppData instance and forwards lifecycle and key events to it.
 * AppData is created on the first onStart rather than in onCreate, and sends command 98 at that
 * point. Later onStart calls, and onResume, onPause, onStop and onDestroy, reach it only once it
 * exists.
 */
package jp.gr.java_conf.appdev.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import jp.gr.java_conf.appdev.tools.ToolDbg;

/**
 * アプリ固有の処理
 */
public class MainActivity extends Activity {
	private AppData mAppData = null;

	/* (非 Javadoc)
	 * <p>状態をデバッグ出力</p>
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		// タイトル非表示
		
		ToolDbg.mEnableLogout = true;
		
		ToolDbg.logout("onCreate");
	}

	/* (非 Javadoc)
	 * <p>状態をデバッグ出力</p>
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		ToolDbg.logout("onDestroy");
		if (mAppData != null) {
			mAppData.onDestroy();
		}
		
		super.onDestroy();
	}

	/* (非 Javadoc)
	 * <p>状態をデバッグ出力</p>
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		ToolDbg.logout("onStart");
		super.onStart();
		
		if (mAppData != null) {
			mAppData.onStart();
		} else {
			// On the first start AppData is created here instead of receiving onStart.
			mAppData = new AppData(this);
			mAppData.sendCommand(98);
		}
	}

	/* (非 Javadoc)
	 * <p>状態をデバッグ出力</p>
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		ToolDbg.logout("onStop");
		
		if (mAppData != null) {
			mAppData.onStop();
		}
		
		super.onStop();
	}

	/* (非 Javadoc)
	 * <p>状態をデバッグ出力</p>
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		ToolDbg.logout("onResume");
		super.onResume();
		
		if (mAppData != null) {
			mAppData.onResume();
		}
	}

	/* (非 Javadoc)
	 * <p>状態をデバッグ出力</p>
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		ToolDbg.logout("onPause");
		
		if (mAppData != null) {
			mAppData.onPause();
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		
		if (mAppData != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// When AppData consumes back, this returns false without calling super, so the
				// default back handling is skipped.
				if (mAppData.onBackKey()) {
					// キーをキャンセル(終了ダイアログを出さない)
					return false;
				}
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				// The menu key is forwarded but still passed to super, because bRet is still false
				// here.
				mAppData.onMenuKey();
			}
		}

		if (bRet == false) {
			bRet = super.onKeyDown(keyCode, event);
		}
		
		return bRet;
	}

	/**
	 * メニューが選択されたときの処理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// タイトルバーのメニュー
		int itemId = item.getItemId();
		
		// No item ids are handled, so every selection goes to the superclass.
		switch (itemId) {
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
