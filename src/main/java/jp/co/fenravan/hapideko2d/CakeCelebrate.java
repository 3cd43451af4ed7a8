/*
 * Runs the cake celebration screen, where the user lights the candles and then blows them out to
 * start a smoke, cracker and confetti show that ends with navigation buttons. Candles are lit by
 * dragging btnFire onto each candle or all at once with btnLight. They are blown out by holding
 * and moving a touch for 1.5 s, or by loud microphone input from SoundSwitch. curState carries
 * progress from WAIT through FIRE_DRAG and LIGHT_OFF to SMOKE, CRACKER, CONFETTI_FALL, EFFECT_END
 * and TITLE_BACK, then SAVE and END. It is advanced by touch and click handlers, the mic callback,
 * a 500 ms Handler loop and chained java.util.Timer tasks. candleFireList pairs each candle entity
 * with a lit flag, and listFire holds the flame sprites so later steps can swap or kill their
 * animation.
 */
package jp.co.fenravan.hapideko2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenravan.hapideko2d.Base3DActivity.ButtonPlace;
import jp.co.fenravan.hapideko2dfree.R;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * ケーキお祝いモード
 * @category Activity
 */
public class CakeCelebrate  extends SubActivity implements View.OnClickListener {
	
	/**
	 * Position of the cake base model and the camera focus point, both applied in setup3DEntity.
	 */
	static final float basePosX = 0.0f;
	static final float basePosY = -35;
	static final float basePosZ = -350.0f;
	
	/**
	 * States are listed in the order the celebration reaches them; every transition is an
	 * assignment to curState in the handlers below, including ones made on Timer threads.
	 */
	enum ScreenState {
		WAIT,
		FIRE_DRAG,
		LIGHT_OFF,
		
		SMOKE,			// 煙
		CRACKER,		// クラッカー
		CONFETTI_FALL,	// 紙吹雪
		
		EFFECT_END,		// お祝いS終了
		TITLE_BACK,		// TOPめくり

		SAVE,			// データ保存
		END,			// 終了
	}
				
	ScreenState	curState;


	
	// 炎のY座標補正
	private static final int CANDLE_FIRE_Y_OFFSET = 27;
    
	// 炎のドラッグ配置
    Entity2D		dragFire;
    
    // 蝋燭に着火してるかどうか
    class CandleFirePos {
    	/**
    	 * A candle entity taken from cakeRenderer.listCandle; fire is set true by moveDragFire or
    	 * setCandleFire and is reset only by building a new entry in setup3DEntity.
    	 */
    	Entity2D ent;
    	boolean	fire;
    }

    /**
     * Flame sprites placed on lit candles; changeCandleAnim swaps their animation and
     * killCandleFire kills and clears them.
     */
    LinkedList<Entity2D>	listFire = new LinkedList<Entity2D>();
    /**
     * One entry per candle, filled by setup3DEntity; an empty list means the cake has no candles
     * and the celebration starts as soon as the lights go off.
     */
    ArrayList<CandleFirePos>	candleFireList = new ArrayList<CandleFirePos>();
    
	/**
	 * Animation data shared by every entity that uses it; frames are filled in onCreate, so these
	 * must be set up before any entity is created.
	 */
	SpriteData	spdFire1 = new SpriteData();
	SpriteData	spdFire2 = new SpriteData();
	SpriteData	spdSmoke = new SpriteData();
	SpriteData	spdConfetti = new SpriteData();
	SpriteData  spdLight = new SpriteData();
	SpriteData  spdCracker = new SpriteData();
	SpriteData  spdCrackerR = new SpriteData();
	
	SpriteData  spdStar = new SpriteData();

    /**
     * Number of CrackerEndTimer ticks so far; onEnter resets it to 0, and the tick at count 0
     * clears the scene and adds the stars.
     */
    int		confettiCount;		// 紙吹雪カウンタ
	
	ImageButton			btnBack;				// １つ前の画面へ
	ImageButton			btnLight;			// 蝋燭OFF
	ImageButton			btnCamera;
	ImageView			btnFire;				// ドラッグする炎

	/** ホームに戻るボタン */
	ImageButton			btnTitle;			// ホームに戻る
	/** データ保存ボタン */
	ImageButton			btnSave;
	/** ケーキ作成画面に戻るボタン */
	ImageButton			btnAgainCreate;		// ケーキ作成画面へ
	/** キャラセレ画面に戻るボタン */
	ImageButton			btnAgainCelebrate;
	
	/** free  アドフリくん */
	private AdfurikunLayout adfurikunView;
	/** free アドフリくん作成 */
	public void createAdfurikunView(Activity activity, RelativeLayout layout){
		
		// Builds the banner at the ad_width by ad_height dimensions, bottom-centred in the given
		// layout, and starts ad rotation; called from onEnter and TitleBack on the free build.
		Resources res = activity.getResources();
		int ad_width = res.getDimensionPixelSize(R.dimen.ad_width);
		int ad_height = res.getDimensionPixelSize(R.dimen.ad_height);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ad_width, ad_height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		adfurikunView = new AdfurikunLayout(activity);

		
		layout.addView(adfurikunView, params);
		
		adfurikunView.setAdfurikunAppKey("YOUR_ADFURIKUN_APP_KEY");

		adfurikunView.startRotateAd();

		
	}
	
		
    
	// 一定時間更新下場合のタイミング(ms)
	static final int CALLBACK_INTERVAL_MS = 500;
	// 一定時間更新用ハンドラ
	Handler loopHandler = new Handler();
	// 一定時間呼び出し関数
	Runnable loopRunnable;
	
