/*
 * Runs server requests on background threads and keeps the latest ranking results for the rest of
 * the game. A start_ method fills an ExecParam, start launches a ServerThread that copies it, and
 * run dispatches on the function type to a ServerAPI call. The call's result holder is exposed
 * through getDataResult, and callers poll isExecuteing to know when it is filled. Successful
 * ranking fetches are deep-copied into two cached DataRank objects; every cache access goes
 * through this object's lock, and getDataRank hands out copies.
 */
package jp.gr.java_conf.appdev.main;

import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

/**
 * サーバコントロールクラス
 * 
 */
public class ServerMgr
{
	/**
	 * Function types dispatched in ServerThread.run; FUNC_UNKNOWN or any other value makes the
	 * thread end without a request.
	 */
	public static final int		FUNC_UNKNOWN		= 0;		// unknown
	public static final int		FUNC_LOGIN			= 100;		// ログイン
	public static final int		FUNC_GETRANK		= 110;		// ランキングゲット
	public static final int		FUNC_SETDATA		= 130;		// データセット

	private AppData 	mAppData = null;

	/**
	 * Cached per ranking kind; only a successful fetch replaces one, so a failed refresh keeps the
	 * previous ranking.
	 */
	private ServerAPI.DataRank		mDataRank_all = new ServerAPI.DataRank();			// ランキング（全体
	private ServerAPI.DataRank		mDataRank_stage = new ServerAPI.DataRank();		// ランキング（面
	
	/**
	 * コンストラクタ
	 * 
	 * @param appData
	 **/
	public ServerMgr(AppData appData)
	{
		mAppData = appData;
	}

	/**
	 * ランキングデータ設定
	 * 
	 * @param data
	 * @param rankDataType
	 */
	private synchronized void setDataRank(ServerAPI.DataRank data, int rankDataType)
	{
		// An unknown type is ignored; copy replaces the cache with a deep copy, so the thread's
		// own holder is not shared with it.
		ToolDbg.logout("setDataRank( " + rankDataType);
		switch(rankDataType)
		{
		case ServerAPI.RANKDATATYPE_ALL:
			mDataRank_all.copy(data);
			mDataRank_all.dbgOut();
			break;
		case ServerAPI.RANKDATATYPE_STAGE:
			mDataRank_stage.copy(data);
			mDataRank_stage.dbgOut();
			break;
		default:
			break;
		}
	}

	/**
	 * ランキングデータゲット
	 * 
	 * @param rankDataType
	 * @return
	 */
	public synchronized ServerAPI.DataRank getDataRank(int rankDataType)
	{
		// Returns a copy made under the lock, so a later setDataRank never changes what the
		// caller holds. Returns null for an unknown type.
		ServerAPI.DataRank dataRank = null;
		switch(rankDataType)
		{
		case ServerAPI.RANKDATATYPE_ALL:
			dataRank = mDataRank_all;
			break;
		case ServerAPI.RANKDATATYPE_STAGE:
			dataRank = mDataRank_stage;
			break;
		default:
			break;
		}
		if(dataRank != null)
		{
			ServerAPI.DataRank copyDataRank = new ServerAPI.DataRank();
			copyDataRank.copy(dataRank);
			dataRank = copyDataRank;
		}
		return dataRank;
	}

	/**
	 * ランキングクリア（強制
	 * 
	 * @param rankDataType
	 */
	public synchronized void clearDataRank(int rankDataType)
	{
		switch(rankDataType)
		{
		case ServerAPI.RANKDATATYPE_ALL:
			mDataRank_all.clear();
			break;
		case ServerAPI.RANKDATATYPE_STAGE:
			mDataRank_stage.clear();
			break;
		default:
			break;
		}
	}

	/**
	 * ランキングクリア（全部
	 * 
	 */
	public synchronized void clearDataRank()
	{
		mDataRank_all.clear();
		mDataRank_stage.clear();
	}
	
	/**
	 * ランキングがクリアかどうか（どちらかがクリアなら true
	 * 
	 * @return
	 */
	public synchronized boolean isDataRankClear()
	{
		// True while either kind is still unfilled or was cleared, for example when the overall
		// fetch succeeded but the stage fetch failed.
		return mDataRank_all.isClear() || mDataRank_stage.isClear();
	}
	
	public ServerThread start_login()
	{
		ExecParam execParam = new ExecParam();
		execParam.mFuncType = FUNC_LOGIN;
		return start(execParam);
	}

	public ServerThread start_setData()
	{
		ExecParam execParam = new ExecParam();
		execParam.mFuncType = FUNC_SETDATA;
		// Values are read from the play status now, on the caller's thread; the thread works on
		// its own copy, so later status changes do not alter the upload.
		execParam.mName 	= mAppData.getGameMgr().getGameData().getGamePlayStatus().getName();
		execParam.mRoopCount = mAppData.getGameMgr().getGameData().getGamePlayStatus().mRoopCount;
		execParam.mScore = mAppData.getGameMgr().getGameData().getGamePlayStatus().getTotalScore();
		execParam.mStageId = mAppData.getGameMgr().getGameData().getGamePlayStatus().mStateStageId;
		execParam.mUserParam = null;
		return start(execParam);
	}
	
	public ServerThread start_getRank()
	{
		ExecParam execParam = new ExecParam();
		execParam.mFuncType = FUNC_GETRANK;
		return start(execParam);
	}
	
	public ServerThread start(ExecParam execParam)
	{
		// Returns null for a null parameter or when creating or starting the thread throws;
		// otherwise the returned thread is already running.
		if(execParam == null)
		{
			return null;
		}
		
		ServerThread thread = null;
		try {
			thread = new ServerThread(execParam);
			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();
		} catch (Exception e) {
			thread = null;
		}
		
		return thread;
	}
	
