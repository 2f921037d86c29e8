/*
 * Loads four sound effects into a SoundPool and plays them by an integer type (1 to 4), with
 * throttling per sound. init() must run before play(). It creates the pool, loads each resource
 * and records its type, pool ID and length in mSoundInfoList. play() checks the app's sound
 * setting, finds the entry for the type and plays it only if the previous play of that sound has
 * run past its length. release() frees the pool and empties the list, so init() can run again
 * afterwards.
 */
package jp.gr.java_conf.appdev.main;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.game.tactics.R;

public class SoundMgr {

    private AppData mAppData = null;

    /**
     * Null until init() and again after release(); init() treats non-null as "already loaded" and
     * returns at once.
     */
    private SoundPool mSoundPool = null;

    // サウンド情報リスト
    private List<SoundInfo> mSoundInfoList = null;


    // ********************************************************************
    //  メソッド
    // ********************************************************************

    // コンストラクタ
    public SoundMgr(AppData appData) {
        mAppData = appData;
        mSoundInfoList = new ArrayList<SoundInfo>();
    }

    // 初期化
    public void init() {
        if (mSoundPool != null) {
            return;
        }

        // The pool plays at most 4 streams at once, on the music stream.
        mSoundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,0);

        // 攻撃時の音
        SoundInfo soundInfo1 = new SoundInfo();
        soundInfo1.mType = 1;
        // SoundPool.load returns the sound ID at once while decoding continues in the background,
        // so a play() right after init() may not be heard.
        soundInfo1.mId = mSoundPool.load(mAppData.getActivity(), R.raw.attack, 1);
        // Length in milliseconds, compared against System.currentTimeMillis() in play() to block
        // overlapping replays of this sound.
        soundInfo1.mLength = 171;
        soundInfo1.mFlagMute = false;
        mSoundInfoList.add(soundInfo1);

        // 治療術発動時の音
        SoundInfo soundInfo2 = new SoundInfo();
        soundInfo2.mType = 2;
        soundInfo2.mId = mSoundPool.load(mAppData.getActivity(), R.raw.healing, 1);
        soundInfo2.mLength = 358;
        soundInfo2.mFlagMute = false;
        mSoundInfoList.add(soundInfo2);

        // レベルアップ時の音
        SoundInfo soundInfo3 = new SoundInfo();
        soundInfo3.mType = 3;
        soundInfo3.mId = mSoundPool.load(mAppData.getActivity(), R.raw.levelup, 1);
        soundInfo3.mLength = 841;
        soundInfo3.mFlagMute = false;
        mSoundInfoList.add(soundInfo3);

        // 発見時の音
        SoundInfo soundInfo4 = new SoundInfo();
        soundInfo4.mType = 4;
        soundInfo4.mId = mSoundPool.load(mAppData.getActivity(), R.raw.find, 1);
        soundInfo4.mLength = 848;
        soundInfo4.mFlagMute = false;
        mSoundInfoList.add(soundInfo4);
    }
    // 解放処理
    public void release() {
        // If init() was never called the pool is null; the exception is swallowed, so release()
        // can be called in any state.
        try {
            mSoundPool.release();
        }
        catch (Exception e) {}

        // Clearing the list drops IDs that belonged to the released pool, and stops a later init()
        // from adding duplicate types behind stale entries, since lookups return the first match.
        mSoundInfoList.clear();
        mSoundPool = null;
    }

    // 再生処理
    public void play(int type) {
        if (mAppData == null
                || !mAppData.getSettings().mSoundOn) {
            return;
        }

        SoundInfo soundInfo = searchSoundInfo_byType(type);
        // Throttle example: attack has length 171; if it started at t=1000, a call at t=1100 sees
        // 1000+171 > 1100 and returns, while a call at t=1171 plays. mStartTime starts at 0, so
        // the first play of each sound always passes this test.
        if (soundInfo == null
                || soundInfo.mFlagMute
                || soundInfo.mLength <= 0
                || soundInfo.mId < 0
                || (soundInfo.mStartTime + soundInfo.mLength) > System.currentTimeMillis()) {
            return;
        }

        try {
            // 再生すると同時に再生経過時間を保存
            soundInfo.mStartTime = System.currentTimeMillis();
            // Full volume on both channels, lowest priority, no loop (played once), normal rate.
            mSoundPool.play(soundInfo.mId,
                            1.0f, // 左
                            1.0f, // 右
                            0,    // 優先度
                            0,    // ループ回数
                            1);   // 再生レート(通常1.0f)
        }
        catch (Exception e) {}
    }

    // 種別でIDを検索
    private int searchSoundInfoId_byType(int type) {
        // Returns the pool ID of the first entry with this type, or -1 if none matches.
        int soundId = -1;

        for (int idx = 0; idx < mSoundInfoList.size(); idx++) {
            SoundInfo soundInfo = mSoundInfoList.get(idx);
            if (soundInfo != null
                    && soundInfo.mType == type) {
                soundId = soundInfo.mId;
                break;
            }
        }

        return soundId;
    }
    // 種別でサウンド情報を検索
    private SoundInfo searchSoundInfo_byType(int type) {
        // Returns the first matching entry or null; play() treats null as nothing to play.
        SoundInfo soundInfo = null;

        for (int idx = 0; idx < mSoundInfoList.size(); idx++) {
            SoundInfo info = mSoundInfoList.get(idx);
            if (info != null
                    && info.mType == type) {
                soundInfo = info;
                break;
            }
        }

        return soundInfo;
    }

    public void initThread() {

    }

    // ********************************************************************
    //  external class
    // ********************************************************************

    // サウンド情報
    public class SoundInfo {
        // サウンドID
        public int mId = 0;
        // 種別
        public int mType = -1;

        // 再生時間
        public long mLength = 0;
        // 再生開始時間
        public long mStartTime = 0;

        // ミュートフラグ
        public boolean mFlagMute = false;
    }
}