	@Override
	public void onCreate() {
		// Creates the buttons and sprite animations once; positions, renderer entities and the
		// state are set later in onEnter.
		Log.i("onCreate:CakeCelebrate", "Hapi");
		
		Memory.getInstance().MemoryCheck();

		btnBack = createImageButton(R.drawable.btn_back);
		btnLight = createImageButton(R.drawable.btn_light);	
		btnCamera = createImageButton(R.drawable.btn_camera);
	    btnFire = new ImageView(baseActivity);
	    btnFire.setImageResource(R.drawable.btn_fire);
	    
		// ボタンイベント
		btnBack.setOnClickListener(this);
		btnLight.setOnClickListener(this);			
		btnCamera.setOnClickListener(this);			
		
		// Each inner array is one frame of four ints handed to SpriteData.setFrameData together
		// with a trailing int.
		spdFire1.setFrameData( 	new int[][]{new int[]{101,386,24,59},   
											new int[]{76,386,24,59},
											new int[]{36,452,24,59}
											},200);

		
		spdFire2.setFrameData( 	new int[][]{new int[]{244,447,36,64},   
											new int[]{60,447,36,64},
											new int[]{96,447,36,64},
											new int[]{0,447,36,64}
											},100);

		spdSmoke.setFrameData( 	new int[][]{new int[]{188,366,56,146},   
				new int[]{132,366,56,146},
				new int[]{336,341,56,146},
				new int[]{280,341,56,146},
											},300);
		
		spdConfetti.setFrameData( 	new int[][]{new int[]{76,352,33,33},   
				new int[]{245,348,33,33},
				new int[]{413,358,33,33},
				new int[]{446,358,33,33},
				new int[]{479,358,33,33},
											},200);
		
		// spdLight, spdCracker and spdCrackerR each hold a single frame.
		spdLight.setFrameData( 	new int[][]{new int[]{0,371,75,75},   
		},10000);
		
		spdCracker.setFrameData( 	new int[][]{new int[]{392,391,120,120},  
		},10000);

		spdCrackerR.setFrameData( 	new int[][]{new int[]{512,391,-120,120},  
		},10000);
		
		

		spdStar.setFrameData( 	new int[][]{new int[]{ 0,341,30,30},   
				new int[]{34,343,20,20},
				new int[]{59,346,12,12},
		
		},400);

		// テクスチャリロード
        cakeRenderer.screenShotRequest();
        
    	// GAME_MODE_UPDATE has no lighting step: the light and fire buttons are hidden, and onEnter
    	// gives the camera button the send icon.
    	if(CommonData.gameMode == CommonData.GAME_MODE_UPDATE) {
    		btnLight.setVisibility(View.INVISIBLE);
    		btnFire.setVisibility(View.INVISIBLE);
    	}
		
	}
	
	private ProgressDialog progDlg;
	
	private Runnable mRunnable;
	private Handler mHandler=new Handler();					// ハンドラーインスタンス生成
	private SoundSwitch mSoundSwitch;						// SoundSwitchクラスのインスタンス生成
	private boolean isCelebrate;							// 音声入力でローソク点灯させる時、うるさい声を出した時に使う
	

	
	boolean	dontPlaySE;

	@Override
	public void onEnter() {
		Log.i("CakeCelebrate:onEnter", "Hapi");

		// ボタン位置設定
		setButtonPosition(btnBack, ButtonPlace.BOTTOM_LEFT, 30, 0, 0, 25);
		setButtonPosition(btnCamera, ButtonPlace.TOP_RIGHT, 0, 25, 30, 0);
		setButtonPosition(btnLight, ButtonPlace.BOTTOM_RIGHT, 0, 0, 30, 25);
		
		setButtonPosition(btnFire, ButtonPlace.TOP_LEFT, 30, 25, 0, 0);
		
		setup3DEntity();
		
		cakeRenderer.setupBGEntity();

		// Every entry restarts the scene from WAIT with zeroed confetti and mic counters.
		curState = ScreenState.WAIT;
		confettiCount = 0;
		micInputCount = 0;
		
		dontPlaySE = false;

    	if(CommonData.gameMode == CommonData.GAME_MODE_UPDATE) {
    		btnCamera.setImageResource(R.drawable.btn_send_cake);
    	}
		

		// Starts the 500 ms loop that drives onIntervalCallBack; onLeave and the leaving click
		// branches remove it.
		setupIntervalCallBack();
		
		// お祝いシーン以外から戻ってきたときは、ライトＯＦＦの状態にする（死んだ炎を復活させる）
		if(Base3DActivity.preActivity==3) {
			// Arriving with preActivity 3 puts the candles straight into the lit LIGHT_OFF state,
			// shows back and camera again, and restarts sound and mic input through onResume.
			lightOff();
			// 一度しか呼ばれないようにここでクリア
			Base3DActivity.preActivity = 0;
			btnBack.invalidate();
			btnBack.setVisibility(View.VISIBLE);
			btnCamera.invalidate();
			btnCamera.setVisibility(View.VISIBLE);
			
			onResume();
		}

		// free アドフリくん処理
		if (PackageComponent.isFreeApp(baseActivity)) {
			// The banner is skipped when the preActivity branch has already turned the lights off,
			// since lightOff also removes the ad.
			if(curState != ScreenState.LIGHT_OFF) {
				createAdfurikunView(baseActivity, mRelativeLayout);
			}
		}
		
	}

	@Override
	public void onLeave() {
		// Stops the interval loop and drops the candle bookkeeping so the next setup3DEntity
		// starts from an empty list.
		removeIntervalCallBack();
		candleFireList.clear();
		
		// free　アドフリくんを削除
		if (PackageComponent.isFreeApp(baseActivity)) {
			Advertisement.getInstance().remove();
		}
		
	}

	/** 音量の設定 */
	public short getVolume(int value){
		 // Maps the saved setting to a mic border volume of 21800 minus 1700 per step: 0 gives
		 // 21800, the default 4 gives 15000, 12 gives 1400; a larger setting lowers the border.
		 return (short)(21800 - (value * 10 * 170));
	}
	
	@Override
	public void onResume() {
		super.onResume();

		HPDLog.i("HPDECO", "CAKECELEBRATE : onResume");
		
		// BGMを再開
		SoundPlayer.getInstance().initBGM(baseActivity);
		
		// Each resume rebuilds the BGM player and a fresh SoundSwitch, and allows effect sounds
		// again.
		SoundPlayer.getInstance().playBGM(SoundPlayer.recordID);
		dontPlaySE = false;

		try{
			/* SoundSwitchクラスのインスタンスを生成 */
			mSoundSwitch = new SoundSwitch();
			
			// 音量の設定
			SharedPreferences prefs = baseActivity.getSharedPreferences("border_volume", 0);
			// With nothing stored under border_volume_key, the setting falls back to 4, giving a
			// border of 15000.
			mSoundSwitch.setBorderVolume(getVolume(prefs.getInt("border_volume_key", 4)));
			
			/* 呼び出す処理を定義 */
			mSoundSwitch.setOnVolumeReachedListener(new SoundSwitch.OnReachedVolumeListener (){
				@Override
				public void onReachedVolume(short volume) {
					/* SoundSwitchクラス内からの呼び出しではなく、例えばUIスレッドなどから処理を呼び出したい場合 */
					//mRunnableに対してPostする。
					mHandler.post(mRunnable);
				}
			});
			
			

			// isCelebrate is set by onMicVolume and read by onIntervalCallBack; it is cleared only
			// here.
			isCelebrate = false;

			// mRunnable is assigned before the mic thread starts, so the listener's posts run
			// onMicVolume on mHandler's thread instead of the mic thread.
			mRunnable=new Runnable(){
				@Override
				public void run() {
					/* ターゲットボリュームを超えたときの処理 */
					onMicVolume();
				}
			};
			
			/* マイク入力取得スレッドを生成 */
			Thread switchThread = new Thread(mSoundSwitch);
			/* マイク入力取得スレッドを開始 */
			switchThread.start();
			
			/* クラス変数起動までにスリープ */
            Thread.sleep(100);
						
		} 
		catch(Exception e)
		{
			// 例外処理
			HPDLog.w(getClass().getName(), "onResume error : " + e );
		}

		cakeRenderer.setFrustumOffset(-10.0f);
		
	}


