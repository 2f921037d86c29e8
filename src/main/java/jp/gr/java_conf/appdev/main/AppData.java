/*
 * Builds every app-wide manager from the activity in the constructor and hands them out through
 * getters, so other parts of the program reach each other through one shared AppData instance. The
 * activity's lifecycle and key events are passed on to the banner ad manager, game manager and
 * sound manager. Integer commands sent through sendCommand go to a CommandMgr that was built with
 * mOnCommandListener; the listener first offers each command to the FrameView and handles the rest
 * in one switch. Startup runs as command 98 (consent, then ad personalization) followed by command
 * 100 (view, sound, main loop, first phase, login bonus, interstitial). Most other commands open
 * dialogs whose confirm callbacks change the player's data, save it, and notify the game thread
 * through sendThreadCommand.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.game.tactics.R;
import jp.gr.java_conf.appdev.tools.AdMgr;
import jp.gr.java_conf.appdev.tools.CommandMgr;
import jp.gr.java_conf.appdev.tools.GDPRReqMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.ToolSysInfo;
import jp.gr.java_conf.appdev.tools.Tools;
import jp.gr.java_conf.appdev.ui.AppDlgboxMgr;
import jp.gr.java_conf.appdev.ui.AppSelectDlg;
import jp.gr.java_conf.appdev.ui.FrameView;

/**
 * 戦術ゲームアプリのデータ
 * 
 */
public class AppData {

	// ***********************************************************
	// メンバ変数
	// ***********************************************************

	// AndroidのMainActivityクラス
	private MainActivity mActivity = null;
	
	// 広告管理
	private AdMgr mAdMgr = null;
	
	// インタースティシャル広告
	private AdMgr mAdMgrInst = null;
	private AdMgr mAdMgrNendInst = null;

	private AdMgr mAdMgrNendBanner = null;

	// コマンドマネージャ
	private CommandMgr mCommandMgr = null;
	
	// 画面の拡大率
	private float mScaledDensity = 1.0f;

	// Viewクラス
	private FrameView mFrameView = null;

	// 初期化フラグ
	private boolean mInitFlag = false;

	// ゲームマネージャ
	private GameMgr mGameMgr = null;

	// スレッドマネージャ
	private ThreadMgr mThreadMgr = null;

	// 設定
	private Settings mSettings = null;

	// ダイアログマネージャ
	private AppDlgboxMgr mDlgboxMgr = null;

	// 選択ダイアログ
	private AppSelectDlg mAppSelectDlg = null;

	// ディスプレイサイズ
	private int mDisplayWidth = 0;
	/**
	 * Both sizes stay 0 unless the constructor gets non-null display metrics, so 0 means the size
	 * is unknown.
	 */
	private int mDisplayHeight = 0;
	
	// サウンドマネージャ
	private SoundMgr mSoundMgr = null;

	// バックキー/メニューキーの連打防止用
	private long mBackKeyTime = 0;
	
	// チュートリアルの管理
	private TutorialMgr mTutorialMgr = null;
	
	// ログインボーナスの管理
	private LoginBonusMgr mLoginBonusMgr = null;

	// タイトル画像を表示するかのフラグ
	private boolean mFlagShowTitle = false;
	
	// サーバーマネージャ
	private ServerMgr mServerMgr = null;
	
	// ログイン時刻
	private long mLoginTime = 0;

	// GDPR対応の管理クラス
	private GDPRReqMgr mGDPRReqMgr = null;

	//**************************************************** 
	// コンストラクタ
	// @param activity アクティビティ
	//****************************************************
	public AppData(MainActivity activity){
		// The activity must be stored first, because getContext() and getActivity() are used below
		// by Settings and GDPRReqMgr. mOnCommandListener is a field initializer, so it is already
		// set when the CommandMgr is created just after this.
		mActivity = activity;
		
		// コマンドマネージャ
	    mCommandMgr = new CommandMgr(mOnCommandListener);

		// ゲームマネージャ作成
		mGameMgr = new GameMgr(this);
		
		// スレッドマネージャ
		mThreadMgr = new ThreadMgr(this);

		// 設定
		mSettings = new Settings(getContext());
		
		// ダイアログの管理
		mDlgboxMgr = new AppDlgboxMgr(this);

		// 選択ダイアログの管理
		mAppSelectDlg = new AppSelectDlg(this);

		// サウンドマネージャの作成
		mSoundMgr = new SoundMgr(this);

		// チュートリアルの管理
		mTutorialMgr = new TutorialMgr(this);
		
		// ログインボーナスの管理
		mLoginBonusMgr = new LoginBonusMgr(this);
		
		// サーバーマネージャの作成
		mServerMgr = new ServerMgr(this);
		
		// GDPR対応の管理クラス
		String appId = "pub-0000000000000000";
		// Only creates the consent manager; the consent request itself runs later, when command 98
		// is handled.
		mGDPRReqMgr = new GDPRReqMgr(
				this.getActivity(),
				appId,
				"https://support.example/privacy.html"
				);
		
		// 広告の管理
		AdMgr.OnResultListener listener = new AdMgr.OnResultListener(){
			@Override
			public void onResult(boolean result){
				// 問題がなければコールバックなし
				if (result == false){
					// A failed ad result turns into command 1008 with parm1 50 and delay value
					// 177; a successful result sends nothing. The switch below has no case for
					// 1008, so only the FrameView can act on it.
					sendCommand(1008, 50, 0, null, 177);
				}
			}
		};
		// This is the banner ad manager; the interstitial manager is created later and only once,
		// in initInstAd.
		mAdMgr = new AdMgr(AdMgr.ADTYPE_ADMOB, "ca-app-pub-0000000000000000/0000000000", 0, false, listener);
		
		ToolSysInfo sysInfo = new ToolSysInfo();
		sysInfo.initDisplayMetrics(activity);
		if (sysInfo.getDisplayMetrics() != null){
			mDisplayWidth = sysInfo.getDisplayMetrics().widthPixels;
			mDisplayHeight = sysInfo.getDisplayMetrics().heightPixels;
		}
		// Scaled density falls back to 1.0 when the reported value is zero or negative, so scaling
		// by it never yields 0 or a flipped size; for example, a reported 0.0 becomes 1.0.
		mScaledDensity = sysInfo.getScaledDensity();
		if (mScaledDensity <= 0.0f) mScaledDensity = 1.0f;
	}
	
