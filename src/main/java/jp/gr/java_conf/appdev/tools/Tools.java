/*
 * Static Android helpers for random numbers, clock values and timestamp strings, storage free
 * space, screen orientation and size, file writing, toasts, resource strings, rounding and number
 * formatting, colour tweaks, text input and package info. The only shared state is mRandom:
 * getRandomInt creates it on first use, and getPlusOrMinus reuses it. Some helpers build on
 * others. getValueStr(double) uses isDecimalValue, then getValueStr(double,int). showToast(int,
 * Context) resolves its text through getResString. get2Color and getShadowColor are built on
 * getColorLight and getAntiColor. Most methods return null, false or 0 on bad input instead of
 * throwing.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 各種ユーティリティ
 * */
public class Tools {

	/**
	 * 乱数生成用のオブジェクト
	 **/
	public static Random mRandom;

	/**
	 * 指定URLを開く
	 */
	public static boolean openURL(Context context, String  openURL) {

		boolean bRet = true;

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openURL));
		
		// No check is made that an app can handle the intent, so the platform's
		// ActivityNotFoundException reaches the caller; the true result only means startActivity
		// returned.
		context.startActivity(intent);

		return( bRet );
	}

	/**
	 * 0以上irange未満の乱数を取得
	 */
	public static int getRandomInt(int irange) {
		// Lazy creation, so every caller shares one unseeded generator; the check is not
		// synchronized.
		if (mRandom == null) {
			mRandom = new Random();
		}
		// irange must be positive, or Random.nextInt throws IllegalArgumentException.
		int iRet = mRandom.nextInt(irange);

		return (iRet);
	}

	/**
	 * -1か1をランダムに返す
	 */
	public static int getPlusOrMinus() {
		int iRet;
		int ri = getRandomInt(2);

		// With getRandomInt(2) giving 0 or 1, each sign comes out about half the time.
		if (ri == 0) {
			iRet = -1;
		} else {
			iRet = 1;
		}

		return(iRet);
	}

	/**
	 * 指定日時をミリ秒に変換
	 */
	@SuppressWarnings("deprecation")
	public static long getLongTime(int year, int mon, int day, int hour, int min, int sec) {
		// Date takes the year minus 1900 and a zero-based month, so the arguments are converted
		// here; the fields are read in the default time zone.
		long lRet = 0;

		// 時刻の生成
		Date d1 = new Date(year-1900, mon-1, day, hour, min, sec);

		// ミリ秒への変換
		lRet = d1.getTime();

		return(lRet);
	}

	/**
	 * 現在時刻(ミリ秒)
	 */
	public static long getTickCount() {
		long lRet = 0;
		Date date = new Date();
		lRet = date.getTime();
		return(lRet);
	}

	/**
	 * 現在の年
	 */
	@SuppressWarnings("deprecation")
	public static int getYear() {
		int iRet = 0;
		final Date date = new Date(); 
		iRet = date.getYear() + 1900;
		return(iRet);
	}

	/**
	 * 現在の月
	 */
	@SuppressWarnings("deprecation")
	public static int getMonth() {
		int iRet = 0;
		final Date date = new Date(); 
		iRet = date.getMonth() + 1;
		return(iRet);
	}

	/**
	 * 現在の日
	 */
	@SuppressWarnings("deprecation")
	public static int getDate() {
		final Date date = new Date(); 
		int iRet = date.getDate();
		return(iRet);
	}


	public static String getTimeString() {
		return( getTimeString(true, true, true, true, true, true) );
	}

	/**
	 * 時間指定
	 * 指定した項目の現在時刻を連結した文字列を返す
	 */
	@SuppressWarnings("deprecation")
	public static String getTimeString(boolean bYear
												, boolean bMonth
												, boolean bDate
												, boolean bHour
												, boolean bMinute
												, boolean bSecond)
	{
		// Fields are appended without padding, so month 3 and day 5 give "35", while month 12 and
		// day 1 give "121". Strings from this method do not have a fixed width.
		String sRet = "";

		final Date date = new Date(); 

		if( bYear == true ) {
			// The year sets the string instead of appending to it; when bYear is false the first
			// chosen field is appended to the empty string.
			sRet = "" + (date.getYear()+1900);
		}

		if( bMonth == true ) {
			sRet += (date.getMonth()+1);
		}

		if( bDate == true ) {
			sRet += date.getDate();
		}

		if( bHour == true ) {
			sRet += date.getHours();
		}

		if( bMinute == true ) {
			sRet += date.getMinutes();
		}

		if( bSecond == true ) {
			sRet += date.getSeconds();
		}

		return( sRet );
	}

	/**
	 * lTimeのミリ秒からDate型オブジェクトを生成して表示文字列を作成
	 * @param lTime
	 */
	@SuppressWarnings("deprecation")
	public static String getTimeString(long lTime) {
		// Each field is padded to a fixed width, giving 14 digits in year, month, day, hour,
		// minute, second order. A fresh Date is built from the same lTime for each field.
		String sRet = String.format("%04d%02d%02d%02d%02d%02d",
									// 時刻取得
									new Date(lTime).getYear()+1900,
									new Date(lTime).getMonth()+1,
									new Date(lTime).getDate(),
									new Date(lTime).getHours(),
									new Date(lTime).getMinutes(),
									new Date(lTime).getSeconds()
							);
		return(sRet);
	}

	/**
	 * このアプリが入っているストレージの空き容量
	 */
	@SuppressWarnings("deprecation")
	public static long getDiskFreeArea() {

		String path = Environment.getDataDirectory().getPath();
		StatFs stat = new StatFs(path);
		// The block count is cast to long before the multiply so the byte count does not overflow
		// int; for example 136450 blocks of 4096 bytes is 558899200 bytes.
		long ret = (long) stat.getAvailableBlocks() * stat.getBlockSize();

		return(ret);
	}

	public static float getDiskFreeAreaF() {

		File path = Environment.getDataDirectory();
		// Logs the data directory path and the StatFs object before the float size is computed.
		ToolDbg.logout("path=" + path);
		StatFs stat = new StatFs(path.getPath());
		ToolDbg.logout("stat=" + stat);
		// Casting to float keeps the product from overflowing int, at the cost of float precision
		// on large byte counts.
		float value = (float) stat.getAvailableBlocks() * stat.getBlockSize();

		return(value);
	}

	public static long getDiskFreeAreaSD() {

		String sd_path = getSdcardPath();
		// Returns 0 when no path is available, which callers cannot tell apart from a full card.
		if( sd_path != null ) {
			File f = new File(sd_path);
			StatFs stat = new StatFs(f.getPath());
			return( (long) stat.getAvailableBlocks() * stat.getBlockSize() ); //136450 * 4096 = 約545800KB
		}

		return( 0 ); // ERROR
	}

	public static float getDiskFreeAreaSDF() {

		String sd_path = getSdcardPath();
		if( sd_path != null ) {
			File f = new File(sd_path);
			StatFs stat = new StatFs(f.getPath());
			return( (float) stat.getAvailableBlocks() * stat.getBlockSize() );
		}

		return(0.f); // ERROR
	}


	/**
	 * バイト数を文字列にして出力
	 */
	public static String getDiskSizeString(float areaValue) {
	
		// Units stop at MB, so even very large values are shown in MB.
		String[] sa = new String[]{ "B", "KB", "MB" };
		int idx = 0;
		float area = areaValue;
	
		for(;;) {
			float newarea = area / 1024;
			// Divides by 1024 while the result stays at least 1 and a larger unit exists; 1536
			// gives 1.5 and "1.50 KB", and 500 stays "500.00 B".
			if( newarea >= 1 && idx < sa.length -1 ) {
				area = newarea;
				idx++;
			} else {
				break;
			}
		}
	
		return( String.format("%.2f %s", area, sa[idx]) );
	
	}

	/**
	 * 外部ストレージのパス
	 */
	public static String getSdcardPath() {
		File dir = Environment.getExternalStorageDirectory();
		String path = dir.getPath();
		return path;
	}

	/**
	 * 画面回転の設定
	 * @param act
	 * @param bFix
	 */
	@SuppressWarnings("deprecation")
	public static void fixOrientation(Activity act, boolean bFix) {
		if( bFix ) {
			Configuration configuration = act.getResources().getConfiguration();
			// Locks the activity to its current orientation. Any configuration that is not
			// landscape, including an undefined one, is locked to portrait.
			if( configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
				act.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			} else {
				act.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			}
		} else {
			// Releasing the lock lets the system choose the orientation again.
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
		}
	}

	/**
	 * 画面サイズの取得 ※取得できない場合はnull
	 */
	@SuppressWarnings("deprecation")
	public static Point getScreenSize(Activity act) {
		Point ret = null;

		// The do-while(false) block exists only so that each failed step can break out and leave
		// ret null.
		do {
			if( act == null ) {
				break;
			}
    
			WindowManager wm = (WindowManager)act.getSystemService(Context.WINDOW_SERVICE);
			if( wm == null ) {
				break;
			}
    
			Display dp = wm.getDefaultDisplay();
			if( dp == null ) {
				break;
			}
    
			int Width = dp.getWidth();
			int Height = dp.getHeight();

			// A non-positive dimension is treated as a failed lookup, so the method returns null
			// instead of an empty Point.
			if( Width <= 0 || Height <= 0 ) {
				break;
			}
    
			ret = new Point();
			ret.x = Width;
			ret.y = Height;
		} while(false);

		return( ret );
	}


	/**
	 * 画面の回転方向を取得
	 */
	public static int getDisplayOrientation(Activity act) {

		// A null activity gives 0, the same value as the default rotation, so callers cannot tell
		// the two apart.
		if( act == null ) {
			return 0;
		}

		WindowManager wm = act.getWindowManager();
		Display dp = wm.getDefaultDisplay();
		// Gives the display rotation value, not the portrait or landscape setting used by
		// fixOrientation.
		int value = dp.getOrientation();

		return(value);
	}


	/**
	 * インプットストリームをセーブ
	 * @param strPath
	 * @param in
	 */
	public static boolean inputStreamToFile(String strPath, InputStream in)
	{
		ToolDbg.logout("inputStreamToFile");
		boolean bRet = false;
		// The do-while(false) block lets each failure break straight to the shared System.gc() and
		// return.
		do {
			if( strPath == null || in == null ) {
				break;
			}

			// バッファ
			byte[] buf = new byte[1024];
		
			// 出力ストリーム
			FileOutputStream out = null;

			// サイズ
			int lenSum = 0;
		
			ToolDbg.logout("FileOutputStream ->");
			try {
				// 出力ストリームを開く
				out = new FileOutputStream(strPath);
			} catch( FileNotFoundException e ) {
				ToolDbg.logout("Except! FileOutputStream");
				break;
			} catch( Exception e ) {
				ToolDbg.logout("Except! FileOutputStream");
				break;
			}
			ToolDbg.logout("---");
		
			// 読み込んだデータを書き込み
			try {
				ToolDbg.logout("read -----------------------> ");
				int len = 0;
				// Copies in 1024-byte chunks until read returns 0 or -1; the input stream is never
				// closed here, so the caller keeps ownership of it.
				for(;;) {
					len = in.read(buf);
					if( len > 0 ) {
						// outへ
						out.write(buf, 0, len);
						lenSum += len;
					}
					// 終端か？
					if( len <= 0 ) {
						break;
					}
				}
			} catch( Exception e ) {
				// データ読み込み時エラー
				ToolDbg.logout("Except! in.read");
				// A negative total forces a false result below while still letting the output
				// stream be closed.
				lenSum = -100;
			}
		
			ToolDbg.logout("close----------------------");
		
			// 出力ストリームを閉じる
			try {
				out.close();
			} catch( Exception e ) {
				ToolDbg.logout("Except! close");
				// A failed close skips the size check and returns false, even if every byte was
				// written.
				break;
			}
		
			ToolDbg.logout("writefilesize = " + lenSum);

			// An empty input stream writes a zero-length file and still returns false.
			bRet = lenSum > 0;

		} while(false);
		
		System.gc();

		return(bRet);
	}


	/**
	 * データをFileに保存。FileOutputStream
	 */
	public static void dataToFile(byte[] data, String path) throws Exception {

		// With null arguments or empty data no file is created or truncated, and nothing is
		// thrown.
		if( path != null && data != null && data.length > 0 ) {
			FileOutputStream filewriter = null;

			try{
				filewriter = new FileOutputStream(path);
				filewriter.write(data);
				filewriter.close();
			} catch(Exception e) {
				// The stream is closed before rethrowing so a failed write does not leak the file
				// handle; an exception thrown by this close replaces the original one.
				if( filewriter != null ) {
					filewriter.close();
				}
				throw e;
			}
		}
	}

	/**getAppPath
	 * アプリケーションのストレージ番地を返す
	 * @return ストレージ番地 (subdir指定時は + "/" + subdir)
	 */
	public static String getAppPath(Context context, String subdir) {

		String strRet = null;

		if( context != null ) {
			File path = context.getFilesDir();
			strRet = path.getAbsolutePath();
			// subdir is appended as given, so a leading slash gives a double slash, and the
			// directory is not created.
			if( subdir != null ) {
				// パス連結
				strRet = strRet + "/" + subdir;
			}
		}

		return(strRet);
	}

	/**
	 * Toastの表示
	 * @param str 表示文字列
	 * @param context
	 */
	public static void showToast(String str, Context context) {
		// A null string shows nothing, so showToast(int) is silent when the resource lookup fails.
		if( str != null ) {
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toastの表示
	 * @param context
	 * @param resId string.xmlの示す値
	 */
	public static void showToast(int resId, Context context) {
		showToast( Tools.getResString(resId, context), context );
	}

	/**
	 * List<String>コピー。今のところ、Stringクラスのコピー処理のみ対応。。。
	 * @param dstList
	 * @param srcList
	 */
	public static boolean copyStringList(List<String> dstList, List<String> srcList) {
		boolean ret = false;
		do {
			// When either list is null both lists are left untouched and false is returned.
			if( dstList == null || srcList == null ) {
				break;
			}

			// The destination is cleared first and null entries are skipped, so it can end up
			// shorter than the source.
			dstList.clear();
			int size = srcList.size();
			for( int ii=0; ii<size; ii++ ) {
				String str = srcList.get(ii);
				if( str != null ) {
					// コピーする
					dstList.add( new String(str) );
				}
			}

			ret = true;

		} while(false);
		return(ret);
	}


	/**
	 * 接続チェック(重たい！ｗ) timeout mSecond
	 */
	public static boolean ping(String host, int timeout) {

		boolean ret = false;

		if( host != null ) {
			try {
				InetAddress src = InetAddress.getByName(host);
				// Blocks for up to timeout milliseconds plus any DNS lookup time, so it should not
				// be called on the UI thread; any failure, such as an unknown host, gives false.
				ret = src.isReachable(timeout);
			} catch (Exception e) {
			}
		}

		return(ret);
	}

	public static String getResString(int resId, Context context) {
		String strRet = null;
		// A missing resource id or a null context gives null instead of an exception.
		try {
        	if( context != null ) {
        		Resources r = context.getResources();
        		if( r != null ) {
        			strRet = r.getString(resId);
        		}
        	}
		} catch( Exception e ) {
			;
		}
		return( strRet );
	}


	/**
	 * Android SDKバージョン
	 */
	public static int getAPILevel() {
		return( android.os.Build.VERSION.SDK_INT );
	}

	public static String getValueStr(double value) {

		String strRet = null;

		do {
			// Whole values print without ".0", so 24.0 gives "24"; other values are cut to one
			// decimal, so 3.79 gives "3.7".
			if( isDecimalValue(value) == true ) {
				strRet = getValueStr(value, -1);
				break;
			} else {
				// 24.0 --> "24" にするための処理
				int iValue = (int)value;
				strRet = "" + iValue;
			}

		} while(false);

		return( strRet );
	}


	public static String getValueStr(double value, int digit) {

		String strRet = null;

		do {
			if( digit < 0 ) {
				// 小数処理
				double place = Math.pow(10, -digit);
				double temp = value * place;
				// 自然数表示の近似値を求めて
				int iPart = (int) temp;
				// 小数点以下
				double nonPart = iPart / place;
				strRet = "" + nonPart;
				strRet = new String( strRet );
			} else if( digit == 0 ) {
				// 自然数表示
				int iPart = (int) value;
				strRet = "" + iPart;
				strRet = new String( strRet );

			} else {
				// 整数処理...未対応(nullを返す)
			}
		} while(false);

		return(strRet);
	}


	public static float getNearValue(float value, int digit) {

		do {
			// Only digit 0 or less is handled; a positive digit returns value unchanged. Digit -1
			// and 1.25f give 12.5, then 13 after rounding, then 1.3.
			if( digit <= 0 ) {
				// 小数処理(四捨五入)。digitが正の場合はそのまま返す
				double place = Math.pow(10, -digit);

				value = (float)(value * place);
				value = Math.round( value );
				value = (float)(value / place);
			}
		} while(false);

		return(value);
	}

	/**
	 * 指定桁で最も近い値に丸める
	 * @param value
	 * @param digit
	 */
	public static double getNearValue(double value, int digit) {

		do {
			double place = Math.pow(10, -digit);
			// place can only be 0 when Math.pow underflows for a very large digit; in that case
			// value is returned unchanged.
			if( place == 0 ) {
				break;
			}

			double temp = value * place;
			double newfval = Math.floor( temp ) / place;
			double newcval = Math.ceil( temp ) / place;

			double f = Math.abs(newfval - value);
			double c = Math.abs(newcval - value);

			// Picks the nearer of the floor and ceiling at that place; a tie goes to the ceiling.
			// Digit -1 and 2.24 give 2.2 and 2.3, with distances 0.04 and 0.06, so the result is
			// 2.2. A positive digit rounds to tens, hundreds and so on: digit 2 turns 1234 into
			// 1200.
			if( f < c ) {
				value = newfval;
			} else {
				value = newcval;
			}

			// マイナスゼロを0にする
			if( value == -0. ) {
				value = 0.;
			}

		} while(false);

		return(value);
	}


	/**
	 * 反対色
	 */
	public static int getAntiColor(int value) {

		int iRet = Color.TRANSPARENT;

		int argb = value;
		int a = Color.alpha(argb);
		int r = Color.red(argb);
		int g = Color.green(argb);
		int b = Color.blue(argb);

		// Alpha is kept and each colour channel is inverted, so 0xFF102030 becomes 0xFFEFDFCF.
		iRet = Color.argb(a, 255-r, 255-g, 255-b);

		return(iRet);
	}


	/**
	 * 色の明るさを調べる(RGBの最大値)
	 */
	public static int getColorLight(int value) {
		
		int argb = value;
		int r = Color.red(argb);
		int g = Color.green(argb);
		int b = Color.blue(argb);

		return( Math.max(r, Math.max(g,b)) );
	}

	/**
	 * 背景色が明るいか暗いかを調べて、白・黒を返す
	 */
	public static int get2Color(int argb, int iUseValue) {
		// Compares the brightest channel with iUseValue: above the threshold gives white, and at
		// or below it gives black.
		if( getColorLight(argb) > iUseValue ) {
			// 明るい
			return( Color.WHITE );
		} else {
			// 暗い
			return( Color.BLACK );
		}
	}

	/**
	 * 反対色の生成
	 * @param value 反対色に変換したい色
	 * @return 半透過反対色
	 */
	public static int getShadowColor( int value ) {

		int iRet = Color.TRANSPARENT;

		iRet = getAntiColor(value);

		// アルファ値の半分
		int a = Color.alpha(iRet)/2;
		int r = Color.red(iRet);
		int g = Color.green(iRet);
		int b = Color.blue(iRet);

		iRet = Color.argb(a, r, g, b);

		return(iRet);
	}


	/**
	 * <Androidデバイス用>EditTextからの文字列抽出
	 * @param editText EditTextインスタンスの指定
	 * @return 文字列(String) ※エラーの場合はnull
	 */
	public static String getEditTextString(EditText editText)
	{
		String strRet = null;

		try {
			if( editText != null ) {
				// EditText入力値の取得
				SpannableStringBuilder builder = (SpannableStringBuilder)editText.getText();
				if( builder != null ) {
					String buf = builder.toString();
					strRet = new String( buf );
				}
			} else {
				strRet = null;
			}
		} catch( Exception e ) {
			strRet = null;
		}

		return( strRet );
	}

	/**
	 * 入力が終わったらソフトキーボードを下げる
	 */
	public static boolean hideSoftKeyboard(Activity act, View view){
		boolean bRet = false;
		do {
			if( act == null || view == null ) {
				break;
			}

			try {
				InputMethodManager manager = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The result is whatever the input method manager reports; HIDE_NOT_ALWAYS lets
				// the keyboard stay up when the user opened it explicitly.
				bRet = manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch( Exception e ) {
				bRet = false;
				break;
			}

		} while(false);
		return(bRet);
	}

	/**
	 * アプリのバージョン名を取得
	 */
	public static String getVersionText(Activity act) {

		String sRet = null;

		do {
			if( act == null ) {
				break;
			}
			PackageInfo packInfo = null;

			try {
				String packageName = act.getPackageName();
				PackageManager pm = act.getPackageManager();

				// Any lookup failure leaves packInfo null, so the method returns null instead of
				// throwing.
				packInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			} catch( Exception e ) {
				; // エラーはほっとく
			}

			if( packInfo != null ) {
				sRet = packInfo.versionName;
			}

		} while(false);

		return(sRet);
	}


	public static String copyStr(String in) {
		String out = null;
		if( in != null ) {
			out = new String(in);
		}
		return(out);
	}

	/**
	 * 文字列チェック
	 * @param str チェックしたい文字列
	 * @return 空の場合はtrue
	 */
	public static boolean isVoidStr(String str) {
		return( str == null || str.length() <= 0 );
	}

	/**
	 * 文字列をintに変換
	 * @param str 変換したい文字列
	 * @param n 変換できない場合に返す値
	 */
	public static int strToInt(String str, int n) {
		int ret = n;
		try {
			// A null, empty or non-numeric string, or a value outside int range, makes parseInt
			// throw, and n is returned.
			ret = Integer.parseInt(str);
		} catch( Exception e ) {
			;
		}
		return(ret);
	}

	public static boolean isExistFile(String path) {
		boolean ret = false;
		if( path != null ) {
			ret = (new File(path)).exists();
		}
		return(ret);
	}

	/**
	 * 常にnullを返す
	 */
	public static File[] getDirFileList() {

		File[] list = null;

		return(list);
	}

	public static int getNearInt(float value) {
		int iRet;
		// The cast cuts toward zero, so part has the same sign as value.
		int iPart = (int) (value);
		float part = value - iPart;
		if( part != 0.f ) {
			// 小数位があるので


			if( value > 0.f ) {

				// Only a fraction above one half moves away from zero: 2.7 gives 3, 2.5 gives 2,
				// and -2.7 gives -3.
				if( part > 0.5 ) {
					iRet = iPart+1;
				} else {
					iRet = iPart;
				}
		
			} else {

				part *= -1.f; // 負数なので正数に反転
				if( part > 0.5 ) {
					iRet = iPart-1;
				} else {
					iRet = iPart;
				}
			}
		} else {
			iRet = (int)value;
		}
		return(iRet);
	}

	public static boolean isDecimalValue(double value) {
		boolean bRet;
		int iValue = (int) value;
		// True when value has a fractional part, so 3.5 gives true and 3.0 gives false. Values
		// outside int range clamp when cast, so they also count as true.
		if( iValue != value ) {
			bRet = true;
		} else {
			bRet = false;
		}
		return(bRet);
	}

}