	/**
	 * サーバ関連の処理をバックグランド実行するためのクラス
	 * 
	 */
	public class ServerThread extends Thread 
	{
		private volatile boolean	mExecuteFlag = true;		// 実行中かどうか (true from creation until run() ends)
		private ExecParam			mExecParam = new ExecParam();					// 実行関数
		/**
		 * Points at the holder of the request in progress. It is null until run reaches a request,
		 * and for FUNC_GETRANK it is the stage ranking's holder once both fetches are done.
		 */
		private ServerAPI.DataResult	mDataResult = null;		// 実行結果
		
		/**
		 * コンストラクタ
		 * 
		 * @param pExecParam (private なメンバに実行パラメータをコピーするので null でも OK)
		 */
		public ServerThread(ExecParam pExecParam)
		{
			mExecParam.copy(pExecParam);
		}
		
		/**
		 * 実行関数！
		 * 
		 */
		@Override
		public void run() 
		{
			mExecuteFlag = true;
			
			ToolDbg.logout("thread - start");
			if(mExecParam != null)
			{
				switch(mExecParam.mFuncType)
				{
				case FUNC_LOGIN:					{ login(); }														break;
				case FUNC_SETDATA:					{ setdata(); }														break;
				// After a short wait, the overall and stage rankings are fetched one after another
				// on this thread, each kind sent as the option.
				case FUNC_GETRANK:					{ sleeping(157); getrank(ServerAPI.RANKDATATYPE_ALL); getrank(ServerAPI.RANKDATATYPE_STAGE); }	break;
				}
			}
			ToolDbg.logout("thread - end");
			
			mExecuteFlag = false;
		}
		
		/**
		 * 指定時間Sleep
		 * 
		 * @param sleeptime
		 **/
		private void sleeping(long sleeptime)
		{
			try
			{
				Thread.sleep(sleeptime);
			}
			catch(Exception e)
			{
				
			}
		}
		
		/**
		 * ログイン
		 * 
		 */
		private void login()
		{
			ServerAPI.DataLogin data = new ServerAPI.DataLogin();	// データ
			// Exposed before the request is made, so a poller can see mResult still at
			// ERRORCODE_UNKNOWN until parsing fills it.
			mDataResult = data;
			
			ServerAPI apiObj = new ServerAPI(mAppData.getContext());
			apiObj.login(getAccount(), getPassword(), data);
		}

		/**
		 * ランキング取得
		 * 
		 * @param rankDataType 取得ランキングのタイプ（全体/面
		 */
		private void getrank(int rankDataType)
		{
			ServerAPI.DataRank data = new ServerAPI.DataRank();	// データ
			mDataResult = data;
			
			ServerAPI apiObj = new ServerAPI(mAppData.getContext());
			int result = apiObj.getRank(getAccount(), getPassword(), rankDataType, data);
			if(result == ServerAPI.ERRORCODE_SUCCESS)
			{	// 成功
				ToolDbg.logout("------------^^^^^^^^^^^^^^^^^^^^^^^//////////////");
				setDataRank(data, rankDataType);
			}
		}
		
		/**
		 * セットデータ
		 * 
		 */
		private void setdata()
		{
			// getDataResult() gives the send outcome. Values are those start_setData() took from
			// the play status.
			ServerAPI.DataResult data = new ServerAPI.DataResult();	// データ
			mDataResult = data;
			
			ServerAPI apiObj = new ServerAPI(mAppData.getContext());
			data.mResult = apiObj.setData(getAccount(), getPassword(), mExecParam.mName, mExecParam.mRoopCount, mExecParam.mScore, mExecParam.mStageId, mExecParam.mUserParam);
		}
		
		/**
		 * スレッド実行中かどうか
		 * 
		 */
		public boolean isExecuteing()
		{
			return mExecuteFlag;
		}

		/**
		 * スレッド実行結果
		 * 
		 */
		public ServerAPI.DataResult getDataResult()
		{
			return mDataResult;
		}
		
		// アカウント
		private String getAccount()
		{
			// Read from the play status at request time rather than from ExecParam.mAccount.
			return mAppData.getGameMgr().getGameData().getGamePlayStatus().getAccount();
		}
		
		// パスワード（アカウントから生成
		private String getPassword()
		{
			// Recomputed from the account on every call rather than stored.
			return AccountGenerator.calcPassword(getAccount());
		}
	}
	
	/**
	 * パラメータ
	 * 
	 */
	public static class ExecParam
	{
		public int		mFuncType = FUNC_UNKNOWN;
		public String	mAccount = null;
		public String	mName = null;
		public int		mRoopCount = -1;
		public int		mScore = -1;
		public int		mStageId = -1;
		public int		mOption = -1;		// 汎用設定
		public String	mUserParam = null;
		
		public void setDefault()
		{
			mFuncType = FUNC_UNKNOWN;
			mAccount = null;
			mName = null;
			mRoopCount = -1;
			mScore = -1;
			mStageId = -1;
			mOption = -1;
			mUserParam = null;
		}
		
		public void copy(ExecParam src)
		{
			// Resets first so a null src yields defaults, which the ServerThread constructor
			// relies on.
			setDefault();
			if(src != null)
			{
				mFuncType 	= src.mFuncType;
				mAccount 	= Tools.copyStr(src.mAccount);
				mName 		= Tools.copyStr(src.mName);
				mRoopCount 	= src.mRoopCount;
				mScore 		= src.mScore;
				mStageId	= src.mStageId;
				mOption 	= src.mOption;
				mUserParam 	= Tools.copyStr(src.mUserParam);
			}
		}
	}
}