	//**************************************************** 
	// データ取得
	//****************************************************
	// Activityクラス
	public MainActivity getActivity(){
		return mActivity; // Activityクラス
	}
	// Contextクラス
	public Context getContext(){
		return mActivity;
	}
	// 広告管理
	public AdMgr getAdMgr(){
		return mAdMgr;
	}
	// 広告管理(インタースティシャル広告)
	public AdMgr getAdMgrInst(){
		// Stays null until command 100 calls initInstAd, so callers must check for null.
		return mAdMgrInst;
	}
	public AdMgr getAdMgrNendInst(){
		return mAdMgrNendInst;
	}
	public AdMgr getAdMgrNendBanner(){
		return mAdMgrNendBanner;
	}
	// 拡大
	public float getScaledDensity(){
		return mScaledDensity;
	}
	// 初期化フラグ
	public boolean isInit(){
		// Becomes true only while command 100 is handled, right after the view is created.
		return mInitFlag; 
	}
	// ゲームマネージャ
	public GameMgr getGameMgr(){
		return mGameMgr;
	}
	// View管理
	public FrameView getFrameView(){
		// Null until showFrameView succeeds; the command listener checks for null before offering
		// it commands.
		return mFrameView;
	}
	// スレッドマネージャ
	public ThreadMgr getThreadMgr(){
		return mThreadMgr;
	}
	// 設定
	public Settings getSettings(){
		return mSettings;
	}
	// ダイアログマネージャ
	public AppDlgboxMgr getDlgboxMgr(){
		return mDlgboxMgr; 
	}
	// 選択ダイアログの管理
	public AppSelectDlg getAppSelectDlg(){
		return mAppSelectDlg; 
	}
	// ディスプレイサイズ取得
	public int getDisplayWidth(){
		return mDisplayWidth;
	}
	public int getDisplayHeight(){
		return mDisplayHeight;
	}
	// サウンドマネージャ
	public SoundMgr getSoundMgr(){
		return mSoundMgr;
	}
	// チュートリアル管理
	public TutorialMgr getTutorialMgr(){
		return mTutorialMgr;
	}
	// ログインボーナス管理
	public LoginBonusMgr getLoginBonusMgr(){
		return mLoginBonusMgr;
	}
	// タイトル画像を表示するかのフラグ
	public void setFlagShowTitle(boolean flag){
		mFlagShowTitle = flag;
	}
	public boolean getFlagShowTitle(){
		return mFlagShowTitle;
	}
	// サーバー管理
	public ServerMgr getServerMgr(){
		return mServerMgr;
	}
	// ログイン時刻
	public long getLoginTime(){
		return mLoginTime;
	}
	public void setLoginTime(long logintime){
		mLoginTime = logintime;
	}
	// GDPRReqMgr
	public GDPRReqMgr getGDPRReqMgr(){
		return mGDPRReqMgr;
	}
	
	//**************************************************** 
	// 画面表示
	//****************************************************
	// 破棄イベント処理（基本処理）
	public void onDestroy(){
		// 広告破棄
		if (getAdMgr() != null) {
			getAdMgr().onDestroy();
		}
	}
    // 停止イベント処理（基本処理）
    public void onPause(){
        // 広告中断
    	if (getAdMgr() != null) { 
    		getAdMgr().onPause();
    	}
        // ゲームを一時停止
        if (getGameMgr() != null){
        	getGameMgr().onPause();
        }
        // 再生を終了
        getSoundMgr().release();
    }
    // 再開イベント処理（基本処理）
    public void onResume(){
    	// 広告開始
    	if (getAdMgr() != null) { 
    		getAdMgr().onResume();
    	}
        // ゲームを再開
        if (getGameMgr() != null){
        	// Sound is started again after the game resumes, which pairs with release() in
        	// onPause; the sound manager needs no null check because the constructor always
        	// creates it.
        	getGameMgr().onResume();
        }
        // 再生を開始
        getSoundMgr().init();
    }
  
    // 開始イベント処理
    public void onStart(){
    }
    // 終了イベント処理（基本処理）
    public void onStop(){
    }

    // Backキー処理（基本処理）
    // @return true - キー処理済み、false - キー処理未実施
    public boolean onBackKey(){
    	// Back and menu keys share mBackKeyTime, and a press within 377 ms of the last handled
    	// press is consumed without action. Example: a key handled at t=1000 makes a press at
    	// t=1200 return true and do nothing (1377 > 1200), while a press at t=1400 is processed.
    	if (mBackKeyTime + 377L > System.currentTimeMillis()){
    		return true; // 無視
    	}
    	boolean ret = false;
		if (getGameMgr() == null){
			ret = false;
		} else {
	    	ret = getGameMgr().onBackKey();
	    	// The time is recorded whatever the game manager returned, so even an unhandled press
	    	// starts the 377 ms window; with no game manager the time is not updated.
	    	mBackKeyTime = System.currentTimeMillis();
		}
		return ret;
    }
    // Menuキー処理（基本処理）
    // @return true - キー処理済み、false - キー処理未実施
    public boolean onMenuKey(){
    	// Because the timestamp is shared, a menu press right after a back press is also ignored.
    	if (mBackKeyTime + 377L > System.currentTimeMillis()){
    		return true; // 無視
    	}
    	boolean ret = false;
		if (getGameMgr() == null){
			ret = false;
		} else {
	    	ret = getGameMgr().onMenuKey();
	    	mBackKeyTime = System.currentTimeMillis();
		}
		return ret;
    }

