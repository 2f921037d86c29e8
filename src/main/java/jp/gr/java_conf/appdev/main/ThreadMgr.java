/*
 * Runs one background AppThread at a time. start() refuses while the current thread still reports
 * executing or when no parameters are given. Otherwise it clears the cancel flag, hands the
 * parameters to a new thread and starts it. isExecute() reads that thread's volatile flag, which
 * stays true from the thread's creation until the end of its run(). isCanceled() and setCancel()
 * expose mCancelFlag, which each start() clears.
 */
package jp.gr.java_conf.appdev.main;

import jp.gr.java_conf.appdev.tools.ToolDbg;

public class ThreadMgr {

    // ********************************************************************
    //  フィールド
    // ********************************************************************

    private AppData mAppData = null;
    /**
     * Holds the most recently started thread; it is replaced only by a successful start() and
     * stays referenced after the thread ends.
     */
    private AppThread mAppThread = null;

    // *** 共有変数 ***

    // キャンセルフラグ
    private boolean mCancelFlag = false;


    // ********************************************************************
    //  メソッド
    // ********************************************************************

    // コンストラクタ
    public ThreadMgr(AppData appData) {
        mAppData = appData;
    }

    // キャンセル状態を確認
    public boolean isCanceled() {
        return mCancelFlag;
    }
    public void setCancel(boolean flag) {
        mCancelFlag = flag;
    }

    // 開始
    public boolean start(ExecParam execParam) {
        if (isExecute()
                || execParam == null) {
            return false;
        }

        // Cleared before each new thread starts, so a cancel set during an earlier run does not
        // carry over.
        setCancel(false);

        boolean ret = false;

        try {
            AppThread appThread = new AppThread();
            appThread.setPriority(Thread.NORM_PRIORITY);
            // Parameters are set before Thread.start(), so run() reads them as given.
            appThread.mExecParam.copy(execParam);
            appThread.start();

            // Assigned only after start() succeeds; if anything above throws, the previous thread
            // is kept and false is returned.
            mAppThread = appThread;

            ret = true;
        }
        catch (Exception e) {}

        return ret;
    }

    // 停止
    public boolean stop() {
        if (!isExecute()) {
            return false;
        }

        return false;
    }

    // 実行中か確認
    public boolean isExecute() {
        // No thread has been started yet.
        if (mAppThread == null) {
            return false;
        }
        // This is based on the thread's flag, true until run() ends, and a finished thread stays
        // referenced.
        return mAppThread.mExecuteFlag;
    }



    // ********************************************************************
    //  外部クラス
    // ********************************************************************

    // 実行パラメータ
    public static class ExecParam {
        // スレッド種別
        public int mThreadType = 0;
        // 結果通知
        public OnResultListener mOnResultListener = null;


        // コピー処理
        public void copy(ExecParam srcData) {

        }
    }


    // スレッド
    public class AppThread extends Thread {

        // 実行フラグ
        // True from creation, so a second start() before run() begins sees it.
        public volatile boolean mExecuteFlag = true;

        // 実行パラメータ
        public ExecParam mExecParam = new ExecParam();

        // 実行
        @Override
        public void run() {
            mExecuteFlag = true;
            ToolDbg.logout("thread - start");

            int threadType = mExecParam.mThreadType;

            ToolDbg.logout("thread - end");
            // Cleared last, so isExecute() stays true, and start() stays blocked, until run() is
            // completely finished.
            mExecuteFlag = false;
        }
    }

    // 結果通知
    public interface OnResultListener {
        /**
         * Receives the thread type together with the parameters used for that run.
         */
        void onResult(int threadType, ExecParam execParam);
    }
}
