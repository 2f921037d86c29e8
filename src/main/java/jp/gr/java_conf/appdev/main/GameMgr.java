/*
 * Runs the game on its own loop thread, aiming at one frame per 37 ms, and passes input and
 * drawing from the main thread to the current phase manager. Other threads post work through
 * single-slot request fields: a phase change, and a thread command with two parameters. At the
 * start of the next frame the loop applies these, then advances the frame counter, has the view
 * build its data and plays any queued sound effect. Phases are integer codes that initPhase maps
 * to PhaseMgrBase subclasses; it releases the old manager, creates and inits the new one and
 * records the old code as the return phase. Touch and key handlers share the object lock with
 * initPhase.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Canvas;
import android.view.MotionEvent;

import jp.gr.java_conf.appdev.tools.ToolDbg;

/*****************************************************************
 * クラス名 GameMgr
 *
 * ゲーム全体の画面遷移、スレッド実行など、ゲーム内での全体の管理を
 * 行うクラス。
 * 以下のメインスレッドより実行される関数とゲームループ実行スレッドから
 * 実行される関数がある。
 *  1、メインスレッド実行関数
 *      onBackKey、onMenuKey、onTouchEvent、onDrawGrp
 *  2、ゲームループ実行スレッド実行関数
 *      MainRoopThread.run
 ****************************************************************/
public class GameMgr
{
    /**********************************************************
     * クラス名 MainRoopThread
     *
     * ゲームを実行するためのメインのループを行うスレッドのクラス。
     * 基本的にゲーム中の処理を変更する際はこのクラスを操作して行う。
     *********************************************************/
    public class MainRoopThread extends Thread
    {
        // True from creation, so a thread that start() has not yet run counts as executing.
        private volatile boolean mExecuteing = true;
        /**
         * Written by another thread through reqQuit and read by the loop once per frame after its
         * sleep, hence volatile.
         */
        private volatile boolean mQuit = false;

        @Override
        public void run()
        {
            mExecuteing = true;

            // Game data is initialised only when not already done, so a thread started again on
            // resume keeps the existing data.
            if( !getGameData().isInit() ) {
                getGameData().init();
            }
            do {
                long time1 = Funcs.getCurrentTimeMs();

                // Until AppData reports it is initialised, frames only sleep and check for quit.
                if( mAppData.isInit() ) {
                    //ゲームフェーズが要求された場合フェーズを変更する
                    if( mReqChangePhase != 0 ) {
                        // The phase change is applied before the thread command, so a command
                        // pending in the same frame goes to the new phase's manager. The frame
                        // view is told the requested code even when changePhase skips because that
                        // phase is already current.
                        changePhase( mReqChangePhase );
                        if( mAppData.getFrameView() != null ){
                            mAppData.getFrameView().onChangePhase( mReqChangePhase );
                        }
                        mReqChangePhase = 0;
                    }
                    //スレッド系の要求があればコマンドを実行
                    if( mReqThreadCommand != 0 ) {
                        ToolDbg.logout("mReqThreadCommand=" + mReqThreadCommand);
                        if ( getCurrentPhaseMgr() != null ){
                            getCurrentPhaseMgr().onThreadCommand(mReqThreadCommand, mReqThreadCommandParam1, mReqThreadCommandParam2);
                        }
                        mReqThreadCommand = 0;
                    }

                    //フェーズの変化からの時間を取得
                    mPhaseChangeAbsTime = Funcs.getCurrentTimeMs() - mPhaseChangeTime;
                    // The elapsed-time value above is refreshed even while paused; only the frame
                    // counter and the phase update stop.
                    dataUpdate();
                    //画面の表示用データの作成
                    if( mAppData.getFrameView() != null ) {
                        mAppData.getFrameView().updateView();
                    }
                    playCurrentAudioEffect();

                }
                //1フレーム37ミリ秒から処理時間を引いた残りを待つ
                long sub = 37L - (Funcs.getCurrentTimeMs() - time1);
                //時間が0ミリ秒以下なら1ミリ秒スレッドを停止する
                if (sub < 1) {
                    // Example: if a frame's work takes 12 ms the thread sleeps 25 ms; if it takes
                    // 40 ms the value is -3 and is raised to 1, so the loop always yields for at
                    // least 1 ms.
                    sub = 1;
                }
                if (sub > 0) {
                    try {
                        // An interrupt from stopMainRoopThread ends the sleep early; the exception
                        // is swallowed and the quit check just below ends the loop.
                        Thread.sleep(sub);
                    } catch (Exception e) {
                    }
                    ;
                }
                if (mQuit) {
                    break;
                }
            } while( true );
            // Game data is released only when the app is exiting; on a plain pause it stays loaded
            // for the next thread.
            if( getFlagAppExit() ){
                getGameData().release();
            }
            // Cleared last, so isExecutingMainRoopThread stays true until the game data release
            // above has finished.
            mExecuteing = false;
        }