	//**************************************************** 
	// View生成
	//****************************************************
	public boolean showFrameView(){
		if (getActivity() == null) return false;
		// Returns false when a view already exists, so handling command 100 again does not replace
		// the current view.
		if (mFrameView != null) return false; // すでに存在
		try {
			// MATCH_PARENT in both directions makes the FrameView fill the whole activity content
			// area.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mFrameView = new FrameView(getActivity() ,this);
			getActivity().setContentView(mFrameView, params);
			return true;
		} catch(Exception e){
		}
		return false;
	}
	
	//**************************************************** 
	// リソースデータ取得
	//****************************************************
	// リソース取得
	public Resources getResources(){
		// Needs a non-null activity; unlike showFrameView there is no null check here.
		return getActivity().getResources();
	}
	// リソースの文字列データ取得
	public String getResStr(int strId){
		return Tools.getResString(strId, this.getActivity());
	}
	
	//**************************************************** 
	// コマンド
	//****************************************************
    // コマンド
    public void sendCommand(int command){
    	// The short overloads fill in 0 for unused parameters, null data and delay 0, then go
    	// through the five-argument form.
    	this.sendCommand(command, 0, 0, null, 0);
    }
    public void sendCommand(int command, int parm1){
    	this.sendCommand(command, parm1, 0, null, 0);
    }
    public void sendCommand(int command, int parm1, int parm2){
    	this.sendCommand(command, parm1, parm2, null, 0);
    }
    public void sendCommand(int command, int parm1, int parm2, Object data, int delay){
		if (mCommandMgr != null) {
			// mCommandMgr was built with mOnCommandListener, so the command, both parameters and
			// data come back in onExecute; delay is handed to the manager along with them.
			mCommandMgr.sendCommand(command, parm1, parm2, data, delay);
		}
    }
	// コマンド
	public CommandMgr.OnCommandListener mOnCommandListener = new CommandMgr.OnCommandListener(){
		// The FrameView gets each command first and stops it by returning true; before the view
		// exists every command falls through to the switch.
		public void onExecute(int command, int parm1, int parm2, Object data){
			if (mFrameView != null){
				if (mFrameView.onExecute(command, parm1, parm2, data)){
					return; // コマンド処理済み
				}
			}
			
			switch (command){
			case 98:
				// 同意フォーム表示
				getGDPRReqMgr().testMode(0);
				getGDPRReqMgr().execute(
						new GDPRReqMgr.OnResultListener(){
							@Override
							public void onResult(boolean result, boolean required, GDPRReqMgr.ADConsent status){
								// ユーザーのステータスにより個人情報利用の可否を判断
								boolean personalize = (!result || status == GDPRReqMgr.ADConsent.ADPersonalizedOk);
								final int CMD_NEXT = 100;
								if (required) {
									personalize = false;
								}
								getAdMgr().setPersonalize(personalize);
								// Startup continues with command 100 whatever the consent outcome
								// was.
								sendCommand(CMD_NEXT);
							}
						}
						);

				break;
			// The order here matters: the view is created and the init flag set before the main
			// loop thread starts and before phase 750 is requested, and the interstitial is
			// prepared last.
			case 100:
				// View作成
				showFrameView();
				mInitFlag = true;
				
				// サウンド開始
				getSoundMgr().init();
				
				// メインスレッドの起動
				getGameMgr().startMainRoopThread();
				
				// ゲームの最初のフェーズへ遷移
				getGameMgr().reqChangePhase(750);
				
				// ログインボーナスの管理
				getLoginBonusMgr().init();
				
				// インタースティシャル広告
				initInstAd();
				break;
			case 101:
				// 終了
				getActivity().finish();
				break;
			case 330:
				// 選択ダイアログ
				AppSelectDlg.OnSelectListener onSelectMenuListener = new AppSelectDlg.OnSelectListener(){
					@Override
					public void onSelect(AppSelectDlg.ItemData data){
						if (data == null) return;
						switch(data.mUserParam1){
						case 0:
							getGameMgr().getGameData().getCurrentStage().endAction(0);
							getGameMgr().sendThreadCommand(100, 710050, 0);
							break;
						case 1:
							sendCommand(1000);
							getGameMgr().sendThreadCommand(100, 710310, 0);
							break;
						case 2:
							sendCommand(777, 0, 0, null, 10);
							break;
						case 3:
							sendCommand(530, 0, 0, null, 10);
							break;
						}
					}
				};
				
				// Entries are added in the order end turn, exit, withdrawal, victory terms; a new
				// entry needs a new mUserParam1 value and a matching case in the listener above.
				java.util.List<AppSelectDlg.ItemData> menuList = new java.util.ArrayList<AppSelectDlg.ItemData>();
				AppSelectDlg.ItemData menuData = new AppSelectDlg.ItemData();
				menuData.mTextInfo = getGameMgr().getGameData().getTextData().mEndTurn;
				menuData.mResId = R.drawable.icon_unit_enemy;
				menuData.mUserParam1 = 0;
				menuList.add(menuData);
				menuData = new AppSelectDlg.ItemData();
				menuData.mTextInfo = getGameMgr().getGameData().getTextData().mExitApp;
				menuData.mResId = R.drawable.icon_save;
				menuData.mUserParam1 = 1;
				menuList.add(menuData);
				menuData = new AppSelectDlg.ItemData();
				menuData.mTextInfo = getGameMgr().getGameData().getTextData().mWithdrawal;
				menuData.mResId = R.drawable.icon_exit;
				menuData.mUserParam1 = 2;
				menuList.add(menuData);
				menuData = new AppSelectDlg.ItemData();
				menuData.mTextInfo = getGameMgr().getGameData().getTextData().mVictoryTerm;
				menuData.mResId = R.drawable.icon_termvoid;
				menuData.mUserParam1 = 3;
				menuList.add(menuData);
			
				getAppSelectDlg().show(menuList, null, onSelectMenuListener);
				break;
			case 777:
				{
					// 撤退の確認
					AppDlgboxMgr.ResultListener onConfirmListener = new AppDlgboxMgr.ResultListener(){
						public void onClose(boolean result, int id, int value){
							if (result){
								getGameMgr().sendThreadCommand(100, 710300, 0);
							}
						}
					};
					String msg = getResStr(R.string.text_msg_withdrawal);
					getDlgboxMgr().showDlg(AppDlgboxMgr.TYPE_OKCANCEL, onConfirmListener, null, msg, R.drawable.icon_question, null, null, 0, true, 0);
				}
				break;
			case 380:
				{
					// parm1 is the icon resource id, with 0 falling back to icon_confirm. data
					// must be a String or null, and null makes parm2 the string resource id.
					// Example: sendCommand(380, R.drawable.icon_info, R.string.text_msg_buy_end,
					// null, 107) shows the purchase-complete text with the info icon.
					int resId = 0;
					if (parm1 == 0){
						resId = R.drawable.icon_confirm; 
					} else {
						resId = parm1; 
					}
					String text = (String)data;
					if (text == null) text = getResStr(parm2);
					getDlgboxMgr().showDlg_Msgbox(text, null, resId);
				}
				break;
			case 350:
				{
					// parm1 is an item id, looked up with get_byId; "%s" in the message is
					// replaced by the item name. If the list or item is missing, no message is
					// shown and no sound is set.
					GameData.ItemDataList dataList = getGameMgr().getGameData().getItemDataList();
					if (dataList != null){
						GameData.ItemData itemData = dataList.get_byId(parm1);
						if (itemData != null){
							String getItemMsg = getResStr(R.string.text_msg_getitem).replace("%s", itemData.mName);
							getDlgboxMgr().showDlg_Msgbox(getItemMsg, null, itemData.mImageData.mResId);
							getGameMgr().setCurrentAudioEffectId(4);
						}
					}
				}
				break;
			case 370:
				{
					// parm1 is the amount of money, inserted where the message has "%s".
					String getMoneyMsg = getResStr(R.string.text_msg_getmoney).replace("%s", "" + parm1);
					getDlgboxMgr().showDlg_Msgbox(getMoneyMsg, null, R.drawable.icon_treasure);
					getGameMgr().setCurrentAudioEffectId(4);
				}
				break;
			case 700:
				// parm2 of 0 maps to atShopStart true and any other value to false; data must be a
				// String or null.
				showShop(parm1, (parm2 == 0 ? true : false), (String)data);
				break;
			case 500:
				{
					// Closing the win message moves to phase 300 whether or not result is true.
					AppDlgboxMgr.ResultListener listener = new AppDlgboxMgr.ResultListener(){
				        public void onClose(boolean result, int id, int value){
				        	getGameMgr().reqChangePhase(300);
				        }
					};
					
					String msg = getResStr(R.string.text_msg_win);
					msg += "\n\n";
					msg += getTermResultStr(parm1, true);
					
					// The money line is added only for a positive parm2. Example: parm1 110 and
					// parm2 0 give the win text plus the flag-unit win line and no money line.
					if (parm2 > 0){
						msg += "\n\n";
						msg += getResStr(R.string.text_msg_termresult_getmoney);
						msg += parm2;
						msg += getGameMgr().getGameData().getTextData().mFundDim;
					}
					
					getDlgboxMgr().showDlg_Msgbox(
							msg, 
							null, 
							R.drawable.icon_flag_own,
							listener
							);
					}
					break;
			case 510:
				{
					// Same as the win case, but with the defeat text, no money line and the enemy
					// flag icon; closing also moves to phase 300.
					AppDlgboxMgr.ResultListener listener = new AppDlgboxMgr.ResultListener(){
				        public void onClose(boolean result, int id, int value){
				        	getGameMgr().reqChangePhase(300);
				        }
					};
	
					String msg = getResStr(R.string.text_msg_defeated);
					msg += "\n\n";
					msg += getTermResultStr(parm1, false);
					
					getDlgboxMgr().showDlg_Msgbox(
							msg, 
							null, 
							R.drawable.icon_flag_enemy,
							listener
							);
					}
				break;
			case 515:
				{
					// Closing the ending message moves to phase 730 instead of 300.
					AppDlgboxMgr.ResultListener listener = new AppDlgboxMgr.ResultListener(){
				        public void onClose(boolean result, int id, int value){
				        	getGameMgr().reqChangePhase(730);
				        }
					};
					
					String msg = getResStr(R.string.text_msg_ending);
					
					getDlgboxMgr().showDlg_Msgbox(
							msg, 
							null, 
							R.drawable.icon_flag_own,
							listener
							);
					}
				break;
			case 550:
				{
					AppDlgboxMgr.ResultListener listener = new AppDlgboxMgr.ResultListener(){
				        // parm1 is passed as the dialog's last argument, and this listener reads
				        // its third argument as the next stage id; OK stores it as the current
				        // stage and moves to phase 500.
				        public void onClose(boolean result, int id, int nextStage){
				        	if (result) {				        		
				        		getGameMgr().getGameData().getGamePlayStatus().mCurrentStageId = nextStage; // ステージに移動
				        		getGameMgr().reqChangePhase(500);
				        	}
				        }
					};
					
					String msg = getResStr(R.string.text_msg_gotonextstage);
					
					getDlgboxMgr().showDlg(
							AppDlgboxMgr.TYPE_OKCANCEL, 
							listener,
							null, 
							msg,
							R.drawable.icon_unit_enemy, 
							null,
							null, 
							0, 
							true,
							parm1);
					}
				break;
			case 530:
				{
					// 目的一覧表示
					String termVoidMsg = getGameMgr().getGameData().getCurrentStage().getVictoryTermStr();
					getDlgboxMgr().showDlg_Msgbox(termVoidMsg, null, R.drawable.icon_termvoid);
				}
				break;
			case 570:
				{
					// 選択ダイアログ
					AppSelectDlg.OnSelectListener listener = new AppSelectDlg.OnSelectListener(){
						@Override
						public void onSelect(AppSelectDlg.ItemData data){
							if (data != null){
								getGameMgr().reqChangePhase(data.mUserParam1);
							}
						}
					};

					java.util.List<AppSelectDlg.ItemData> dataList = new java.util.ArrayList<AppSelectDlg.ItemData>();
					AppSelectDlg.ItemData itemData = null;

					// ユニット一覧
					itemData = new AppSelectDlg.ItemData();
					itemData.mTextInfo = getResStr(R.string.text_showunitlist);
					itemData.mResId = R.drawable.icon_unitlist;
					itemData.mUserParam1 = 380;
					dataList.add(itemData);
					
					// ステージに入ったらショップ開放
					if (getGameMgr().getGameData().getGamePlayStatus().mStateStageId > 0) {
						// ユニットショップ
						itemData = new AppSelectDlg.ItemData();
						itemData.mTextInfo = getResStr(R.string.text_unitshop);
						itemData.mResId = R.drawable.icon_unitshop;
						itemData.mUserParam1 = 530;
						dataList.add(itemData);
						// アイテムショップ
						itemData = new AppSelectDlg.ItemData();
						itemData.mTextInfo = getResStr(R.string.text_itemshop);
						itemData.mResId = R.drawable.icon_shop;
						itemData.mUserParam1 = 510;
						dataList.add(itemData);
					}

					// ランキング
					if (getGameMgr().getGameData().getGamePlayStatus().mStateStageId > 0
							|| getGameMgr().getGameData().getGamePlayStatus().mRoopCount >= 2){
						itemData = new AppSelectDlg.ItemData();
						itemData.mTextInfo = getResStr(R.string.text_showranking);
						itemData.mResId = R.drawable.icon_ranking;
						itemData.mUserParam1 = 777;
						dataList.add(itemData);
					}
					
					// 表示
					getAppSelectDlg().show(dataList, null, listener);
				}
				break;
			case 580:
				{
					GameData.Unit unit = getGameMgr().getGameData().getUnitDetail().mUnit;
					if (unit != null){
						// 装備候補
						int unitType = getGameMgr().getGameData().getUnitDetail().mUnit.getUnitTemplate().mUnitType;
						int removeItemId = 0;
						// parm1 is the equipment slot type: 100 attack, 110 defense, 130 HP.
						// removeItemId is the item id now equipped in that slot, or -1 for any
						// other type.
						switch (parm1){
						case 100:
							removeItemId = unit.getItemId_attack(); 
							break;
						case 110:
							removeItemId = unit.getItemId_defense(); 
							break;
						case 130:
							removeItemId = unit.getItemId_hp(); 
							break;
						default: // assert
							removeItemId = -1; 
							break;
						}
						GameData.ItemDataList dataList = getGameMgr().getGameData().getItemDataList();
						GameData.ItemStockList stockList = getGameMgr().getGameData().getMyData().getItemStockList();
						// 対象の装備数を確認
						int itemCount = 0;
						for (int index = 0; index < stockList.size(); index++){
							GameData.ItemStock stock = stockList.get(index);
							if (stock == null) continue;
							GameData.ItemData item = dataList.get_byId(stock.mId);
							if (item == null) continue;
							if (item.mType != parm1) continue;
							boolean canArmed = item.canArmed(unitType);
							if (canArmed == false) continue; // 使用不可
							itemCount++;
						}
						// The "no equipment" message appears only when nothing is available and
						// nothing is equipped. Example: itemCount 0 with removeItemId 5 still
						// opens the dialog, offering only the remove entry.
						if (itemCount <= 0 && removeItemId <= 0){
							// 対象アイテムなし
							String msg = getResStr(R.string.text_msg_noequip);
							getDlgboxMgr().showDlg_Msgbox(msg, null, R.drawable.icon_info);
						} else {
							// 選択ダイアログ
							java.util.List<AppSelectDlg.ItemData> dataList2 = new java.util.ArrayList<AppSelectDlg.ItemData>();
							for (int index = 0; index < stockList.size(); index++){
								GameData.ItemStock stock = stockList.get(index);
								if (stock == null) continue;
								GameData.ItemData item = dataList.get_byId(stock.mId);
								if (item == null) continue;
								if (item.mType != parm1) continue;
								boolean canArmed = item.canArmed(unitType);
								if (canArmed == false) continue; // 使用不可
								AppSelectDlg.ItemData itemData = new AppSelectDlg.ItemData();
								// mUserParam1 is the index in the stock list, not the item id, and
								// mUserParam2 is the slot type; both are passed to thread command
								// 110. mValue holds the slot's stat so sortList can order by it.
								itemData.mUserParam1 = index;
								itemData.mUserParam2 = parm1;
								itemData.mResId = GameDataInit.getResIdItem(item.mId);
								itemData.mTextInfo = item.getName();
								itemData.mTextSub = item.getShowParam();
								switch (parm1){
								case 100:
									itemData.mValue = item.mParam_Attack; 
									break;
								case 110:
									itemData.mValue = item.mParam_Defense; 
									break;
								case 130:
									itemData.mValue = item.mParam_HP; 
									break;
								}
								dataList2.add(itemData);
							}
							// 能力値でソート
							AppSelectDlg.sortList(dataList2);
							// 装備を外す
							if (removeItemId > 0){
								AppSelectDlg.ItemData itemData = new AppSelectDlg.ItemData();
								itemData.mUserParam1 = -1;
								itemData.mUserParam2 = parm1;
								itemData.mResId = R.drawable.icon_void;
								itemData.mTextInfo = getResStr(R.string.text_removeitem);
								dataList2.add(itemData);
							}
							
							// 選択ダイアログ
							AppSelectDlg.OnSelectListener listener = new AppSelectDlg.OnSelectListener(){
								@Override
								public void onSelect(AppSelectDlg.ItemData data){
									if (data != null){
										getGameMgr().sendThreadCommand(110, data.mUserParam1, data.mUserParam2);
									}
								}
							};
							
							// 表示
							getAppSelectDlg().show(dataList2, null, listener);
						}
					}
				}
				break;
			case 710:
				{
					// parm1 is an index into the item data list (get, not get_byId), and the price
					// uses getPrice(100). If the player cannot pay, the no-money message is shown
					// and no confirm dialog opens.
					GameData.ItemData itemData = getGameMgr().getGameData().getItemDataList().get(parm1);
					if (itemData == null) break;

					// 所持金を確認
					if (checkPriceAndShowLossMsg(itemData.getPrice(100)) == false) break;
					
					int resId = GameDataInit.getResIdItem(itemData.mId);
					String msg = getResStr(R.string.text_msg_confirm_buy);
					msg += "\n\n";
					msg += itemData.mName;
					msg += "\n" + itemData.getShowPrice(100);
					msg += "\n" + itemData.getShowParam();
					msg += "\n" + getResStr(R.string.text_msg_itemmachunit) + " " + itemData.getShowMatchUnit();
					
					// 購入するか確認
					AppDlgboxMgr.ResultListener onConfirmListener = new AppDlgboxMgr.ResultListener(){
						// The third argument, named resId here, is the parm1 index passed as
						// showDlg's last argument, not a drawable; the item is looked up again
						// when the dialog closes.
						public void onClose(boolean result, int id, int resId){
							if (result){
								GameData.ItemData itemData = getGameMgr().getGameData().getItemDataList().get(resId);
								if (itemData == null) return; // assert
								// 支払い
								getGameMgr().getGameData().getMyData().addMoney(-itemData.getPrice(100));
								// 商品を追加
								getGameMgr().getGameData().getMyData().getItemStockList().add(itemData.mId);
								// セーブ
								getGameMgr().getGameData().getMyData().save();
								// メッセージ表示
								sendCommand(380, R.drawable.icon_info, R.string.text_msg_buy_end, null, 107);
							}
						}
					};
					
					getDlgboxMgr().showDlg(AppDlgboxMgr.TYPE_OKCANCEL, onConfirmListener, null, msg, resId, null, null, 0, true, parm1);
				}
				break;
			case 730:
				{
					GameData.UnitTemplate unitTemplate = getGameMgr().getGameData().getUnitTemplateList().get(parm1);
					// The unit price is calcUnitPrice(1, type, 100), or 0 when the template is
					// missing, and the case then stops before any dialog opens.
					int price = (unitTemplate == null ? 0 : GameData.calcUnitPrice(1, unitTemplate.mUnitType, 100));
					if (unitTemplate == null) break;

					// 所持金を確認
					if (checkPriceAndShowLossMsg(price) == false) break;
					
					int resId = GameDataInit.getResIdUnit(unitTemplate.mUnitType, 0);
					String msg = getResStr(R.string.text_msg_confirm_buy);
					msg += "\n\n";
					msg += unitTemplate.mName;
					msg += "\n" + price + getGameMgr().getGameData().getTextData().mFundDim;
					
					// 購入するか確認
					AppDlgboxMgr.ResultListener onConfirmListener = new AppDlgboxMgr.ResultListener(){
						public void onClose(boolean result, int id, int resId){
							if (result){
								GameData.UnitTemplate unitTemplate = getGameMgr().getGameData().getUnitTemplateList().get(resId);
								if (unitTemplate == null) return; // assert
								// 料金の支払い
								int price = GameData.calcUnitPrice(1, unitTemplate.mUnitType, 100);
								getGameMgr().getGameData().getMyData().addMoney(-price);
								// ユニットの追加
								getGameMgr().getGameData().getMyData().addUnit(unitTemplate.mUnitType);
								// セーブ
								getGameMgr().getGameData().getMyData().save();
								// メッセージ表示
								sendCommand(380, R.drawable.icon_info, R.string.text_msg_buy_end, null, 107);
							}
						}
					};
					
					getDlgboxMgr().showDlg(AppDlgboxMgr.TYPE_OKCANCEL, onConfirmListener, null, msg, resId, null, null, 0, true, parm1);
				}
				break;
			case 750:
				{
					GameData.ItemDataList dataList = getGameMgr().getGameData().getItemDataList();
					// parm1 is an index into the player's item stock. The item data is found
					// through search_byId, and the sale price uses getPrice(110).
					GameData.ItemStock stock = getGameMgr().getGameData().getMyData().getItemStockList().get(parm1);
					if (stock == null) break;
					GameData.ItemData itemData = dataList.get(dataList.search_byId(stock.mId));
					if (itemData == null) break;
					
					int resId = GameDataInit.getResIdItem(itemData.mId);
					String msg = null;
					// Items of type 150 leave out the line listing the units that can use them.
					if (itemData.mType != 150){
						msg = getResStr(R.string.text_msg_confirm_sale);
						msg += "\n\n";
						msg += itemData.mName;
						msg += "\n" + itemData.getShowPrice(110);
						msg += "\n" + itemData.getShowParam();
						msg += "\n" + getResStr(R.string.text_msg_itemmachunit) + " " + itemData.getShowMatchUnit();
					} else {
						msg = getResStr(R.string.text_msg_confirm_sale);
						msg += "\n\n";
						msg += itemData.mName;
						msg += "\n" + itemData.getShowPrice(110);
						msg += "\n" + itemData.getShowParam();
					}

					// 売却するか確認
					AppDlgboxMgr.ResultListener onConfirmListener = new AppDlgboxMgr.ResultListener(){
						public void onClose(boolean result, int id, int resId){
							if (result){
								GameData.ItemDataList dataList = getGameMgr().getGameData().getItemDataList();
								GameData.ItemStock stock = getGameMgr().getGameData().getMyData().getItemStockList().get(resId);
								if (stock == null) return; // assert
								GameData.ItemData itemData = getGameMgr().getGameData().getItemDataList().get_byId(stock.mId);
								if (itemData == null) return;
								// 料金を受取る
								getGameMgr().getGameData().getMyData().addMoney(itemData.getPrice(110));
								// 商品を削除
								getGameMgr().getGameData().getMyData().getItemStockList().remove(resId);
								// セーブ
								getGameMgr().getGameData().getMyData().save();
								// スレッド側に通知
								getGameMgr().sendThreadCommand(130, 0 /*未使用*/, 0 /*未使用*/);
								// メッセージ表示
								sendCommand(380, R.drawable.icon_info, R.string.text_msg_sale_end, null, 107);
							}
						}
					};
					getDlgboxMgr().showDlg(AppDlgboxMgr.TYPE_OKCANCEL, onConfirmListener, null, msg, resId, null, null, 0, true, parm1);
				}
				break;
			case 770:
				{
					// parm1 is an index into the player's unit list, and the sale price uses
					// getPrice(110).
					GameData.Unit unit = getGameMgr().getGameData().getMyData().getUnitList().get(parm1);
					if (unit == null) break;
					
					GameData.UnitTemplate unitTemplate = unit.getUnitTemplate();
					
					// 判定
					int price = unit.getPrice(110);
					int resId = GameDataInit.getResIdUnit(unit.getType(), 0);
					String msg = getResStr(R.string.text_msg_confirm_sale);
					msg += "\n\n";
					msg += unitTemplate.mName;
					msg += "\n" + price + getGameMgr().getGameData().getTextData().mFundDim;
					
					// 売却するか確認
					AppDlgboxMgr.ResultListener onConfirmListener = new AppDlgboxMgr.ResultListener(){
						public void onClose(boolean result, int id, int resId){
							if (result){
								GameData.Unit unit = getGameMgr().getGameData().getMyData().getUnitList().get(resId);
								if (unit == null) return;

								// 装備アイテムを返却
								getGameMgr().getGameData().getMyData().addItem(unit.getItemId_attack());
								getGameMgr().getGameData().getMyData().addItem(unit.getItemId_defense());
								getGameMgr().getGameData().getMyData().addItem(unit.getItemId_hp());
								unit.setItemId_attack(0);
								unit.setItemId_defense(0);
								unit.setItemId_hp(0);
								
								// 料金を受取る
								int price = unit.getPrice(110);
								getGameMgr().getGameData().getMyData().addMoney(price);
								// ユニットを削除
								getGameMgr().getGameData().getMyData().getUnitList().remove(resId);
								// セーブ
								getGameMgr().getGameData().getMyData().save();
								// スレッド側に通知
								getGameMgr().sendThreadCommand(130, 0 /*未使用*/, 0 /*未使用*/);
								// メッセージ表示
								sendCommand(380, R.drawable.icon_info, R.string.text_msg_sale_end, null, 107);
							}
						}
					};
					getDlgboxMgr().showDlg(AppDlgboxMgr.TYPE_OKCANCEL, onConfirmListener, null, msg, resId, null, null, 0, true, parm1);
				}
				break;
			case 780:
				// Tutorial and login bonus commands pass both parameters unchanged to their
				// managers.
				getTutorialMgr().onCommand(parm1, parm2);
				break;
			case 785:
				getLoginBonusMgr().onCommand(parm1, parm2);
				break;
			case 787:
				inputUserName();
				break;
			case 788:
				confirmInputedUserName();
				break;

			case 800:
				// プライバシーポリシーを表示
				getGDPRReqMgr().showForm(new GDPRReqMgr.OnResultListener(){
					@Override
					public void onResult(boolean result, boolean required, GDPRReqMgr.ADConsent status){
						// ユーザーのステータスにより個人情報利用の可否を判断
						getAdMgr().setPersonalize(!result || status == GDPRReqMgr.ADConsent.ADPersonalizedOk);
						// 広告を更新
						getAdMgr().update();
					}
				});
				break;

			case 1000:
				// インタースティシャル広告の読込
				if (getAdMgrInst() != null){
					// Does nothing until initInstAd has created the interstitial manager during
					// command 100.
					getAdMgrInst().loadAd();
				}
				break;
			case 1001:
				// インタースティシャル広告の表示
				showInstAd();
				break;
			case 1007:
				// バナー広告の更新
				updateAdView(parm1);
				break;
			}
		}
	};

