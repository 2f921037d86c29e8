/*
 * Wraps the game's HTTP endpoints for login, logout, score upload and ranking fetch, and turns
 * their JSON replies into result codes and data holders. Each public call checks its inputs and
 * posts form fields, through the shared HttpClient except in setData__test, which builds its own
 * request. It then hands the reply text to a parse_ method, which returns a code and, for login
 * and ranking, fills the caller's DataLogin or DataRank. Codes come from the reply's result field,
 * where 0 is success, while UNKNOWN and ERROR are also produced here when a request cannot be made
 * or its reply cannot be read. The nested holders share DataResult's mResult and support clear and
 * deep copy.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import jp.gr.java_conf.appdev.tools.HttpAccess;
import jp.gr.java_conf.appdev.tools.HttpClient;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * サーバAPI
 * 
 */
public class ServerAPI {
	/**
	 * One client per ServerAPI instance, reused by login, logout, setData and getRank; its default
	 * timeouts are set in the constructor.
	 */
	private HttpClient mHttpClient = null;
	
	// The setting "tactics.api.base" points the client at another server; the default is the game's own.
	public static final String URL_API_BASE 	= System.getProperty("tactics.api.base", "https://game-api.example/app/");
	
	/**
	 * Each endpoint URL is the base plus a fixed path, computed once when the class loads, so the
	 * property must be set before ServerAPI is first used.
	 */
	public static final String URL_API_LOGIN 	= URL_API_BASE + "login";
	public static final String URL_API_LOGOUT   = URL_API_BASE + "logout";
	public static final String	URL_API_SETDATA		= URL_API_BASE + "setdata";
	public static final String	URL_API_GETRANK		= URL_API_BASE + "getrank";
	public static final String	URL_API_GETDATA		= URL_API_BASE + "getdata";

	/**
	 * Form field names sent in requests and JSON keys read from replies; the server must use the
	 * same spellings, including roopcount.
	 */
	public static final String KEY_ACCOUNT 		= "account";
	public static final String KEY_PASSWORD		= "password";
	public static final String KEY_NAME			= "name";
	public static final String KEY_ROOPCOUNT	= "roopcount";
	public static final String KEY_SCORE		= "score";
	public static final String KEY_STAGEID		= "stageid";
	public static final String KEY_USERPARAM	= "userparam";
	public static final String KEY_RESULT		= "result";
	public static final String KEY_OPTION		= "option";
	public static final String KEY_RANK			= "rank";
	public static final String KEY_TOPRANKLIST	= "topranklist";
	public static final String KEY_INFO			= "info";
	public static final String KEY_TIME			= "time";
	public static final String KEY_MATCH		= "match";

	/**
	 * Only ERRORCODE_SUCCESS is compared with the server's result field; a server may send any
	 * other integer, which is passed through unchanged.
	 */
	public static final int ERRORCODE_SUCCESS   		= 0;
	public static final int ERRORCODE_UNKNOWN   		= 100;				// -	unknown
	public static final int ERRORCODE_ERROR     		= 110;				// エラー
	public static final int ERRORCODE_EXECUTING 		= 150;				// 実行中
	public static final int ERRORCODE_ERROR_CANCELED	= 170;				// キャンセル

	/**
	 * ServerMgr sends these values as the getrank option field and also uses them to pick its
	 * cache slot.
	 */
	public static final int RANKDATATYPE_ALL	= 0;		// 全体
	public static final int RANKDATATYPE_STAGE	= 1;		// 面
	
	private Context mContext = null;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public ServerAPI(Context context)
	{
		mContext = context;
	    mHttpClient = new HttpClient();
	    // These defaults apply to every post made through this instance's client.
	    mHttpClient.setDefTimeout_connect(3000);
	    mHttpClient.setDefTimeout_so(15777);
	}
	