        private void dataUpdate()
        {
            // Either pause flag freezes the frame counter and the phase update, while the view
            // update and sound playback in run still happen each frame.
            if( (!isPause()) && (!isSysPause()) ) {
                //フレームのカウントを進める
                mGameFrameTime++;

                if ( getCurrentPhaseMgr() == null ){
                    return;
                }
                // The counter passed here counts frames since the last phase change, because
                // initPhase resets it to 0.
                getCurrentPhaseMgr().dataUpdate( mGameFrameTime );
            }
        }

        /*
        *   MainRoopThread::isExecuteing()
        * メインのループを行うスレッド処理が実行中か否か
        * return : true => 実行中,   false => 終了済み（終了中）
        */
        public boolean isExecuteing()
        {
            return mExecuteing;
        }

        /*
        *   MainRoopThread::isQuit()
        * スレッド処理の終了フラグが立っているか否か
        */
        public boolean isQuit()
        {
            return mQuit;
        }

        /*
        *   MainRoopThread::reqQuit()
        * スレッド処理を終了するフラグを立てる
        */
        public void reqQuit()
        {
            mQuit = true;
        }
    };

//-----------------------------------------------------------------------------
    /*
    *   GameMgr::GameMgr()
    */
    public GameMgr( AppData data )
    {
        //アプリ総合データ
        mAppData = data;

        //描画データクラス
        mDrawMgr = new DrawMgr( mAppData );

        //ゲームデータクラス
        mGameData = new GameData( mAppData );
    }

    /*
     *   GameMgr::isExecutingMainRoopThread
     * スレッドが実行中か否かチェックする
     */
    public boolean isExecutingMainRoopThread()
    {
        if( (mMainRoopThread != null) && mMainRoopThread.isExecuteing() ){
            return true;
        }
        return false;
    }

    /*
     *   GameMgr::startMainRoopThread
     * ゲーム実行スレッドを開始する
     */
    public boolean startMainRoopThread()
    {
        boolean ret = false;
        // Refuses to start a second loop while one is executing; it also returns false when
        // AppData is null or creating or starting the thread throws.
        if( (mAppData != null) && (!isExecutingMainRoopThread()) ){
            try {
                mMainRoopThread = new MainRoopThread();
                mMainRoopThread.start();
                ret = true;
            }catch(Exception e){}
        }
        return ret;
    }

    /*
     *   GameMgr::stopMainRoopThread
     * ゲーム実行スレッドを停止する
     */
    public void stopMainRoopThread()
    {
        if( isExecutingMainRoopThread() ) {
            // Waits for the thread to finish its current frame, so a thread started on resume
            // never runs beside it.
            mMainRoopThread.reqQuit();
            // The interrupt cuts the loop's sleep short, so the join below waits only for the
            // frame's own work.
            mMainRoopThread.interrupt();
            try {
                // If the join itself is interrupted, the wait is cut short and the reference is
                // still dropped.
                mMainRoopThread.join();
            } catch (InterruptedException e) {
            }
            mMainRoopThread = null;
        }
    }
    /*
     *   GameMgr::sendThreadCommand
     * メイン描画スレッドよりスレッドコマンドを要求する
     */
    public boolean sendThreadCommand(int command, int param1, int param2)
    {
        // One slot only: while a command is pending, a new one is rejected with false and the
        // caller has to send it again. A command value of 0 means no command, so 0 cannot be sent.
        boolean ret = false;
        //既にコマンドが設定されている場合は設定しない
        if( mReqThreadCommand == 0 ){
            mReqThreadCommandParam1 = param1;
            mReqThreadCommandParam2 = param2;
            mReqThreadCommand = command;
            ret = true;
        }
        ToolDbg.logout( "sendThreadCommand -end-> " + ret );
        return ret;
    }
    /*
     *    GameMgr::onPause()
     * アクティビティ遷移などによりゲーム実行が停止された場合に実行される
     */
    public void onPause()
    {
        stopMainRoopThread();
    }
    /*
     *  GameMgr::onResume()
     * アクティビティ遷移などによりゲーム実行が復活した場合に実行される
     */
    public void onResume()
    {
        startMainRoopThread();
    }