	//**************************************************** 
	// その他処理
	//****************************************************
	// 所持金の確認
	private boolean checkPriceAndShowLossMsg(int price){
		ToolDbg.logout("has money " + getGameMgr().getGameData().getMyData().getMoney());
		ToolDbg.logout("price " + price);
		// Money equal to the price is enough. Example: 500 owned and price 500 returns true; 499
		// shows the no-money message and returns false.
		if (getGameMgr().getGameData().getMyData().getMoney() >= price) return true;

		// 表示
		String msg = getResStr(R.string.text_msg_nomoney);
		getDlgboxMgr().showDlg_Msgbox(msg, null, R.drawable.icon_info);

		return false;
	}
	
	// 勝利/敗北条件の文字
	private String getTermResultStr(int type, boolean win){
		// Maps condition codes 100, 110, 170 and 150 to the matching win or defeat string; any
		// other code leaves id at 0 and returns an empty string, so the result line is blank.
		int id = 0;
		if (win){
			// 勝利
			switch (type){
			case 100:
				id = R.string.termresult_all_win;
				break;
			case 110:
				id = R.string.termresult_flagunit_win;
				break;
			case 170:
				id = R.string.termresult_limitturn_win;
				break;
			case 150:
				id = R.string.termresult_gotopos_win;
				break;
			}
		} else {
			// 敗北
			switch (type){
			case 100:
				id = R.string.termresult_all_defeat;
				break;
			case 110:
				id = R.string.termresult_flagunit_defeat;
				break;
			case 170:
				id = R.string.termresult_limitturn_defeat;
				break;
			case 150:
				id = R.string.termresult_gotopos_defeat;
				break;
			}
		}
		if (id != 0) return getResStr(id);
		return "";
	}

