/*
 * Shows the ten save slots as a horizontally looping strip of thumbnails and acts on the centred
 * slot according to the MODE extra. Save modes show top and save buttons; the other modes show
 * back, edit and delete buttons, and a tap on the strip celebrates. A slot counts as used only
 * when the HPDPREF boolean saveslotN is true, and save and delete set that flag right after the
 * matching CakeFile call. Every exit goes through leave, which hides the buttons, starts the
 * fade-out and finishes 500 ms later, starting the next screen first when one is given.
 */
package jp.co.fenravan.hapideko2d;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import jp.co.fenravan.hapideko2dfree.R;

/**
 * アルバム(ロード・セーブ)画面
 * MODE 0,2 : 保存 / MODE 1,3 : お祝い・編集・削除 (3 はこのビルドでは 1 と同じ)
 */
public class LoadSave extends Activity implements View.OnClickListener
{
	static final int MODE_SAVE = 0;				// キャンドル編集からの保存
	static final int MODE_LOAD = 1;				// お祝いするケーキを選ぶ
	static final int MODE_SAVE_CELEBRATE = 2;	// お祝い画面からの保存
	static final int MODE_PRESENT = 3;			// プレゼント一覧(ここでは 1 と同じ)

	static final int SLOT_NUM = 10;

	private final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private final int FP = RelativeLayout.LayoutParams.MATCH_PARENT;

	/**
	 * Read once in onCreate, defaulting to MODE_LOAD; any value other than 0 or 2 behaves as a
	 * load mode.
	 */
	int mode;

	HPDRelativeLayout loadSaveLayout;
	HorizontalLoopView loopView;
	ImageView[] slotImage = new ImageView[SLOT_NUM];
	/**
	 * Kept beside slotImage so onDestroy can recycle each thumbnail; null for a slot that shows
	 * the empty image.
	 */
	private Bitmap[] slotBmp = new Bitmap[SLOT_NUM];

	ImageButton btn_save;
	ImageButton btn_top;
	ImageButton btn_edit;
	ImageButton btn_delete;
	ImageButton btn_back;

	HPDFadeInOut fade;

	private GestureDetector gestureDetector;

	private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			HPDLog.i(getClass().getName(), "onFling");
			// ストリップを慣性スクロール(停止後に中央寄せ)
			loopView.onFling(e1, e2, velocityX, velocityY);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			HPDLog.i(getClass().getName(), "onSingleTapUp");
			// ストリップ上のタップのみ、中央のスロットをお祝いする
			if (!isSaveMode() && isOnStrip(e)) {
				celebrate(loopView.getCurrentSelectItem());
			}
			return true;
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//先行してインスタンスを作成する場合
		Memory.getInstance().MemoryCheck();

		HPDLog.i("HPDECO", "LoadSave.onCreate()");

		//--------------------------------------------------------------------------------
		// 表示設定
		//--------------------------------------------------------------------------------
		//フルスクリーン
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//自動回転非許可
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		mode = getIntent().getIntExtra("MODE", MODE_LOAD);
		HPDLog.i("HPDECO", "LoadSave mode=" + mode);

		gestureDetector = new GestureDetector(this, simpleOnGestureListener);

		loadSaveLayout = new HPDRelativeLayout(this);
		setContentView(loadSaveLayout);

