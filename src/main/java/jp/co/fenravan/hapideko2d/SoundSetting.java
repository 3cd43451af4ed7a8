/*
 * Lets the user turn BGM and sound effects on or off by writing the flgOnBGM and flgOnSE fields of
 * the shared SoundPlayer. The layout stacks the logo, a BGM row and an SE row, each placed BELOW
 * the previous one by id, with back and next buttons at the left and right edges. Each click sets
 * the matching flag, plays the select sound and redraws both ON/OFF pairs so the current choice is
 * opaque. The left and right buttons both open Base3DActivity at sub-screen 4 and finish this
 * activity.
 */
package jp.co.fenravan.hapideko2d;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.fenravan.hapideko2dfree.R;

//----------------------------------------
// サウンド設定画面 (BGM on/off, 効果音 on/off)
//----------------------------------------
public class SoundSetting extends Activity implements View.OnClickListener {
	private final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
	/**
	 * Fixed ids let the BELOW rules refer to the logo and the BGM row; they must stay distinct
	 * within this layout.
	 */
	private final int ID_LOGO = 101;
	private final int ID_BGM_ROW = 102;
	private final int ID_SE_ROW = 103;

	/**
	 * Opaque marks the current setting; the other button of the pair is dimmed to 0.4.
	 */
	private static final float ALPHA_SELECTED = 1.0f;
	private static final float ALPHA_UNSELECTED = 0.4f;

	HPDRelativeLayout settingLayout;
	ImageButton btnBgmOn;
	ImageButton btnBgmOff;
	ImageButton btnSeOn;
	ImageButton btnSeOff;
	ImageButton btnLeft;	//左ボタン
	ImageButton btnRight;	//右ボタン

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Memory.getInstance().MemoryCheck();
		HPDLog.i("HPDECO", "SoundSetting.onCreate()");

		//フルスクリーン
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//自動回転非許可
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		settingLayout = new HPDRelativeLayout(this);
		setContentView(settingLayout);

		// ロゴ (上部中央)
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.sound_setting_logo);
		logo.setId(ID_LOGO);
		RelativeLayout.LayoutParams prm_logo = new RelativeLayout.LayoutParams(WC, WC);
		prm_logo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		prm_logo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		prm_logo.setMargins(0, 10, 0, 10);
		settingLayout.addView(logo, prm_logo);

		// BGMの行
		btnBgmOn = createImageButton(R.drawable.setting_bar_on_nhn);
		btnBgmOff = createImageButton(R.drawable.setting_bar_off_nhn);
		// Row order comes only from these belowId arguments: BGM under the logo, SE under BGM.
		addRow(ID_BGM_ROW, ID_LOGO, R.drawable.bgm_nhn, btnBgmOn, btnBgmOff);

		// 効果音の行
		btnSeOn = createImageButton(R.drawable.setting_bar_on_nhn);
		btnSeOff = createImageButton(R.drawable.setting_bar_off_nhn);
		addRow(ID_SE_ROW, ID_BGM_ROW, R.drawable.sound_nhn, btnSeOn, btnSeOff);

		// 左右ボタン
		btnLeft = createImageButton(R.drawable.btn_back_setting_nhn);
		RelativeLayout.LayoutParams prm_left = new RelativeLayout.LayoutParams(WC, WC);
		prm_left.setMargins(10, 0, 0, 0);
		prm_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		prm_left.addRule(RelativeLayout.CENTER_VERTICAL);
		settingLayout.addView(btnLeft, prm_left);

		btnRight = createImageButton(R.drawable.btn_next_setting_nhn);
		RelativeLayout.LayoutParams prm_right = new RelativeLayout.LayoutParams(WC, WC);
		prm_right.setMargins(0, 0, 10, 0);
		prm_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		prm_right.addRule(RelativeLayout.CENTER_VERTICAL);
		settingLayout.addView(btnRight, prm_right);

		// Sets the initial alpha from the current SoundPlayer flags; otherwise both buttons of
		// each pair would look selected until the first click.
		updateButtons();
	}

	private ImageButton createImageButton(int resId) {
		ImageButton btn = new ImageButton(this);
		btn.setImageResource(resId);
		// Transparent background so only the image shows, and zero padding so the image fills the
		// button.
		btn.setBackgroundColor(0);
		btn.setPadding(0, 0, 0, 0);
		btn.setOnClickListener(this);
		return btn;
	}

	/**
	 * Adds one centred row "label + ON + OFF" below the view with id belowId.
	 */
	private void addRow(int rowId, int belowId, int labelResId, ImageButton on, ImageButton off) {
		LinearLayout row = new LinearLayout(this);
		row.setId(rowId);
		row.setOrientation(LinearLayout.HORIZONTAL);

		ImageView label = new ImageView(this);
		label.setImageResource(labelResId);
		row.addView(label, new LinearLayout.LayoutParams(WC, WC));
		row.addView(on, new LinearLayout.LayoutParams(WC, WC));
		row.addView(off, new LinearLayout.LayoutParams(WC, WC));

		RelativeLayout.LayoutParams prm_row = new RelativeLayout.LayoutParams(WC, WC);
		// CENTER_HORIZONTAL centres the row as a whole; the label and buttons inside it sit side
		// by side.
		prm_row.addRule(RelativeLayout.BELOW, belowId);
		prm_row.addRule(RelativeLayout.CENTER_HORIZONTAL);
		prm_row.setMargins(0, 10, 0, 10);
		settingLayout.addView(row, prm_row);
	}

	// 選択中のボタンを不透明、もう一方を半透明にする
	void updateButtons() {
		SoundPlayer sp = SoundPlayer.getInstance();
		// Example: flgOnBGM true gives ON 1.0 and OFF 0.4; false swaps the two.
		btnBgmOn.setAlpha(sp.flgOnBGM ? ALPHA_SELECTED : ALPHA_UNSELECTED);
		btnBgmOff.setAlpha(sp.flgOnBGM ? ALPHA_UNSELECTED : ALPHA_SELECTED);
		btnSeOn.setAlpha(sp.flgOnSE ? ALPHA_SELECTED : ALPHA_UNSELECTED);
		btnSeOff.setAlpha(sp.flgOnSE ? ALPHA_UNSELECTED : ALPHA_SELECTED);
	}

	public void onClick(View v) {
		SoundPlayer sp = SoundPlayer.getInstance();

		if (v == btnBgmOn) {
			sp.flgOnBGM = true;
		} else if (v == btnBgmOff) {
			sp.flgOnBGM = false;
		} else if (v == btnSeOn) {
			sp.flgOnSE = true;
		} else if (v == btnSeOff) {
			sp.flgOnSE = false;
		}
		// Played after the flags change, so turning SE off is silent and turning it on is heard.
		sp.playSE(SoundPlayer.SE_SELECT);
		updateButtons();

		// The left and right buttons fall through the flag branches unchanged, but the sound and
		// redraw above still run before leaving.
		if (v == btnLeft || v == btnRight) {
			// 火の設定画面へ戻る
			Intent intent = new Intent(this, Base3DActivity.class);
			// Index 4 of Base3DActivity's sub-screen array is the CakeTestFire instance.
			intent.putExtra("SUB", 4);
			startActivity(intent);
			finish();				//アクティビティ終了
		}
	}
}
