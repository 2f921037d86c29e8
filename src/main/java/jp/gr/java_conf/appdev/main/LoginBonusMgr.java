/*
 * Grants a bonus of 300 money when the login time held by AppData falls on the DAY_BONUS-th
 * consecutive calendar day. init loads a saved list of past login times. execute passes the
 * current login time to that list, which prepends, trims or resets its entries and saves them. On
 * a streak it sends LOGINBNSCMD_GET through AppData, and onCommand turns that id into the money
 * credit, a save and a message box.
 */
package jp.gr.java_conf.appdev.main;

import java.util.ArrayList;
import java.util.Calendar;

import jp.gr.java_conf.appdev.game.tactics.R;
import jp.gr.java_conf.appdev.tools.Serializer;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.ui.AppDlgboxMgr;

public class LoginBonusMgr {
	private static final int LOGINBNSCMD_UNKNOWN = 0;
	private static final int LOGINBNSCMD_GET = 100;

	private AppData mAppData = null;
	private LoginDataList mLoginDataList = new LoginDataList();
	
	/**
	 * After a consecutive-day login the list is trimmed to this many entries, and the bonus fires
	 * when it holds exactly this many.
	 */
	private static final int DAY_BONUS = 3;		// ログインボーナスがもらえる日数 

	
	public LoginBonusMgr(AppData appData) {
		mAppData = appData;
	}
	
	/**
	 * 初期化
	 */
	public void init() {
		// Must run before execute, because addCurrentTime reads the newest loaded entry; load
		// clears the list first, so calling it again drops unsaved entries.
		mLoginDataList.load();
	}
	
	
	// public methods
	public void dbgOut() {
		mLoginDataList.dbgOut();
	}

	
	/**
	 * 更新 ※AppDataから呼ばれる
	 * @return boolean 処理が実行されるときtrue、実行されないときfalse
	 */
	public boolean execute() {
		// Returns false on every path, even when a bonus is granted; the bonus is delivered by the
		// command below, not by the return value.
		boolean ret = false;
		
		dbgOut();

		// ログイン回数を判断
		boolean bns = mLoginDataList.addCurrentTime();
		if (bns) {
			// [3] ボーナスがもらえる
			
			mAppData.sendCommand(785, LOGINBNSCMD_GET, LOGINBNSCMD_UNKNOWN, null, 10);

			ret = false;	// スレッドは使わない
		}
		
		dbgOut();
		
		return ret;
	}

	/**
	 * コマンド受信コールバック ※AppDataから呼ばれる
	 * @param id         処理ID
	 * @param paramInt   パラメータ
	 */
	public void onCommand(int id, int paramInt) {
		switch (id) {
		case LOGINBNSCMD_GET:
			showGetBonus();
			break;
		}
	}

	private void showGetBonus() {
		final int value = 300;
		
		// ログインボーナス追加
		GameData gData = mAppData.getGameMgr().getGameData();
		// The credit and its save happen before the dialog is shown, and the dialog's close
		// callback does nothing further.
		gData.getMyData().addMoney(value);
		gData.getMyData().save();
		
		// ダイアログ表示
		String msg = mAppData.getResStr(R.string.loginbonus_msg).replace("%s", String.valueOf(value));

		// Every "%s" in the resource string is replaced by the amount, so "%s coins" would read
		// "300 coins".
		showDlg(msg);
	}
	
	/**
	 * ダイアログ表示
	 */
	private boolean showDlg(String msg) {
		AppDlgboxMgr.ResultListener resultListener = new AppDlgboxMgr.ResultListener() {
			@Override
			public void onClose(boolean isBtn, int btnID, int cnt) {
			}
		};
		AppDlgboxMgr mgr = mAppData.getDlgboxMgr();
		mgr.showDlg(AppDlgboxMgr.TYPE_MSGBOX,
				resultListener, null,
				msg, R.drawable.icon_info, null, null,
				0, false, 0, 0, 0, 0);

		return true;
	}

	
	/**
	 * 指定時刻のカレンダーを作成
	 * @param time1970  1970年1月1日以降経過した時間(ミリ秒)
	 */
	public static Calendar createCalendar(long time1970) {
		Calendar ret;
		
		// Calendar.getInstance uses the device's default time zone, so the same-day and next-day
		// tests in addCurrentTime follow local calendar days.
		ret = Calendar.getInstance();
		ret.setTimeInMillis(time1970);

		return ret;
	}
	
	
	// private class
	private class LoginData {
		/*
		 * public members
		 */
		public long mTime = 0;	// 1970年1月1日以降経過した時間(ミリ秒)
		
		
		// constructors
		public LoginData() {
		}

		public LoginData(long time1970) {
			mTime = time1970;
		}

		/**
		 * 読み込み前にデフォルト値に設定 ※serializeから使う
		 */
		private void setDefault() {
			mTime = 0;
		}
		
		
		/**
		 * 保存・読み込み
		 * @param sr
		 * @param val
		 * @return
		 */
		public boolean serialize(Serializer sr, int val) {
			ToolDbg.logout("serialize(LoginData) read=" + sr.isRead());
			
			boolean ret = false;
			String key;
			
			if (sr == null) {
				ret = false;
			} else {
				key = "LoginData" + val;
				sr.in(key);
				// setDefault zeroes mTime first, so a missing key reads back as 0; the entry at
				// index 2 lives under the key "LoginData2".
				if (sr.isRead()) {
					setDefault();

					mTime = sr.getLong("mTime", mTime);
				} else {
					sr.putLong("mTime", mTime);
				}
				sr.out();
				ret = true;
			}
			
			return ret;
		}
	}
	
	
	private class LoginDataList extends ArrayList<LoginData> {
		// public methods
		public void dbgOut() {
		}