    /*
     *  GameMgr::onBackKey()
     * バックキーが押された時に実行される
     */
    public synchronized boolean onBackKey()
    {
        // Synchronized like initPhase, so a key press never reaches a manager that is in the
        // middle of being swapped.
        ToolDbg.logout( "onBackKey" );
        boolean ret = false;
        if (getCurrentPhaseMgr() != null) {
            ret = getCurrentPhaseMgr().onBackKey();
        }
        return ret;
    }
    /*
     *  GameMgr::onMenuKey()
     * メニューキーが押された時に実行される
     */
    public synchronized boolean onMenuKey()
    {
        ToolDbg.logout( "onMenuKey" );
        boolean ret = false;
        if (getCurrentPhaseMgr() != null) {
            ret = getCurrentPhaseMgr().onMenuKey();
        }
        return ret;
    }

    /*
     *  GameMgr::getDrawMgr()
     * 描画データマネージャクラス
     */
    public DrawMgr getDrawMgr()
    {
        return mDrawMgr;
    }

    /*
     *  GameMgr::getGameData()
     * ゲーム用データクラス
     */
    public GameData getGameData()
    {
        return mGameData;
    }

    /*
     *  GameMgr::getFlagAppExit()
     * アプリ終了が要求されているか否か
     */
    public boolean getFlagAppExit()
    {
        return mFlagAppExit;
    }

    /*
     *  GameMgr::setFlagAppExit()
     * アプリをエンドするか否かのフラグをセットする
     */
    public void     setFlagAppExit( boolean flag )
    {
        mFlagAppExit = flag;
    }

    /*
     *  GameMgr::getPhaseChangeAbsTime()
     * 最後にフェーズを変更してからの時間を取得する
     */
    public long getPhaseChangeAbsTime()
    {
        return mPhaseChangeAbsTime;
    }

    /*
     *  GameMgr::getGameFrameTime()
     * 最後にフェーズを変更してからのフレーム数を取得する
     */
    public long getGameFrameTime()
    {
        return mGameFrameTime;
    }

    /*
     *  GameMgr::isPause()
     * ポーズ状態取得
     */
    public boolean  isPause()
    {
        return mPauseFlag;
    }
    public void     setPause( boolean flag )
    {
        mPauseFlag = flag;
    }

    /*
     *  GameMgr::isSysPause()
     * システムポーズ状態、非表示状態など
     */
    public boolean  isSysPause()
    {
        return mSysPauseFlag;
    }
    public void     setSysPause( boolean flag )
    {
        mSysPauseFlag = flag;
    }

    /*
     *  GameMgr::onTouchEvent()
     * タッチイベント、実行フェーズに応じて処理を変更
     */
    public synchronized boolean onTouchEvent( MotionEvent event )
    {
        boolean ret = false;
        if( getCurrentPhaseMgr() != null ){
            ret = getCurrentPhaseMgr().onTouchEvent( event );
        }
        return ret;
    }

    /*
     *  GameMgr::onDrawGrp()
     * 描画イベント、実行フェーズに応じて処理を変更
     */
    public void onDrawGrp( Canvas canvas, int view_width, int view_height )
    {
        // The view size is stored before the phase draws, so DrawMgr holds the current size during
        // the phase's drawing.
        getDrawMgr().setViewWidth( view_width );
        getDrawMgr().setViewHeight( view_height );

        //フェーズに応じた描画イベントを実行する
        if( getCurrentPhaseMgr() != null ){
            // The fade is drawn after the phase, so it covers the whole frame.
            getCurrentPhaseMgr().onDrawGrp( canvas, view_width, view_height );
        }

        //フェード部分のレンダリングを行う
        getDrawMgr().drawFade( canvas, view_width, view_height );
    }

    /*
     *  GameMgr::getPhase()
     * ゲームフェーズ取得
     */
    public int getPhase()
    {
        // Gives 0 when no manager exists, so the first request for any nonzero phase passes the
        // check in changePhase.
        int ret = 0;
        if (getCurrentPhaseMgr() != null) {
            ret = getCurrentPhaseMgr().getPhase();
        }
        return ret;
    }

