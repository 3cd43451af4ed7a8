/*
 * Runs the paid-version licence check through the market licensing library, keeping its state in
 * one shared instance. onCreate shows a spinner the user cannot cancel, then starts checkAccess
 * with this object as the callback. allow only dismisses the spinner. dontAllow and
 * applicationError both go to refuse, which shows an error toast and finishes the activity.
 * onDestroy releases the dialog and checker and clears the activity, so a refusal arriving later
 * does nothing.
 */
package jp.co.fenravan.hapideko2d;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import jp.co.fenravan.hapideko2dfree.R;

//----------------------------------------
// 有料版のライセンスチェック (マーケットのライセンスサービスで購入を確認する)
// 許可されなければエラーを表示してアクティビティを終了する
//----------------------------------------
public class AndroidMarketLicenseCheck implements LicenseCheckerCallback {
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	private static final AndroidMarketLicenseCheck instance = new AndroidMarketLicenseCheck();

	/**
	 * Set by onCreate and cleared by onDestroy, so at most one checker is alive at a time.
	 */
	private LicenseChecker checker;
	private Activity activity;
	private ProgressDialog progDlg;

	private AndroidMarketLicenseCheck() {
	}

	public static AndroidMarketLicenseCheck getInstance() {
		return instance;
	}

	/**
	 * Starts the check and shows licence_check_msg until the checker answers on the main looper.
	 */
	public void onCreate(Activity act) {
		HPDLog.i("HPDECO", "AndroidMarketLicenseCheck.onCreate()");
		// 前回のチェックが残っていれば解放する
		onDestroy();

		activity = act;
		checker = new LicenseChecker(act, BASE64_PUBLIC_KEY);

		progDlg = new ProgressDialog(act);
		progDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDlg.setMessage(act.getString(R.string.licence_check_msg));
		progDlg.setCancelable(false);
		progDlg.show();

		// Started only after the dialog is showing, so the answer always finds a dialog to
		// dismiss.
		checker.checkAccess(this);
	}

	public void onDestroy() {
		dismissDialog();
		if (checker != null) {
			checker.onDestroy();
			checker = null;
		}
		activity = null;
	}

	public void allow(int reason) {
		HPDLog.i("HPDECO", "AndroidMarketLicenseCheck : allow " + reason);
		dismissDialog();
	}

	public void dontAllow(int reason) {
		HPDLog.w("HPDECO", "AndroidMarketLicenseCheck : dontAllow " + reason);
		refuse();
	}

	public void applicationError(int errorCode) {
		HPDLog.w("HPDECO", "AndroidMarketLicenseCheck : applicationError " + errorCode);
		refuse();
	}

	// エラーを表示してアクティビティを終了する
	private void refuse() {
		dismissDialog();
		// An answer arriving after onDestroy has no activity left to finish.
		if (activity == null) {
			return;
		}
		Toast.makeText(activity, R.string.licence_check_error_msg, Toast.LENGTH_LONG).show();
		activity.finish();
	}

	private void dismissDialog() {
		if (progDlg != null) {
			progDlg.dismiss();
			// Nulled so a second dismiss, from onDestroy or a later answer, does nothing.
			progDlg = null;
		}
	}
}
