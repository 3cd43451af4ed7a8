/*
 * Runs the title screen of the app as a fullscreen landscape Activity whose whole view tree is
 * built in code on a custom root layout. The buttons, title image, ad banner, upgrade popup and
 * information fetch differ between builds, chosen at run time through PackageComponent checks.
 * Taps go through onClick, which plays a sound, starts a fade-out and opens the next Activity 500
 * ms later, passing the chosen mode through the static fields of Base3DActivity and CommonData.
 * onResume, the main-thread handler and showPopupTask stage the upgrade popup, and the "HPDPREF"
 * preferences supply the 3D setting and the save-slot flags.
 */
package jp.co.fenravan.hapideko2d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import jp.co.fenravan.hapideko2dfree.R;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

// Main Activity
public class Title extends Activity implements View.OnClickListener {
	
	/**
	 * Created only in the free build by createAdfurikunView and null in every other build, so the
	 * lifecycle methods check it for null before forwarding calls.
	 */
	private AdfurikunLayout adfurikunView;
	
	/**
	 * Popup and close-button sizes are set once in onCreate from the window width, and each height
	 * is its width times the matching aspect.
	 */
	private float      popupAspect;
	private int        popupWidth;
	private int        popupHeight;
	private float      closeAspect;
	private int        closeWidth;
	private int        closeHeight;
	
	/**
	 * Display size read once in onCreate. It sizes the upgrade popup and positions its close
	 * button.
	 */
	private int windowWidth;
	private int windowHeight;
	
	final private int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
	
	/**
	 * View ids used both to find views and as anchors for the RelativeLayout LEFT_OF and RIGHT_OF
	 * rules. Together with the ids further down, the values 1 to 11 are all distinct, and any new
	 * id must not reuse one of them.
	 */
	final static private int BTN_ID_MAKECAKE   = 1;
	final static private int BTN_ID_CONGR      = 3;
	final static private int BTN_ID_URLJUMP    = 4;
	final static private int BTN_ID_MARKET_JUMP= 5;
	final static private int BTN_ID_CAKE_UPDATE= 6;
	final static private int BTN_ID_3D_ON_OFF  = 2;
	final static private int BTN_ID_ANCHOR	   = 11;	// 隠しアンカー
	final static private int BTN_SETTING	   = 7;
	
	/**
	 * Counts onResume calls and is read before it is incremented, which paces the upgrade popup.
	 */
	private int resumeCount = 0;
	
	
	// HappyDeco-NHN
	private final static int TV_NHN_INFO   = 8;
	private final static int IB_NHN_INFO   = 9;
	private final static int TV_NHN_VERSION = 10;
	private RelativeLayout.LayoutParams prm_nhn_info;
	private RelativeLayout.LayoutParams prm_nhn_icon;
	private RelativeLayout.LayoutParams prm_nhn_ver;
	/**
	 * Loaded from a string resource in onCreate and read later on the background thread started by
	 * showInformation.
	 */
	private String infoUrl;
	private TextView						version;
	private ImageView nhnInfoIcon = null;
	
	boolean done = false;
	final String gameID  = "GAME_ID_PLACEHOLDER";
	final String gameKey = "GAME_KEY_PLACEHOLDER";
	
	private final Context context = this;
	/**
	 * Built without a Looper argument while the Activity is constructed, so it is bound to the
	 * main thread, and showPopupTask posted through it may touch views.
	 */
	private final Handler handler = new Handler();
	
	private GoogleAd googlead;
	
	View view;
	private ImageView btn_anchor;
	private RelativeLayout.LayoutParams prm_anchor;
	
	private ImageButton btn_fire_setting;
	private RelativeLayout.LayoutParams   prm_fire_setting;
	private ImageButton btn_makecake;
	private RelativeLayout.LayoutParams   prm_makecake;
	private ImageButton btn_Other;
	private ImageButton btn_market_jump;
	private RelativeLayout.LayoutParams   prm_market_jump;
	private ImageButton btn_cake_update;
	private RelativeLayout.LayoutParams   prm_cake_update;
	private ImageButton btn_congrats;
	private RelativeLayout.LayoutParams   prm_congrats;
	private ImageButton btn_3DSwitch;
	private ImageButton btn_stereoAdjust;
	private ImageView titleImage;
	private ImageButton    btn_ameba_logo;// amebaロゴ
	private RelativeLayout.LayoutParams    prm_ameba_logo;
	private View             view_black;
	private RelativeLayout.LayoutParams    prm_black;
	private ImageButton      pic_upgrade_popup;
	private RelativeLayout.LayoutParams    prm_upgrade_popup;
	private ImageButton      btn_upgrade_popup_close;
	private RelativeLayout.LayoutParams    prm_upgrade_popup_close;
	private ImageView      pic_upgrade_popup_s;
	private RelativeLayout.LayoutParams    prm_upgrade_popup_s;
	