	@Override
	public void onPause() {
		// Stops mic capture and all sound; dontPlaySE makes the Timer tasks skip their effects
		// until onResume clears it.
		super.onPause();


		// マイクを止める
		mSoundSwitch.stop();
		// BGMを停止
		SoundPlayer.getInstance().stopBGM();
		SoundPlayer.getInstance().sleepBGM();

		// すべての効果音も停止
		SoundPlayer.getInstance().stopSE();
		dontPlaySE = true;
		
		HPDLog.i("HPDECO", "CAKECELEBRATE : onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	    // メモリ開放
	    Memory.cleanupView(glSurfaceView);
	    System.gc();

	}
	

	
	/** key Event処理(呼び出し) */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		final int action = event.getAction();
	    // Only the back key's down event is consumed; its up event and all other keys go on to the
	    // superclass.
	    if (action == KeyEvent.ACTION_DOWN){
	       final int keyCode = event.getKeyCode();
	       switch (keyCode){
	           case KeyEvent.KEYCODE_BACK :
	        	   // 戻るボタンは無効
	        	   return true;
	       }		    	
	    }
		return super.dispatchKeyEvent(event);
	}
	
	
	/** タッチイベント */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		long timeCur = System.currentTimeMillis();

		switch (event.getAction()) {        
        case MotionEvent.ACTION_DOWN:
        	// ファイアーボタンをドラッグ開始
        	if(curState == ScreenState.WAIT) {
        		// Dragging starts only when the touch lands inside btnFire's layout bounds while it
        		// is shown and the screen waits. isViewInside compares against getLeft and getTop,
        		// so event coordinates must be in the same parent space.
        		if(btnFire.getVisibility() == View.VISIBLE && isViewInside(btnFire, (int)event.getX(),(int)event.getY())) {
        			HPDLog.i("HPDECO", "down("+event.getX()+","+event.getY()+")");
        			curState = ScreenState.FIRE_DRAG;
        		}
        	}
        	
        	// Runs after the check above, so the same down event that enters FIRE_DRAG also
        	// creates the drag sprite.
        	switch(curState) {
        	// ドラッグ開始時にドラッグ用の炎を出す
        	case FIRE_DRAG :
        		createDragFire(event.getX(), event.getY());
        		break;
       		
       		// キャンドル点灯で息を吹きかける
        	case LIGHT_OFF:
        		 // Pressing while the candles burn shows the blown flame and starts timing the
        		 // blow.
        		 changeCandleAnim(spdFire2);
        		 blowStartTime = System.currentTimeMillis();
        		break;
        	}
        	
        	break;
        case MotionEvent.ACTION_MOVE:
        	switch(curState) {
        	case FIRE_DRAG: 
        		moveDragFire(event.getX(), event.getY());
        		break;
        	// A blow completes only on a move event more than 1500 ms after the press, e.g. press
        	// at t, move at t+1600 starts the celebration; a finger held perfectly still does not
        	// trigger it.
        	case LIGHT_OFF:
        		// 息吹きかけ処理
        		if((System.currentTimeMillis() - blowStartTime) > 1500 ) {
        			startCelebrateEvent();
        		}
        		break;
        	}
        	break;
        case MotionEvent.ACTION_UP:
        	switch(curState) {
        	case FIRE_DRAG: 
        		// Releasing mid-drag returns to WAIT and removes only the drag sprite; candles lit
        		// so far keep their flames and fire flags.
        		curState = ScreenState.WAIT;
        		killDragFire();
        		break;
        	case LIGHT_OFF:
           		 // Releasing ends the blow and restores the normal flame.
           		 changeCandleAnim(spdFire1);
        		break;
        	}
			break;
        }
		
