/*
 * Holds one permission name string constant, nested under a permission class.
 */
package jp.gr.java_conf.appdev.game.tactics;

/*
 * アプリ権限
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "jp.gr.java_conf.appdev.game.tactics.permission.C2D_MESSAGE";
	}
}
