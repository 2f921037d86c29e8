/*
 * Creates a random account ID, derives a password from it, and keeps the ID in a hidden file on
 * external storage. getFilePath supplies the path that saveAccountToSd and loadAccountFromSd take.
 * Both report failure by returning false or null, on a null path or any exception, instead of
 * throwing.
 */
package jp.gr.java_conf.appdev.main;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.UUID;

import jp.gr.java_conf.appdev.tools.ToolFilePath;
import jp.gr.java_conf.appdev.tools.Tools;

/**
 * アカウント発行
 */
public class AccountGenerator {
	
	// アカウント発行
	public static String generate() {
		String account = "t1"+UUID.randomUUID().toString();
		// The result is "t1", the 36-character UUID and the timestamp digits, so its length is 38
		// plus the digit count and falls inside the load check's range.
		return account + System.currentTimeMillis();
	}

	// パスワードを自動発行する
	public static String calcPassword(String account){
		
		String password = "t1";
		
		if (Tools.isVoidStr(account)) return password;
		
		// Walks the characters from last to first. For example, "ab" gives "t1" + "115" + "114" =
		// "t1115114".
		for (int i=account.length()-1;i>=0;i--){
			int val = (int)account.charAt(i);
			// 文字コード値を数値のまま連結する
			password += (val + 17);
		}
		
		return password;
	}

	// アカウントのローカル保存ファイルパスを取得
	public static String getFilePath(){
		String path = null;
		try {
			path = ToolFilePath.connectPath(Environment.getExternalStorageDirectory().getPath(), ".appdevtactics.bak");
		}catch(Exception e){
		}
		return path;
	}

	// アカウントをファイルにローカル保存
	public static boolean saveAccountToSd(String account, String path){
		
		if (path == null) return false;
		
		BufferedWriter bw = null;
		
		try{
			bw = new BufferedWriter(
						new FileWriter(path));
			bw.write(account);
			
		}catch(Exception e){
			return false;
		}finally{
			if (bw!=null){
				try{ bw.close(); }catch(Exception e){}
			}
		}
		
		return true;
	}

	// アカウントをファイルから読み込む
	public static String loadAccountFromSd(String path){

		if (path == null) return null;
		
		String account = null;
		FileInputStream fis = null;
		
		try{
			fis = new FileInputStream(path);
			
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			String str = new String(buffer);
			
			// 文字列チェック
			if (38 < str.length() && 100 > str.length()){
				account = str;
			}
			
		}catch(Exception e){
		}finally{
			if (fis!=null){
				try{ fis.close(); }catch(Exception e){}
			}
		}
		
		return account;
	}

}
