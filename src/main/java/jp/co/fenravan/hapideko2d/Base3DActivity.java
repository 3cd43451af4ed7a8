/*
 * Hosts the OpenGL cake view and switches among five sub-screens that share one renderer, surface
 * view and layout. onCreate builds the views, loads models and sprite data, and adds a
 * bottom-centred banner in the free build. It then sets up each distinct sub-screen once, shows a
 * loading dialog and enters the sub-screen named by the SUB extra. Lifecycle, touch and key events
 * are passed to whichever sub-screen is current. changeSubActivity defers a switch through a
 * Handler, and hideLoadDialog moves the dialog close onto the UI thread.
 */
package jp.co.fenravan.hapideko2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import jp.co.fenravan.hapideko2dfree.R;

/**
 * 3D画面 SUBで開くサブ画面を指定
 * 0:土台選択 1:デコ編集 2:キャンドル編集 3:お祝い 4:吹き消し練習(花火設定)
 */
public class Base3DActivity extends Activity {
	enum ButtonPlace {
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT,
	}

	static final String SPRITE_DATA_FILE = "sprite_data.csv";

	/** 0:ケーキ新規 1:アルバムから 2:お祝い→花火設定→お祝い */
	static int returnActivity;
	/** 3:花火設定からお祝いに戻る */
	static int preActivity;
	/**
	 * Passed to both the renderer and CakeFile in each onCreate, so a change takes effect the next
	 * time this activity is created.
	 */
	static boolean stereo3DUserEnabled = true;

	HPDRelativeLayout mRelativeLayout;
	GLSurfaceView glSurfaceView;
	CakeRenderer cakeRenderer;
	CakeEdit cakeEdit;
	SubActivity[] subActivities;
	SubActivity curSubActivity;
	ProgressDialog loadDialog;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Memory.getInstance().MemoryCheck();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		cakeRenderer = new CakeRenderer(this);
		cakeRenderer.setStereo3DEnable(stereo3DUserEnabled);
		CakeFile.getInstance().setStereo3DEnable(stereo3DUserEnabled);
		glSurfaceView = new GLSurfaceView(this);
		glSurfaceView.setRenderer(cakeRenderer);

		mRelativeLayout = new HPDRelativeLayout(this);
		setContentView(mRelativeLayout);
		mRelativeLayout.addView(glSurfaceView);

		// サブ画面に入る前にモデルとスプライトを読む
		ResourceTable.getInstance().loadAllModel(getAssets());
		ResourceTable.getInstance().loadSpriteData(getAssets(), SPRITE_DATA_FILE);

		if (PackageComponent.isFreeApp(this)) {
			// 広告を画面最下部の中央に配置
			RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			prm.addRule(RelativeLayout.CENTER_HORIZONTAL);
			prm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			Advertisement.getInstance().adViewRelative(this, mRelativeLayout, prm);
		}

		// デコ編集とキャンドル編集は同じCakeEdit
		cakeEdit = new CakeEdit();
		// Indexes 1 and 2 hold the same CakeEdit, so the loop skips index 2 to set it up and
		// create it only once; onDestroy skips the same index so it is destroyed once.
		subActivities = new SubActivity[] { new BaseSelect(), cakeEdit, cakeEdit, new CakeCelebrate(), new CakeTestFire() };
		for (int i = 0; i < subActivities.length; i++) {
			if (i != 2) {
				subActivities[i].setup(this, cakeRenderer, glSurfaceView, mRelativeLayout);
				subActivities[i].onCreate();
			}
		}

		loadDialog = new ProgressDialog(this);
		loadDialog.setMessage(getString(R.string.loading_msg));
		loadDialog.setCancelable(false);
		loadDialog.show();

		// SUB defaults to 0 when absent; a value outside 0 to 4 throws from the array index in
		// enterSubActivity.
		enterSubActivity(getIntent().getIntExtra("SUB", 0));
	}

	/**
	 * サブ画面の切り替え。呼び出し元のイベント処理が終わってから切り替える
	 */
	void changeSubActivity(final int index) {
		// curSubActivity is read when the post runs, so onLeave reaches whichever sub-screen is
		// current at that moment.
		handler.post(new Runnable() {
			public void run() {
				curSubActivity.onLeave();
				enterSubActivity(index);
			}
		});
	}

	private void enterSubActivity(int index) {
		// Indexes 1 and 2 share one object, so the edit mode must be set before onEnter to tell
		// them apart; other indexes leave the mode as it was.
		if (index == 1) {
			cakeEdit.setEditMode(CakeEdit.EditMode.DECO);
		} else if (index == 2) {
			cakeEdit.setEditMode(CakeEdit.EditMode.CANDLE);
		}
		curSubActivity = subActivities[index];
		curSubActivity.onEnter();
	}

	/** テクスチャ読み込み完了(GLスレッドから呼ばれる) */
	void hideLoadDialog() {
		// The dialog may only be touched on the UI thread, so the dismiss is posted there.
		runOnUiThread(new Runnable() {
			public void run() {
				loadDialog.dismiss();
			}
		});
	}

	boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	void saveScreenShot() {
		new SnapShot().saveScreen(cakeRenderer.getScreenShot(), new AlertDialog.Builder(this), cakeRenderer.isStereo3DEnable());
	}

	Bitmap getScreenShotBitmap() {
		return cakeRenderer.getScreenShot();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The GL surface follows the activity lifecycle first, then the current sub-screen is
		// told.
		glSurfaceView.onResume();
		curSubActivity.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		glSurfaceView.onPause();
		curSubActivity.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < subActivities.length; i++) {
			if (i != 2) {
				subActivities[i].onDestroy();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go straight to the current sub-screen, which hands them to its own gesture
		// detector.
		return curSubActivity.onTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The sub-screen sees each key first; only keys it does not handle reach the default
		// Activity handling.
		if (curSubActivity.dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
