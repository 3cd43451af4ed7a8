/*
 * Wraps android.util.Log for info, warning and error output behind one static switch, logEnable.
 * When logEnable is false, every method does nothing. Each method returns 0 whether or not it
 * logged.
 */
package jp.co.fenravan.hapideko2d;

import android.util.Log;

//-------------------------------------------------------
//ログのoff/on用クラス。
//本番では、log on/offに変えるだけで出し分けできるようにする
//-------------------------------------------------------
class HPDLog {
	private static boolean logEnable=true;
	public static int i(String org, String str) {
		if(logEnable) {
			Log.i(org, str);
		}
		return 0;
	}
	public static int w(String tag, String msg) {
		if(logEnable) {
			Log.w(tag, msg);
		}
		return 0;
	}
	public static int w(String tag, Throwable tr) {
		if(logEnable) {
			Log.w(tag, tr);
		}
		return 0;
	}
	public static int e(String tag, String msg) {
		if(logEnable) {
			Log.e(tag, msg);
		}
		return 0;
	}
}