	// ショップの表示
	private void showShop(int shopType, boolean atShopStart, String msg){
	}

	//**************************************************** 
	// 名前入力
	//****************************************************
	private void inputUserName(){
		// The input dialog cannot be cancelled. Input is trimmed, and an empty result is replaced
		// by a generated name, which is stored back as the dialog result before command 788 asks
		// for confirmation after a wait of 100.
		AppDlgboxMgr.ResultListener listener = new AppDlgboxMgr.ResultListener(){
	        public void onClose(boolean result, int id, int value){
	        	// 文字列をチェックする
	        	String inputStr = getDlgboxMgr().getResultStr();
	        	if (inputStr != null) inputStr = inputStr.trim();
	        	if (Tools.isVoidStr(inputStr)){
	        		inputStr = NameGenerator.getName();
	        	}
	        	getDlgboxMgr().setResultStr(inputStr);
	        	// 問い合わせ
	        	sendCommand(788, 0, 0, null, 100/*wait*/);
	        }
		};
		
		// 名前入力
		String msg = getResStr(R.string.text_msg_initinputname);
		// The prompt's "%s" is replaced with the app name.
		msg = msg.replace("%s", getResStr(R.string.app_name));

		getDlgboxMgr().showDlg(
				AppDlgboxMgr.TYPE_INPUTTEXT, 
				listener,
				null, 
				msg, 
				R.drawable.icon_info, 
				null,
				null, 
				0, 
				false,//cancel不可
				0);
	}
	private void confirmInputedUserName(){
		AppDlgboxMgr.ResultListener listener = new AppDlgboxMgr.ResultListener(){
	        public void onClose(boolean result, int id, int value){
	        	// OK saves the name, starts sending data to the server and moves to phase 300.
	        	// Cancel sends command 787 again, so the player stays in the input and confirm
	        	// loop until a name is accepted.
	        	if (result){
	        		getGameMgr().getGameData().getGamePlayStatus().setName(getDlgboxMgr().getResultStr());
	        		getGameMgr().getGameData().getGamePlayStatus().save(true);
	        		getServerMgr().start_setData();
	        		// 次のフェーズへ
	        		getGameMgr().reqChangePhase(300);
	        	} else {
	        		sendCommand(787, 0, 0, null, 100/*wait*/);
	        	}
	        }
		};
		
		// ここまで来ている時、入力された文字は正しい文字のはず…
		// ここに来る前にチェックをしているので、再度チェックはしていない。
		
		// 名前入力
		String msg = getResStr(R.string.text_msg_confirminputname);
		// Shows the name stored by inputUserName's listener, which has already been trimmed or
		// generated.
		msg = msg.replace("%s", getDlgboxMgr().getResultStr());

		getDlgboxMgr().showDlg(
				AppDlgboxMgr.TYPE_OKCANCEL, 
				listener,
				null, 
				msg, 
				R.drawable.icon_question, 
				null,
				null, 
				0, 
				false,//cancel不可
				0);
	}