		// The touch is never reported as consumed.
		return false;
		
	}
	
	// ローソク点灯時の音声入力で使用
   	int micInputCount;
	/**
	 * onMicVolume adds 3 per loud event and the interval loop subtracts 1 per 500 ms tick, so two
	 * events within one tick reach 6 and start the celebration, while events spaced a tick apart
	 * go 3, 2+3=5 and need a third.
	 */
	static final int MIC_INPUT_COUNT_MAX = 5;
   	
	/** 音声入力で呼ばれる(onResume()のmSoundSwitch.setOnVolumeReachedListener内で呼ばれる) */
	void onMicVolume() {
		HPDLog.i("HPDECO", "onMicVolume");
		
		// Mic events are ignored in every state except LIGHT_OFF.
		switch(curState) {
		case LIGHT_OFF:
			if(micInputCount==0) {
				// 炎を吹き消されて力入れた感じ
				changeCandleAnim(spdFire2);
			}
			// Only the first event after the count has fallen to 0 switches to spdFire2;
			// onIntervalCallBack switches back when the count drops below 1.
			micInputCount += 3;
			
			if(micInputCount > MIC_INPUT_COUNT_MAX) {
				isCelebrate = true;
			}
			
			break;
		}
		
	}
    long	blowStartTime;
    
    /** ローソク点火 */
	void lightOff() {
		// Turns on renderer lighting, lights every candle not already lit, hides the light and
		// fire buttons and enters LIGHT_OFF.
		cakeRenderer.setLightingEnable(true);
		
		setCandleFire();
		
		btnLight.setVisibility(View.INVISIBLE);
		btnFire.setVisibility(View.INVISIBLE);

		btnBack.setImageResource(R.drawable.btn_fire_setting);
		
		// spriteBrightness was computed from the candle count in setup3DEntity.
		cakeRenderer.set2DPartsBrightness(spriteBrightness);
		
		curState = ScreenState.LIGHT_OFF;
		// バナー広告を消す
		if (PackageComponent.isFreeApp(baseActivity)) {
			Advertisement.getInstance().remove();
		}
		
	}
	
	/** ローソク消灯 */
	void lightOn() {
		cakeRenderer.setLightingEnable(false);
		
		killCandleFire();
		
		btnLight.setVisibility(View.VISIBLE);
		btnFire.setVisibility(View.VISIBLE);
		
		setup3DEntity();
		
		curState = ScreenState.WAIT;
	}

	/** お祝いイベント開始 */
	void startCelebrateEvent() {
		// Leaving LIGHT_OFF here also stops the touch, mic and interval paths from calling this
		// method a second time.
		curState = ScreenState.SMOKE;
		changeCandleAnim(spdSmoke);	// 広がる.
		
		btnCamera.setVisibility(View.INVISIBLE);			
		btnBack.setVisibility(View.INVISIBLE);
		// ライトを暗くする
		cakeRenderer.set2DPartsBrightness(0.25f);
		cakeRenderer.setLightBrightness(0.25f);

		// Any earlier timer is cancelled so only one celebration chain runs.
		if ( mTimer != null )
		{
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		// The smoke plays for 1000 ms before SmokeEndTimer replaces it with the crackers.
		mTimer.schedule(new SmokeEndTimer(), 1000);
	}
	
	/** 煙開始演出のタイマー */
	class SmokeEndTimer extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, not the UI thread.
			curState = ScreenState.CRACKER; 
			
			// Removing all 2D entities also removes the candle flames still in listFire.
			cakeRenderer.removeAllEntity2D();

			Random rand = new Random(System.currentTimeMillis());
			
			// クラッカー
			for(int i = 0; i < 32; i++) {
				// Left burst: 32 confetti from (30, 60) with x and y velocities both in [20, 32).
				Entity2D	tmp = new Entity2D();
				tmp.setSpriteData(spdConfetti);
				tmp.setPosition(30, 60, 0);			// 固定座標
				tmp.projectionEnable = false;
				tmp.setVelocity(rand.nextFloat() * 12.0f + 20.0f, rand.nextFloat() * 12.0f + 20.0f, 0.0f);
				tmp.setColor(rand.nextFloat(), rand.nextFloat(), rand.nextFloat(), 1.0f);
				tmp.setIndex(rand.nextInt(3));		// 適当
				tmp.setActive(true);
				cakeRenderer.addEntity2D(tmp);
			}
			// Right burst mirrors the left from screenW/2 - 30, with x velocity in [-32, -20).
			for(int i = 0; i < 32; i++) {
				Entity2D	tmp = new Entity2D();
				tmp.setSpriteData(spdConfetti);
				tmp.setPosition(cakeRenderer.screenW/2 - 30, 60, 0);			// 固定座標
				tmp.projectionEnable = false;
				tmp.setVelocity(rand.nextFloat() * 12.0f - 32.0f, rand.nextFloat() * 12.0f + 20.0f, 0.0f);
				tmp.setColor(rand.nextFloat(), rand.nextFloat(), rand.nextFloat(), 1.0f);
				tmp.setIndex(rand.nextInt(3));		// 適当
				tmp.setActive(true);
				cakeRenderer.addEntity2D(tmp);				
			}
			
			// クラッカー本体
			{
				// The two cracker bodies sit at the same points the bursts start from.
				Entity2D tmp = new Entity2D();
				tmp.setSpriteData(spdCracker);
				tmp.setPosition(30, 60, 0);			// 固定座標
				tmp.projectionEnable = false;
				tmp.setActive(true);
				cakeRenderer.addEntity2D(tmp);
			}
			{
				Entity2D tmp = new Entity2D();
				tmp.setSpriteData(spdCrackerR);
				tmp.setPosition(cakeRenderer.screenW/2 - 30, 60, 0);			// 固定座標
				tmp.projectionEnable = false;
				tmp.setActive(true);
				cakeRenderer.addEntity2D(tmp);
			}
			
			// dontPlaySE is set while paused, so a Timer firing then stays silent.
			if(!dontPlaySE) {
				SoundPlayer.getInstance().playSE(SoundPlayer.SE_CRACKER);
			}
			
			if ( mTimer != null )
			{
				mTimer.cancel();
				mTimer = null;
			}
			mTimer = new Timer();
			// The first confetti tick comes 1000 ms after the crackers, then one every 500 ms.
			mTimer.schedule(new CrackerEndTimer(), 1000, 500);
		}
	}

	/** クラッカー発射 */
	class CrackerEndTimer extends TimerTask {
		static final int END_COUNT = 35;

		@Override
		public void run() {

			try {
				
				// Each tick sets CONFETTI_FALL again; the last tick overrides it with EFFECT_END.
				curState = ScreenState.CONFETTI_FALL;

				// 紙ふぶき
				Random rand = new Random(System.currentTimeMillis());

				// The first tick clears the cracker scene, plays the clap and adds 16 stars with
				// an 8000 ms life.
				if(confettiCount==0){
					cakeRenderer.removeAllEntity2D();
					
					if(!dontPlaySE) {
						SoundPlayer.getInstance().playSE(SoundPlayer.SE_CLAP);
					}

					for (int i = 0; i < 16; i++) {
						Entity2D tmp = new Entity2D();
						tmp.setSpriteData(spdStar);
						tmp.setPosition((rand.nextFloat() * 300.0f - 150.0f), rand.nextFloat() * 50.0f ,rand.nextFloat() * 200.0f - 350.0f);
						tmp.setLifeTime(8000);			// 適当
						tmp.setIndex(rand.nextInt(2));	// 適当
						tmp.setActive(true);				
						cakeRenderer.addEntity2D(tmp);				
					}

				}
				
				// 15回、落下させる
				if(confettiCount < 15){
					// Counts 0 to 14 each drop 4 confetti, 60 in all; counts 15 to 18 add nothing
					// and let them fall.
					for (int i = 0; i < 4; i++) {
						Entity2D tmp = new Entity2D();
						tmp.setSpriteData(spdConfetti);
						tmp.setPosition((rand.nextFloat() * 400.0f - 200.0f), rand.nextFloat() * 50.0f + 150.0f,rand.nextFloat() * 200.0f - 550.0f);
						tmp.setVelocity(0.0f, -(rand.nextFloat() * 4.0f + 4.0f), 0.0f);
						tmp.setColor(rand.nextFloat(), rand.nextFloat(), rand.nextFloat(), 1.0f);
						tmp.setIndex(rand.nextInt(3));			// 適当
						tmp.setLifeTime(5000);			// 適当
						tmp.setActive(true);				
						cakeRenderer.addEntity2D(tmp);				
					}
				}
				else if(confettiCount > 18) {
					// エフェクト終了.めくり表示
					curState = ScreenState.EFFECT_END;
					// Reached at count 19, the 20th tick, 1000 + 19 × 500 = 10500 ms after the
					// crackers; the next interval tick then moves EFFECT_END to TITLE_BACK.
					cancel();	// タイマー破棄 
					if ( mTimer != null )
					{
						mTimer.cancel();
						mTimer = null;
					}
				}
				
				confettiCount++;
				
			}
			catch(Throwable x) {
				HPDLog.w("HPDECO", "CrackerEndTimer:"+x.toString());
			}
		}
	}



	/** 3Dパーツ設置 */
	void setup3DEntity() {
		// ケーキ
		// メインモデル設定

		int i = CakeFile.getInstance().getSpongeColor();			// base get
		// The sponge color value indexes BaseSelect.MODEL_NAMES to pick the base model placed at
		// basePos.
		Entity3D entity = cakeRenderer.getCakeBaseEntity(0);	// main get

		entity.setModel(ResourceTable.getInstance().getModel(BaseSelect.MODEL_NAMES[i]));
		
		entity.setPosition(basePosX, basePosY, basePosZ);
		entity.setActive(true);

		{
			// The camera is aimed at the cake base before CakeFile places the candles into the
			// renderer.
			cakeRenderer.setCameraFocus(basePosX, basePosY, basePosZ);
			
			// ろうそく設置
			CakeFile.getInstance().setupEntity(cakeRenderer);
			
			// 炎位置設定
			Iterator<Entity2D> it = cakeRenderer.listCandle.iterator();
	    	// Every entity now in cakeRenderer.listCandle becomes an unlit CandleFirePos.
	    	while(it.hasNext()) {
	    		Entity2D ent = it.next();
	    		
	    		CandleFirePos cfp = new CandleFirePos();
	    		cfp.ent = ent;
	    		cfp.fire = false;
	    		// Entries are appended, not replaced. candleFireList is emptied in onLeave, in
	    		// TitleBack before it calls this, and in the onClick branches that leave the screen.
	    		candleFireList.add(cfp);
	    		

	    		
	    	}    		
	    	
    		// Light brightness grows with the candle count: 0 candles give 0.25, 5 give 0.5, 15
    		// give 1.0.
    		spriteBrightness = 0.25f + cakeRenderer.listCandle.size() * .05f;
    		cakeRenderer.setLightBrightness(spriteBrightness);
			
		}
		
	}
	    
    private float spriteBrightness;

	/** ボタンClickイベント */
	public void onClick(View v) {
		
		// FADE_MODE_OUT is set by every click that leaves this screen, so later clicks during the
		// fade are ignored and cannot navigate twice.
		if(cakeRenderer.getFadeMode() != CakeRenderer.FADE_MODE_OUT) {

			// The select sound plays for any click outside a fade-out, even when the click then
			// does nothing.
			SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
			
			// ライトON/OFF
			if( v == btnLight  ) {
				// btnLight works only from WAIT and lights every candle at once.
				if(curState == ScreenState.WAIT) {
					lightOff();
					
					// キャンドルが無かったら即クラッカー
					if(candleFireList.size() == 0) {
						startCelebrateEvent();
					}
				}

			}
			// 前の画面に戻る
			if( v == btnBack) {

				// In create or celebrate mode, back leads to a different screen depending on
				// whether the candles are burning.
				if(CommonData.gameMode == CommonData.GAME_MODE_CREATE || CommonData.gameMode == CommonData.GAME_MODE_CELEBRATE) {
					// 完成度自由
					
					if(ScreenState.LIGHT_OFF ==curState) {
						killCandleFire();
						
						// With candles burning, back tears down the loop, mic and renderer state
						// and switches to sub-activity 4 with returnActivity 2.
						Base3DActivity.returnActivity = 2;
						removeIntervalCallBack();
						loopRunnable = null;
						mSoundSwitch.stop();
						candleFireList.clear();
						
				        cakeRenderer.clearAll();

						baseActivity.changeSubActivity(4);

						hideButtons();
					}
					else {
						killCandleFire();
						
						hideButtons();
						
						// Before lighting, back opens MusicSelect with RETURN_TO 0 and finishes
						// this activity.
						Intent	intent = new Intent(baseActivity, MusicSelect.class);
						intent.putExtra("RETURN_TO",0);
						baseActivity.startActivity(intent);
						baseActivity.finish();

						cakeRenderer.setFadeMode(CakeRenderer.FADE_MODE_OUT);
					}
					
				}
				// コンテスト限定
				else {

					// In any other game mode, back opens LoadSave in MODE_PRESENT.
					hideButtons();
					
					Intent	intent = new Intent(baseActivity, LoadSave.class);
					intent.putExtra("MODE", LoadSave.MODE_PRESENT);
					baseActivity.startActivity(intent);
					baseActivity.finish();

					cakeRenderer.setFadeMode(CakeRenderer.FADE_MODE_OUT);
				}

			}
			// カメラ
			if( v == btnCamera) {
				
				// Nothing happens until the renderer holds a screenshot; without a mounted SD card
				// the camera button is hidden instead.
				if(cakeRenderer.getScreenShot() != null) {
					
					if( !baseActivity.isSDCardMounted()) {
						btnCamera.setVisibility(View.INVISIBLE);
						return;
					}
	
					// スクリーンショットを保存
			 		cakeRenderer.screenShotRequest();	// レンダラーに通知
			 		// After saving, both branches show the camera button again and ask about
			 		// uploading; one asks at once and the other after an OK on the saved-shot
			 		// message.
			 		baseActivity.saveScreenShot();		// 保存

					btnCamera.setVisibility(View.INVISIBLE);			
		
					if (PackageComponent.isHangame(baseActivity)) {
						btnCamera.setVisibility(View.VISIBLE);			
						uploadConfirmation();
					} else {
						AlertDialog.Builder adb = new AlertDialog.Builder(baseActivity);
						// メッセージを取得
						String msg = baseActivity.getString(R.string.screen_shot_msg);
						adb.setMessage(msg);
						adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								btnCamera.setVisibility(View.VISIBLE);										
								
								uploadConfirmation();
								
							}
						});
						adb.show();	
					}

				}
			}
			// ホームに戻るボタン
			if ( (v == btnTitle && curState == ScreenState.TITLE_BACK)) {
				if ( mTimer != null )
				{
					mTimer.cancel();
					mTimer = null;
				}
				removeIntervalCallBack();
				loopRunnable = null;
				mSoundSwitch.stop();
				candleFireList.clear();
				
		        cakeRenderer.clearAll();

				baseActivity.finish();
				cakeRenderer.setFadeMode(CakeRenderer.FADE_MODE_OUT);
				
				btnTitle.setVisibility(View.INVISIBLE);			
				btnSave.setVisibility(View.INVISIBLE);			
				btnAgainCreate.setVisibility(View.INVISIBLE);			
				btnAgainCelebrate.setVisibility(View.INVISIBLE);			
			}
			// データ保存ボタン
			if ( v == btnSave) {
				// Save is not gated by state; it requests a screenshot and sets SAVE, and the next
				// interval tick does the saving and navigation.
				btnTitle.setVisibility(View.INVISIBLE);			
				btnSave.setVisibility(View.INVISIBLE);			

				// ケーキをセーブするためのスクリーンショット開始
		 		cakeRenderer.screenShotRequest();	// レンダラーに通知
				curState = ScreenState.SAVE;
				
			}
			
			// ケーキ作りなおしボタン
			if (  (v == btnAgainCreate && curState == ScreenState.TITLE_BACK) ) {
				// Create-again clears the stored cake and mixed parts before returning to
				// sub-activity 0 with the standard BGM.
				CakeFile.getInstance().clear();
				cakeRenderer.listPartsMixList.clear();
				
				if ( mTimer != null )
				{
					mTimer.cancel();
					mTimer = null;
				}
				removeIntervalCallBack();
				loopRunnable = null;
				mSoundSwitch.stop();
				candleFireList.clear();
				
		        cakeRenderer.clearAll();
		        
		        // returnActivity 0 is set before changeSubActivity(0) is called.
		        Base3DActivity.returnActivity = 0;
				cakeRenderer.setFadeMode(CakeRenderer.FADE_MODE_OUT);
		        
				baseActivity.changeSubActivity(0);
				
				btnTitle.setVisibility(View.INVISIBLE);			
				btnAgainCreate.setVisibility(View.INVISIBLE);			

				SoundPlayer.getInstance().stopBGM();
				// BGMを再開
				SoundPlayer.getInstance().playBGM(SoundPlayer.BGM_STANDARD);
				
			}
			
			// キャラセレに戻るボタン
			if (  (v == btnAgainCelebrate && curState == ScreenState.TITLE_BACK) ) {
				
				// Celebrate-again shuts down like home but opens LoadSave in MODE_LOAD.
				if ( mTimer != null )
				{
					mTimer.cancel();
					mTimer = null;
				}
				
				removeIntervalCallBack();
				loopRunnable = null;
				mSoundSwitch.stop();
				candleFireList.clear();
		        cakeRenderer.clearAll();
		        
				Intent	intent = new Intent(baseActivity, LoadSave.class);
				intent.putExtra("MODE", LoadSave.MODE_LOAD);
				baseActivity.startActivity(intent);
				baseActivity.finish();		

				cakeRenderer.setFadeMode(CakeRenderer.FADE_MODE_OUT);
				
				btnTitle.setVisibility(View.INVISIBLE);			
				btnAgainCelebrate.setVisibility(View.INVISIBLE);			
			}
		}
		
	}
    
	/** アップロード(HAPLE)の可否を確認  */
    private void uploadConfirmation() {
    	// OK shows a non-cancelable spinner and uploads on a new thread; Cancel just closes the
    	// dialog.
    	try {
    		AlertDialog.Builder adb = new AlertDialog.Builder(baseActivity);
    		// メッセージを取得
    		String msg = baseActivity.getString(R.string.upload_image_msg);
    		adb.setMessage(msg);
        	adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
    				//アップロード
        			progDlg = new ProgressDialog(baseActivity);
        			progDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        			progDlg.setMessage(baseActivity.getString(R.string.upload_wait_msg));
        			progDlg.setCancelable(false);
        			progDlg.show();
        			
        			// The network request runs off the UI thread; uploadImage dismisses progDlg
        			// when done.
        			Thread t = new Thread(new Runnable() {
        				public void run() {
        					uploadImage();
    				    }
        			});
        			t.start();
        		}
        	});
        	adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        		}
        	});
        	adb.show();				
        	
    	}
    	catch(Exception e) {
    		HPDLog.w("HPDECO", "uploadImage:"+e.toString());
    	}
    }
    
    private void uploadImage() {
		try {
			// Sends the current screenshot as a JPEG at quality 100 in a multipart POST to the
			// upload_url string.
			Bitmap b = baseActivity.getScreenShotBitmap();
			byte[] byteData = SnapShot.bmpByte(b, Bitmap.CompressFormat.JPEG, 100);
			DefaultHttpClient client = new DefaultHttpClient();
			String url = baseActivity.getString(R.string.upload_url);
			HttpPost post = new HttpPost(url);

			HPDLog.i("HPDECO","connect to " + url);

			MultipartEntity entity = new MultipartEntity();
			post.setEntity(entity);

			// The image is the multipart part named data.
			InputStreamBody jpgBody = new InputStreamBody(new ByteArrayInputStream(byteData), "aaa.jpg");
			entity.addPart("data", jpgBody);

			// クライアントからリクエストを送信
			HttpResponse response = client.execute(post);

			int status = response.getStatusLine().getStatusCode();

			// A non-200 status is only logged; the spinner is still dismissed below.
			if (status != HttpStatus.SC_OK) {
				HPDLog.w("HPDECO", "upload error : status=" + status);
			} else {
				// レスポンス取得
				ByteArrayOutputStream oStream = new ByteArrayOutputStream();
				response.getEntity().writeTo(oStream);

				String responseMesg = oStream.toString().trim();
				HPDLog.i("HPDECO", "respnse[" + responseMesg + "]");
				
				if (responseMesg.startsWith("ok")) {
					// The text after the first colon is opened as a URI and this activity
					// finishes, e.g. ok:abc opens abc; with no colon, indexOf gives -1 and the
					// whole reply is used.
					String jumpUrl = responseMesg.substring(responseMesg.indexOf(':') + 1);
					HPDLog.i("HPDECO", jumpUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
	    		    baseActivity.startActivity(intent);

	    		    baseActivity.finish();
				}
			}
			// Releases the connection, whether or not the answer was read.
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			HPDLog.w("HPDECO", "uploadImage:" + e.toString());
		}
		// Runs after both success and a caught exception, so the spinner always closes.
		progDlg.dismiss();
	}
    
    /** ボタンを隠す */
    void hideButtons() {
		// Hides the four main buttons but not the end-of-show buttons created in TitleBack.
		btnBack.setVisibility(View.INVISIBLE);			
		btnLight.setVisibility(View.INVISIBLE);
		btnCamera.setVisibility(View.INVISIBLE);
		btnFire.setVisibility(View.INVISIBLE);

    }
    
    
    // ビューの重なり判定
    private boolean isViewInside(View v, int x, int y) {
    	// Uses the view's layout bounds; Rect.contains counts left and top as inside but right and
    	// bottom as outside.
    	Rect r = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    	return r.contains(x,y);
    }
    
    /**
     * Screen X is halved, e.g. 200 becomes 100.
     */
    float screenToGL_X(float x) {
    	return x / 2.0f;
    }

    /**
     * Screen Y is flipped against screenH, e.g. 436 with screenH 800 becomes 364.
     */
    float screenToGL_Y(float y) {
    	return cakeRenderer.screenH - y;
    }
    

	private float  endPosY = basePosY;
	private static Timer mTimer = null;
    boolean flg =false;
	
    /** 2Dドラッグ用のエンティティを生成 */
    void createDragFire(float sx, float sy) {
    	dragFire = new Entity2D();
    	dragFire.setSpriteData(spdFire1);
    	dragFire.projectionEnable = false;
    	// Drawn 64 px above the touch: touch (200, 500) with screenH 800 places the flame at (100,
    	// 364).
    	dragFire.setPosition(screenToGL_X(sx), screenToGL_Y(sy - 64), 0);				// 手書きSpriteの高さ
    	dragFire.setActive(true);
    	cakeRenderer.addEntity2D(dragFire);
    }

    /** 2Dドラッグ用のエンティティを 移動 */
    void moveDragFire(float sx, float sy) {
    	dragFire.setPosition(screenToGL_X(sx), screenToGL_Y(sy - 64), 0);
  		
  		// ろうそくに近づいたら炎を変更
  		Iterator<CandleFirePos> it = candleFireList.iterator();
  		// anyUnlit ends true only if some candle is still unlit after this move. Candles lit in this
  		// very call do not set it, so lighting the last one finishes the drag. With an empty
  		// candleFireList, anyUnlit stays false and the first move ends the drag at once.
  		boolean anyUnlit = false;
  		while(it.hasNext()) {
  			// ひとつのろうそくでも炎が無ければ消さない
  			CandleFirePos cfp = it.next();
  			if(!cfp.fire) {

      			// The candle hit test gets the halved X, like screenToGL_X, but the raw screen Y.
      			if(cfp.ent.isScreenRectInsideSmall(sx/2, sy)) {
      				HPDLog.i("HPDECO", "FIRE!!!!");
      				cfp.fire = true;
      				
          			Entity2D tmpEntity = new Entity2D();
          			tmpEntity.setSpriteData(spdFire1);
          			// The new flame sits CANDLE_FIRE_Y_OFFSET above the candle entity's position.
          			tmpEntity.setPosition(cfp.ent.x, cfp.ent.y + CANDLE_FIRE_Y_OFFSET, cfp.ent.z);
          			tmpEntity.setActive(true);
  					cakeRenderer.addEntity2D(tmpEntity);
  					// ろうそく用にListに保存 
  					listFire.add(tmpEntity);
      				
      			}
      			else {
      				anyUnlit = true;
      			}
  				
  			}
  		}
		// すべてのろうそくに炎が付いたら消す
        if(anyUnlit == false) {
    		// lightOff sets LIGHT_OFF, so this drag's ACTION_UP takes the LIGHT_OFF branch and
    		// never calls killDragFire on the nulled dragFire.
    		dragFire.kill();
    		dragFire = null;
    		// Starts blow timing from the moment the last candle is lit.
    		blowStartTime = System.currentTimeMillis();
    		lightOff();
    		// キャンドルが無かったら即クラッカー
    		if(candleFireList.size() == 0) {
    			startCelebrateEvent();
    		}
        }
    }
    
    /** 2Dドラッグ用のエンティティを 消滅 */
    void killDragFire() {
		// Called on ACTION_UP in FIRE_DRAG, while createDragFire's entity is still set.
		dragFire.kill();
		dragFire = null;
    }

    /** ろうそくに炎を表示 */
    void setCandleFire() {
    	// Lights only candles whose flag is false, so candles lit by dragging get no second flame.
    	Iterator<CandleFirePos> it = candleFireList.iterator();
    	while(it.hasNext()) {
    		CandleFirePos cfp = it.next();

    		if(cfp.fire == false) {
    			
    			Entity2D tmpEntity = new Entity2D();
    			tmpEntity.setSpriteData(spdFire1);
    			tmpEntity.setPosition(cfp.ent.x, cfp.ent.y + CANDLE_FIRE_Y_OFFSET, cfp.ent.z);
    			tmpEntity.setActive(true);
    			cakeRenderer.addEntity2D(tmpEntity);
    			// ろうそく用にListに保存 
    			listFire.add(tmpEntity);
				cfp.fire = true;
			}
    	}    		
    }    
    /** ろうそく炎を消す */
	void killCandleFire() {
		// Listに保存した炎を使用
		Iterator<Entity2D> it = listFire.iterator();
    	// Kills the sprites only; the fire flags in candleFireList stay as they are.
    	while(it.hasNext()) {
    		Entity2D ent = it.next();
    		// 2Dパーツを消す
    		ent.kill();
    	}
    	// リストから消す
    	listFire.clear();
	}

	/**
	 * ろうそくに表示されている炎を変える
	 * SpriteDataに変更
	 *  spdFire2=寂れた息吹き
	 */
	void changeCandleAnim(SpriteData spdata) {
		// Listに保存した炎を使用
		Iterator<Entity2D> it = listFire.iterator();
    	// Swaps the animation on every flame in listFire, so it affects only candles lit earlier.
    	while(it.hasNext()) {
    		Entity2D ent = it.next();
			
			ent.setSpriteData(spdata);
    		// 煙の時は表示位置を上にずらす
			if(spdata == spdSmoke) {
				// The 15-unit rise is applied on each call with spdSmoke, and startCelebrateEvent
				// makes that call once per show.
				ent.y += 15;
			}
    	}
	}
	
	
	/** インターバル設定 */
	void  setupIntervalCallBack() {
		// loopHandler was created with the object, so each run posts to that thread's looper.
		loopRunnable = new Runnable() {
			@Override
			public void run() {
				onIntervalCallBack();
				// Reposts itself every 500 ms until removeIntervalCallBack removes it.
				loopHandler.postDelayed(this, CALLBACK_INTERVAL_MS);
			}
		};
		loopHandler.postDelayed(loopRunnable, CALLBACK_INTERVAL_MS);
	
	}
	
	/** ローソク消灯処理遅延用 ローソク点灯からマイク入力で寂れるモードへチェンジ */
	void onIntervalCallBack() {
		
		// Ticks do work only in LIGHT_OFF, EFFECT_END and SAVE; other states wait for touches or
		// timers.
		switch(curState) {
		// ローソクについてる炎をしぼませる処理
		case LIGHT_OFF:
			// Decays the mic counter by one per tick; at 0 the flame goes back to spdFire1.
			if(micInputCount > 0) {
				
		    	micInputCount --;
		    	if(micInputCount < 1) {
		    		changeCandleAnim(spdFire1);
		    		
		    	}
			}
			
			// マイク入力が一定以上ならお祝い開始
			if(isCelebrate) {
				// startCelebrateEvent leaves LIGHT_OFF, so later ticks do not repeat it even
				// though isCelebrate stays true.
				startCelebrateEvent();
			}
			
			break;
			
		// お祝いエフェクト終了 TOPめくり開始
		case EFFECT_END:
			// The state changes before TitleBack runs, so the home and replay clicks already see
			// TITLE_BACK while their buttons are being created.
			curState = ScreenState.TITLE_BACK;
			TitleBack();
			break;
		// データ保存データをロードセーブ画面へ渡す
		case SAVE:
			// Stores the renderer's cake in CakeFile, then opens LoadSave in MODE_SAVE_CELEBRATE;
			// END keeps later ticks from doing this again.
			CakeFile.getInstance().set(cakeRenderer);
			Intent intent = new Intent(baseActivity, LoadSave.class);
			intent.putExtra("MODE", LoadSave.MODE_SAVE_CELEBRATE);
			baseActivity.startActivity(intent);
			baseActivity.finish();
			cakeRenderer.setFadeMode(CakeRenderer.FADE_MODE_OUT);
			
			curState = ScreenState.END;
			break;
			
		}
	}
	
	/** インターバル終了 */
	void removeIntervalCallBack() {
		// インターバルコールバック削除
		loopHandler.removeCallbacks(loopRunnable);
		
	}
	
	/**
	 * 画面のライト消去・ケーキマイナス
	 * タイトルボタン・セーブボタン・
	 */
	void TitleBack() {
		// Turns lighting off, removes the flames and rebuilds the cake with fresh unlit candle
		// entries before the end buttons appear.
		cakeRenderer.setLightingEnable(false);
		killCandleFire();
		candleFireList.clear();
		cakeRenderer.clearAll();
		setup3DEntity();
		
		
		// ホームに戻るボタン
		if( PackageComponent.isHangame(baseActivity)) { 
			// A new home button is built on each call; the isHangame layout uses larger margins
			// (120, 50) than the other (30, 25).
			btnTitle = createImageButton(R.drawable.btn_top_nhn);
			btnTitle.setOnClickListener(this);			
			setButtonPosition(btnTitle, ButtonPlace.BOTTOM_LEFT, 120, 0, 0, 50);
			btnTitle.setVisibility(View.VISIBLE);
		} else {
			btnTitle = createImageButton(R.drawable.btn_top);
			btnTitle.setOnClickListener(this);			
			setButtonPosition(btnTitle, ButtonPlace.BOTTOM_LEFT, 30, 0, 0, 25);
			btnTitle.setVisibility(View.VISIBLE);
		}
        
		// データ保存ボタン
		btnSave = createImageButton(R.drawable.btn_reserve);
		btnSave.setOnClickListener(this);			
        setButtonPosition(btnSave, ButtonPlace.BOTTOM_RIGHT, 0, 0, 30, 25);
        btnSave.setVisibility(View.VISIBLE);

        if(PackageComponent.isHangame(baseActivity)) {
			btnAgainCreate = createImageButton(R.drawable.btn_create_again_nhn);
			btnAgainCreate.setOnClickListener(this);
			setButtonPosition(btnAgainCreate, ButtonPlace.BOTTOM_RIGHT, 0, 0, 120, 50);
            btnAgainCreate.setVisibility(View.VISIBLE);
		} else {
			btnAgainCreate = createImageButton(R.drawable.btn_back);
			btnAgainCreate.setOnClickListener(this);			
			setButtonPosition(btnAgainCreate, ButtonPlace.BOTTOM_RIGHT, 0, 0, 30, 25);
			btnAgainCreate.setVisibility(View.VISIBLE);
		}
        
        if(PackageComponent.isHangame(baseActivity)) {
        	btnAgainCelebrate = createImageButton(R.drawable.btn_celebrate_again_nhn);
			btnAgainCelebrate.setOnClickListener(this);
			setButtonPosition(btnAgainCelebrate, ButtonPlace.BOTTOM_RIGHT, 0, 0, 120, 50);
        	btnAgainCelebrate.setVisibility(View.VISIBLE);
        } else {
			btnAgainCelebrate = createImageButton(R.drawable.btn_back);
			btnAgainCelebrate.setOnClickListener(this);			
			setButtonPosition(btnAgainCelebrate, ButtonPlace.BOTTOM_RIGHT, 0, 0, 30, 25);
			btnAgainCelebrate.setVisibility(View.VISIBLE);
		}

        // Outside the isHangame branch, both replay buttons are hidden, leaving only home and
        // save.
        if(PackageComponent.isHangame(baseActivity)) {
        	
	    	// In GAME_MODE_CREATE the save and celebrate-again buttons are hidden. In
	    	// GAME_MODE_CELEBRATE the save and create-again buttons are hidden. Other modes keep
	    	// all four.
	    	switch(CommonData.gameMode) {
	    	case CommonData.GAME_MODE_CREATE:
	    		btnAgainCelebrate.setVisibility(View.INVISIBLE);
				// データ保存ボタン無し
				btnSave.setVisibility(View.INVISIBLE);
	    		break;
	    	case CommonData.GAME_MODE_CELEBRATE:
	    		// ケーキ作成画面へ戻るボタン 削除
	    		btnAgainCreate.setVisibility(View.INVISIBLE);
				// データ保存ボタン無し
				btnSave.setVisibility(View.INVISIBLE);
	    		break;
	    	}
        } else {
        	btnAgainCreate.setVisibility(View.INVISIBLE);
        	btnAgainCelebrate.setVisibility(View.INVISIBLE);
        }
        
        // free アドフリくん処理
        if (PackageComponent.isFreeApp(baseActivity)) {
        	// The banner comes back on the free build now that the show is over.
        	createAdfurikunView(baseActivity, mRelativeLayout);
        }
        
        
        
	}
}