		// スロット一覧(横ループ)
		loopView = new HorizontalLoopView(this);
		// Slots are added in index order, so child i of the strip is slot i; getCurrentSelectItem
		// is used directly as the slot number in onClick and the tap handler.
		for (int i = 0; i < SLOT_NUM; i++) {
			slotImage[i] = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WC, WC);
			// 白枠(上下左右10px)が重ならないように余白を取る
			lp.setMargins(20, 10, 20, 10);
			loopView.addView(slotImage[i], lp);
			setSlotImage(i);
		}
		RelativeLayout.LayoutParams prm_loop = new RelativeLayout.LayoutParams(FP, WC);
		prm_loop.addRule(RelativeLayout.CENTER_VERTICAL);
		loadSaveLayout.addView(loopView, prm_loop);

		// Buttons left null in the other mode never match v in onClick and are skipped by
		// hideButtons.
		if (isSaveMode()) {
			btn_top = addButton(R.drawable.btn_top, RelativeLayout.ALIGN_PARENT_LEFT);
			btn_save = addButton(R.drawable.btn_reserve, RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			btn_back = addButton(R.drawable.btn_back, RelativeLayout.ALIGN_PARENT_LEFT);
			btn_edit = addButton(R.drawable.btn_edit, RelativeLayout.CENTER_HORIZONTAL);
			btn_delete = addButton(R.drawable.btn_delete, RelativeLayout.ALIGN_PARENT_RIGHT);
		}

		fade = new HPDFadeInOut();
		fade.setup(loadSaveLayout, this);
	}

	/**
	 * Each button is pinned to the bottom edge plus the given horizontal rule, with margins
	 * keeping it off the corners.
	 */
	private ImageButton addButton(int resId, int rule) {
		ImageButton btn = new ImageButton(this);
		btn.setImageResource(resId);
		btn.setPadding(0, 0, 0, 0);
		btn.setOnClickListener(this);
		RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(WC, WC);
		prm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		prm.addRule(rule);
		prm.setMargins(30, 10, 30, 25);
		loadSaveLayout.addView(btn, prm);
		return btn;
	}

	@Override
	protected void onResume() {
		super.onResume();
		HPDLog.i("HPDECO", "LoadSave.onResume()");
		// Runs on every resume, so returning to the album also fades in, not only the first
		// creation.
		fade.startFadeIn(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HPDLog.i("HPDECO", "LoadSave.onDestroy()");

		fade.destroy();
		// 外してから解放(Drawable が null のまま測定されないように)
		loadSaveLayout.removeView(loopView);
		Memory.cleanupView(loopView);
		for (int i = 0; i < SLOT_NUM; i++) {
			if (slotBmp[i] != null) {
				slotBmp[i].recycle();
				slotBmp[i] = null;
			}
		}
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// 横向き以外では描画しない
		loadSaveLayout.setDrawEnable(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, and the activity returns the detector's result.
		return gestureDetector.onTouchEvent(event);
	}

	public void onClick(View v) {
		// Once a fade-out has started, clicks are ignored, so a second press cannot save, delete
		// or leave twice.
		if (fade.getFadeMode() == HPDFadeInOut.FADEMODE_OUT) {
			return;
		}
		// The centred slot is read once before the branch, so every button acts on the same slot.
		int slot = loopView.getCurrentSelectItem();

		if (v == btn_save) {
			SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
			// 手元のケーキを選択スロットに保存
			CakeFile.getInstance().write(this, slot);
			setSlotUse(slot, true);
			refreshSlot(slot);
		} else if (v == btn_delete) {
			SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
			// スロットのファイルを削除
			CakeFile.getInstance().delete(this, slot);
			setSlotUse(slot, false);
			refreshSlot(slot);
		} else if (v == btn_edit) {
			// Editing an empty slot stops here with the read_error toast and no sound.
			if (!checkSlot(slot)) {
				return;
			}
			SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
			CakeFile.getInstance().read(this, slot);
			// CakeEdit の Back でアルバムに戻る
			Base3DActivity.returnActivity = 1;
			Intent i = new Intent(this, Base3DActivity.class);
			i.putExtra("SUB", 1);	// デコレーション編集
			leave(i);
		} else if (v == btn_top || v == btn_back) {
			SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
			// アルバムを閉じる(下にタイトルが残っている)
			leave(null);
		}
	}

	/** 選択スロットを読み込んでお祝いへ */
	void celebrate(int slot) {
		// Same fade and empty-slot guards as edit; in save mode taps never reach here because the
		// tap handler checks isSaveMode first.
		if (fade.getFadeMode() == HPDFadeInOut.FADEMODE_OUT || !checkSlot(slot)) {
			return;
		}
		SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
		CakeFile.getInstance().read(this, slot);
		Intent i = new Intent(this, MusicSelect.class);
		i.putExtra("RETURN_TO", MusicSelect.RETURN_TO_LOAD);
		leave(i);
	}

	boolean isSaveMode() {
		return mode == MODE_SAVE || mode == MODE_SAVE_CELEBRATE;
	}

	/** 空きスロットなら read_error を表示して false */
	private boolean checkSlot(int slot) {
		// Example: slot 3 reads key saveslot3; a key never written counts as false, so a slot that
		// was never saved is treated as empty.
		if (!getSharedPreferences("HPDPREF", Activity.MODE_PRIVATE).getBoolean("saveslot" + slot, false)) {
			Toast.makeText(this, R.string.read_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void setSlotUse(int slot, boolean used) {
		// commit writes synchronously, so a following checkSlot sees the new value at once.
		getSharedPreferences("HPDPREF", Activity.MODE_PRIVATE).edit().putBoolean("saveslot" + slot, used).commit();
	}

	/** サムネイル(なければ empty)をスロットに設定 */
	private void setSlotImage(int slot) {
		// 古いビットマップはストリップが描画中の可能性があるので recycle しない
		slotBmp[slot] = CakeFile.getInstance().getThumbnailBmp(this, slot);
		// A null thumbnail falls back to the empty drawable.
		if (slotBmp[slot] != null) {
			slotImage[slot].setImageBitmap(slotBmp[slot]);
		} else {
			slotImage[slot].setImageResource(R.drawable.empty);
		}
	}

	/**
	 * スロット表示を更新する。HorizontalLoopView は onMeasure で描画用 Drawable と位置を取り直し、
	 * 選択スロットを中央に置く。
	 */
	private void refreshSlot(int slot) {
		setSlotImage(slot);
		loopView.requestLayout();
		loopView.invalidate();
	}

	private boolean isOnStrip(MotionEvent e) {
		// Only the vertical position is tested against the strip's window position, so a tap
		// anywhere across the strip's band counts; the bottom edge itself is excluded.
		int[] loc = new int[2];
		loopView.getLocationInWindow(loc);
		return e.getY() >= loc[1] && e.getY() < loc[1] + loopView.getHeight();
	}

	void hideButtons() {
		// Which buttons exist depends on the mode, so all five are listed and nulls are skipped.
		ImageButton[] btns = { btn_save, btn_top, btn_edit, btn_delete, btn_back };
		for (ImageButton b : btns) {
			if (b != null) {
				b.setVisibility(View.INVISIBLE);
			}
		}
	}

	/** フェードアウト後、次の画面を開いて(null なら開かずに)終了 */
	private void leave(final Intent it) {
		hideButtons();
		fade.startFadeOut(this);
		// The switch runs 500 ms after the fade-out starts; finish runs whether or not an intent
		// was given.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (it != null) {
					startActivity(it);
				}
				finish();				//アクティビティ終了
			}
		}, 500);
	}
}