	//**************************************************** 
	// インタースティシャル広告
	//****************************************************
	// 更新
	public void instAdLoad(){
	}
	public void instAdShow(){
	}
	// 表示（4回に1回表示）
	private void showInstAd(){
		if (getAdMgrInst() != null){
			// A counter stored in preferences under "AnstAdCount" increases on each call, and the
			// ad is used only when it reaches 4, then reset to 0. Example: starting from 0, the
			// first three calls store 1, 2 and 3, and the fourth shows the ad (or requests one if
			// none is loaded) and stores 0.
			int count = Funcs.getPrefValue_int(getContext(), "AnstAdCount", 0);
			count++;
			ToolDbg.logout("count="+count);
			
			boolean wait = count >= 4 ? false : true; 
			if (wait == false){
				if (getAdMgrInst().isLoaded()){
					ToolDbg.logout("showAd");
					getAdMgrInst().showAd();
				} else {
					ToolDbg.logout("getAdMgrInst().update");
					// With no loaded ad, a load is requested instead, and the counter is still
					// reset, so the next try comes four calls later.
					getAdMgrInst().update(1);
				}
				count = 0;
			} else {
				ToolDbg.logout("showAd - no");
			}
			
			Funcs.putPrefValue(getContext(), "AnstAdCount", count);
		} else {
			getAdMgrNendInst();
		}
	}
	// バナー広告表示
	private void updateAdView(long wait){
		if (getAdMgr() != null){
			getAdMgr().update(wait);
		}
	}
	// インタースティシャル広告の作成
	private void initInstAd(){
		// The manager is created only once, so running command 100 again keeps the existing
		// interstitial.
		if (this.mAdMgrInst == null){
			mAdMgrInst = new AdMgr(
					AdMgr.ADTYPE_ADMOB_INTERSTITIAL,
					"ca-app-pub-0000000000000000/0000000000", 
					0, 
					false, 
					null
					);

			mAdMgrInst.create(getActivity(), null);
		}
	}
}