		/**
		 * 読み込み前にデフォルト値に設定 ※serializeから使う
		 */
		public void setDefault() {
			this.clear();
		}
		
		/**
		 * 保存
		 * @return
		 */
		public boolean save() {
			return serialize(false);
		}
		
		/**
		 * 読み込み
		 * @return
		 */
		public boolean load() {
			return serialize(true);
		}
		
		/**
		 * 外部保存 読み込み
		 * @param read
		 * @return
		 */
		private boolean serialize(boolean read) {
			boolean ret = false;
			Serializer serial = new Serializer(mAppData.getContext());
			
			if (serial.open(read, "LoginDataList")) {
				ret = serialize(serial, 0);
				serial.close();
			}
			
			return ret;
		}

		/**
		 * 保存・読み込み
		 * @param ser
		 * @param val
		 * @return
		 */
		private boolean serialize(Serializer ser, int val) {
			ToolDbg.logout("serialize(LoginDataList) read=" + ser.isRead());
			
			boolean ret = false;
			
			if (ser == null) {
				ret = false;
			} else {
				String key = "LoginDataList" + val;
				ser.in(key);
				if (ser.isRead()) {
					// Clearing first makes loading replace the list rather than append to it;
					// entries come back in saved order, which keeps the newest login at index 0.
					this.setDefault();
					
					// 配列の数を取得
					int num = ser.getInt("num", 0);

					// 保存したデータを読み込む
					for (int i=0; i<num; i++) {
						LoginData data = new LoginData();
						data.serialize(ser, i);
						this.add(data);
					}
				} else {
					int num = this.size();
					
					// 配列の数を保存
					ser.putInt("num", num);

					// 内容を保存
					for (int i=0; i<num; i++) {
						LoginData data = this.get(i);
						if (data != null) {
							data.serialize(ser, i);
						}
					}
				}
				ser.out();
				ret = true;
			}
			
			return ret;
		}

		@Override
		public LoginData get(int i) {
			LoginData ret = null;
			// Out-of-range indexes give null instead of throwing; addCurrentTime relies on get(0)
			// being null for an empty list.
			if (i>=0 && i<this.size()) {
				ret = super.get(i);
			}
			return ret;
		}

		
		// ログイン時刻を追加
		public boolean addCurrentTime() {
			ToolDbg.logout("addCurrentTime");

			ToolDbg.logout("mAppData.getLoginTime() = " + mAppData.getLoginTime());
			
			boolean ret = false;

			// 現在の日付
			long current1970 = mAppData.getLoginTime();
			
			// A login time of zero or less leaves the list unchanged and gives no bonus, though
			// the list is still saved at the end, as on every path.
			if (current1970 <= 0) {
				// [!] 日付が正しく取得できなかった
				ToolDbg.logout("error");
				ret = false;
			} else {
				Calendar now = createCalendar(mAppData.getLoginTime());
				
				long current1970ms = now.getTimeInMillis();
				
				ToolDbg.logout("now : " + now);
				
				LoginData log = get(0);
				if (log == null) {
					// ログがないとき
					this.clear();
					this.add(new LoginData(current1970ms));
					
					ret = false;
				} else {
					Calendar log_date = createCalendar(log.mTime);
					// [!] ログインの記録がある
					
					if (log_date.getTimeInMillis() > current1970ms) {
						// [!] ログインの記録が未来
						
						this.clear();
						// A stored time later than now resets the streak to the current login
						// alone.
						this.add(new LoginData(current1970ms));

						// ログインボーナスはない
						ret = false;
					} else if (
							(now.get(Calendar.YEAR) == log_date.get(Calendar.YEAR))
							&& (now.get(Calendar.DAY_OF_YEAR) == log_date.get(Calendar.DAY_OF_YEAR))
							) {
						// 同じ日付 → ログイン回数は加算しない
						
						// ログインボーナスはない
						ret = false;
					} else {
						// 日付が違う
						
						// 一日足す
						log_date.add(Calendar.DAY_OF_MONTH, 1);

						// 連続1日になるか？
						boolean con = false;
						{
							// DAY_BONUS日以内に収まってるか
							long con_temp = current1970ms - log_date.getTimeInMillis();
							// Adding one day to the newest log and then matching day-of-year with
							// now tests for the next calendar day. con_temp can be negative and
							// still pass: last login Mon 22:00, now Tue 08:00 gives log_date Tue
							// 22:00, con_temp −14 h, and matching days, so the streak continues.
							if (
								con_temp < 24L * 60 * 60 * 1000 * DAY_BONUS
								) {
								// 日付が一致している
								if (
									now.get(Calendar.DAY_OF_YEAR) == log_date.get(Calendar.DAY_OF_YEAR)
									) {
									con = true;
								}
							}
						}
						
						if (con) {
							// Logins on Mon, Tue and Wed give sizes 1, 2 and 3, so Wednesday
							// returns true; a Thursday login is prepended and trimmed back to 3,
							// so each further consecutive day also returns true.
							this.add(0, new LoginData(current1970ms));
							while (this.size() > DAY_BONUS) {
								this.remove(this.size()-1);
							}
							
							if (this.size() == DAY_BONUS) {
								// [2] 連続で日をまたいでる
								ret = true;
							}
						} else {
							// [1] 連続したログインではない
							this.clear();
							// A gap of more than one calendar day restarts the streak at a single
							// entry.
							this.add(new LoginData(current1970ms));
							
							ret = false;
						}
					}
				}
			}
			save();
			
			return ret;
		}
	}
	
	
}
