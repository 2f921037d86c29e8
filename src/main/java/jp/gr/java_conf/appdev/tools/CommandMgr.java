package jp.gr.java_conf.appdev.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * コマンド管理
 * Commands may be sent from any thread (game loop, UI); every one is run on the main (UI)
 * thread, because the handler shows dialogs and changes the content view.
 */
public class CommandMgr {

	/**
	 * コマンド実行リスナー (UIスレッドで呼ばれる)
	 */
	public interface OnCommandListener {
		void onExecute(int command, int parm1, int parm2, Object data);
	}

	/**
	 * コマンドを実行するリスナー
	 */
	private OnCommandListener mListener = null;

	/**
	 * メインスレッドのハンドラ
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public CommandMgr(OnCommandListener l) {
		mListener = l;
	}

	/**
	 * コマンド送信
	 * The command is always posted, even with a delay of 0 and even from the UI thread, so it
	 * never runs inside the sender's call, and commands sent with the same delay run in the order
	 * sent. A negative delay counts as 0.
	 * @param delayMs 実行までの待ち時間 [ms]
	 */
	public void sendCommand(final int command, final int parm1, final int parm2, final Object data, int delayMs) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListener.onExecute(command, parm1, parm2, data);
			}
		}, delayMs);
	}
}
