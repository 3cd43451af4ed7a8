/*
 * Runs a candle-blowing practice screen over a rendered cake. onEnter lays out the back, step and
 * settings buttons around a seek bar, loads the cake and its candles through cakeRenderer, lights
 * every candle and starts a 500 ms interval loop. onResume starts a SoundSwitch thread whose
 * threshold comes from the saved seek-bar step. Each time SoundSwitch reports the threshold
 * reached, onMicVolume runs on the handler thread and adds 3 to micInputCount, and the interval
 * loop takes back 1 per tick. When the count passes MIC_INPUT_COUNT_MAX, the next tick turns the
 * flames to smoke and dims the scene, and one second later SmokeEndReTimer rebuilds and relights
 * the cake for another try.
 */
package jp.co.fenravan.hapideko2d;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenravan.hapideko2dfree.R;

/*
 * 蝋燭を吹き消すアクティビティ 
 * 吹き消す練習アクティビティ
 */
public class CakeTestFire extends SubActivity implements View.OnClickListener,
android.widget.SeekBar.OnSeekBarChangeListener{
	/**
	 * Height added to a candle entity's y to place its flame above it; changeCandleAnim raises
	 * smoke a further 15.
	 */
	private static final int CANDLE_FIRE_Y_OFFSET = 27;
	private ImageView fire_setting ;
	/**
	 * Position of the cake base model in 3D space; setup3DEntity also points the camera at it.
	 */
	static final float basePosX = 0.0f;
	static final float basePosY = -35.0f;
	static final float basePosZ = -350.0f;
	/**
	 * Animation state. onMicVolume and onIntervalCallBack only act in LIGHT_OFF, which lightOff
	 * sets, while the timer tasks move it to CRACKER and CONFETTI_FALL.
	 */
	enum ScreenState {
		WAIT,
		FIRE_DRAG,
		LIGHT_OFF,
		SMOKE,
		CRACKER,
		CONFETTI_FALL,
	};
	/**
	 * Pairs a candle entity from cakeRenderer.listCandle with whether a flame has been placed on
	 * it; setCandleFire and moveDragFire add a flame only where fire is false.
	 */
	class CandleFirePos {
		Entity2D ent;
		boolean fire;
	}
	ScreenState curState; //現在のアニメーション状態

	Entity2D dragFire; //ドラッグ中の火
	/**
	 * Each entry is added at the same moment a CandleFirePos.fire is set to true, so the two lists
	 * stay matched at one flame per lit candle.
	 */
	LinkedList<Entity2D> listFire = new LinkedList<Entity2D>(); //蝋燭に点されている火
	ArrayList<CandleFirePos> candleFireList = new ArrayList<CandleFirePos>();

	SpriteData spdFire1 = new SpriteData();
	SpriteData spdFire2 = new SpriteData();
	SpriteData spdSmoke = new SpriteData(); //煙
	SpriteData spdConfetti = new SpriteData(); //紙吹雪
	SpriteData spdLight = new SpriteData();	//ライト
	SpriteData spdCracker = new SpriteData();
	SpriteData spdCrackerR = new SpriteData();
	SpriteData spdStar = new SpriteData();	//星

	/**
	 * Tick counter for CrackerEndTimer, reset to 0 in onEnter; tick 0, ticks 0 to 14, ticks 33 to
	 * 35 and ticks above 35 each trigger a step of the confetti sequence.
	 */
	int confettiCount;
	/**
	 * When false, the next onEnter skips building the layout; onClick clears it when leaving for
	 * the sound settings screen, and onEnter sets it back to true.
	 */
	private boolean create_flag = true;

	/**
	 * Time in ms at which moveDragFire found every candle lit.
	 */
	long blowStartTime;

	/**
	 * Set by onMicVolume when micInputCount passes MIC_INPUT_COUNT_MAX; the next interval tick
	 * sees it and calls startCelebrateEvent, which clears it so the event starts once.
	 */
	private boolean isCelebrate; //クラッカーイベント発生中
	/**
	 * Brightness for the 2D parts and the light, computed in setup3DEntity from the candle count.
	 */
	private float spriteBrightness;
	/**
	 * Set in onPause so timer tasks that are still running skip their sound effects; cleared again
	 * in onEnter and onResume.
	 */
	boolean dontPlaySE;

	private ProgressDialog progDlg;		// プログレスダイアログ

	/**
	 * Both handlers are bound to the looper of the thread that constructs this object; mHandler
	 * carries mic events and the smoke-end rebuild from other threads onto it.
	 */
	private Handler mHandler = new Handler();
	Handler loopHandler = new Handler(); //インターバルコールバック用
	Runnable loopRunnable; //インターバルコールバック
	private Runnable mRunnable;

	static final int CALLBACK_INTERVAL_MS = 500; //コールバックの実行間隔[ms]

	ImageButton btnBack; //戻るボタン
	ImageButton btnLeft; //左ボタン
	ImageButton btnRight; //右ボタン
	ImageButton btnPre; //前へボタン
	ImageButton btnNext; //次へボタン

	private boolean fire_end = true;
	/**
	 * False from startCelebrateEvent until SmokeEndReTimer rebuilds the cake; while false, mic
	 * input is not counted, the select sound is muted and the back, left and right buttons do
	 * nothing.
	 */
	private boolean fire_ready = true;

	/**
	 * Invisible 15x15 view at the bottom centre that the seek bar and the step buttons are placed
	 * above.
	 */
	private ImageView anchor;

	private SeekBar seekBar;
	
	/**
	 * SharedPreferences file name and key for the threshold step 0 to 9; every read uses 4 as the
	 * default.
	 */
	public static final String SP_BORDER_VOLUME_KEY = "border_volume";
	public static final String BORDER_VOLUME_KEY = "border_volume_key";
	/**
	 * View ids so the RelativeLayout rules in onEnter can refer to the seek bar and the anchor.
	 */
	private final  int SEEKBAR_ID = 111;
	private final  int SEEKBAR_ANCHOR = 112;
	private SoundSwitch mSoundSwitch;
	
    /**
     * アクティビティ初期化(最初に1回だけ呼び出される)
     */
    @Override
	public void onCreate() {	
    	// Creates the views, listeners and sprite tables only; onEnter attaches the views to
    	// mRelativeLayout.
    	Log.i("onCreate:CakeTestFire","Hapi");
    	
		// ボタンを生成
    	btnBack = createImageButton(R.drawable.btn_back);
    	btnPre = createImageButton(R.drawable.btn_pre);
    	btnPre.setBackgroundDrawable(null);
    	btnNext = createImageButton(R.drawable.btn_next);
    	btnNext.setBackgroundDrawable(null);
    	// btnLeft and btnRight get a transparent background; their visibility changes only in
    	// onEnter under isHangame and in hideButtons.
    	btnLeft = createImageButton(R.drawable.btn_back_setting_nhn); 
    	btnLeft.setBackgroundColor(0);
    	btnRight = createImageButton(R.drawable.btn_next_setting_nhn);
    	btnRight.setBackgroundColor(0); 
    	fire_setting = new ImageView(baseActivity);
    	fire_setting.setImageResource(R.drawable.fire_setting_logo);
        fire_setting.setPadding(0, 0, 0, 0);
        
    	btnBack.setOnClickListener(this);
    	btnPre.setOnClickListener(this);
    	btnNext.setOnClickListener(this);
    	btnLeft.setOnClickListener(this);
    	btnRight.setOnClickListener(this);

    	anchor = new ImageView(baseActivity);
     	anchor.setId(SEEKBAR_ANCHOR); //アンカー用のダミーイメージ
     	
		// Seek bar range is 0 to 9, starting at the saved step; a drag is saved only on release,
		// in onStopTrackingTouch.
		SharedPreferences pref= baseActivity.getSharedPreferences(SP_BORDER_VOLUME_KEY,0);
        // シークバー
        seekBar = new SeekBar(baseActivity);
        seekBar.setMax(9);
        seekBar.setProgress(pref.getInt(BORDER_VOLUME_KEY, 4));
        seekBar.setId(SEEKBAR_ID); //ID振る
         
     	//シークバー用イメージ
        seekBar.setProgressDrawable(baseActivity.getResources().getDrawable(R.drawable.fire_setting_bg)); //つまみのBGを指定
        seekBar.setThumb(baseActivity.getResources().getDrawable(R.drawable.fire_setting)); //つまみの色を指定
    	seekBar.setThumbOffset(0);
     	seekBar.setOnSeekBarChangeListener(this);

     	// spdFire1 is the idle flame, spdFire2 replaces it while micInputCount is above zero, and
     	// spdSmoke replaces both when the candles are blown out.
     	spdFire1.setFrameData(new int[][]{{101,386,24,59},{76,386,24,59},{36,452,24,59}},200);
		spdFire2.setFrameData(new int[][]{{244,447,36,64},{60,447,36,64},{96,447,36,64},{0,447,36,64}},100);
		spdSmoke.setFrameData(new int[][]{{188,366,56,146},{132,366,56,146},{336,341,56,146},{280,341,56,146}},300);
		spdConfetti.setFrameData(new int[][]{{76,352,33,33},{245,348,33,33},{413,358,33,33},{446,358,33,33},{479,358,33,33}},200);
		spdLight.setFrameData(new int[][]{{  0,371,75,75}},10000);
		
		spdCracker.setFrameData(new int[][]{{392,391,120,120}},10000);
		// Uses the same 120-pixel-wide region as spdCracker, started from its right edge (512 -
		// 120 = 392) with a negative width, for the cracker placed at the right side.
		spdCrackerR.setFrameData(new int[][]{{512,391,-120,120}},10000);		

		spdStar.setFrameData(new int[][]{{0,341,30,30},{34,343,20,20},{59,346,12,12}},400);

		cakeRenderer.screenShotRequest();

		
	}
    
    
    /**
     * アクティビティ進入
     */
    @Override
	public void onEnter() {
    	Log.i("onEnter:CakeTestFire","Hapi");
		 // The layout block runs unless onClick cleared create_flag. Each view is removed before
		 // being added because a view that still has a parent cannot be added again.
		 if (create_flag) {
			
		      setButtonPosition( btnBack, Base3DActivity.ButtonPlace.BOTTOM_LEFT);
		      
		      // The anchor is placed first so the rules below that name SEEKBAR_ANCHOR and
		      // SEEKBAR_ID have a target; the seek bar is 367 wide and overlaps the anchor by its
		      // -12 bottom margin.
		      LayoutParams prm_seek_bar_anchor = new LayoutParams(15,15);
		      prm_seek_bar_anchor.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			  prm_seek_bar_anchor.addRule(RelativeLayout.CENTER_HORIZONTAL);							//水平
			  mRelativeLayout.removeView(anchor);
			  mRelativeLayout.addView(anchor, prm_seek_bar_anchor);
			  
			  LayoutParams prm_seek_bar = new LayoutParams(367, LayoutParams.WRAP_CONTENT);
			  
			  prm_seek_bar.setMargins(0, 0, 0, -12);
			  prm_seek_bar.addRule(RelativeLayout.ABOVE,SEEKBAR_ANCHOR); //アンカーのダミーイメージの上に指定		  
			  prm_seek_bar.addRule(RelativeLayout.CENTER_HORIZONTAL);				//水平
			  
			  mRelativeLayout.removeView(seekBar);	
			  mRelativeLayout.addView(seekBar, prm_seek_bar);
			  
			  LayoutParams prm_fire_setting = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			  prm_fire_setting.setMargins(10, 10, 0, 0);
			  mRelativeLayout.removeView(fire_setting);
			  mRelativeLayout.addView(fire_setting, prm_fire_setting);
			  
			  
			  
			  
		      // btnPre and btnNext sit above the anchor, on either side of the seek bar.
		      LayoutParams prm_pre = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		      prm_pre.setMargins(0, 0, 0, 0);
		      prm_pre.addRule(RelativeLayout.ABOVE,SEEKBAR_ANCHOR); //アンカーのダミーイメージの上に指定
		      prm_pre.addRule(RelativeLayout.LEFT_OF,SEEKBAR_ID);
		      mRelativeLayout.removeView(btnPre);	
		      mRelativeLayout.addView(btnPre, prm_pre);
		       
		       
		       
			  LayoutParams prm_next = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		      prm_next.setMargins(0, 0, 0, 0);
		      prm_next.addRule(RelativeLayout.ABOVE,SEEKBAR_ANCHOR); //アンカーのダミーイメージの上に指定
		      prm_next.addRule(RelativeLayout.RIGHT_OF,SEEKBAR_ID);
		      mRelativeLayout.removeView(btnNext);	
		      mRelativeLayout.addView(btnNext, prm_next);
		      
		      LayoutParams prm_left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		      prm_left.setMargins(10, 0, 0, 0);
		      prm_left.addRule(RelativeLayout.CENTER_VERTICAL);
		      prm_left.addRule(RelativeLayout.LEFT_OF);
		      mRelativeLayout.removeView(btnLeft);	
		      mRelativeLayout.addView(btnLeft, prm_left);
		      
		      LayoutParams prm_right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		      prm_right.setMargins(0, 0, 10, 0);
		      prm_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		      prm_right.addRule(RelativeLayout.CENTER_VERTICAL);
		      mRelativeLayout.removeView(btnRight);	
		      mRelativeLayout.addView(btnRight, prm_right);
		 }	   
		 create_flag = true;
		 
		 // setup3DEntity appends one CandleFirePos per candle and relies on candleFireList being
		 // empty, as it is on first entry and after onLeave.
		 setup3DEntity();
		 

		 cakeRenderer.setupBGEntity();
		 
		 curState = ScreenState.LIGHT_OFF;
		 
		 // micInputCount and confettiCount restart from 0 on each entry, so leftover blow input or
		 // celebration ticks don't carry over.
		 confettiCount = 0;
		 micInputCount = 0;
		 dontPlaySE = false;		 
		 //インターバルコールバックの登録
		 setupIntervalCallBack();
		 
		 // Lights every candle and sets LIGHT_OFF. With no candles the list is empty and the smoke
		 // event starts at once, which schedules the rebuild one second later.
		 lightOff();
		 
		 if(candleFireList.size() == 0) {
		 	 startCelebrateEvent();
		 }
		 
		 seekBar.setVisibility(View.VISIBLE);
		 
		 btnBack.setVisibility(View.VISIBLE);
		 btnPre.setVisibility(View.VISIBLE);
		 btnNext.setVisibility(View.VISIBLE);
		 
		 fire_setting.setVisibility(View.VISIBLE);
		 
		 // For the isHangame package the side buttons are shown in title mode and hidden
		 // otherwise; for other packages this code leaves their visibility unchanged.
		 if(PackageComponent.isHangame(baseActivity)){
		 
		 if(CommonData.gameMode == CommonData.GAME_MODE_TITLE){
		 btnLeft.setVisibility(View.VISIBLE);
		 btnRight.setVisibility(View.VISIBLE);
		 }
		 else{
			 btnLeft.setVisibility(View.INVISIBLE);
			 btnRight.setVisibility(View.INVISIBLE);
		 }
		 }

		 // Re-arms mic counting and clears any pending celebrate request from a previous visit.
		 this.fire_ready = true;
		 this.isCelebrate = false;
		 
		 // When returnActivity is 2, onResume is called directly so BGM and the mic listener start
		 // on this entry too.
		 if(Base3DActivity.returnActivity==2){
		       	onResume();
		 }
	}
    
    

    
    /**
     * アクティビティ退場(ボタンやタッチイベントを受け付けなくなる)
     */
    @Override
	public void onLeave() {
    	 //インターバルコールバックの削除
    	removeIntervalCallBack();
    	// Clearing the candle list lets the next onEnter rebuild it from the cake without
    	// duplicates; cancelling the static mTimer keeps a pending smoke-end rebuild from running
    	// after leaving.
    	candleFireList.clear();
    	 if (mTimer != null) {
    		 mTimer.cancel();
    		 mTimer = null;
    	 }
    }
    
    /**
     * Maps a seek-bar step to the SoundSwitch border as 21800 - step * 1700: step 0 gives 21800,
     * the default 4 gives 15000 and 9 gives 6500, all within short range.
     */
    public short getVolume(int diff) {
    	return (short)(21800 - (diff*10*170));
    }

    	  /**
    	   * Static, so it is shared across instances; only startCelebrateEvent assigns a new
    	   * Timer, and onLeave and onClick cancel it.
    	   */
    	  private static Timer mTimer = null;
	    /**
	     * Starts BGM and a new SoundSwitch on its own thread with the saved border; the
	     * reached-volume listener only posts mRunnable, so onMicVolume runs on mHandler's thread.
	     */
	    @Override
	    public void onResume() {
	        super.onResume();
          HPDLog.i("HPDECO","CAKECELEBRATE : onResume");

          SoundPlayer.getInstance().initBGM(baseActivity);
          SoundPlayer.getInstance().playBGM(SoundPlayer.recordID);
          
          dontPlaySE = false;
	        try {
            mSoundSwitch = new SoundSwitch();

			SharedPreferences pref= baseActivity.getSharedPreferences(SP_BORDER_VOLUME_KEY,0);
			int volume = pref.getInt(BORDER_VOLUME_KEY, 4);

			volume = getVolume(volume);

            mSoundSwitch.setBorderVolume((short)volume);

            mSoundSwitch.setOnVolumeReachedListener(new SoundSwitch.OnReachedVolumeListener() {
    			@Override
				public void onReachedVolume(short volume) {
       				mHandler.post(mRunnable);
    			}
    		});

            // mRunnable is assigned after the listener but before the thread starts, so it is set
            // by the time a volume report can be posted.
            mRunnable = new Runnable() {
    			public void run() {
    				onMicVolume();
    			}
    		};

            		new Thread(mSoundSwitch).start();
           // Blocks the calling thread for 100 ms after starting the mic thread; any exception in
           // this block, including an interrupt here, is only logged.
           Thread.sleep(100);
	        } catch (Exception e) {
	            HPDLog.w(getClass().getName(), "onResume error : " + e);
	        }

		cakeRenderer.setFrustumOffset(-10.0f);
	    }

	    @Override
	    public void onPause() {
	    	super.onPause();
	        // Stops mic detection and all sound; setting dontPlaySE keeps timer tasks from playing
	        // effects while paused.
	        mSoundSwitch.stop();
	        SoundPlayer.getInstance().stopBGM();
	        SoundPlayer.getInstance().sleepBGM();
	        SoundPlayer.getInstance().stopSE();
	        dontPlaySE = true;
	        HPDLog.i("HPDECO","CAKECELEBRATE : onPause");
	    }	
		
    /**
     * アクティビティ終了
     */
	@Override
	public void onDestroy() {
        // Releases the GL view through Memory.cleanupView after the superclass teardown, then
        // requests a garbage collection.
        super.onDestroy();
        Memory.cleanupView(glSurfaceView);
        System.gc();	
        }	
	/**
     * キーイベントのフックを行う
     */
	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {
		// A Back key press is consumed so the hardware key does nothing here; key releases and
		// other keys pass to the superclass.
		if (event.getAction () == KeyEvent.ACTION_DOWN) {
			switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK: return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}
    


    @Override
	//シークバーの値が変更されたときに呼ばれる
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	//シークバーのトラッキングが開始されたときに呼ばれる
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	//シークバーのトラッキングが停止されたときに呼ばれる
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saves and applies the step only when the drag ends, since onProgressChanged does
		// nothing; mSoundSwitch is null until onResume has run.
		SharedPreferences pref= baseActivity.getSharedPreferences(SP_BORDER_VOLUME_KEY,0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(BORDER_VOLUME_KEY, seekBar.getProgress());
    	editor.commit();

        if(mSoundSwitch != null) {
            mSoundSwitch.setBorderVolume(getVolume(seekBar.getProgress()));
        }
	}

    
    /**
     * タッチイベントのフックを行う
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports every touch as not handled by this screen.
        return false;
    }

	void onMicVolume() {
		HPDLog.i("HPDECO","onMicVolume");
		// Only LIGHT_OFF reacts. Two reports within one tick give 3 then 6, which passes 5 and
		// requests the celebration; with a tick between them the count goes 3, 2, 5, which is not
		// yet enough.
		switch (curState) {
		case WAIT:
			break;
		case FIRE_DRAG:
			break;
		case LIGHT_OFF:
			if(fire_ready){
				if(micInputCount==0) {
					// The first report after the count reaches 0 switches every flame to the
					// flickering spdFire2 sprite.
					changeCandleAnim(spdFire2);					
				}
				micInputCount += 3;
				if(micInputCount > MIC_INPUT_COUNT_MAX) {
					isCelebrate = true;
				}
			}
			break;
		case SMOKE:
			break;
		case CRACKER:
			break;
		case CONFETTI_FALL:
			break;
		}
	}
    
	void lightOff() {
		// Turns lighting on, adds flames to any unlit candles, applies the brightness from
		// setup3DEntity and enters LIGHT_OFF.
		cakeRenderer.setLightingEnable(true);
		setCandleFire();
		cakeRenderer.set2DPartsBrightness(spriteBrightness);
		curState = ScreenState.LIGHT_OFF;
	}
	
	void startCelebrateEvent() {
		// Clears isCelebrate and fire_ready first so no further mic input is counted and the event
		// is not started twice, then turns the flames to smoke and dims both light and 2D parts to
		// 0.25.
		isCelebrate = false;
		this.fire_ready = false;
		changeCandleAnim(spdSmoke);
		cakeRenderer.set2DPartsBrightness(0.25f);
		cakeRenderer.setLightBrightness(0.25f);	
	     // cancel() ends the old timer's thread. The reference is replaced here so that onLeave
	     // and onClick can reach the newest timer.
	     if (mTimer != null) {
	    		 mTimer.cancel();
	    		 mTimer = null;
	   	 }
		mTimer = new Timer();

       // SmokeEndReTimer runs once, one second later, and rebuilds the cake for another try.
       mTimer.schedule(new SmokeEndReTimer(), (1000));
	}

	



	void setup3DEntity() {
			//ケーキファイルを読み込む
			CakeFile cake = new CakeFile();
			// sampleLoad fills the cake description that picks the sponge and places the entities
			// below.
			cake.sampleLoad();

			String spongeNames[] = {
				"base/sponge",
				"base/sponge2",
				"base/sponge3",
			};
			
			
		// どのスポンジを使うかはファイル記述で決定
		int sponge = cake.getSpongeColor();
		
		Entity3D ent = cakeRenderer.getCakeBaseEntity(0);
		// getSpongeColor is used as an index into spongeNames, so it must be 0, 1 or 2.
		ent.setModel( ResourceTable.getInstance().getModel(spongeNames[sponge]) );
		ent.setPosition(basePosX, basePosY, basePosZ);
		ent.setActive(true);

		cakeRenderer.setCameraFocus(basePosX, basePosY, basePosZ);

		//ケーキファイルからスクリプト解析を行いEntity3Dを配置する		
		cake.setupEntity(cakeRenderer);
		
		// One CandleFirePos per candle entity, all unlit; setCandleFire lights them later.
		for (Entity2D ent2 : cakeRenderer.listCandle) {
			CandleFirePos cfp = new CandleFirePos();
			cfp.ent = ent2;
			cfp.fire = false;
			candleFireList.add(cfp);
		}	
		//ライトを調整する
		spriteBrightness = 0.25f +  cakeRenderer.listCandle.size() * 0.05f;
		cakeRenderer.setLightBrightness(spriteBrightness);	
		
	}
	

	
	/**
	 * ボタンを押したときの処理
	 */
	@Override
	public void onClick(View view) {
		// FADE_MODE_OUT is set when leaving via btnLeft/btnRight, so clicks during the fade are
		// ignored.
		if (cakeRenderer.getFadeMode() == CakeRenderer.FADE_MODE_OUT)			// フェードアウトが始まっている場合は無視
			return;
		 // The select sound plays only while fire_ready; during the smoke second, back, left and
		 // right clicks are also ignored.
		 if(fire_ready){
		 SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT); //サウンド再生
		 }
		if (view == btnBack) {
				if(!fire_ready) return;
            
					// With returnActivity 2 the screen switches to sub-activity 3 inside the same
					// activity and records 3 as preActivity; otherwise the host activity is
					// finished. Both paths first stop the timer, the interval loop and the mic,
					// then clear the candles and the renderer.
					if (Base3DActivity.returnActivity == 2) {
						killCandleFire();
						Base3DActivity.returnActivity = 2;
						Base3DActivity.preActivity = 3;		
					    if (mTimer != null) {
				    		 mTimer.cancel();
				    		 mTimer = null;
							System.gc();
					    }
				
					    removeIntervalCallBack();
    	                 loopRunnable = null;
    	                 
    	                 mSoundSwitch.stop();
    	                    
				    	candleFireList.clear();
				    	cakeRenderer.clearAll();
						baseActivity.changeSubActivity(3);
						hideButtons();

					} else {
					if (mTimer != null) {
			    		 mTimer.cancel();
			    		 mTimer = null;
							System.gc();
					}

					removeIntervalCallBack();
	                 loopRunnable = null;
	                 
	                 mSoundSwitch.stop();
	                   
			    	candleFireList.clear();
			    	cakeRenderer.clearAll();
					hideButtons();
					baseActivity.finish();
					
					}


		}
		
			// Step buttons move the saved step by one within 0 to 9 (9 with next stays 9), save
			// it, move the seek bar and apply the new border.
			if (view == btnPre || view == btnNext) {//前へ or 次へ
				
				SharedPreferences pref = baseActivity
						.getSharedPreferences(CakeTestFire.SP_BORDER_VOLUME_KEY, 0);
				int volume = pref.getInt(CakeTestFire.BORDER_VOLUME_KEY, 4);
				
				/* 選択ボタンの対応 */
				if (volume < 9 && view == btnNext) {
					volume++;
				}
				if (volume > 0 && view == btnPre) {
					volume--;
				}
				
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt(CakeTestFire.BORDER_VOLUME_KEY, volume);
				editor.commit();
				
				// setProgress saves nothing itself because onProgressChanged is empty; the commit
				// above does the saving.
				seekBar.setProgress(volume);
				
				if (mSoundSwitch != null) {
					mSoundSwitch.setBorderVolume(getVolume(volume));
				}
			}
			

			
			if (view == btnLeft || view == btnRight) {

					if(!fire_ready) return;
					
					 if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
							System.gc();
					    }
						removeIntervalCallBack();
		                 loopRunnable = null;
		                 
		                 mSoundSwitch.stop();
		                  
				    	candleFireList.clear();
				    	cakeRenderer.clearAll();
					 	
						// Opens SoundSetting with RETURN_TO 0, finishes the host and starts a
						// fade-out, which makes onClick ignore further clicks.
						Intent intent = new Intent(baseActivity, SoundSetting.class);
						intent.putExtra("RETURN_TO", 0);
						baseActivity.startActivity(intent);

						baseActivity.finish();
						cakeRenderer.setFadeMode(CakeRenderer.FADE_MODE_OUT);
						hideButtons();
						// Makes the next onEnter skip its layout block.
						create_flag = false;
			}
		
	}
	
	/**
	 * Hides every control, including the seek bar and logo; onEnter shows them again.
	 */
	void hideButtons() {

		 btnBack.setVisibility(View.INVISIBLE);						 
		 seekBar.setVisibility(View.INVISIBLE);
		 btnPre.setVisibility(View.INVISIBLE);	
		 btnNext.setVisibility(View.INVISIBLE);
		 btnLeft.setVisibility(View.INVISIBLE);
		 btnRight.setVisibility(View.INVISIBLE);
		 fire_setting.setVisibility(View.INVISIBLE);
	}
	

	    /**
	     * Uses the view's bounds in its parent's coordinates, so x and y must be in the same
	     * space.
	     */
	    private boolean isViewInside(View v, int x, int y) {
	        Rect r = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	        
	        return r.contains(x, y);
	    }

	/**
	 * Screen x is halved and screen y is flipped against screenH; for example, a touch at y 300
	 * with a screenH of 480 gives 180.
	 */
	float screenToGL_X(float a) {
		return a / 2.0f; //TODO: 画面解像度を取得して変換する
	}
	
	float screenToGL_Y(float a) {
		return (cakeRenderer.screenH - a); //TODO: 画面解像度を取得して変換する
	}

	/**
	 * The flame is drawn 64 pixels above the touch point in screen coordinates, bypassing
	 * projection; with screenH 480 and a touch at y 300, y becomes 480 - 236 = 244.
	 */
	void createDragFire(float x, float y) {
			dragFire = new Entity2D();
			dragFire.setSpriteData(spdFire1);
			dragFire.projectionEnable = false; //スクリーン座標で配置する
			dragFire.setPosition(screenToGL_X(x), screenToGL_Y(y - 64.0f) , 0.0f);
			dragFire.setActive(true);
			cakeRenderer.addEntity2D(dragFire);
	}

	/**
	 * Moves the drag flame and lights each unlit candle whose small screen rect contains the
	 * touch; the hit test uses x halved but y unflipped.
	 */
	void moveDragFire(float x, float y) {
		dragFire.setPosition(screenToGL_X(x), screenToGL_Y(y - 64.0f) , 0.0f);

		// Only candles still unlit and not hit in this call set anyUnlit. When the last one is
		// lit, or the list is empty, the drag flame is removed and lightOff runs.
		boolean anyUnlit = false; //まだ火の付いていないロウソクの存在
		for(CandleFirePos cfp: candleFireList) {
			if(!cfp.fire) {
				float x2 = x / 2;
				float y2 = y;
				if (cfp.ent.isScreenRectInsideSmall(x2, y2)) { //CAUTION:座標変換引数
					HPDLog.i("HPDECO","FIRE!!!!");
					//点火済み
					cfp.fire = true;
					Entity2D tmp = new Entity2D();
					tmp.setSpriteData(spdFire1);
					// Uses the same placement as setCandleFire, CANDLE_FIRE_Y_OFFSET above the
					// candle, so flames lit by drag and flames lit automatically match.
					tmp.setPosition(cfp.ent.x , cfp.ent.y + CANDLE_FIRE_Y_OFFSET, cfp.ent.z);
					tmp.setActive(true);
					cakeRenderer.addEntity2D(tmp);
					listFire.add(tmp);
				} else {
					anyUnlit = true;
				}
			}
		}
		if(anyUnlit == false) {
			//全てのロウソクに点火済み
			killDragFire();
			blowStartTime = System.currentTimeMillis();
			lightOff();
		}
	}
	
	void killDragFire() {
		// dragFire must be non-null here; setting it to null keeps later code from using the
		// killed entity.
		dragFire.kill();
		dragFire = null;
	}
	
	/**
	 * Lights only unlit candles, so calling it again adds no second flame to a lit one.
	 */
	void setCandleFire() {
		for(CandleFirePos cfp: candleFireList) {
			if(!cfp.fire) {
				//未点火のロウソクに火を点す
				Entity2D tmp = new Entity2D();
				tmp.setSpriteData(spdFire1);
				tmp.setPosition(cfp.ent.x , cfp.ent.y + CANDLE_FIRE_Y_OFFSET , cfp.ent.z);
				tmp.setActive(true);
				cakeRenderer.addEntity2D(tmp);
				listFire.add(tmp);
				cfp.fire = true;
			}
		}
	}

	/**
	 * Kills every flame entity and empties listFire; candleFireList keeps its fire flags.
	 */
	void killCandleFire() {
		for(Entity2D ent: listFire) {
			ent.kill();
		}
		listFire.clear();
	}
	
	/**
	 * Swaps the sprite on every flame. Smoke also moves each entity up 15, so a flame at candle y
	 * + 27 shows smoke at y + 42, and each further smoke call raises it again.
	 */
	void changeCandleAnim(SpriteData spdata) {
		for(Entity2D ent: listFire) {
			ent.setSpriteData(spdata);
			if(spdata == spdSmoke) {
				ent.y += 15.0f; //煙はちょっと持ち上げる
			}
		}
	}
	
	/**
	 * インターバルコールバックの登録
	 * 
	 * 一定時間ごとに何かしらの処理を行う場合に使用
	 * 
	 *  setupIntervalCallBack()      -> コールバック登録
	 *  onIntervalCallBack()         -> 処理記述
	 *  removeIntervalCallBack()      -> コールバック削除
	 */
	void setupIntervalCallBack() {
		// コールバック生成
		loopRunnable = new Runnable() {
			// The runnable reposts itself after each run, so the loop repeats every 500 ms until
			// removeIntervalCallBack. If setup runs again without a remove first, the old runnable
			// keeps looping, because loopRunnable no longer points to it.
			public void run() {		
				// インターバルコールバックを呼び出す
				onIntervalCallBack();				
				// コールバックを再登録
				loopHandler.postDelayed(this, CALLBACK_INTERVAL_MS);
			}
		};
		// コールバックを登録
		loopHandler.postDelayed(loopRunnable, CALLBACK_INTERVAL_MS);
	}
	// マイクの入力回数
	static final int MIC_INPUT_COUNT_MAX = 5;	
	/**
	 * Mic pressure counter: +3 per reached-volume report and -1 per interval tick; the celebration
	 * is requested once it exceeds MIC_INPUT_COUNT_MAX.
	 */
	int micInputCount;	
	/**
	 * インターバルコールバックの処理
	 * 
	 * 一定時間ごとに呼び出される処理
	 */

	void onIntervalCallBack() {
		switch (curState) {
		case WAIT:
			break;
		case FIRE_DRAG:
			break;
		case LIGHT_OFF:
			// Decay step: when the count drops back to 0 the flames return to spdFire1. The
			// celebrate check follows, so a request from onMicVolume starts within the next tick,
			// at most 500 ms later.
			if (micInputCount > 0) {
				micInputCount--;
				
				if(micInputCount < 1) {
					changeCandleAnim(spdFire1);					
				}
			}
			if(isCelebrate){		
				startCelebrateEvent();
			}
			break;
		case SMOKE:
			break;
		case CRACKER:
			break;
		case CONFETTI_FALL:
			break;
		}
		Log.i("CakeTest:onIntervalCallBack","CakeTest:onIntervalCallBack");
	}
	
	/**
	 * インターバルコールバックの削除
	 */
	void removeIntervalCallBack() {
		// Removes only the runnable currently held in loopRunnable; the onClick exit paths then
		// set it to null.
		loopHandler.removeCallbacks(loopRunnable);
	}
	
	/**
	 * Runs on a Timer thread. It clears the 2D entities and fires 32 confetti pieces from each
	 * side: x velocity 20 to 32 rightward from the left cracker and 20 to 32 leftward from the
	 * right one, y velocity 20 to 32 for both. It then adds the two crackers.
	 */
	class SmokeEndTimer extends TimerTask {
		public void run() {
			curState = ScreenState.CRACKER;
			
			cakeRenderer.removeAllEntity2D();
			Random rand = new Random(System.currentTimeMillis());
			for(int i = 0; i < 32; i++) {
				Entity2D tmp = new Entity2D();
				tmp.setSpriteData(spdConfetti);
				tmp.setPosition(30.0f,  60.0f, 0.0f);
				tmp.projectionEnable = false;
				tmp.setVelocity(rand.nextFloat() * 12.0f + 20.0f, rand.nextFloat() * 12.0f + 20.0f, 0.0f);
				tmp.setColor(rand.nextFloat(), rand.nextFloat(), rand.nextFloat(), 1.0f);
				tmp.setIndex(rand.nextInt(3));
				tmp.setActive(true);
				cakeRenderer.addEntity2D(tmp);
			}
			for(int i = 0; i < 32; i++) {
				Entity2D tmp = new Entity2D();
				tmp.setSpriteData(spdConfetti);
				// The right cracker sits at half of screenW less 30, matching the halved x in
				// screenToGL_X.
				tmp.setPosition(cakeRenderer.screenW / 2 - 30 ,  60.0f, 0.0f);
				tmp.projectionEnable = false;
				tmp.setVelocity(rand.nextFloat() * 12.0f - 32.0f, rand.nextFloat() * 12.0f + 20.0f, 0.0f);
				tmp.setColor(rand.nextFloat(), rand.nextFloat(), rand.nextFloat(), 1.0f);
				tmp.setIndex(rand.nextInt(3));
				tmp.setActive(true);
				cakeRenderer.addEntity2D(tmp);
			}
			//クラッカーを追加
			Entity2D tmp = new Entity2D();
			tmp.setSpriteData(spdCracker);
			tmp.setPosition(30.0f,  60.0f, 0.0f);
			tmp.projectionEnable = false;
			tmp.setActive(true);
			cakeRenderer.addEntity2D(tmp);
			//クラッカーを追加
			tmp = new Entity2D();
			tmp.setSpriteData(spdCrackerR);
			tmp.setPosition(cakeRenderer.screenW / 2 - 30 ,  60.0f, 0.0f);
			tmp.projectionEnable = false;
			tmp.setActive(true);
			cakeRenderer.addEntity2D(tmp);
			
			if(!dontPlaySE) {
				SoundPlayer.getInstance().playSE(SoundPlayer.SE_CRACKER); //サウンド再生
			}
			Timer t = new Timer();
			// CrackerEndTimer first runs after 1 s and then every 500 ms on a new Timer, with
			// confettiCount counting its ticks.
			t.schedule(new CrackerEndTimer(), 1000, 500);
		}
	}
	// クラッカーのアニメーション時間
	class CrackerEndTimer extends TimerTask {
		/**
		 * 35, so the task stops when confettiCount reaches 36, about 1 s + 36 x 0.5 s = 19 s after
		 * it was scheduled.
		 */
		static final int END_COUNT = 15 * 2 + 5;
		public void run() {
			try {
			curState = ScreenState.CONFETTI_FALL;
			Random rand = new Random(System.currentTimeMillis());
			// Tick 0 clears the crackers, plays the clap and scatters 16 stars that last 8 s.
			// Ticks 0 to 14 each drop 4 confetti pieces, 60 in all, falling 4 to 8 per step and
			// lasting 5 s.
			if(confettiCount == 0) {
				//最初の一回だけ、以降のエントリは消す
				cakeRenderer.removeAllEntity2D();
				if(!dontPlaySE) {
					SoundPlayer.getInstance().playSE(SoundPlayer.SE_CLAP); //サウンド再生
					
				}
				for(int i = 0; i < 16; i++) {
					Entity2D tmp = new Entity2D();
					tmp.setSpriteData(spdStar);
					tmp.setPosition(rand.nextFloat() * 300.0f - 150.0f,  rand.nextFloat() * 50.0f, rand.nextFloat() * 200.0f - 350.0f);
					tmp.setLifeTime(8000);
					tmp.setIndex(rand.nextInt(2));
					tmp.setActive(true);
					cakeRenderer.addEntity2D(tmp);
				}
			}
			if(confettiCount < 15) {
				for(int i = 0; i < 4; i++) {
					Entity2D tmp = new Entity2D();
					tmp.setSpriteData(spdConfetti);
					tmp.setPosition(rand.nextFloat() * 400.0f - 200.0f, rand.nextFloat() * 50.0f + 150.0f,  rand.nextFloat() * 200.0f - 550.0f);
					tmp.setVelocity(0.0f, -(rand.nextFloat() * 4.0f + 4.0f), 0.0f);
					tmp.setColor(rand.nextFloat(), rand.nextFloat(), rand.nextFloat(), 1.0f);
					tmp.setIndex(rand.nextInt(3));
					tmp.setLifeTime(5000);
					tmp.setActive(true);
					cakeRenderer.addEntity2D(tmp);
				}
			}
			// Ticks 33, 34 and 35 dim the light and 2D parts to 0.2, 0.1 and 0.
			switch(confettiCount) {
			case 33:
				//ライトの設定を変更
				cakeRenderer.setLightBrightness(0.2f);
				cakeRenderer.set2DPartsBrightness(0.2f);
				break;
			case 34:
				//ライトの設定を変更
				cakeRenderer.setLightBrightness(0.1f);
				cakeRenderer.set2DPartsBrightness(0.1f);
				break;
			case 35:
				//ライトの設定を変更
				cakeRenderer.setLightBrightness(0.0f);
				cakeRenderer.set2DPartsBrightness(0.0f);
				break;
			}
			if(confettiCount > END_COUNT) {
				HPDLog.i("HPDECO","aaaa");
				// cancel stops further runs of this task, and then the host activity is finished.
				cancel();
				
				//ここで終了させる
				baseActivity.finish();
				
				
				HPDLog.i("HPDECO","CakeCelebrate:END");
			}
			confettiCount++;
			}catch(Throwable e) {
				HPDLog.w("HPDECO","CrackerEndTimer:" + e.toString());
			}
		}
	}
	
	class SmokeEndReTimer extends TimerTask {
		/**
		 * Fires on the Timer's own thread and hands the work to the UI thread, where the fire
		 * lists are also read. It repeats the order used in onEnter: clear the candles, rebuild
		 * the entities, then relight.
		 */
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					Log.i("TimerTimer","TimerTimer");
					// The lists must be cleared before setup3DEntity, which appends one entry per
					// candle, and lightOff, which adds one flame per candle. Otherwise both would
					// be listed twice.
					candleFireList.clear();
					listFire.clear();
			    	cakeRenderer.clearAll();
					setup3DEntity();
					 cakeRenderer.setupBGEntity();
					 lightOff();
					 fire_ready = true;
					 isCelebrate = false;
				}
			});
		}
	}
		

}
