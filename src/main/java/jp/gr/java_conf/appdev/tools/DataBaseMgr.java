/*
 * Keeps one SQLite table behind an Android SQLiteOpenHelper and builds its SQL from a RecordData,
 * an ordered list of named, typed values that serves as both the column layout and the row buffer.
 * A caller constructs the manager with an Activity, calls init, then openHelper with a file name,
 * a table name and the layout, then openDb to get the shared mDatabase handle. Insert, update,
 * read, count, delete and dump methods all run on that handle, and closeDb then closeHelper or end
 * release it. Row-by-row reading goes through queryRecordStart, repeated queryRecord calls and
 * queryRecordEnd. RecordDataList holds many RecordData rows and sorts or searches them by a named
 * integer value through RecordListSort.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//--------------------------------------------------
// データベース管理
//--------------------------------------------------
public class DataBaseMgr {
	/**
	 * Used as the Context for the helper; init reports false while it is null.
	 */
	private Activity mActivity = null;
	/**
	 * Non-null exactly while a helper exists; isOpenHelper tests only this field.
	 */
	private DataBaseHelper mDataBaseHelper = null;
	/**
	 * Handle that every query and update method uses; openDb sets it and closeDb clears it.
	 */
	private SQLiteDatabase mDatabase = null;
	//--------------------------------------------------
	// コンストラクタ
	//--------------------------------------------------
	public DataBaseMgr(Activity a){
		// Stored without a check; a null Activity only shows up later as a false result from init.
		mActivity = a;
	}
	//--------------------------------------------------
	// 初期化
	//--------------------------------------------------
	public boolean init(){
		// Drops any earlier helper so that a repeated init starts with none; the result depends
		// only on whether an Activity was given.
		closeHelper();
		return (mActivity != null);
	}
	//--------------------------------------------------
	// 終了
	//--------------------------------------------------
	public boolean end(){
		// Only the helper is closed here; mDatabase is not touched, so isOpenDb still reports true
		// after end unless closeDb ran first.
		closeHelper();
		return true;
	}
	//--------------------------------------------------
	// データベース(ヘルパー)を開く。
	//--------------------------------------------------
	public boolean openHelper(String filename,String dbname,RecordData record){
		ToolDbg.logout("openHelper " + filename + " , " + dbname);
		// When a helper already exists, the new file name, table name and layout are ignored and
		// the call returns true.
		if(isOpenHelper() == false){
			try{
				// Version 1 and no CursorFactory; an exception from the constructor is swallowed
				// and leaves the helper null, so the method returns false.
				mDataBaseHelper = new DataBaseHelper(getActivity(),filename,null,1);
				// The table name and layout must be in place before openDb, because the helper's
				// first getReadableDatabase or getWritableDatabase call runs onCreate, which reads
				// both to build the table.
				mDataBaseHelper.setDbName(dbname);
				mDataBaseHelper.setRecordData(record);
			}catch(Exception e){
			}
		}
		return (isOpenHelper() == true);
	}
	//--------------------------------------------------
	// データベース(ヘルパー)を閉じる。
	//--------------------------------------------------
	public boolean closeHelper(){
		// Errors from close are ignored and the field is cleared anyway, so this method always
		// returns true.
		if(isOpenHelper() == true){
			try{
				mDataBaseHelper.close();
			}catch(Exception e){
			}
			mDataBaseHelper = null;
		}
		return (isOpenHelper() == false);
	}
	//--------------------------------------------------
	// データベース(ヘルパー)を開いているかチェック
	//--------------------------------------------------
	public boolean isOpenHelper(){
		return (mDataBaseHelper != null);
	}
	//--------------------------------------------------
	// Activityを取得。
	//--------------------------------------------------
	public Activity getActivity(){
		return mActivity;
	}
	//--------------------------------------------------
	// データベースの取得（読み、書き）
	//--------------------------------------------------
	private SQLiteDatabase getDb(boolean roFlag){
		// Returns null when there is no helper, or when the helper call throws, for example
		// because the file cannot be opened.
		ToolDbg.logout("getDb( " + roFlag + " )");
		SQLiteDatabase ret = null;
		if(isOpenHelper() == true){
			try{
				// roFlag true asks for the readable database, false for the writable one; on the
				// first call either one creates the file and runs onCreate.
				if(roFlag == true){
					//読み込みのみ
					ret = mDataBaseHelper.getReadableDatabase();
					if(ret == null){
						ToolDbg.logout("error mDataBaseHelper.getReadableDatabase");
					}
				}else{
					//読み込み、書き込み
					ret = mDataBaseHelper.getWritableDatabase();
					if(ret == null){
						ToolDbg.logout("error mDataBaseHelper.getWritableDatabase");
					}
				}
			}catch(Exception e){
				ToolDbg.logout("Exception! " + e);
			}
		}
		ToolDbg.logout("getDb( " + roFlag + " ) -end -> " + ret);
		return ret;
	}
	//--------------------------------------------------
	// データベースの解放。（閉じる）
	//--------------------------------------------------
	private boolean releaseDb(SQLiteDatabase db){
		ToolDbg.logout("releaseDb");
		// True only when a non-null handle closed without throwing.
		boolean ret = false;
		if(db != null){
			try{
				db.close();
				ret = true;
			}catch(Exception e){
			}
		}
		ToolDbg.logout("releaseDb  -end  " + ret);
		return ret;
	}
	//--------------------------------------------------
	// データベースを開いているかチェック。
	//--------------------------------------------------
	public boolean isOpenDb(){
		return (mDatabase != null);
	}
	//--------------------------------------------------
	// データベースを開く。
	//--------------------------------------------------
	public boolean openDb(boolean roFlag){
		boolean ret = false;
		// An already open handle gives false, so a false result alone does not mean the database
		// is unusable; isOpenDb tells the two cases apart.
		if(isOpenDb() == true){
			ret = false;
		}else{
			// Without a helper getDb yields null, leaving isOpenDb false.
			mDatabase = getDb(roFlag);
			ret = isOpenDb();
		}
		return ret;
	}
	//--------------------------------------------------
	// データベースを閉じる。
	//--------------------------------------------------
	public boolean closeDb(){
		boolean ret = false;
		// The result of releaseDb is ignored and the field is cleared, so closing an open handle
		// always reports true.
		if(isOpenDb() == false){
			ret = false;
		}else{
			releaseDb(mDatabase);
			mDatabase = null;
			ret = true;
		}
		return ret;
	}
	//--------------------------------------------------
	// 開いているDB名を取得。
	//--------------------------------------------------
	public String getDbName(){
		// Returns the name given as dbname to openHelper, which every SQL builder here uses as the
		// table name; null without a helper.
		if(mDataBaseHelper != null){
			return mDataBaseHelper.getDbName();
		}else{
			return null;
		}
	}
	//--------------------------------------------------
	// SQL文の発行。
	//--------------------------------------------------
	public boolean execSQL(String sql){
		// There is no isOpenDb check: with no handle the call throws NullPointerException, which
		// is caught, and the method returns false.
		boolean ret = false;
		try{
			mDatabase.execSQL(sql);
			ret = true;
		}catch(Exception e){
			ToolDbg.logout("Exception! execSQL " + e);
		}
		return ret;
	}
	//--------------------------------------------------
	// クエリー発行。
	//--------------------------------------------------
	public Cursor query(String sql){
		Cursor ret = null;
		if(isOpenDb() == true){
			// Unlike the other read methods, exceptions from rawQuery reach the caller here; the
			// caller owns the returned cursor and closes it.
			ret = mDatabase.rawQuery(sql,null);
		}
		return ret;
	}
	//--------------------------------------------------
	// レコードの追加。
	//--------------------------------------------------
	public boolean addRecordData(RecordData data){
		ToolDbg.logout("addRecordData");
		boolean ret = false;
		if(isOpenDb() == true){
			ToolDbg.logout("addRecordData - 1");
			///////////
			if(data != null){
				ToolDbg.logout("addRecordData - 2");
				// Entries that are null are skipped, and count puts commas only between the
				// entries actually written, so a null slot adds no stray comma.
				int max = data.size();
				ToolDbg.logout("num=" + max);
				int count=0;
				String dbname = mDataBaseHelper.getDbName();
				ToolDbg.logout("dbName=" + dbname);
				///////////
				String column = "(";
				String values = "(";
				for(int i=0;i<max;i++){
					RecordDataValue value = data.get(i);
					if(value != null){
						//SQL文の構築。
						if(count > 0){
							column += ",";
							values += ",";
						}
						// Column names go into the SQL as they are, without quoting.
						column += value.mDataName;
						// An entry whose type is neither TEXT nor INTEGER still adds its column
						// name but no value, so the two lists differ in length, SQLite rejects the
						// statement and the method returns false.
						switch(value.mDataType){
							case RecordDataValue.DATATYPE_TEXT:
								// A null text value is stored as an empty string, not as SQL NULL.
								if(value.getValueStr() == null){
									values += "''";
								}else{
									//文字列中の ' はエスケープする
									values += "'" + value.getValueStr().replace("'","''") + "'";
								}
								break;
							case RecordDataValue.DATATYPE_INTEGER:
								values += value.getValueInt();
								break;
						}
						///////////
						count++;
					}
				}
				///////////
				column += ")";
				values += ")";
				// An empty or all-null RecordData gives "insert into T() values ();", which SQLite
				// rejects, so the result is false.
				String sql = "insert into " + dbname + column + " values " + values + ";";
				///////////
				ToolDbg.logout("sql : " + sql);
				try{
					// True means the statement ran; failures are only logged.
					mDatabase.execSQL(sql);
					ret = true;
				}catch(Exception e){
					ToolDbg.logout("Exception! execSQL " + e);
				}
				///////////
			}
		}
		ToolDbg.logout("addRecordData -end " + ret);
		return ret;
	}
	//--------------------------------------------------
	// レコードの変更。
	//--------------------------------------------------
	public boolean setRecordData(RecordData data,String condition){
		ToolDbg.logout("setRecordData");
		boolean ret = false;
		if(isOpenDb() == true){
			if(data != null){
				int max = data.size();
				ToolDbg.logout("num=" + max);
				int count=0;
				String dbname = mDataBaseHelper.getDbName();
				ToolDbg.logout("dbName=" + dbname);
				///////////
				String setval = "";
				for(int i=0;i<max;i++){
					RecordDataValue value = data.get(i);
					if(value != null){
						//SQL文の構築。
						if(count > 0){
							setval += ",";
						}
						setval += value.mDataName + "=";
						switch(value.mDataType){
							case RecordDataValue.DATATYPE_TEXT:
								if(value.getValueStr() == null){
									setval += "''";
								}else{
									//文字列中の ' はエスケープする
									setval += "'" + value.getValueStr().replace("'","''") + "'";
								}
								break;
							case RecordDataValue.DATATYPE_INTEGER:
								setval += value.getValueInt();
								break;
						}
						///////////
						count++;
					}
				}
				///////////
				String sql = "update " + dbname + " set " + setval + " where " +  condition;
				///////////
				ToolDbg.logout("sql : " + sql);
				try{
					mDatabase.execSQL(sql);
					// True only says the statement ran; it says nothing about how many rows
					// matched the condition.
					ret = true;
				}catch(Exception e){
					ToolDbg.logout("Exception! execSQL " + e);
				}
				///////////
			}
		}
		ToolDbg.logout("setRecordData -end " + ret);
		return ret;
	}
	//--------------------------------------------------
	// レコードを得る。
	//--------------------------------------------------
	public boolean getRecord(RecordData data,int select){
		ToolDbg.logout("getRecord");
		boolean ret = false;
		if(isOpenDb() == true){
			if(data != null){
				int max = data.size();
				ToolDbg.logout("num=" + max);
				///////////
				String dbname = mDataBaseHelper.getDbName();
				// Column i of the cursor matches entry i of data because null entries still take a
				// slot here, as an empty name.
				String column[] = new String[max];
				//取り出したいカラム名の配列
				for(int i=0;i<max;i++){
					RecordDataValue value = data.get(i);
					if(value != null){
						//SQL文の構築。
						column[i] = value.mDataName;
					}else{
						column[i] = "";
					}
				}
				///////////
				try{
					// No selection or ORDER BY is given, so select is a 0-based position in
					// whatever row order SQLite returns.
					Cursor c = mDatabase.query(dbname,column,null,null,null,null,null);
					//mDatabase.query
					//1 テーブル名
					//2 列名の文字列配列で、取り出したい列名のリスト（｢int id｣で定義した列）
					//3 抽出条件(SQL文のwhere句に相当)、意味のないSQL文を書くとエラー。
					//4 抽出条件内のwhere句に含まれる｢？｣を置き換えるための文字列配列。
					//5 group by句に相当、意味のないSQL文を書くとエラー
					//6 having句に相当、意味のないSQL文を書くとエラー
					//7 order by句に相当、意味のないSQL文を書くとエラー
					if(c != null){
						// A position past the last row makes moveToPosition fail, so nothing is
						// copied and the result stays false.
						if (c.moveToPosition(select) == true){
							ToolDbg.logout("++++++++++++++++++++++++");
							for(int i=0;i<max;i++){
								RecordDataValue value = data.get(i);
								// Each value is read by index and written back with setValue,
								// whose type matches the case, so the entry keeps its type. The
								// result is true once any TEXT or INTEGER entry is filled.
								if(value != null){
									switch(value.mDataType){
										case RecordDataValue.DATATYPE_TEXT:
											value.setValue(c.getString(i));
											ret = true;
											break;
										case RecordDataValue.DATATYPE_INTEGER:
											value.setValue(c.getInt(i));
											ret = true;
											break;
									}
								}
							}
							ToolDbg.logout("++++++++++++++++++++++++");
						}
						try{
							c.close();
						}catch (Exception e) {
							ToolDbg.logout("Exception! " + e);
						}
					}
				}catch(Exception e){
					// If reading a column throws, values copied before it stay in data and ret
					// keeps whatever it had reached.
					ToolDbg.logout("Exception! " + e);
				}
				ToolDbg.logout("++++++++++++++++++++++++");
				///////////
			}
		}
		ToolDbg.logout("getRecord - end -> " + ret);
		return ret;
	}
	//--------------------------------------------------
	// レコード（クエリー）を得る。データ取得開始。
	//--------------------------------------------------
	public Cursor queryRecordStart(RecordData src,String select,String args[]){
		// Selection with ? placeholders filled from args, over the columns named in src; the
		// caller closes the cursor with queryRecordEnd.
		return queryRecordStart(src,select,args,null);
	}
	public Cursor queryRecordStart(String sql){
		// Runs a full SQL query string; queryRecord then reads its columns by position into a
		// RecordData whose entry order matches the SELECT list.
		return queryRecordStart(null,null,null,sql);
	}
	private Cursor queryRecordStart(RecordData src,String select,String args[],String sql){
		ToolDbg.logout("queryRecordStart " + select + "   " + sql);
		Cursor ret = null;
		if(isOpenDb() == true){
			// When sql is given it wins and src, select and args are ignored; with neither, the
			// result is null.
			if((sql != null) || (src != null)){
				int max = (src!=null)?(src.size()):(0);
				ToolDbg.logout("num=" + max);
				///////////
				if(sql != null){
					try{
						Cursor c = mDatabase.rawQuery(sql,null);
						if(c != null){
							int c_num = c.getCount();
							ToolDbg.logout("getCount\t: " + c_num);
							// The cursor is returned at its first row even when the result is
							// empty; queryRecord then cannot read a value and returns -1.
							c.moveToFirst();
							ret = c;
						}
					}catch(Exception e){
						ToolDbg.logout("Exception! rawQuery " + e);
					}
				}else{
					if(mDataBaseHelper != null){
						///////////
						String dbname = mDataBaseHelper.getDbName();
						// Same name-per-index layout as getRecord, so queryRecord can fill the
						// same RecordData by position.
						String column[] = new String[max];
						//取り出したいカラム名の配列
						for(int i=0;i<max;i++){
							RecordDataValue value = src.get(i);
							if(value != null){
								//SQL文の構築。
								column[i] = value.mDataName;
							}else{
								column[i] = "";
							}
						}
						///////////
						try{
							Cursor c = mDatabase.query(dbname,column,select,args,null,null,null);
							//mDatabase.query
							//1 テーブル名
							//2 列名の文字列配列で、取り出したい列名のリスト（｢int id｣で定義した列）
							//3 抽出条件(SQL文のwhere句に相当)、意味のないSQL文を書くとエラー。
							//4 抽出条件内のwhere句に含まれる｢？｣を置き換えるための文字列配列。
							//5 group by句に相当、意味のないSQL文を書くとエラー
							//6 having句に相当、意味のないSQL文を書くとエラー
							//7 order by句に相当、意味のないSQL文を書くとエラー
							if(c != null){
								int c_num = c.getCount();
								ToolDbg.logout("getCount\t: " + c_num);
								c.moveToFirst();
								ret = c;
							}
						}catch(Exception e){
							ToolDbg.logout("Exception! query " + e);
						}
						///////////
					}
				}
			}
		}
		ToolDbg.logout("queryRecordStart -end -> " + ((ret==null)?("error"):("ok")));
		return ret;
	}
	//--------------------------------------------------
	// レコード（クエリー）を得る。データ取得（１レコード分）。
	//--------------------------------------------------
	public int queryRecord(Cursor c,RecordData dst){
		// Returns -1 when c or dst is null or no value could be read, 1 when a row was read and
		// another follows, and 0 when the row read was the last one. With two rows the first call
		// gives 1, the second gives 0 and a third gives -1.
		int ret = -1;
		if((c != null)&&(dst != null)){
			// The cursor's column count is only logged; entries are read by index i, so dst needs
			// no more entries than the cursor has columns.
			int col = c.getColumnCount();
			int max = dst.size();
			ToolDbg.logout("queryRecord column " + col);
			ToolDbg.logout("queryRecord num " + max);
			int count=0;
			try{
				for(int i=0;i<max;i++){
					RecordDataValue value = dst.get(i);
					if(value != null){
						switch(value.mDataType){
							case RecordDataValue.DATATYPE_TEXT:
								// A failed read, for example on an empty cursor, is caught per
								// entry and just leaves count lower.
								try{
									value.setValue(c.getString(i));
									count++;
								}catch(Exception e){
									ToolDbg.logout("Exception!  value.setValue(c.getString(i)); : " + e);
								}
								break;
							case RecordDataValue.DATATYPE_INTEGER:
								try{
									value.setValue(c.getInt(i));
									count++;
								}catch(Exception e){
									ToolDbg.logout("Exception!  value.setValue(c.getInt(i)); : " + e);
								}
								break;
							// Entries with another type are skipped and do not count as read.
							default:
								ToolDbg.logout("queryRecord value.mDataType" + value.mDataType);
								break;
						}
					}
				}
				// The cursor advances only after at least one value was read, so a failed read
				// never moves it past a row.
				if(count > 0){
					try{
						ret = (c.moveToNext()==true)?(1):(0);
					}catch (Exception e) {
						ToolDbg.logout("Exception! moveToNext\t: " + e);
						ret = 0;
					}
				}
			}catch(Exception e){
				ToolDbg.logout("queryRecord Exception!  " + e);
			}
		}
		return ret;
	}
	//--------------------------------------------------
	// レコード（クエリー）を得る。データ取得終了。
	//--------------------------------------------------
	public boolean queryRecordEnd(Cursor c){
		// False for a null cursor or when close throws.
		boolean ret = false;
		if(c != null){
			try{
				c.close();
				ret = true;
			}catch (Exception e) {
			}
		}
		return ret;
	}
	//--------------------------------------------------
	// テーブルのレコード数を得る。
	//--------------------------------------------------
	public int getRecordNum(RecordData data){
		// Counts rows by running a full query and reading getCount, so 0 covers an empty table, a
		// closed handle, null data and a failed query alike.
		int ret = 0;
		if(isOpenDb() == true){
			if(data != null){
				int max = data.size();
				ToolDbg.logout("num=" + max);
				///////////
				String dbname = mDataBaseHelper.getDbName();
				String column[] = new String[max];
				//取り出したいカラム名の配列
				for(int i=0;i<max;i++){
					RecordDataValue value = data.get(i);
					if(value != null){
						//SQL文の構築。
						column[i] = value.mDataName;
					}else{
						column[i] = "";
					}
				}
				///////////
				try{
					Cursor c = mDatabase.query(dbname,column,null,null,null,null,null);
					//mDatabase.query
					//1 テーブル名
					//2 列名の文字列配列で、取り出したい列名のリスト（｢int id｣で定義した列）
					//3 抽出条件(SQL文のwhere句に相当)、意味のないSQL文を書くとエラー。
					//4 抽出条件内のwhere句に含まれる｢？｣を置き換えるための文字列配列。
					//5 group by句に相当、意味のないSQL文を書くとエラー
					//6 having句に相当、意味のないSQL文を書くとエラー
					//7 order by句に相当、意味のないSQL文を書くとエラー
					if(c != null){
						ret = c.getCount();
						///////////
						try{
							c.close();
						}catch (Exception e) {
							ToolDbg.logout("Exception! " + e);
						}
					}
				}catch(Exception e){
					ToolDbg.logout("Exception! " + e);
				}
				///////////
			}
		}
		return ret;
	}
	//--------------------------------------------------
	// 指定した名前のレコードを消す。
	//--------------------------------------------------
	public boolean deleteRecord(String target_name,String crit){
		boolean ret = false;
		if(isOpenDb() == true){
			if(target_name != null){
				///////////
				String dbname = mDataBaseHelper.getDbName();
				// crit is appended as raw SQL, so a text key needs its own quotes:
				// deleteRecord("name","'abc'") runs delete from T where name='abc'. True means the
				// statement ran, even if no row matched.
				String cmd = "delete from " + dbname + " where " + target_name + "=" + crit;
				try{
					mDatabase.execSQL(cmd);
					ret = true;
				}catch(Exception e){
					ToolDbg.logout("" + e);
				}
			}
		}
		return ret;
	}
	//--------------------------------------------------
	// データの内容を文字列にして出力。
	//--------------------------------------------------
	public String dbgOutString(RecordData data){
		ToolDbg.logout("dbgOutString");
		// Returns an empty string when the handle is closed, data is null or the table has no
		// rows.
		String ret = "";
		if(isOpenDb() == true){
			if(data != null){
				int max = data.size();
				ToolDbg.logout("num=" + max);
				///////////
				String dbname = mDataBaseHelper.getDbName();
				String column[] = new String[max];
				//取り出したいカラム名の配列
				for(int i=0;i<max;i++){
					RecordDataValue value = data.get(i);
					if(value != null){
						//SQL文の構築。
						column[i] = value.mDataName;
					}else{
						column[i] = "";
					}
				}
				///////////
				try{
					Cursor c = mDatabase.query(dbname,column,null,null,null,null,null);
					//mDatabase.query
					//1 テーブル名
					//2 列名の文字列配列で、取り出したい列名のリスト（｢int id｣で定義した列）
					//3 抽出条件(SQL文のwhere句に相当)、意味のないSQL文を書くとエラー。
					//4 抽出条件内のwhere句に含まれる｢？｣を置き換えるための文字列配列。
					//5 group by句に相当、意味のないSQL文を書くとエラー
					//6 having句に相当、意味のないSQL文を書くとエラー
					//7 order by句に相当、意味のないSQL文を書くとエラー
					if(c != null){
						if (c.moveToFirst() == true){
							// For every row the text has a separator line, one "name : value" line
							// for each non-null entry, and a closing separator line; the loop
							// stops when moveToNext fails after the last row.
							for(;;){
								String tmp;
								ToolDbg.logout("++++++++++++++++++++++++");
								ret += "++++++++++++++++++++++++";
								ret += "\n";
								for(int i=0;i<max;i++){
									RecordDataValue value = data.get(i);
									if(value != null){
										tmp = "";
										// Types other than TEXT and INTEGER print nothing after
										// the colon.
										switch(value.mDataType){
											case RecordDataValue.DATATYPE_TEXT:
												tmp += c.getString(i);
												break;
											case RecordDataValue.DATATYPE_INTEGER:
												tmp += c.getInt(i);
												break;
										}
										ToolDbg.logout(value.mDataName + " : " + tmp);
										ret += value.mDataName + " : " + tmp;
										ret += "\n";
									}
								}
								ToolDbg.logout("++++++++++++++++++++++++");
								ret += "++++++++++++++++++++++++";
								ret += "\n";
								if(c.moveToNext() != true){
									break;
								}
							}
						}
						try{
							c.close();
						}catch (Exception e) {
							ToolDbg.logout("Exception! " + e);
						}
					}
				}catch(Exception e){
					ToolDbg.logout("Exception! " + e);
				}
				ToolDbg.logout("++++++++++++++++++++++++");
				///////////
			}
		}
		return ret;
	}
	//--------------------------------------------------
	//--------------------------------------------------
	//DataBaseHelperクラス
	//SQLiteOpenHelperを継承。
	//onCreate・onUpgradeのメソッドをオーバーライド。
	//--------------------------------------------------
	public class DataBaseHelper extends SQLiteOpenHelper {
		/**
		 * Table name that onCreate uses; set by setDbName.
		 */
		private String mDbName = null;
		/**
		 * Column layout that onCreate reads; it is the caller's RecordData object itself, not a
		 * copy.
		 */
		private RecordData mRecord = null;
		/**
		 * Set only when onCreate built the table in this helper object; it stays false when the
		 * file already existed, because SQLiteOpenHelper then does not call onCreate.
		 */
		private boolean mTableCreatedFlag = false;	//テーブルが作成されたか？
		//--------------------------------------------------
		// コンストラクタ
		//--------------------------------------------------
		public DataBaseHelper(Context c,String dbname,SQLiteDatabase.CursorFactory f,int version) {
			// openHelper passes version 1; the version goes unchanged to SQLiteOpenHelper.
			super(c,dbname,f,version);
		}
		//--------------------------------------------------
		//データベース第一作成
		//--------------------------------------------------
		@Override
		public void onCreate(SQLiteDatabase db) {
			ToolDbg.logout("DataBaseHelper onCreate");
			///////////
			if(db != null){
				// With no table name, no layout or an empty layout nothing is created and the flag
				// stays false.
				if((mDbName != null)&&(mRecord!= null)){
					int max = mRecord.size();
					if(max > 0){
						String create_cmd = "";
						create_cmd = "create table if not exists " + mDbName + "(";
						int count=0;
						///////////
						for(int i=0;i<max;i++){
							RecordDataValue value = mRecord.get(i);
							// Entries without a name or with a type that getTypeText cannot map,
							// such as DATATYPE_UNKNOWN, are left out of the table; a layout of
							// name TEXT and age INTEGER on table T gives create table if not
							// exists T(name text,age integer);
							if(value != null){
								String typeText = value.getTypeText();
								String dataName = value.getDataName();
								if((dataName != null)&&(typeText != null)){
									create_cmd += ((count>0)?(","):(""));
									create_cmd += "" + dataName + " " + typeText;
									count++;
								}
							}
						}
						///////////
						if(count > 0){
							create_cmd += ");";
							///////////
							ToolDbg.logout("execSQL " + create_cmd);
							try{
								// A failure here is only logged, so the database still opens, but
								// without the table.
								db.execSQL(create_cmd);
								mTableCreatedFlag = true;
							}catch(Exception e){
								ToolDbg.logout("Exception! execSQL " + e);
							}
							///////////
							ToolDbg.logout("--");
							///////////
						}
					}
				}
			}
			ToolDbg.logout("DataBaseHelper onCreate - end " + mTableCreatedFlag);
		}
		//--------------------------------------------------
		//アップデート不要
		//--------------------------------------------------
		@Override
		public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
		}
		//--------------------------------------------------
		// DB名セット
		//--------------------------------------------------
		public void setDbName(String dbname){
			// A null name is ignored and the earlier name stays.
			if(dbname != null){
				mDbName = new String(dbname);
			}
		}
		//--------------------------------------------------
		// DB名ゲット
		//--------------------------------------------------
		public String getDbName(){
			return mDbName;
		}
		//--------------------------------------------------
		// データ
		//--------------------------------------------------
		public void setRecordData(RecordData record){
			// Because only the reference is kept, changes to that list before the database is
			// first opened change the table onCreate builds.
			mRecord = record;
		}
		//--------------------------------------------------
		// テーブル作成成功したか？
		//--------------------------------------------------
		public boolean isCreatedTable(){
			return mTableCreatedFlag;
		}
		//--------------------------------------------------
	}
	//--------------------------------------------------
	//--------------------------------------------------
	// DataName		: データ名(String 型)
	// DataType		: データタイプ（型情報）
	//				: 10 文字列	: "text"
	//				: 20 数値（整数のみ、小数点は無し）: "integer"
	// Inherit		: なし。
	//--------------------------------------------------
	//--------------------------------------------------
	public static class RecordDataValue {
		//定義（値の種類）
		public static final int DATATYPE_UNKNOWN = 0;
		/**
		 * Type codes used by every switch in this file; the code DATATYPE_UNKNOWN has no SQL type
		 * text, so onCreate leaves such an entry out.
		 */
		public static final int DATATYPE_TEXT = 10;
		public static final int DATATYPE_INTEGER = 20;
		//--------------------------------------------------
		// コンストラクタ
		//--------------------------------------------------
			public RecordDataValue(){
				// Starts with no name, type DATATYPE_UNKNOWN, the value flag false and both value
				// slots cleared.
				release();
			}
			public RecordDataValue(String name){
				release();
				setDataName(name);
				// With only a name the entry defaults to TEXT.
				mDataType = DATATYPE_TEXT;
			}
			public RecordDataValue(String name,int type){
				release();
				setDataName(name);
				// The type is stored as given, without a range check.
				setDataType(type);
			}
			public RecordDataValue(RecordDataValue value){
				release();
				// Copying a null source leaves the fully reset state from release.
				copy(value);
			}
		//--------------------------------------------------
		// データの解放。（データだけ、実態はそのまま）
		//--------------------------------------------------
		public void release_data(){
			// Clears both value slots but keeps the name, type and value flag, so the entry can
			// still describe a column; RecordData.release_data relies on this.
			mValue_str = null;
			mValue_int = 0;
		}
		//--------------------------------------------------
		// 解放。
		//--------------------------------------------------
		public void release(){
			mDataName = null;
			mDataType = DATATYPE_UNKNOWN;
			mEnableValue = false;
			mValue_str = null;
			mValue_int = 0;
		}
		//--------------------------------------------------
		// コピー
		//--------------------------------------------------
		public void copy(RecordDataValue src){
			// Order matters: setValue(String) and setValue(long) each overwrite mDataType, so the
			// last call restores the source's type. For a TEXT source the type goes TEXT, then
			// INTEGER, then back to TEXT. Both value slots are copied whatever the type.
			release();
			if(src != null){
				setDataName(src.getDataName());
				enableValue(src.isEnableValue());
				setValue(src.getValueStr());
				setValue(src.getValueInt());
				setDataType(src.getDataType());
			}
		}
		//--------------------------------------------------
		// 等しいか？
		//--------------------------------------------------
		public boolean isEqual(RecordDataValue value){
			// Equal only when both names are non-null and the same and the types match; TEXT
			// compares strings, with two nulls counting as equal, INTEGER compares numbers, and
			// any other type is never equal. mEnableValue is not compared.
			boolean ret = false;
			if(value != null){
				//////////////////////////////
				if((value.mDataName != null)&&(mDataName != null)){
					if(mDataName.equals(value.mDataName) == true){
						ret = true;
						//////////////////////////////
						if(mDataType != value.mDataType){
							ret = false;
						}else{
							switch(mDataType){
								case DATATYPE_TEXT:
									if((mValue_str != null)||(value.mValue_str != null)){
										if((mValue_str == null)||(value.mValue_str == null)){
											ret = false;
										}else{
											if(mValue_str.equals(value.mValue_str) != true){
												ret = false;
											}
										}
									}
									break;
								case DATATYPE_INTEGER:
									if(mValue_int != value.mValue_int){
										ret = false;
									}
									break;
								default:
									ret = false;
									break;
							}
						}
						//////////////////////////////
					}
				}
				//////////////////////////////
			}
			return ret;
		}
		//--------------------------------------------------
		// データ名の設定
		//--------------------------------------------------
		public void setDataName(String name) {
			// A null name stays null; getValue lookups and the SQL builders then skip or mishandle
			// such an entry.
			mDataName = (name!=null)?(new String(name)):(null);
		}
		//--------------------------------------------------
		// データ名の取得
		//--------------------------------------------------
		public String getDataName() {
			return mDataName;
		}
		//--------------------------------------------------
		// データタイプ（型）の設定
		//--------------------------------------------------
		public void setDataType(int type) {
			mDataType = type;
		}
		//--------------------------------------------------
		// データタイプ（型）の取得
		//--------------------------------------------------
		public int getDataType() {
			return mDataType;
		}
		//--------------------------------------------------
		// 値の有効設定。
		//--------------------------------------------------
		public void enableValue(boolean value) {
			// Within this class the flag is only set, reset and copied; none of the SQL building
			// reads it.
			mEnableValue = value;
		}
		//--------------------------------------------------
		// 値が有効か。
		//--------------------------------------------------
		public boolean isEnableValue() {
			return mEnableValue;
		}
		//--------------------------------------------------
		// 値の設定。（文字列）
		//--------------------------------------------------
		public void setValue(String value) {
			// Setting a string also switches the entry to TEXT, so later inserts and updates write
			// it as quoted text.
			mValue_str = (value!=null)?(new String(value)):(null);
			mDataType = DATATYPE_TEXT;
		}
		//--------------------------------------------------
		// 値の設定。（文字列以外）
		//--------------------------------------------------
		public void setValue(long value) {
			// Setting a number switches the entry to INTEGER.
			mValue_int = value;
			mDataType = DATATYPE_INTEGER;
		}
		//--------------------------------------------------
		// 値の取得。（文字列）
		//--------------------------------------------------
		public String getValueStr() {
			return mValue_str;
		}
		//--------------------------------------------------
		// 値の取得。（文字列以外）
		//--------------------------------------------------
		public long getValueInt() {
			return mValue_int;
		}
		//--------------------------------------------------
		// データタイプを文字列にした取得
		//--------------------------------------------------
		public String getTypeText(){
			return getTypeText(mDataType);
		}
		/**
		 * Maps a type code to the SQL type text used in create table; any other code gives null.
		 */
		public static String getTypeText(int type){
			switch(type){
				case DATATYPE_TEXT:		return "text";
				case DATATYPE_INTEGER:	return "integer";
				default:				break;
			}
			return null;
		}
		//--------------------------------------------------
		//--------------------------------------------------
		public String mDataName = null;				//データ名(String 型)
		/**
		 * The fields are public, and the SQL builders read mDataName and mDataType directly
		 * instead of through the getters.
		 */
		public int mDataType = DATATYPE_UNKNOWN;	//データタイプ（型情報）
		public boolean mEnableValue= false;			//値が有効か。（true:値は有効,false:値は無効）

		public String mValue_str = null;			//値（文字列の場合）
		/**
		 * A long slot holds INTEGER values; values read back from a cursor come in through
		 * Cursor.getInt, so they fit in int.
		 */
		public long mValue_int =0;					//値（文字列以外の場合）
	}
	//--------------------------------------------------
	//--------------------------------------------------
	// 本体データ
	//--------------------------------------------------
	//--------------------------------------------------
	public static class RecordData extends ArrayList<RecordDataValue>{
		/**
		 * Only stored, read and copied; no SQL here uses it.
		 */
		private int mId = 0;						//ＩＤ
		//--------------------------------------------------
		// コンストラクタ
		//--------------------------------------------------
		public RecordData(){}
		public RecordData(int id){
			setId(id);
		}
		public RecordData(RecordData src){
			// Deep copy: every entry is copied into a new RecordDataValue.
			copy(src);
		}
		//--------------------------------------------------
		// コピーする。
		//--------------------------------------------------
		public boolean copy(RecordData src){
			boolean ret = false;
			// Clears first, so whatever this list held before is lost.
			clear();
			if(src != null){
				// ＩＤ
					setId(src.getId());
				// 各データ
				int num = src.size();
				for(int i=0;i<num;i++){
					// A null source entry becomes a new entry in reset state, not a null slot.
					// ArrayList.add always returns true, so the result is true exactly when src
					// has at least one entry.
					ret |= add(new RecordDataValue(src.get(i)));
				}
			}
			return ret;
		}
		//--------------------------------------------------
		// ＩＤをセット
		//--------------------------------------------------
		public void setId(int id){
			mId = id;
		}
		//--------------------------------------------------
		// ＩＤをゲット
		//--------------------------------------------------
		public int getId(){
			return mId;
		}
		//--------------------------------------------------
		// データの解放。（データだけ、実態はそのまま）
		//--------------------------------------------------
		public void release_data(){
			// Clears values while keeping names and types, so the same layout can be reused for
			// the next row.
			int max = size();
			for(int i=0;i<max;i++){
				RecordDataValue value = get(i);
				if(value != null){
					value.release_data();
				}
			}
		}
		//--------------------------------------------------
		// データタイプ、取得
		//--------------------------------------------------
		public int getValueType(String name){
			// Takes the type of the first entry with that name; DATATYPE_UNKNOWN when none matches
			// or name is null.
			int ret = RecordDataValue.DATATYPE_UNKNOWN;
			if(name != null){
				int max = size();
				for(int i=0;i<max;i++){
					RecordDataValue value = get(i);
					if(value != null){
						if(value.getDataName() != null){
							if(value.getDataName().equals(name)){
								ret = value.getDataType();
								break;
							}
						}
					}
				}
			}
			return ret;
		}
		//--------------------------------------------------
		// 値の取得。
		//--------------------------------------------------
		public RecordDataValue getValue(String name){
			// Returns the list's own entry, so changes to it change this RecordData.
			RecordDataValue ret = null;
			if(name != null){
				int max = size();
				for(int i=0;i<max;i++){
					RecordDataValue value = get(i);
					if(value != null){
						if(value.getDataName() != null){
							if(value.getDataName().equals(name)){
								ret = value;
								break;
							}
						}
					}
				}
			}
			return ret;
		}
		//--------------------------------------------------
		// 値の取得。		（ DATATYPE_INTEGER のみ ）。
		//--------------------------------------------------
		public long getValue_int(String name,long def){
			// Only INTEGER entries match: a TEXT entry with the same name is passed over and def
			// is returned.
			long ret = def;
			if(name != null){
				int max = size();
				for(int i=0;i<max;i++){
					RecordDataValue value = get(i);
					if(value != null){
						if(value.getDataName() != null){
							if(value.getDataType() == RecordDataValue.DATATYPE_INTEGER){
								if(value.getDataName().equals(name)){
									ret = value.getValueInt();
									break;
								}
							}
						}
					}
				}
			}
			return ret;
		}
		//--------------------------------------------------
		// 値の取得。		（ DATATYPE_TEXT のみ ）。
		//--------------------------------------------------
		public String getValue_Str(String name){
			// Only TEXT entries match; null both when nothing matches and when the entry's value
			// is null.
			String ret = null;
			if(name != null){
				int max = size();
				for(int i=0;i<max;i++){
					RecordDataValue value = get(i);
					if(value != null){
						if(value.getDataName() != null){
							if(value.getDataType() == RecordDataValue.DATATYPE_TEXT){
								if(value.getDataName().equals(name)){
									ret = value.getValueStr();
									break;
								}
							}
						}
					}
				}
			}
			return ret;
		}
		//--------------------------------------------------
		// 値の設定。
		//--------------------------------------------------
		public boolean setValue(RecordDataValue src){
			// Copies src, including its type, into the first entry with the same name; returns
			// false when no entry has that name and never appends.
			boolean ret = false;
			if(src != null){
				if(src.getDataName() != null){
					int max = size();
					for(int i=0;i<max;i++){
						RecordDataValue value = get(i);
						if(value != null){
							if(value.getDataName() != null){
								if(value.getDataName().equals(src.getDataName())){
									value.copy(src);
									ret = true;
									break;
								}
							}
						}
					}
				}
			}
			return ret;
		}
		//--------------------------------------------------
		// 値のセット。		（ DATATYPE_INTEGER のみ ）。
		//--------------------------------------------------
		public boolean setValue(String name,long value){
			// Updates only an INTEGER entry of that name; false when there is none.
			boolean ret = false;
			if(name != null){
				int max = size();
				for(int i=0;i<max;i++){
					RecordDataValue tmp_value = get(i);
					if(tmp_value != null){
						if(tmp_value.getDataName() != null){
							if(tmp_value.getDataType() == RecordDataValue.DATATYPE_INTEGER){
								if(tmp_value.getDataName().equals(name)){
									tmp_value.setValue(value);
									ret = true;
									break;
								}
							}
						}
					}
				}
			}
			return ret;
		}
		//--------------------------------------------------
		// 値のセット。		（ DATATYPE_TEXT のみ ）。
		//--------------------------------------------------
		public boolean setValue(String name,String value){
			// Updates only a TEXT entry of that name; false when there is none.
			boolean ret = false;
			if(name != null){
				int max = size();
				for(int i=0;i<max;i++){
					RecordDataValue tmp_value = get(i);
					if(tmp_value != null){
						if(tmp_value.getDataName() != null){
							if(tmp_value.getDataType() == RecordDataValue.DATATYPE_TEXT){
								if(tmp_value.getDataName().equals(name)){
									tmp_value.setValue(value);
									ret = true;
									break;
								}
							}
						}
					}
				}
			}
			return ret;
		}
		//--------------------------------------------------
	}
	//--------------------------------------------------
	//--------------------------------------------------
	// ＜複数（リスト）＞本体データ
	//--------------------------------------------------
	//--------------------------------------------------
	public static class RecordDataList extends ArrayList<RecordData>{
		//--------------------------------------------------
		// コンストラクタ
		//--------------------------------------------------
		public RecordDataList(){}
		//--------------------------------------------------
		// クリア。
		//--------------------------------------------------
		public void clear() {
			// Each contained RecordData is emptied as well, so anything else holding those same
			// objects sees them emptied too.
			int max = size();
			for(int i=0;i<max;i++){
				RecordData tmp_data = super.get(i);
				if(tmp_data != null){
					try{tmp_data.clear();}catch(Exception e){}
				}
			}
			super.clear();
		}
		//--------------------------------------------------
		// 追加。
		//--------------------------------------------------
		public boolean add(RecordData data){
			// Null rows are refused with false.
			if(data != null){
				try{return super.add(data);}catch(Exception e){}
			}
			return false;
		}
		//--------------------------------------------------
		// 取得。
		//--------------------------------------------------
		public RecordData get(int index){
			RecordData ret = null;
			// Out-of-range indexes give null instead of an exception; search calls super.get
			// directly.
			if((index >= 0)&&(index < size())){
				ret =  super.get(index);
			}
			return ret;
		}
		//--------------------------------------------------
		// 扱っているデータ
		//--------------------------------------------------
		public RecordData getCurrent(){
			// null when the stored index is outside the list.
			return get(getCurrentIndex());
		}
		//--------------------------------------------------
		// 扱っているインデックス
		//--------------------------------------------------
		public int getCurrentIndex(){
			return mCurrentIndex;
		}
		//--------------------------------------------------
		// 扱っているインデックス
		//--------------------------------------------------
		public void setCurrentIndex(int index){
			// Not range-checked, and not adjusted when rows are added, removed, swapped or sorted.
			mCurrentIndex = index;
		}
		//--------------------------------------------------
		// ＩＤをセット
		//--------------------------------------------------
		public void setId(int id){
			mId = id;
		}
		//--------------------------------------------------
		// ＩＤをゲット
		//--------------------------------------------------
		public int getId(){
			return mId;
		}
		//--------------------------------------------------
		// 任意データ（文字列）をセット
		//--------------------------------------------------
		public void setUserInfo(String info){
			// Free values kept with the list; nothing in this file reads them.
			mUserInfoStr = (info!=null)?(new String(info)):(null);
		}
		//--------------------------------------------------
		// 任意データ（数値）をセット
		//--------------------------------------------------
		public void setUserInfo(int info){
			mUserInfoInt = info;
		}
		//--------------------------------------------------
		// 任意データ（文字列）をゲット
		//--------------------------------------------------
		public String getUserInfo_str(){
			return mUserInfoStr;
		}
		//--------------------------------------------------
		// 任意データ（数値）をゲット
		//--------------------------------------------------
		public int getUserInfo_int(){
			return mUserInfoInt;
		}
		//--------------------------------------------------
		// 入れ替え
		//--------------------------------------------------
		public boolean swap(int x,int y){
			boolean ret = false;
			try{
				 // An index out of range makes Collections.swap throw, which gives false here.
				 Collections.swap(this,x,y);
				 ret = true;
			}catch(Exception e){}
			return ret;
		}
		//--------------------------------------------------
		// ソート
		//--------------------------------------------------
		public boolean sort(String name){
			return sort(name,false);
		}
		public boolean sort(String name,boolean reverse){
			boolean ret = false;
			if(name != null){
				// One comparator is kept and reused; each call sets its value name and its reverse
				// flag before sorting.
				if(mRecordListSort == null){
					mRecordListSort = new RecordListSort(name);
				}else{
					mRecordListSort.setValueName(name);
				}
				mRecordListSort.mReverseSort = reverse;
				try{
					// Collections.sort keeps rows with equal keys in their earlier order, and the
					// comparator reports equal for every pair it cannot compare.
					Collections.sort(this,mRecordListSort);
					ret = true;
				}catch(Exception e){}
			}
			return ret;
		}
		//--------------------------------------------------
		// 比較と同じ値を持つインデックスを取得。
		//--------------------------------------------------
		public int search(RecordDataValue value){
			return search(value,0);
		}
		/**
		 * Linear scan from sindex that returns the first row whose entry of the same name is equal
		 * by isEqual, so name, type and value must all match; -1 when none does.
		 */
		public int search(RecordDataValue value,int sindex){
			int ret = -1;
			if((value != null)&&(value.getDataName() != null)){
				int max = size();
				for(int i=sindex;i<max;i++){
					RecordData tmp_data = super.get(i);
					if(tmp_data != null){
						RecordDataValue tmp_value = tmp_data.getValue(value.getDataName());
						if((tmp_value != null)&&(tmp_value.isEqual(value) == true)){
							ret = i;
							break;
						}
					}
				}
			}
			return ret;
		}
		//--------------------------------------------------
		// 比較と同じ値を持つインデックスを取得。
		// （ DATATYPE_INTEGER のみ ）
		//--------------------------------------------------
		public int search(String name,long value){
			return search(name,value,0);
		}
		public int search(String name,long value,int sindex){
			// The probe is INTEGER because setValue(long) sets the type, so search("age",5) finds
			// the first row whose "age" entry is INTEGER 5 and skips a TEXT "age" entry.
			RecordDataValue tmp_compar = new RecordDataValue();
			tmp_compar.setValue(value);
			tmp_compar.setDataName(name);
			return search(tmp_compar,sindex);
		}
		//--------------------------------------------------
		// 扱っているデータのインデックス。
		//--------------------------------------------------
		private int mCurrentIndex = 0;
		//--------------------------------------------------
		// ＩＤ
		//--------------------------------------------------
		private int mId = 0;
		//--------------------------------------------------
		// 任意データ（数値）
		//--------------------------------------------------
		private int mUserInfoInt = 0;
		//--------------------------------------------------
		// 任意データ（文字列）
		//--------------------------------------------------
		private String mUserInfoStr = null;
		//--------------------------------------------------
		// ソート
		//--------------------------------------------------
		private RecordListSort mRecordListSort = null;
		//--------------------------------------------------
		//--------------------------------------------------
	}
	//--------------------------------------------------
	//--------------------------------------------------
	// データ比較クラスを継承
	// Comparator インターフェースを継承。
	// Collections、List 群にあるソート
	//--------------------------------------------------
	//--------------------------------------------------
	public static class RecordListSort implements Comparator{
		/**
		 * Set by RecordDataList.sort before each sort.
		 */
		public boolean mReverseSort = false;
		//--------------------------------------------------
		// コンストラクタ
		//--------------------------------------------------
		public RecordListSort(){
		}
		public RecordListSort(String name){
			setValueName(name);
		}
		//--------------------------------------------------
		// 比較するときの値の名前。
		//--------------------------------------------------
		public void setValueName(String name){
			mValueName = name;
		}
		//--------------------------------------------------
		// 比較。
		//--------------------------------------------------
		public int compare(Object o1, Object o2) {
			// Returns 0 when no value name is set, an argument is not a RecordData, or the value
			// type is not INTEGER.
			int ret = 0;
			if(mValueName != null){
				if((o1 instanceof RecordData)&&(o2 instanceof RecordData)){
					RecordData d1 = (RecordData)o1;
					RecordData d2 = (RecordData)o2;
					int type;
					// mQuick starts true and nothing in this class changes it, so the type check
					// is skipped and every comparison takes the integer path.
					if(mQuick == false){
						//型チェック
						type = d1.getValueType(mValueName);
						if(type != d2.getValueType(mValueName)){
							return 0;
						}
					}else{
						//高速化 型認定
						type = RecordDataValue.DATATYPE_INTEGER;
					}
					switch(type){
						case RecordDataValue.DATATYPE_TEXT:
							//今のところサポート無し
							break;
						case RecordDataValue.DATATYPE_INTEGER:
							// Rows without an INTEGER entry of that name count as 0, so keys 5,
							// missing and -3 sort as -3, missing, 5.
							long n1 = d1.getValue_int(mValueName,0);
							long n2 = d2.getValue_int(mValueName,0);
							//例
							//n1=100,n2=200 の場合 n1 == n2 => false, n1 > n2 => false, n1 < n2 => true
							//n1=300,n2=200 の場合 n1 == n2 => false, n1 > n2 => true, n1 < n2 => false
							//n1=400,n2=400 の場合 n1 == n2 => true , n1 > n2 => false , n1 < n2 => false
							//n1=10,n2=500 の場合 n1 == n2 => false , n1 > n2 => false , n1 < n2 => true
							//n1=1000,n2=5 の場合 n1 == n2 => false , n1 > n2 => true , n1 < n2 => false
							if(mReverseSort == true){
								// Swapping the arguments reverses the order without negating,
								// which would overflow for Long.MIN_VALUE results.
								ret = Long.compare(n2, n1);
							}else{
								// For n1=300 and n2=200 the result is positive, so d1 sorts after
								// d2. With mReverseSort set, it is negative and d1 sorts first.
								ret = Long.compare(n1, n2);
							}
							break;
						default:
							break;
					}
				}
			}
			return ret;
		}
		//--------------------------------------------------
		// 比較するときの値の名前。
		//--------------------------------------------------
		private String mValueName = null;
		//--------------------------------------------------
		// 型チェックを省略するか（高速化）。
		//--------------------------------------------------
		private boolean mQuick = true;
		//--------------------------------------------------
	}
	//--------------------------------------------------
}