	private Context getContext()
	{
		return mContext;
	}
	/**
	 * ログイン
	 * 
	 * @param account
	 * @param password
	 * @param data
	 * @return
	 */
	public int login(String account, String password, DataLogin data)
	{
		// An empty account returns ERRORCODE_UNKNOWN without contacting the server, and data is
		// left untouched.
		int result = ERRORCODE_UNKNOWN;
 		if(Tools.isVoidStr(account))
		{	// error
			return result;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_ACCOUNT, account));
		params.add(new BasicNameValuePair(KEY_PASSWORD, password));
		mHttpClient.clientShutdown();
		String resData = mHttpClient.post(URL_API_LOGIN, params);	// URL_API_LOGINのpostに対する返値
		ToolDbg.logout("login -> " + resData);
		// A null data makes parse_getLogin return ERRORCODE_UNKNOWN even after the post has been
		// sent.
		result = parse_getLogin(resData, data);
		return result;
	}
	
	/**
	 * ログアウト
	 * 
	 * @return
	 */
	public int logout(String account)
	{
		// Returns the server's result field, ERRORCODE_UNKNOWN for an empty account or empty
		// reply, or ERRORCODE_ERROR for a reply that is not JSON or lacks result.
		int result = ERRORCODE_UNKNOWN;
		if(Tools.isVoidStr(account))
		{	// error
			return result;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_ACCOUNT, account));
		mHttpClient.clientShutdown();
		String resData = mHttpClient.post(URL_API_LOGOUT, params);	// URL_API_LOGOUT
		result = parse_getResult(resData);
		return result;
	}

	/**
	 * setData test
	 * 
	 * @param account
	 * @param password
	 * @param name
	 * @param roopCount
	 * @param score
	 * @param stageId
	 * @param userParam
	 * @return
	 */
	public int setData__test(String account, String password, String name, int roopCount, int score, int stageId, String userParam)
	{
		int result = ERRORCODE_UNKNOWN;
 		if(Tools.isVoidStr(account))
		{	// error
			return result;
		}
		
		// The body is built by hand and sent through HttpAccess with its own connect timeout
		// instead of mHttpClient. Text values are URL-encoded. name and userParam are left out
		// when null, as in setData.
		String postparm = "";
		postparm += KEY_ACCOUNT + "=" + Uri.encode(account);
		postparm += "&";
		postparm += KEY_PASSWORD + "=" + Uri.encode(password); 
		if(name != null)
		{
			postparm += "&";
			postparm += KEY_NAME + "=" + Uri.encode(name);
		}
		postparm += "&";
		postparm += KEY_ROOPCOUNT + "=" + roopCount;
		postparm += "&";
		postparm += KEY_SCORE + "=" + score;
		postparm += "&";
		postparm += KEY_STAGEID + "=" + stageId;
		if(userParam != null)
		{
			postparm += "&";
			postparm += KEY_USERPARAM + "=" + Uri.encode(userParam);
		}
		// パスワードはログに出さない
		ToolDbg.logout("postparm -> " + (password != null ? postparm.replace(KEY_PASSWORD + "=" + Uri.encode(password), KEY_PASSWORD + "=***") : postparm));
		
		HttpAccess httpAccess = new HttpAccess();
		httpAccess.setReqMethod("POST");
		httpAccess.setConnectTimeout(5000);
		httpAccess.setPostParams(postparm);
		String resData = httpAccess.getUrlString(URL_API_SETDATA);		// URL_API_SETDATA
		ToolDbg.logout("setData -> " + resData);
		result = parse_getResult(resData);
		
		return result;
	}

	/**
	 * setData
	 * 
	 * @param account
	 * @param password
	 * @param name
	 * @param roopCount
	 * @param score
	 * @param stageId
	 * @param userParam
	 * @return
	 */
	public int setData(String account, String password, String name, int roopCount, int score, int stageId, String userParam)
	{
		int result = ERRORCODE_UNKNOWN;
 		if(Tools.isVoidStr(account))
		{	// error
			return result;
		}
		// The numbers are sent as decimal text, so an unset value of -1 goes out as "-1"; name and
		// userParam are omitted only when null, not when empty.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_ACCOUNT, account));
		params.add(new BasicNameValuePair(KEY_PASSWORD, password));
		if(name != null)
		{
			params.add(new BasicNameValuePair(KEY_NAME, name));
		}
		params.add(new BasicNameValuePair(KEY_ROOPCOUNT, "" + roopCount));
		params.add(new BasicNameValuePair(KEY_SCORE, "" + score));
		params.add(new BasicNameValuePair(KEY_STAGEID, "" + stageId));
		if(userParam != null)
		{
			params.add(new BasicNameValuePair(KEY_USERPARAM, userParam));
		}
		String resData = mHttpClient.post(URL_API_SETDATA, params);		// URL_API_SETDATA
		ToolDbg.logout("setData -> " + resData);
		result = parse_getResult(resData);
		return result;
	}

	/**
	 * ランキングゲット
	 * 
	 * @param account
	 * @param password
	 * @param option
	 * @param data
	 * @return
	 */
	public int getRank(String account, String password, int option, DataRank data)
	{
		int result = ERRORCODE_UNKNOWN;
		// Checked before posting, so a null holder costs no request; option selects the ranking
		// kind, RANKDATATYPE_ALL or RANKDATATYPE_STAGE as ServerMgr passes it.
		if(data == null || Tools.isVoidStr(account))
		{	// error
			return result;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_ACCOUNT, account));
		params.add(new BasicNameValuePair(KEY_PASSWORD, password));
		params.add(new BasicNameValuePair(KEY_OPTION, "" + option));
		String resData = mHttpClient.post(URL_API_GETRANK, params);   // URL_API_GETRANK
		ToolDbg.logout("getrank -> " + resData);
		result = parse_getRank(resData, data);
		return result;
	}

	/**
	 * getResultの解析
	 * 
	 * @param jsonData
	 * @return
	 */
	private int parse_getResult(String jsonData)
	{
		// Empty text gives ERRORCODE_UNKNOWN, while text that is not a JSON object gives
		// ERRORCODE_ERROR through parse_sub_getResult's null check.
		int result = ERRORCODE_UNKNOWN;
		
		if(Tools.isVoidStr(jsonData))
		{
			return result;
		}
		
		JSONObject jsonRoot = createJSONObject(jsonData);
		result = parse_sub_getResult(jsonRoot);
		return result;
	}

	/**
	 * parse_getResultの解析(root JSONObjectが作成できている場合)
	 * 
	 * @param jsonRoot
	 * @return
	 */
	private int parse_sub_getResult(JSONObject jsonRoot)
	{
		// Starts at ERRORCODE_ERROR, so a null root, a missing result key or a value getInt cannot
		// read all yield 110; otherwise the server's integer is returned as is.
		int result = ERRORCODE_ERROR;
		
		if(jsonRoot != null)
		{
			try {
				result = jsonRoot.getInt(KEY_RESULT);
			} catch (Exception e) { }
		}
		
		return result;
	}

	/**
	 * ログイン系の解析
	 * 
	 * @param jsonData
	 * @param data
	 * @return
	 */
	private int parse_getLogin(String jsonData, DataLogin data)
	{
		int result = ERRORCODE_UNKNOWN;
		
		if(Tools.isVoidStr(jsonData) || data == null)
		{
			return result;
		}
		
		JSONObject jsonRoot = createJSONObject(jsonData);

		if(jsonRoot != null)
		{
			result = parse_sub_getResult(jsonRoot);
			// Only success writes to data: mResult becomes 0 and mTime is read from the time
			// field.
			if(result == ERRORCODE_SUCCESS)
			{
				data.mResult = result;
				String strTime = null;
				try {
					strTime = jsonRoot.getString(KEY_TIME);
				} catch (Exception e) { }
				ToolDbg.logout("login -> time=" + strTime);
				// The time is tried first with whole seconds and then with a fraction after the
				// seconds, both read as UTC to match the literal Z. If both fail, including when
				// time is missing and strTime is null, mTime keeps its earlier value, which is 0
				// for a fresh DataLogin.
				boolean isParsed = false;
				
				// test
				ToolDbg.logout("time parse 1");
				try{
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					data.mTime = dateFormat.parse(strTime).getTime();
					ToolDbg.logout("login -> data.mTime=" + data.mTime);
					isParsed = true;
				} catch (Exception e) {
					ToolDbg.logout("login -> Exception! t1 " + e);
				}
				
				if(!isParsed)
				{
					ToolDbg.logout("time parse 2");
					try{
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
						dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						data.mTime = dateFormat.parse(strTime).getTime();
						ToolDbg.logout("login -> data.mTime=" + data.mTime);
					} catch (Exception e) {
						ToolDbg.logout("login -> Exception! t2 " + e);
					}
				}
				
				// test
				ToolDbg.logout(">>> login mTime=" + data.mTime);
				ToolDbg.logout(">>> local currentTimeMillis=" + System.currentTimeMillis());
			}
			else
			{	// 成功以外は unknown
				// Any other server code is reported as ERRORCODE_UNKNOWN and data.mResult is not
				// written, so the caller's holder still answers isClear() with true.
				result = ERRORCODE_UNKNOWN;
			}
		}
			
		return result;
	}

	/**
	 * かえってきたランキング情報を解析
	 * 
	 * @param jsonData
	 * @param data
	 * @return
	 */
	private int parse_getRank(String jsonData, DataRank data)
	{
		int result = ERRORCODE_UNKNOWN;
		
		if(!Tools.isVoidStr(jsonData) && data != null)
		{
			JSONObject jsonRoot = createJSONObject(jsonData);
		
			if(jsonRoot != null)
			{
				result = parse_sub_getResult(jsonRoot);
				if(result == ERRORCODE_SUCCESS)
				{
					// A missing or negative rank turns success into ERRORCODE_ERROR, but the value
					// (-1 when missing) is still stored in mRank and the list is still read.
					int rank = -1;
					try {
						rank = jsonRoot.getInt(KEY_RANK);
					} catch (Exception e) { }
					
					if(rank < 0)
					{	// error
						result = ERRORCODE_ERROR;
					}
					
					data.mRank = rank;
					
					// A missing or malformed topranklist ends reading silently, keeping the
					// entries added so far. Entries without a name, or with a missing or negative
					// score, are skipped; a missing roopcount becomes -1 and a missing match 0.
					// Rows are appended, so a reused holder should be cleared first.
					try {
						JSONArray jsonArray = jsonRoot.getJSONArray(KEY_TOPRANKLIST);
						for(int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							if(jsonObj != null)
							{
								String name = null;
								try {
									name = jsonObj.getString(KEY_NAME);
								} catch (Exception e) { }
								if(name != null)
								{
									RankerInfo rankerInfo = new RankerInfo();
									rankerInfo.mName = Tools.copyStr(name);
									String info = null;
									try {
										info = jsonObj.getString(KEY_INFO);
									} catch (Exception e) { }
									rankerInfo.mInfo = Tools.copyStr(info);
									int score = -1;
									try {
										score = jsonObj.getInt(KEY_SCORE);
									} catch (Exception e) { }
									if(score >= 0)
									{	// 有効
										rankerInfo.mScore = score;
										int roopCount = -1;
										try {
											roopCount = jsonObj.getInt(KEY_ROOPCOUNT);
										} catch (Exception e) { }
										rankerInfo.mRoopCount = roopCount;
										int match = 0;
										try {
											match = jsonObj.getInt(KEY_MATCH);
										} catch (Exception e) { }
										rankerInfo.mMatch = match;
										data.mRankerInfoList.add(rankerInfo);
									}
								}
							}
						}
					} catch (Exception e) { }
				}
			}
		}
		
		// data.mResult never ends as ERRORCODE_UNKNOWN: an empty reply, for example, returns 100
		// to the caller but leaves data.mResult at 110, so isClear() then reports false.
		if(data != null)
		{
			data.mResult = result;
			if(data.mResult == ERRORCODE_UNKNOWN)
			{
				data.mResult = ERRORCODE_ERROR;
			}
		}
		
		return result;
	}
	
	/**
	 * ランキング情報を１件
	 * 
	 */
	public static class RankerInfo
	{
		/**
		 * One ranking row as filled by parse_getRank from the name, info, score, roopcount and
		 * match fields.
		 */
		public String	mName = null;		// 名前
		public String	mInfo = null;		// 付加情報
		public int		mScore = -1;		// スコア
		public int		mRoopCount = 0;		// ループ回数
		public int		mMatch = 0;			// 一致判定（自分と一致：１、それ以外：０）
		
		/**
		 * コピー
		 * 
		 * @param src
		 */
		public void copy(RankerInfo src)
		{
			// Resets to the same defaults as the field initializers first, so a null src yields an
			// empty row rather than keeping old values.
			mName = null;
			mInfo = null;
			mScore = -1;
			mRoopCount = 0;
			mMatch = 0;
			if(src != null)
			{
				mName = Tools.copyStr(src.mName);
				mInfo = Tools.copyStr(src.mInfo);
				mScore = src.mScore;
				mRoopCount = src.mRoopCount;
				mMatch = src.mMatch;
			}
		}
		
		/**
		 * デバッグ用データ表示
		 * 
		 */
		public void dbgOut()
		{
			ToolDbg.logout("---------------");
			ToolDbg.logout("mName=" + mName);
			ToolDbg.logout("mInfo=" + mInfo);
			ToolDbg.logout("mScore=" + mScore);
			ToolDbg.logout("mRoopCount=" + mRoopCount);
			ToolDbg.logout("mMatch=" + mMatch);
			ToolDbg.logout("---------------");
		}
	}

	/**
	 * 共通のデータ（基底クラス
	 * 
	 */
	public static class DataResult
	{
		/**
		 * ERRORCODE_UNKNOWN means nothing has been recorded yet; isClear() tests for it and
		 * ServerMgr.isDataRankClear relies on that.
		 */
		public int mResult = ERRORCODE_UNKNOWN;		// エラー情報

		/**
		 * 中身が "unknown" かどうか
		 * 
		 */
		public boolean isClear()
		{
			return mResult == ERRORCODE_UNKNOWN;
		}

		/**
		 * クリア
		 * 
		 */
		public void clear()
		{
			mResult = ERRORCODE_UNKNOWN;
		}

		/**
		 * コピー
		 * 
		 * @param src
		 */
		public void copy(DataResult src)
		{
			// A null src leaves mResult unchanged; the subclass copies call clear() first, so with
			// a null src they end at ERRORCODE_UNKNOWN instead.
			if(src != null)
			{
				mResult = src.mResult;
			}
		}
	}

	/**
	 * ランキング呼び出し
	 * 
	 */
	public static class DataRank extends DataResult
	{
		public int						mRank = 0;				// ランキング順位
		public List<RankerInfo>			mRankerInfoList = new ArrayList<RankerInfo>();			// ランキング情報
		
		/**
		 * クリア
		 * 
		 */
		@Override
		public void clear()
		{
			mRank = 0;
			mRankerInfoList.clear();
			super.clear();
		}
		
		/**
		 * コピー
		 * 
		 * @param src
		 */
		public void copy(DataRank src)
		{
			// Deep copy: each RankerInfo is duplicated, so the two lists share no rows, and
			// mResult is copied last by super.copy.
			clear();
			if(src != null)
			{
				mRank = src.mRank;
				for(int i = 0; i < src.mRankerInfoList.size(); i++)
				{
					RankerInfo rankerInfo = src.mRankerInfoList.get(i);
					RankerInfo copyRankerInfo = new RankerInfo();
					copyRankerInfo.copy(rankerInfo);
					mRankerInfoList.add(copyRankerInfo);
				}
			}
			super.copy(src);
		}
		
		/**
		 * デバッグ用データ表示
		 * 
		 */
		public void dbgOut()
		{
			ToolDbg.logout("+++++++++++++++++++++++1");
			ToolDbg.logout("mRank=" + mRank);
			for(int i = 0; i < mRankerInfoList.size(); i++)
			{
				mRankerInfoList.get(i).dbgOut();
			}
			ToolDbg.logout("+++++++++++++++++++++++2");
		}
	}

	/**
	 * ログイン時に返すデータ
	 * 
	 */
	public static class DataLogin extends DataResult
	{
		public long		mTime = 0;				// UTC時間（特定時間からの経過時間（ミリ秒）

		/**
		 * クリア
		 */
		@Override
		public void clear()
		{
			mTime = 0;
			super.clear();
		}

		/**
		 * コピー
		 * 
		 * @param src
		 */
		public void copy(DataLogin src)
		{
			// Same order as DataRank.copy: clear, copy mTime, then mResult, so a null src leaves a
			// cleared holder.
			clear();
			if(src != null)
			{
				mTime = src.mTime;
			}
			super.copy(src);
		}
	}

	/**
	 * Returns null instead of throwing when the text is not a JSON object; every parse_ method
	 * treats null as an unreadable reply.
	 */
	private JSONObject createJSONObject(String data)
	{
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (Exception e) { }
		return json;
	}
}
