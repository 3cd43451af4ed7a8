/*
 * Shows the logo centred on a full-screen landscape layout, then after LOGO_TIME milliseconds
 * starts Title and finishes. The delayed start is one Runnable kept in a field, so onDestroy can
 * cancel exactly that instance.
 */
package jp.co.fenravan.hapideko2d;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.fenravan.hapideko2dfree.R;

//----------------------------------------
// 会社ロゴを表示し、一定時間後にタイトルへ移る
//----------------------------------------
public class Logo extends Activity {
	static final int LOGO_TIME = 2000;

	private final Handler handler = new Handler();
	/**
	 * Held as a field because removeCallbacks only removes the same Runnable object that was
	 * posted.
	 */
	private final Runnable startTitle = new Runnable() {
		public void run() {
			startActivity(new Intent(Logo.this, Title.class));
			finish();				//アクティビティ終了
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Memory.getInstance().MemoryCheck();
		HPDLog.i("HPDECO", "Logo.onCreate()");

		//フルスクリーン
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//自動回転非許可
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		HPDRelativeLayout layout = new HPDRelativeLayout(this);
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.fenravan_logo);
		RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		prm.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(logo, prm);
		setContentView(layout);

		// Posted on the Handler created with the activity on the main thread, so Title is started
		// on the UI thread after 2000 ms.
		handler.postDelayed(startTitle, LOGO_TIME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving early (e.g. back key) must not start Title afterwards.
		handler.removeCallbacks(startTitle);
	}
}
