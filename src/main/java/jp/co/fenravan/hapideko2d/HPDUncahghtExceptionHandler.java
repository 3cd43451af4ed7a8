/*
 * Logs an uncaught exception, then logs one line per stack frame giving the class and method name.
 * All output goes through HPDLog, so it depends on that class's switch.
 */
package jp.co.fenravan.hapideko2d;

//*****************************************************
// 項　目　名：ハッピーデコレーション
// 内　　　容：未捕捉例外のログ出力（テスト用）
//*****************************************************
class HPDUncahghtExceptionHandler implements Thread.UncaughtExceptionHandler {
	public void uncaughtException(Thread thread, Throwable ex)
	{
		HPDLog.i("HPDECO", "uncaughtException--[" + ex.toString() + "]");
		StackTraceElement[] elem = ex.getStackTrace();
		for (int nCou = 0; nCou < elem.length; nCou++) {
			HPDLog
					.i("HPDECO", "   " + elem[nCou].getClassName() + "."
							+ elem[nCou].getMethodName());
		}
	}
}