	/**
	 * Decoded in onCreate and recycled in onDestroy.
	 */
	private Bitmap bmp3Don;
	private Bitmap bmp3Doff;
	
	/**
	 * Set again on every onResume, so changes to the saveslot preferences made while this screen
	 * was paused are picked up.
	 */
	private boolean usingSlotExist;
	
	/**
	 * Set up on titleLayout in onCreate. Its fade mode decides whether onClick reacts at all.
	 */
	HPDFadeInOut fade;
	
	HPDRelativeLayout titleLayout;
    RelativeLayout    popupLayout;
    RelativeLayout    popupInnerLayout;
	PopupWindow       popupWindow;
	
	/**
	 * アド入れ
	 * 
	 */
	public void createAdfurikunView(Activity act, RelativeLayout layout) {
		
		// Width and height come from dimension resources in pixels, and the banner is pinned to
		// the bottom centre of the given layout.
		Resources res = act.getResources();
		int ad_width  = res.getDimensionPixelSize(R.dimen.ad_width);
		int ad_height = res.getDimensionPixelSize(R.dimen.ad_height);
		
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ad_width, ad_height);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		adfurikunView = new AdfurikunLayout(act);
		// The view is attached before the app key is set and rotation starts. Keeping it in the
		// field lets onResume, onPause and onDestroy forward to it.
		layout.addView(adfurikunView, adParams);
		adfurikunView.setAdfurikunAppKey("ADFURIKUN_APP_KEY_PLACEHOLDER");
		adfurikunView.startRotateAd();
	}

	/**
	 * デバッグモードか？
	 * 
	 * @param context Activityのthis
	 * @return true:有効 false:無効
	 */
	public static boolean isDebug(Context context) {

		boolean flag = false;

		// PackageManagerインスタンス生成
		PackageManager pm = context.getPackageManager();

		// ApplicationInfoインスタンス生成
		ApplicationInfo app = new ApplicationInfo();

		// ApplicationInfo取得
		try {
			app = pm.getApplicationInfo(
				context.getPackageName(),
				0
			);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup is treated as a non-debug build.
			return flag;
		}

		// Only the FLAG_DEBUGGABLE bit is tested, so other flags in app.flags do not affect the
		// result.
		if ((app.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
			flag = true;
		}

		return flag;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        Memory.getInstance().MemoryCheck();
        
        HPDLog.i("HPDECO", "Title.onCreate()");
        HPDLog.i("HPDECO", "ViewConfiguration.getLongPressTimeout()=" + ViewConfiguration.getLongPressTimeout());
        
        // フルスクリーン化
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // Must run before setContentView further down, because Android rejects window feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        WindowManager wm = (WindowManager)getSystemService( Context.WINDOW_SERVICE );
        Display    disp = wm.getDefaultDisplay();
        // Read right after landscape is requested, so these are the display dimensions at that
        // moment.
        windowWidth  = disp.getWidth();
        windowHeight = disp.getHeight();
       
        // Example: an 800-pixel-wide window gives popupWidth (int)(800*0.90)=720 and popupHeight
        // (int)(720*0.593)=426.
        popupAspect  = 0.593f;
        popupWidth    = (int) (windowWidth * 0.90f);
        popupHeight   = (int) (popupWidth * popupAspect);

        closeAspect  = 0.964f;
        // With popupWidth 720, closeWidth is (int)(720*0.124)=89 and closeHeight is
        // (int)(89*0.964)=85.
        closeWidth    = (int) (popupWidth * 0.124f);
        closeHeight   = (int) (closeWidth * closeAspect);
        
        infoUrl = getString(R.string.info_url);
        
		// Root of every view added below. onConfigurationChanged switches its drawing on and off.
		titleLayout = new HPDRelativeLayout(this);
		setContentView(titleLayout);
		
		// ポップアップ用のレイアウト
		popupLayout      = new RelativeLayout(this);
		popupInnerLayout = new RelativeLayout(this);
		
        // タイトル画像
		titleImage = new ImageView(this);
		
        // The free build is checked first, so it takes precedence over the hangame check. Only the
        // hangame branch picks an image by display height, and only when that height is exactly
        // 640.
        if (PackageComponent.isFreeApp(this)) {
        	// フリー版の場合
            titleImage.setImageResource(R.drawable.title_full_free);
        } else if (PackageComponent.isHangame(this)) {
			// NHN版の場合
			if (getWindowManager().getDefaultDisplay().getHeight() == 640) {
				titleImage.setImageResource(R.drawable.title_full_nhn_640);
			} else {
				titleImage.setImageResource(R.drawable.title_full_nhn);
			}
		} else {
			titleImage.setImageResource(R.drawable.title_full);
		}
        titleLayout.addView(titleImage);
        
        // Added after the title image, so the banner is drawn above it.
        if (PackageComponent.isFreeApp(this)) {
    		// 広告を画面最下部に配置
        	createAdfurikunView(this, titleLayout);
		}
        
        SharedPreferences pref = getSharedPreferences("HPDPREF", Activity.MODE_PRIVATE);
        
        // 3D設定の使用判断
        // This defaults to true when "stere3d_enable" has never been saved. The key string must
        // match whatever writes the preference.
        Base3DActivity.stereo3DUserEnabled = pref.getBoolean("stere3d_enable", true);
        
        // 3D ON OFFボタン表示用のビットマップを初期化
        bmp3Don  = BitmapFactory.decodeResource(getResources(), R.drawable.btn_3don);
        bmp3Doff = BitmapFactory.decodeResource(getResources(), R.drawable.btn_3doff);
        
        // スロット使用のセーブデータが存在するか
        usingSlotExist = checkSlotUseSetting();

        // 動的にボタンを追加
        int posAdd;
        // Bottom margin added to the lower button row in the non-hangame layout. The free build
        // lifts the row higher, so the makecake button gets a bottom margin of 110 there and 40
        // otherwise.
        if (PackageComponent.isFreeApp(this)) {
        	posAdd = 100;
        } else {
			posAdd = 30;
        }
        // Hangame layout: makecake sits bottom centre with cake_update to its left and congrats to
        // its right, each 22 pixels above the bottom. The fire setting button is at the top left
        // with the info icon to its right.
        if (PackageComponent.isHangame(this)) {
			// makecake
			btn_makecake = new ImageButton(this);
			btn_makecake.setId(BTN_ID_MAKECAKE);
			btn_makecake.setImageResource(R.drawable.btn_makecake_nhn);
			btn_makecake.setOnClickListener(this);
			btn_makecake.setPadding(0, 0, 0, 0);
			prm_makecake = new RelativeLayout.LayoutParams(WC, WC);
			prm_makecake.setMargins(0, 0, 0, 22);
			prm_makecake.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			prm_makecake.addRule(RelativeLayout.CENTER_HORIZONTAL);

			titleLayout.addView(btn_makecake, prm_makecake);

			// プレゼント更新
			btn_cake_update = new ImageButton(this);
			btn_cake_update.setId(BTN_ID_CAKE_UPDATE);
			btn_cake_update.setImageResource(R.drawable.btn_othercakes_nhn);
			btn_cake_update.setOnClickListener(this);
			btn_cake_update.setPadding(0, 0, 0, 0);
			prm_cake_update = new RelativeLayout.LayoutParams(WC, WC);
			prm_cake_update.setMargins(0, 0, 30, 22);
			prm_cake_update.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Relies on btn_makecake having received id BTN_ID_MAKECAKE above.
			prm_cake_update.addRule(RelativeLayout.LEFT_OF, BTN_ID_MAKECAKE);
			titleLayout.addView(btn_cake_update, prm_cake_update);
			
			// congrats
			btn_congrats = new ImageButton(this);
			btn_congrats.setImageResource(R.drawable.btn_congratulation_nhn);
			btn_congrats.setId(BTN_ID_CONGR);
			btn_congrats.setOnClickListener(this);
			btn_congrats.setPadding(0, 0, 0, 0);
			prm_congrats = new RelativeLayout.LayoutParams(WC, WC);
			prm_congrats.setMargins(30, 0, 0, 22);
			prm_congrats.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			prm_congrats.addRule(RelativeLayout.RIGHT_OF, BTN_ID_MAKECAKE);
			titleLayout.addView(btn_congrats, prm_congrats);
			
			// 花火設定
			btn_fire_setting = new ImageButton(this);
			btn_fire_setting.setId(BTN_SETTING);
			btn_fire_setting.setImageResource(R.drawable.btn_fire_setting_nhn);
			btn_fire_setting.setPadding(0, 0, 0, 0);
			btn_fire_setting.setOnClickListener(this);
			prm_fire_setting = new RelativeLayout.LayoutParams(WC, WC);
			prm_fire_setting.setMargins(40, 10, 0, 0);
			prm_fire_setting.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			prm_fire_setting.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			titleLayout.addView(btn_fire_setting, prm_fire_setting);

			// お知らせアイコン
			nhnInfoIcon = new ImageView(this);
			nhnInfoIcon.setId(IB_NHN_INFO);
			nhnInfoIcon.setImageResource(R.drawable.info_icon);
			prm_nhn_icon = new RelativeLayout.LayoutParams(WC, WC);
			prm_nhn_icon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			prm_nhn_icon.addRule(RelativeLayout.RIGHT_OF, BTN_SETTING);
			prm_nhn_icon.setMargins(20, 20, 0, 0);
			titleLayout.addView(nhnInfoIcon, prm_nhn_icon);

			// informationをセットするところ
			prm_nhn_info = new RelativeLayout.LayoutParams(WC, WC);
			// Places the information area at the top right and to the right of the info icon.
			prm_nhn_info.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			prm_nhn_info.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			prm_nhn_info.addRule(RelativeLayout.RIGHT_OF, IB_NHN_INFO);
			prm_nhn_info.setMargins(5, 20, 50, 0);
			
			// Returns at once, because the fetch and parsing run on a separate thread.
			showInformation();
		} else {
			// マーケット遷移
			btn_market_jump = new ImageButton(this);
			if (PackageComponent.isAmeba(this)) {
				// amebaでは別アプリ紹介画像
				btn_market_jump.setImageResource(R.drawable.btn_moreapp_ameba);
			} else  {
				btn_market_jump.setImageResource(R.drawable.btn_moreapp);
			}
			
			// 隠しアンカー
			btn_anchor = new ImageView(this);
			// Image-less view centred horizontally. It serves as the reference point for the
			// RIGHT_OF rule of btn_Other below.
			btn_anchor.setId(BTN_ID_ANCHOR);
			btn_anchor.setPadding(0, 0, 0, 0);
			prm_anchor = new RelativeLayout.LayoutParams(WC, WC);
			prm_anchor.setMargins(0, 0, 100, posAdd+10);
			prm_anchor.addRule(RelativeLayout.CENTER_HORIZONTAL);
			titleLayout.addView(btn_anchor, prm_anchor);
			
			// The bottom row is chained through ids: market_jump left of makecake, makecake left
			// of congrats, congrats left of Other, Other right of the anchor, and fire setting
			// right of Other. RelativeLayout resolves these by id, so a rule may name a sibling
			// that is added later.
			btn_market_jump.setId(BTN_ID_MARKET_JUMP);
			btn_market_jump.setPadding(0, 0, 0, 0);
			btn_market_jump.setOnClickListener(this);
			prm_market_jump = new RelativeLayout.LayoutParams(WC, WC);
			
			prm_market_jump.setMargins(75, 10, 0, posAdd+10);
			prm_market_jump.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			prm_market_jump.addRule(RelativeLayout.LEFT_OF, BTN_ID_MAKECAKE);
			
			titleLayout.addView(btn_market_jump, prm_market_jump);
			
			
			// makecake
			btn_makecake = new ImageButton(this);
			btn_makecake.setImageResource(R.drawable.btn_makecake);
			btn_makecake.setId(BTN_ID_MAKECAKE);
			btn_makecake.setPadding(0, 0, 0, 0);
			btn_makecake.setOnClickListener(this);
			prm_makecake = new RelativeLayout.LayoutParams(WC, WC);
			prm_makecake.setMargins(0, 10, 0, posAdd+10);
			prm_makecake.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			prm_makecake.addRule(RelativeLayout.LEFT_OF, BTN_ID_CONGR);
			
			titleLayout.addView(btn_makecake, prm_makecake);
			
			// congrats
			btn_congrats = new ImageButton(this);
			btn_congrats.setImageResource(R.drawable.btn_congratulation);
			btn_congrats.setId(BTN_ID_CONGR);
			btn_congrats.setPadding(0, 0, 0, 0);
			btn_congrats.setOnClickListener(this);
			prm_congrats = new RelativeLayout.LayoutParams(WC, WC);
			prm_congrats.setMargins(0, 10, 0, posAdd+10);
			prm_congrats.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			prm_congrats.addRule(RelativeLayout.LEFT_OF, BTN_ID_URLJUMP);
			
			titleLayout.addView(btn_congrats, prm_congrats);
			
			// 他の作品ボタン 
			btn_Other = new ImageButton(this);
			btn_Other.setId(BTN_ID_URLJUMP);
			btn_Other.setImageResource(R.drawable.btn_othercakes);
			btn_Other.setPadding(0, 0, 0, 0);
			btn_Other.setOnClickListener(this);
			// The field is reused for btn_Other. btn_congrats keeps the params instance it was
			// added with above.
			prm_congrats = new RelativeLayout.LayoutParams(WC, WC);
			prm_congrats.setMargins(0, 10, 0, posAdd+10);
			prm_congrats.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			prm_congrats.addRule(RelativeLayout.RIGHT_OF, BTN_ID_ANCHOR);
			
			titleLayout.addView(btn_Other, prm_congrats);
			
			// 花火設定
			btn_fire_setting = new ImageButton(this);
			btn_fire_setting.setImageResource(R.drawable.btn_fire_setting);
			btn_fire_setting.setPadding(0, 0, 0, 0);
			btn_fire_setting.setOnClickListener(this);
			prm_fire_setting = new RelativeLayout.LayoutParams(WC, WC);
			prm_fire_setting.setMargins(5, 10, 5, posAdd+18);
			prm_fire_setting.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			prm_fire_setting.addRule(RelativeLayout.RIGHT_OF, BTN_ID_URLJUMP );
			
			titleLayout.addView(btn_fire_setting, prm_fire_setting);
			
            // アップグレード用ポップアップ画像
            view_black = new View(this);
            // Black with alpha 0x66, so the title stays partly visible behind the popup.
            view_black.setBackgroundColor(0x66000000);
			prm_black = new RelativeLayout.LayoutParams(WC, WC);
			
			titleLayout.addView(view_black, prm_black);
			// Stays hidden until onResume fades it in.
			view_black.setVisibility(View.INVISIBLE);
			
            // Same size and centring as pic_upgrade_popup. It is added after that view, so it
            // draws on top, and showPopupTask fades it out to reveal the full image underneath.
            pic_upgrade_popup_s = new ImageButton(this);
            pic_upgrade_popup_s.setImageResource(R.drawable.pic_upgrade_popup_small_112);
            pic_upgrade_popup_s.setPadding(0, 0, 0, 0);
            pic_upgrade_popup_s.setOnClickListener(this);
            pic_upgrade_popup_s.setScaleType(ImageView.ScaleType.FIT_XY);
            pic_upgrade_popup_s.setBackgroundDrawable(null);
			prm_upgrade_popup_s = new RelativeLayout.LayoutParams(popupWidth, popupHeight);
			prm_upgrade_popup_s.setMargins(0, 0, 0, 0);
			prm_upgrade_popup_s.addRule(RelativeLayout.CENTER_IN_PARENT);
			
            pic_upgrade_popup = new ImageButton(this);
            pic_upgrade_popup.setImageResource(R.drawable.pic_upgrade_popup);
            pic_upgrade_popup.setPadding(0, 0, 0, 0);
            pic_upgrade_popup.setOnClickListener(this);
            pic_upgrade_popup.setScaleType(ImageView.ScaleType.FIT_XY);
            pic_upgrade_popup.setBackgroundDrawable(null);
			prm_upgrade_popup = new RelativeLayout.LayoutParams(popupWidth, popupHeight);
			prm_upgrade_popup.setMargins(0, 0, 0, 0);
			prm_upgrade_popup.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			titleLayout.addView(pic_upgrade_popup, prm_upgrade_popup);
			titleLayout.addView(pic_upgrade_popup_s, prm_upgrade_popup_s);

            btn_upgrade_popup_close = new ImageButton(this);
            btn_upgrade_popup_close.setImageResource(R.drawable.btn_close);
            btn_upgrade_popup_close.setPadding(0, 0, 0, 0);
            btn_upgrade_popup_close.setOnClickListener(this);
            btn_upgrade_popup_close.setBackgroundDrawable(null);
			// Puts the close button's top-left corner on the popup's top-left corner. An 800x480
			// window with a 720x426 popup gives marginLeft (800-720)*0.5=40 and marginTop
			// (480-426)*0.5=27.
			int marginLeft = (int)((windowWidth - popupWidth) * 0.5f);
			int marginTop = (int)((windowHeight - popupHeight) * 0.5f);
			prm_upgrade_popup_close = new RelativeLayout.LayoutParams(closeWidth, closeHeight);
			prm_upgrade_popup_close.setMargins(marginLeft, marginTop, 0, 0);
			prm_upgrade_popup_close.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			prm_upgrade_popup_close.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			titleLayout.addView(btn_upgrade_popup_close, prm_upgrade_popup_close);
		}
		// Checked independently of the hangame branch and placed at the top centre, above the
		// title image.
		if (PackageComponent.isAmeba(this)) {
			// amebaのロゴ
			btn_ameba_logo = new ImageButton(this);
			btn_ameba_logo.setImageResource(R.drawable.ameba_logo);
			btn_ameba_logo.setPadding(0, 0, 0, 0);
			btn_ameba_logo.setOnClickListener(this);
			btn_ameba_logo.setBackgroundDrawable(null);
			btn_ameba_logo.setScaleType(ImageView.ScaleType.FIT_START);
			prm_ameba_logo = new RelativeLayout.LayoutParams(WC, WC);
			prm_ameba_logo.setMargins(0, 0, 0, 0);
			prm_ameba_logo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			prm_ameba_logo.addRule(RelativeLayout.CENTER_HORIZONTAL);
			titleLayout.addView(btn_ameba_logo, prm_ameba_logo);
		}


		// Debuggable builds show versionName at the bottom right. If the package lookup fails,
		// only a log line is written and no label is added.
		if (isDebug(this)) {
			try {
				String       packageName = getPackageName();
				PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
				version = new TextView(this);
				version.setId(TV_NHN_VERSION);
				version.setTextColor(0xffffffff);
				String versionName = packageInfo.versionName;
				version.setText(versionName);
				prm_nhn_ver = new RelativeLayout.LayoutParams(WC, WC);
				prm_nhn_ver.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				prm_nhn_ver.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				titleLayout.addView(version, prm_nhn_ver);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(this.getClass().getName(), "package can not be found");
			}
		}
		
		fade = new HPDFadeInOut();
		
		// Runs after every view has been added to titleLayout.
		fade.setup(titleLayout, this);
		
	    // Same condition as in onDestroy, so the license check's onCreate and onDestroy stay
	    // paired.
	    if (PackageComponent.isPpvApp(this) && !PackageComponent.isAmeba(this)) {
			// ライセンスチェック（有料版・per_view）
	    	AndroidMarketLicenseCheck.getInstance().onCreate(this);
	    	
	    }
    }
	
	@Override
	protected void onResume() {
		super.onResume();

		// The counter is checked before it is incremented, so the upgrade popup sequence runs on
		// the 1st, 6th, 11th… resume of a build that has the popup (the hangame build has none).
		// The dark overlay fades in over 666 ms, and showPopupTask reveals the popup and close
		// button 2000 ms later.
		if (resumeCount % 5 == 0 && view_black != null) {
			AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
			alphaAnim.setDuration(666);
			view_black.startAnimation(alphaAnim);

			// Hides any popup views left visible from an earlier resume until showPopupTask runs
			// again.
			pic_upgrade_popup.setVisibility(View.INVISIBLE);
			pic_upgrade_popup_s.setVisibility(View.INVISIBLE);
			btn_upgrade_popup_close.setVisibility(View.INVISIBLE);
			view_black.setVisibility(View.VISIBLE);
			handler.postDelayed(showPopupTask, 2 * 1000);
		}
		resumeCount++;
		
		HPDLog.i("HPDECO", "Title.onResume()");
		// Sleeps the current BGM, then sets up sound effects and music for this screen.
		SoundPlayer.getInstance().sleepBGM();
		SoundPlayer.getInstance().initSE(this);
		SoundPlayer.getInstance().initBGM(this);
		
		usingSlotExist = checkSlotUseSetting();
		
		// Runs on every resume, so coming back from an Activity opened after a fade-out shows the
		// screen fading in again.
		fade.startFadeIn(this);
		
		PackageComponent.isFreeApp(this);
		
		HPDLog.i("HPDECO", "Resume Start");
		HPDLog.i("HPDECO", "Resume End");
		
		System.gc();
		
		// Null in builds without the ad banner.
		if (adfurikunView != null) {
			adfurikunView.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		HPDLog.i("HPDECO", "Title.onPause()");
		SoundPlayer.getInstance().sleepBGM();
		
		if (adfurikunView != null) {
			adfurikunView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HPDLog.i("HPDECO", "Title.onDestroy()");
		
        if (PackageComponent.isPpvApp(this) && !PackageComponent.isAmeba(this)) {
            // ライセンスチェック（有料版・per_view）
        	AndroidMarketLicenseCheck.getInstance().onDestroy();
        }
        
		// After recycling, these bitmaps can no longer be drawn.
		bmp3Don.recycle();
		bmp3Doff.recycle();
		
		SoundPlayer.getInstance().sleepSE();
		fade.destroy();

		if (adfurikunView != null) {
			adfurikunView.destroy();
		}
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		HPDLog.i("HPDECO","Title.onConfigurationChanged()");
		
		// Drawing of the root layout is enabled only in landscape.
		if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// 横向き以外では描画しない
			titleLayout.setDrawEnable(false);
		} else {
			titleLayout.setDrawEnable(true);
		}
	}

	@Override
	public void onClick(View v) {
		
		// Taps are dropped while getFadeMode() returns FADEMODE_OUT, before the click sound plays or any
		// transition starts.
		if (fade.getFadeMode() == HPDFadeInOut.FADEMODE_OUT) {
			return;
		}
		
		// Plays for every tap that gets past the fade check, including taps on the popup images.
		SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
		Intent intent;
		// Buttons not created in the current build stay null. The tapped view is never null, so
		// their branches never match.
		if (v == btn_makecake) {
			// The mode fields are set in the same call that posts the delayed start, so they are
			// in place before the posted runnable runs on the main thread 500 ms later. SUB=0 here
			// versus SUB=4 for the fire setting selects what Base3DActivity opens.
			CakeFile.getInstance().clear(); // 履歴情報をクリア
			Base3DActivity.returnActivity = 0; // どのActivityに戻るか

			intent = new Intent(this, Base3DActivity.class);
			intent.putExtra("SUB", 0);
			fade.startFadeOut(this);
			startActivityDelayed(intent, 500);
			CommonData.gameMode = CommonData.GAME_MODE_CREATE; // ケーキ新規
		} else if (v == btn_congrats) {
			intent = new Intent(this, LoadSave.class);
			intent.putExtra("MODE", LoadSave.MODE_LOAD); // 祝うモード
			fade.startFadeOut(this);
			startActivityDelayed(intent, 500);
			CommonData.gameMode = CommonData.GAME_MODE_CELEBRATE; // ケーキお祝いモード
		}  else if (v == btn_3DSwitch || v == btn_stereoAdjust) {
			
		} else if (v == btn_Other) {
			// Opens a URL from a string resource in a viewer and finishes this screen at once,
			// without a fade.
			Uri uri = Uri.parse(getString(R.string.bbs_url));
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			finish();
		} else if (v == btn_market_jump) {
			PackageComponent.marketLocationAlert(this);
		} else if (v == btn_fire_setting) {
			// 花火設定
			CakeFile.getInstance().clear(); // 履歴情報をクリア
			Base3DActivity.returnActivity = 0; // どのActivityに戻るか

			intent = new Intent(this, Base3DActivity.class);
			intent.putExtra("SUB", 4);
			fade.startFadeOut(this);
			startActivityDelayed(intent, 500);
			CommonData.gameMode = CommonData.GAME_MODE_TITLE;
		} else if (v == btn_ameba_logo) {
			PackageComponent.amebaLocation(this);
		} else if (v == btn_cake_update) {
			// btn_cake_update exists only in the hangame layout, and this check repeats that
			// condition.
			if (PackageComponent.isHangame(this)) {
				// プレゼント一覧モード
				intent = new Intent(this, LoadSave.class);
				intent.putExtra("MODE", LoadSave.MODE_PRESENT); // プレゼントモード
				fade.startFadeOut(this);
				startActivityDelayed(intent, 500);
				CommonData.gameMode = CommonData.GAME_MODE_UPDATE;
			}

		} else if (v == pic_upgrade_popup) {
			goToMarket(this, "jp.co.fenravan.happydecorationparty");
		} else if (v == btn_upgrade_popup_close) {
			// Views stay drawn while an animation is attached even after being set INVISIBLE, so
			// the overlay and the small image visibly fade over 333 ms before disappearing.
			float from = 1.0f;
			float to = 0.0f;
			AlphaAnimation alphaAnim = new AlphaAnimation(from, to);
			alphaAnim.setDuration(333);
			view_black.startAnimation(alphaAnim);
			pic_upgrade_popup_s.startAnimation(alphaAnim);
			view_black.setVisibility(View.INVISIBLE);

			pic_upgrade_popup.setVisibility(View.INVISIBLE);
			pic_upgrade_popup_s.setVisibility(View.INVISIBLE);
			btn_upgrade_popup_close.setVisibility(View.INVISIBLE);
		}
	}

	public void goToMarket(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted from onResume through the main-thread handler. It fades the small popup image from
	 * opaque to transparent while setting it INVISIBLE, and shows the full popup and its close
	 * button.
	 */
	private final Runnable showPopupTask = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
			alphaAnim.setDuration(666);
			pic_upgrade_popup_s.startAnimation(alphaAnim);

			pic_upgrade_popup.setVisibility(View.VISIBLE);
			pic_upgrade_popup_s.setVisibility(View.INVISIBLE);
			btn_upgrade_popup_close.setVisibility(View.VISIBLE);
		}
	};

	public void closePopup(Context context) {
	}

	/**
	 * The Handler is created on the calling thread, the main thread for onClick, and starts the
	 * Activity after delay milliseconds so the fade-out has time to play. Every caller passes 500.
	 */
	private void startActivityDelayed(final Intent intent, final int delay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
	       @Override
	       public void run() {
	           startActivity(intent);
	       }
		}, delay);
	}
	
	/** キー入力のイベントフィルタ */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events are filtered. Back finishes the Activity and returns false without
		// passing the event on, camera and search are consumed, and all other keys and all key-up
		// events go to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}


	/*-------------------------------------------------*
	 *	使用可能スロットが存在するかチェックするメソッド
	 * ********************************************** */
	boolean checkSlotUseSetting(){
		// Reads keys "saveslot0" to "saveslot"+(SLOT_NUM-1), where a missing key counts as false.
		// The result is true if any key is true, for example saveslot1 true out of three. The loop
		// does not stop early, and a SLOT_NUM of 0 yields false.
		SharedPreferences saveslot_setting = getSharedPreferences("HPDPREF", Activity.MODE_PRIVATE);
		boolean is_exist = false;
		for(int i = 0;  i < LoadSave.SLOT_NUM; i++){
			if(saveslot_setting.getBoolean("saveslot"+i, false)){
	            // BooleanのTrueが１つでも存在すれば true. すべて false なら falseのまま
				is_exist = true;
			}
		}
		return(is_exist);
	}


	/**
	 * HappyDeco-NHN お知らせ情報の取得
	 */
	void showInformation() {

		// Fetching and parsing run on a new thread. A malformed URL or any IOException ends it
		// silently.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				// URLに接続
				URL url;
				try {
					url = new URL(infoUrl);
				} catch (MalformedURLException e) {
					return;
				}
				// URLより文字列を取得
				Vector<String> nhnLine = new Vector<String>();
				try {
					InputStream inputStream = url.openStream();
					// Decodes the response as Shift_JIS, one String per line.
					InputStreamReader inputData = new InputStreamReader(inputStream, "SJIS");
					BufferedReader br = new BufferedReader(inputData);

					while (true) {
						String line = br.readLine();
						if (line == null) break;
						nhnLine.add(line);
					}
					br.close();
				} catch (IOException e) {
					return;
				}

				// NHNから受け取った情報を格納
				final class NHNInfo {
					public String title = null;
					public String link  = null;
				}

				Vector<NHNInfo> nhnInfoList = new Vector<NHNInfo>();

				for (String line : nhnLine) {
					Vector<String> lineInfo = new Vector<String>();
					// Splits a line at each "%%" and stops at the first "<br>". For
					// "title=Hi%%link_url=x%%<br>" this gives "title=Hi", "link_url=x" and the
					// empty text before "<br>". For "a%%b" only "a" is kept, because text after
					// the last "%%" is dropped without "<br>".
					while (line.contains("%%") || line.contains("<br>")) {
						if (line.contains("%%")) {
							String data = line.substring(0, line.indexOf("%%"));
							lineInfo.add(data);
							line = line.substring(line.indexOf("%%") + "%%".length());
						} else if (line.contains("<br>")) {
							String data = line.substring(0, line.indexOf("<br>"));
							lineInfo.add(data);
							break;
						}
					}
					NHNInfo nhnInfo = new NHNInfo();
					for (String info : lineInfo) {
						// The value is everything after the key's length, so a segment is read as
						// the key followed directly by its value. A line with no matching segments
						// still adds an entry with null title and link.
						if (info.contains("title=")) {
							nhnInfo.title = info.substring("title=".length());
						}
						if (info.contains("link_url=")) {
							nhnInfo.link  = info.substring("link_url=".length());
						}
					}
					nhnInfoList.add(nhnInfo);
				}
			}
		});
		thread.start();
	}



	/**
	 * タイトル画面のメイン 
	 */
	class TitleView extends SurfaceView
		implements SurfaceHolder.Callback, Runnable {
		
		private int dispX;
		private int dispY;
		
		private BitmapDrawable img_bg;
		
		private Thread thread;
		
		
		/**
		 * Registers itself for surface callbacks, reads the display size and decodes title_full
		 * into a drawable that doDraw stretches to that size.
		 */
		public TitleView(Context context) {
			super(context);

			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
			holder.setFixedSize(this.getWidth(), this.getHeight());
			
			setFocusable(true);
	        Display disp = ((WindowManager) context.getSystemService( Context.WINDOW_SERVICE)).getDefaultDisplay();
	        dispX = disp.getWidth();
	        dispY = disp.getHeight();
	        
	        Resources res = context.getResources();
			img_bg = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.title_full));
		}
		
		@Override
		public void run() {
			// Any exception from doDraw is logged rather than thrown, so unlockCanvasAndPost still
			// runs for the locked canvas.
			Canvas canvas = getHolder().lockCanvas();
			try {
				doDraw(canvas);
			} catch (Exception e) {
				HPDLog.w(this.getClass().getName(), "run error : " + e);
			}
			getHolder().unlockCanvasAndPost(canvas);
		}
		
		public void doDraw(Canvas canvas) {
			
			// The background is drawn only when the display rotation is ROTATION_90. Any other
			// rotation leaves the canvas untouched.
			int ori = Title.this.getWindowManager().getDefaultDisplay().getOrientation();
			
			HPDLog.i("HPDECO", "doDraw() : orientation=" + ori);
			
			if (ori == Surface.ROTATION_90) {
				canvas.save();
				
				img_bg.setBounds(0, 0, dispX, dispY);
				img_bg.draw(canvas);
				
				canvas.restore();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Each new surface gets a new thread that draws a single frame through run.
			thread = new Thread(this);
			thread.start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Interrupts the drawing thread and drops the reference. The next surfaceCreated makes
			// a fresh thread.
			thread.interrupt();
			thread = null;
		}
		
	}
}
