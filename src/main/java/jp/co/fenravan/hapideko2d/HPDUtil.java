/*
 * Debug helpers. One logs the size of the free native heap. The other installs
 * HPDUncahghtExceptionHandler as the default handler for threads that have no handler of their
 * own.
 */
package jp.co.fenravan.hapideko2d;

import android.os.Debug;

class HPDUtil {
	//------------------------------------
	// 空きメモリ表示
	//------------------------------------
	static void dispNativeHeapFree() {
		HPDLog.i("HPDECO","nativeHeapFree:" + Debug.getNativeHeapFreeSize());// android.os.Debug	
	}
	//------------------------------------
	// エラーハンドラ（デバグモード時実行）
	//------------------------------------
	static void setupDebug() {
		Thread.setDefaultUncaughtExceptionHandler(new HPDUncahghtExceptionHandler());		
	}
}