    /*
     *  GameMgr::getCurrentPhaseMgr()
     * 現在のフェーズマネージャクラスを取得
     */
    public PhaseMgrBase getCurrentPhaseMgr()
    {
        return mCurrentPhaseMgr;
    }


    /*
     *  GameMgr::reqChangePhase()
     * ゲームフェーズ変更要求
     */
    public boolean reqChangePhase( int phase )
    {
        boolean ret = false;
        // Like the thread command, one slot: 0 means no request, a second request is refused while
        // one is pending, and phase 0 cannot be requested.
        if( mReqChangePhase == 0 ){
            mReqChangePhase = phase;
            ret = true;
        }
        return ret;
    }

    /*
     *  GameMgr::reqRetPhase()
     * 前フェーズに戻る要求
     */
    public boolean reqRetPhase()
    {
        boolean ret = false;
        if( getCurrentPhaseMgr() != null ) {
            // The return phase is the phase that was current before this one. Example: going 300
            // to 310 gives 310 a return phase of 300; reqRetPhase then goes to 300, whose return
            // phase becomes 310.
            ret = reqChangePhase( getCurrentPhaseMgr().getDefaultRetPhase() );
        }
        return ret;
    }

    /*
     *  GameMgr::changePhase()
     * ゲームフェーズ変更
     */
    private boolean changePhase( int new_phase )
    {
        ToolDbg.logout( "changePhase( "+new_phase+" )");
        boolean ret = false;
        // A request for the current phase is ignored, so neither the phase time nor the frame
        // count is reset.
        if( getPhase() != new_phase ){
            mPhaseChangeTime = Funcs.getCurrentTimeMs();
            initPhase( new_phase );
            ret = true;
        }
        return ret;
    }

    /*
     *  GameMgr::initPhase()
     * ゲームフェーズを初期化する
     * Synchronized with the main thread's touch and key handlers, so they see the old manager
     * before its release or the new one after its init.
     */
    private synchronized void initPhase( int new_phase )
    {

        ToolDbg.logout( "initPhase( "+new_phase+" )");
        //フレーム数のクリア
        mGameFrameTime = 0;
        //前フェーズより戻る場合のフェーズの取得
        int ret_phase = getPhase();

        //現在のフェーズの終了処理を呼ぶ
        if ( getCurrentPhaseMgr() != null ){
            getCurrentPhaseMgr().release();
        }

        // The loop thread runs at normal priority unless an ad refresh is requested while entering
        // phase 300 or 750, which lowers it to minimum for that phase.
        int priority = Thread.NORM_PRIORITY;

        // Codes 510 and 530 share PhaseMgrShop, and 730 and 750 share PhaseMgrDemo; each gets its
        // own code as a constructor argument. Phase 750 checks for the ad refresh before creating
        // its manager, and 300 after.
        switch( new_phase ){
            case 110:
                mCurrentPhaseMgr = new PhaseMgrTitle( mAppData );
                break;
            case 300:
                mCurrentPhaseMgr = new PhaseMgrMenu( mAppData );
                if( updateAdViewIfNeed() ){
                    priority = Thread.MIN_PRIORITY;
                }
                break;
            case 310:
                mCurrentPhaseMgr = new PhaseMgrMapSelect( mAppData );
                break;
            case 380:
                mCurrentPhaseMgr = new PhaseMgrUnitList( mAppData );
                break;
            case 370:
                mCurrentPhaseMgr = new PhaseMgrUnit( mAppData );
                break;
            case 500:
                mCurrentPhaseMgr = new PhaseMgrUnitSelect( mAppData );
                break;
            case 510:
                mCurrentPhaseMgr = new PhaseMgrShop( mAppData, 510);
                break;
            case 530:
                mCurrentPhaseMgr = new PhaseMgrShop( mAppData, 530);
                break;
            case 710:
                mCurrentPhaseMgr = new PhaseMgrGameMain( mAppData );
                break;
            case 730:
                mCurrentPhaseMgr = new PhaseMgrDemo( mAppData, new_phase );
                break;
            case 777:
                mCurrentPhaseMgr = new PhaseMgrRank( mAppData );
                break;
            case 750:
                if( updateAdViewIfNeed() ){
                    priority = Thread.MIN_PRIORITY;
                }
                mCurrentPhaseMgr = new PhaseMgrDemo( mAppData, new_phase );
                break;
            default:
                break;
        }
        //ここで優先度を変更する (this runs on the loop thread itself)
        Thread.currentThread().setPriority( priority );

        //現在のフェーズの初期化処理を呼ぶ
        if ( getCurrentPhaseMgr() != null ){
            // init runs before setDefaultRetPhase, so the return phase is set only after the
            // manager is initialised.
            getCurrentPhaseMgr().init();
            getCurrentPhaseMgr().setDefaultRetPhase( ret_phase );
        }
    }

