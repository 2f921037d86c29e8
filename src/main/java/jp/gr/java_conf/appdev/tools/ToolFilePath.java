package jp.gr.java_conf.appdev.tools;

/**
 * ファイルパス関連
 */
public class ToolFilePath {

	/**
	 * パス連結
	 * Joins dir and name with exactly one "/": ("/sdcard/", "/a.bak") and ("/sdcard", "a.bak")
	 * both give "/sdcard/a.bak". A null argument throws; the caller catches it.
	 */
	public static String connectPath(String dir, String name) {
		return( dir.replaceAll("/+$", "") + "/" + name.replaceAll("^/+", "") );
	}
}