    /*
     *  GameMgr::getSubPhase()
     * サブフェーズ取得
     */
    public int getSubPhase()
    {
        int ret = 0;
        if( getCurrentPhaseMgr() != null ) {
            ret = getCurrentPhaseMgr().getSubPhase();
        }
        return ret;
    }
    /*
     *  GameMgr::changeSubPhase()
     * サブフェーズ変更要求
     */
    public void changeSubPhase( int sub_phase )
    {
        if( getCurrentPhaseMgr() != null ) {
            getCurrentPhaseMgr().reqChangeSubPhase(sub_phase);
        }
    }

    /*
     *  GameMgr::getCurrentAudioEffectId()
     * 再生サウンドのIDを取得する
     * サウンドはゲーム実行スレッド上で再生する
     */
    public int getCurrentAudioEffectId()
    {
        return mCurrentAudioEffectId;
    }

    /*
     *  GameMgr::setCurrentAudioEffectId()
     * 再生サウンドのIDを設定する
     */
    public void setCurrentAudioEffectId( int id )
    {
        mCurrentAudioEffectId = id;
    }

    /*
     *  GameMgr::playCurrentAudioEffect()
     * サウンドを再生する
     */
    private void playCurrentAudioEffect()
    {
        // An id of -1 means nothing is queued; the id may be set from any thread, but it is played
        // here on the loop thread.
        if( getCurrentAudioEffectId() != -1
            && mAppData != null
            && mAppData.getSoundMgr() != null ) {
            mAppData.getSoundMgr().play( getCurrentAudioEffectId() );
        }
        // Reset every frame, whether or not it played, so each queued id plays at most once; if
        // several ids are set within one frame, only the last one plays.
        setCurrentAudioEffectId( -1 );
    }

    //広告未表示かつ前回の更新要求から60秒以上経過していれば広告更新を要求する
    private boolean updateAdViewIfNeed(){
        boolean ret = false;
        // Asks only when no ad has been shown and a minute has passed since the last request.
        // Example: a request at time T qualifies again from T + 60000 ms.
        if( mAppData.getAdMgr() != null
                && mAppData.getAdMgr().getShowCount() <= 0
                && ( mAppData.getAdMgr().getReqUpdateTime() + 60000L <= System.currentTimeMillis() ) ){
            mAppData.sendCommand( 1007, 188, 0 );
            ret = true;
        }
        return ret;
    }
//------------------------------------------

    //アプリケーションの終了要求フラグ
    private boolean mFlagAppExit = false;
    //ゲーム実行スレッド
    private MainRoopThread  mMainRoopThread = null;
    //変更要求のあるフェーズ
    private volatile int mReqChangePhase = 0;
    //フェーズが変わった時間
    private long  mPhaseChangeTime  = 0;
    /**
     * Milliseconds since the last phase change, refreshed by the loop every initialised frame.
     */
    private long  mPhaseChangeAbsTime  = 0;
    //最後にフェーズが変わった時からのフレーム数
    private long  mGameFrameTime = 0;
    //ポーズ状態
    private boolean mPauseFlag = false;
    //システムによるポーズ状態（描画停止など）
    private boolean mSysPauseFlag = false;

    //描画関連クラス
    private DrawMgr  mDrawMgr = null;
    //ゲームデータ保持用クラス
    private GameData mGameData = null;

    //スレッドで実行依頼のあるコマンドを格納する
    private volatile int mReqThreadCommand  = 0;
    /**
     * These are set before mReqThreadCommand and read only while it is nonzero. It is volatile,
     * so the loop thread that sees the command also sees these.
     */
    private int     mReqThreadCommandParam1 = 0;
    private int     mReqThreadCommandParam2 = 0;

    //再生するサウンドのID
    private int     mCurrentAudioEffectId = -1;

    //アプリ全体のデータ（各フェーズも共通で参照するデータ）
    private AppData mAppData = null;

    //現在のゲームフェーズ
    private PhaseMgrBase mCurrentPhaseMgr = null;
}
