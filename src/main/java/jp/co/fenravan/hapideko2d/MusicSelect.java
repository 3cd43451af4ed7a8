/*
 * Shows a song picker: a carousel of three images that scrolls sideways on a surface drawn by its
 * own thread, with a back button, an advance button, background music that follows the selection,
 * and an ad view in the free build. Touches reach onTouchEvent, where the GestureDetector's
 * onScroll adds half of each finger move to scrollX and sets the DRAG state. On release, a drag of
 * more than a quarter interval changes curSelectItem and shifts scrollX by one interval. Each
 * frame, the draw thread's update eases scrollX back to 0 while the state is IDLE. scrollX, state
 * and curSelectItem are written on the UI thread and read by the draw thread. The buttons fade the
 * screen out and, 500 ms later, start the next activity and finish this one.
 */
package jp.co.fenravan.hapideko2d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.fenravan.hapideko2dfree.R;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

public class MusicSelect extends Activity implements View.OnClickListener,MediaPlayer.OnCompletionListener
{
	public static final int RETURN_TO_CANDLE = 0;
	public static final int RETURN_TO_LOAD = 1;

	/**
	 * Read from the RETURN_TO extra in onCreate. getExtras() returns null when the intent carries
	 * no extras, so the starting intent must supply this value.
	 */
	int returnTo;
	
	/**
	 * Holds a value from 0 to 2. It indexes music_title, the BGM track, and the value stored in
	 * SoundPlayer.recordID.
	 */
	int curSelectItem = 0;
	
    /**
     *  アドフリくんwithSDK
     */
    private AdfurikunLayout adfurikunView;
	
	private Bitmap bmp_bg;
	private HPDRelativeLayout musicLayout;
	private MusicSelectView musicSelectView;
    private RelativeLayout.LayoutParams prm_back;
    private RelativeLayout.LayoutParams prm_advance;
	
    private ImageButton btn_back;
    private ImageButton btn_advance;
    
	private final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
	
    private GestureDetector gestureDetector;
    
	enum InputState{
		STATE_IDLE,
		STATE_DRAG,
	};
	
	InputState state;
	/**
	 * The carousel's pixel offset from its rest position; it becomes positive when the user drags
	 * right.
	 */
	public float scrollX;
	/**
	 * The spacing between items, set to screen width / 2.5, so an 800 px screen gives 320.
	 */
	public int intervalW;
	/**
	 * The top-left corner that centres item 0's image, set in the MusicSelectView constructor.
	 */
	public static float basePosX;
	public static float basePosY;
	
	SelectMusic[] music = new SelectMusic[MUSIC_NUM];	

	// リソース指定
	static final int[] MUSIC_TEX_FILE_NAME = { R.drawable.hapdeco01,
		R.drawable.hapdeco02,
		R.drawable.hapdeco03 };
	
	static final int[] MUSIC_TEX_FILE_NAME_FREE = { R.drawable.hapdeco_01_free,
		R.drawable.hapdeco_02_free,
		R.drawable.hapdeco_03_free };
	
	static final int MUSIC_NUM = 3;
	
	HPDFadeInOut fade;
	
	/**
	 * Only onScroll changes state; the other callbacks log and fall back to the default behaviour.
	 */
	private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			HPDLog.i(getClass().getName(), "onDoubleTap");

			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			HPDLog.i(getClass().getName(), "onDoubleTapEvent");
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			HPDLog.i(getClass().getName(), "onDown");
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1,
				MotionEvent e2,
				float velocityX,
				float velocityY)
		{
			HPDLog.i(getClass().getName(), "onFling");
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			HPDLog.i(getClass().getName(), "onLongPress");
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1,
				MotionEvent e2,
				float distanceX,
				float distanceY)
		{
			HPDLog.i(getClass().getName(), "onScroll");
			
			state = InputState.STATE_DRAG;
			// distanceX is the previous x minus the current x, so a 40 px drag to the right gives
			// -40 and adds 20 to scrollX; the carousel moves at half the finger's speed.
			scrollX -= distanceX/2;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
			HPDLog.i(getClass().getName(), "onShowPress");
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			HPDLog.i(getClass().getName(), "onSingleTapConfirmed");
			return super.onSingleTapConfirmed(e); 
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			HPDLog.i(getClass().getName(), "onSingleTapUp");
			return super.onSingleTapUp(e);

		}
	};
	
    /**
     * アドフリくんwithSDK
     * @param a
     * @param parentLayout
     */
    public void createAdfurikunView(Activity a, RelativeLayout parentLayout){
        
        Resources res = a.getResources();
        int ad_width = res.getDimensionPixelSize(R.dimen.ad_width);
        int ad_height = res.getDimensionPixelSize(R.dimen.ad_height);
        
        // The ad is sized from dimension resources and placed at the bottom centre.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ad_width,ad_height);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        adfurikunView = new AdfurikunLayout(a);
        parentLayout.addView(adfurikunView, adParams);
        
        adfurikunView.setAdfurikunAppKey("YOUR_ADFURIKUN_APP_KEY");
        
        adfurikunView.startRotateAd();
    }
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
		
        // The result is truncated to int, so a 1000 px width gives 400.
        intervalW = (int) (disp.getWidth() / 2.5);
        
		//先行してインスタンスを作成する場合
		Memory.getInstance().MemoryCheck();
		
		HPDLog.i("HPDECO", "MusicSelect.onCreate()");
		
		//--------------------------------------------------------------------------------
		// 表示設定
		//--------------------------------------------------------------------------------
		//フルスクリーン
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//自動回転非許可
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	
		returnTo = getIntent().getExtras().getInt("RETURN_TO");
		
	    gestureDetector = new GestureDetector(this, simpleOnGestureListener);
		                
        musicLayout = new HPDRelativeLayout(this);
        // setContentView comes after requestWindowFeature, which Android requires.
        setContentView(musicLayout);
		
        // The view's constructor reads intervalW through setupMusic, so intervalW must already be
        // set above.
        musicSelectView = new MusicSelectView(this);
        musicLayout.addView(musicSelectView);

        btn_back = new ImageButton(this);
        btn_back.setImageResource(R.drawable.btn_back);
        btn_back.setPadding(0, 0, 0, 0);
        btn_back.setOnClickListener(this);
        prm_back = new RelativeLayout.LayoutParams(WC, WC);
        prm_back.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Margins are left, top, right and bottom, in pixels.
        prm_back.setMargins(30, 10, 10, 25);
        musicLayout.addView(btn_back, prm_back);
        
        btn_advance = new ImageButton(this);
        btn_advance.setImageResource(R.drawable.btn_advance);
        btn_advance.setPadding(0, 0, 0, 0);
        btn_advance.setOnClickListener(this);
        prm_advance = new RelativeLayout.LayoutParams(WC, WC);
        prm_advance.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        prm_advance.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        prm_advance.setMargins(10, 10, 30, 25);
        musicLayout.addView(btn_advance, prm_advance);
        
		fade = new HPDFadeInOut();
		fade.setup(musicLayout, this);
		
		// The ad view is created only in the free app, and the lifecycle methods check it for
		// null.
		if(PackageComponent.isFreeApp(this)){
			createAdfurikunView(this, musicLayout);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		HPDLog.w("MusicSelect","onResume");

		// BGM is set up again on every resume, because onPause stops it and puts it to sleep; it
		// then plays the current selection's track.
		SoundPlayer.getInstance().initBGM(this);
	    SoundPlayer.getInstance().playBGM(curSelectItem);

		fade.startFadeIn(this);
		
        /**
         * アドフリくんwithSDK
         */
		if (adfurikunView != null) {
			adfurikunView.onResume();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		HPDLog.w("MusicSelect","onPause");
		
		SoundPlayer.getInstance().stopBGM();
		SoundPlayer.getInstance().sleepBGM();
		
		/**
		 * アドフリくんwithSDK
		 */
		if (adfurikunView != null) {
			adfurikunView.onPause();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		HPDLog.i("HPDECO","MusicSelect.onDestroy()");
		
		// Frees the song images. bmp_bg is decoded by the view but held and recycled by the
		// activity.
		for(int i = 0; i<music.length;i++){
			if(music[i] != null){
				music[i].img.recycle();		
			}
		}
	
		if(bmp_bg != null){
			bmp_bg.recycle();
		}

		musicSelectView.destroy();
		
		fade.destroy();
		
		Memory.cleanupView(musicSelectView);
		System.gc();
		
		/**
		 * アドフリくんwithSDK
		 */
		if (adfurikunView != null) {
			adfurikunView.destroy();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Drawing is turned off in any orientation other than landscape.
		if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){
			musicLayout.setDrawEnable(false);
		}else{
			musicLayout.setDrawEnable(true);
		}
	}	
	
    /**
     * The Handler is created on the UI thread, so run executes there 500 ms later, after the
     * fade-out started just before the call.
     */
    private void startActivityDelayed(final Intent it, int delay) {
        Handler h = new Handler();
        h.postDelayed(new Runnable(){
            public void run() {
                startActivity(it);
            	finish();				//アクティビティ終了
            }
        }, delay);
    }
    
    public void onClick(View v) {
    	// Once fade-out has begun, further clicks are ignored, so a second tap cannot start
    	// another activity.
    	if(fade.getFadeMode() == HPDFadeInOut.FADEMODE_OUT){
    		return;
    	}
    	
    	hideButtons();
    	SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
    	
		if(v == btn_back){
			// If gameMode is neither GAME_MODE_CREATE nor GAME_MODE_CELEBRATE, back only hides the
			// buttons and plays the sound.
			if(CommonData.gameMode == CommonData.GAME_MODE_CREATE){
			
				Intent i = new Intent(this,Base3DActivity.class);
				//return to main menu.
				i.putExtra("SUB",  2);
				fade.startFadeOut(this);
				startActivityDelayed(i, 500);
				
			}else if(CommonData.gameMode == CommonData.GAME_MODE_CELEBRATE){
				Intent i = new Intent(this,LoadSave.class);
				i.putExtra("MODE", LoadSave.MODE_LOAD);
				fade.startFadeOut(this);
				startActivityDelayed(i, 500);
			}
		}
		
		if(v == btn_advance){
			//advance to start the candle.
			Intent i = new Intent(this, Base3DActivity.class);
			// recordID is set right away, 500 ms before the next activity starts.
			i.putExtra("SUB", 3);			
			fade.startFadeOut(this);
			startActivityDelayed(i, 500);
			SoundPlayer.recordID = curSelectItem;
		}
    }    

    void hideButtons(){
		btn_advance.setVisibility(View.INVISIBLE);
		btn_back.setVisibility(View.INVISIBLE);
    }

	/**
	 * A GLSurfaceView whose renderer does nothing; the frames come from its own thread, which
	 * draws onto the holder's canvas using the outer activity's fields.
	 */
	class MusicSelectView extends GLSurfaceView implements SurfaceHolder.Callback, Runnable {
		private boolean mRun = false;
		private Thread thread;
		private Bitmap img_waku;
		private BitmapDrawable img_bg;
		private Paint paint;
		private Paint subPaint;
		private String[] music_title = {"HAPPY BIRTHDAY TO YOU","Santa Claus Is Coming to Town",
				"Santa Claus Is Coming to Town"};
		private String[] music_subtitle = {"","~arranged version~",""};
		private int dispX;
		private int dispY;
		
		public MusicSelectView(Context context) {
			super(context);

			setFocusable(true);

			scrollX = 0;
			curSelectItem = 0;
			state = InputState.STATE_IDLE;

            WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
	        Display disp = wm.getDefaultDisplay();

	        dispX = disp.getWidth();
	        dispY = disp.getHeight();
					
			Resources res = context.getResources();
			
			bmp_bg = BitmapFactory.decodeResource(res, R.drawable.mainmenu_bg);
			img_bg = new BitmapDrawable(res, bmp_bg);
			
			img_waku = BitmapFactory.decodeResource(res, R.drawable.hapdeco_waku);

			setupMusic(context);
			
            // Centring is worked out from item 0's image size, and every item uses that base
            // position.
            basePosX = (dispX - music[0].img.getWidth()) / 2;
            basePosY = (dispY - music[0].img.getHeight()) / 2;

			setRenderer(new LogoRenderer());
		}               
		
		public void destroy(){
			try {
				getHolder().removeCallback(this);
				img_waku.recycle();
				HPDLog.i("HPDECO","MusicSelectView.destroy");
			} catch (Throwable t) {
				HPDLog.w("HPDECO", "MusicSelectView.destroy : " + t.toString());
			}
		}

		public class LogoRenderer implements GLSurfaceView.Renderer {

			public void onDrawFrame(GL10 gl) {}

			public void onSurfaceChanged(GL10 gl, int width, int height) {}

			public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
		}

		/**
		 * Each pass locks the canvas, draws, sleeps 10 ms and posts. The loop ends when mRun is
		 * cleared or lockCanvas returns null. An exception is logged and the canvas is still
		 * posted.
		 */
		public void run() {
			while (mRun) {
				Canvas canvas = getHolder().lockCanvas();
				if (canvas == null)
					break;
				try {
					doDraw(canvas);
					Thread.sleep(10);
				} catch (Exception e) {
					HPDLog.e(this.getClass().getName(),"run error : " + e);
				}
				getHolder().unlockCanvasAndPost(canvas);
			}
		}

		/**
		 * Runs update first, so the positions drawn are the ones for this frame; it then draws the
		 * background, the items, the frame and the title.
		 */
		public void doDraw(Canvas c) {
			c.save();
			update();

			//draw back ground
				img_bg.setBounds(0, 0,
						dispX,
						dispY);
				img_bg.draw(c);

			//draw select music.
			for(int i = 0; i<music.length;i++){
				c.drawBitmap(music[i].img,music[i].drawX,  music[i].drawY, null);
			}
			
			//draw window title
			int wakuPosX = dispX /2 - img_waku.getWidth() / 2;
			int wakuPosY = 10;
			c.drawBitmap(img_waku, wakuPosX, wakuPosY, null);
		
			paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTextSize(25);
			paint.setAntiAlias(true);
			float titleWidth = paint.measureText(music_title[curSelectItem]);
			
			subPaint = new Paint();
			subPaint.setColor(Color.WHITE);
			subPaint.setTextSize(21);
			subPaint.setAntiAlias(true);
			
			float subTitleWidth = subPaint.measureText(music_subtitle[curSelectItem]);
			
			// The title is centred in the frame. With a frame 80 px high and 25 px text, the y is
			// (10+80+25)/2 = 57.5. For item 1, the title moves up 15 px and the subtitle sits 15
			// px below that centre.
			switch(curSelectItem){
			case 0 :
				c.drawText(music_title[curSelectItem],(dispX - titleWidth) / 2,(wakuPosY + img_waku.getHeight() + paint.getTextSize()) / 2, paint);
				break;
			case 1 :
				c.drawText(music_title[curSelectItem],(dispX - titleWidth) / 2,(wakuPosY + img_waku.getHeight() + paint.getTextSize()) / 2 - 15, paint);
				c.drawText(music_subtitle[curSelectItem],(dispX - subTitleWidth) / 2,(wakuPosY + img_waku.getHeight() + subPaint.getTextSize()) / 2 + 15, subPaint);
				break;
			case 2:
				c.drawText(music_title[curSelectItem],(dispX - titleWidth) / 2,(wakuPosY + img_waku.getHeight() + paint.getTextSize()) / 2, paint);
				break;
			default:
				break;
			}

			c.restore();
		}
		
		/**
		 * Runs on the draw thread once per frame. While IDLE, it moves scrollX 25 px toward 0 and
		 * clamps it there: 60 becomes 35, then 10, then 0.
		 */
		void update(){
			// 指を離した後、scrollXを0へ戻す
			switch(state){
				case STATE_IDLE:		
						float speed = 25;					
						if(scrollX > 0){
							scrollX -= speed;
							
							if(scrollX < 0){
								scrollX = 0;
							}
						} else if(scrollX < 0){
							scrollX += speed;
							 
							if(scrollX > 0){
								scrollX = 0;
							}
						} 
					
					break;
					
			default:
					break;
			}
			
			// Positions are recomputed on every frame in every state, so a drag shows at once.
			updatePos();
		}
		
		public void setRunning(boolean b) {
			mRun = b;
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			setRunning(true);
			// A new thread is started each time the surface is created, and surfaceDestroyed joins
			// it.
			thread = new Thread(this, "MusicSelect");
			thread.start();
		}

		/**
		 * Clearing mRun ends the draw loop after its current frame, which is waited for before the
		 * surface goes.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			setRunning(false);
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
			thread = null;
		}
	}
	
	/**
	 * x is the item's offset from the centre slot; MusicPos turns it into the screen position
	 * drawX and drawY.
	 */
	class SelectMusic{
		public float drawX;
		public float drawY;
		public Bitmap img;
		public float x;
	}
	
	public void setupMusic(Context context){
		Resources res = context.getResources();
		
		for (int i = 0; i < music.length; i++) {
			music[i] = new SelectMusic();
				
			// This sets the starting x only; updatePos rewrites it on every frame.
			music[i].x = scrollX + (intervalW * i);
		
			music[i].img = BitmapFactory.decodeResource(res,MUSIC_TEX_FILE_NAME_FREE[i]);
		
			MusicPos(music[i]);
		}
	}
	
	/**
	 * Wraps the three items around the screen. The items sit intervalW apart, and one placed more
	 * than 1.5 intervals right moves three intervals left. For example, with intervalW 320, x 640
	 * exceeds 480 and is shown at -320.
	 */
	public void MusicPos(SelectMusic music){
		float screenX = music.x;
		
		if(music.x > intervalW * 1.5f){
			screenX -= intervalW * 3;
		}
		
		// basePosX is added so that an x of 0 puts the image in the centre of the screen.
		music.drawX = basePosX + screenX;
		music.drawY = basePosY;
	}
	
	public void updatePos(){
		// Slot i shows item (curSelectItem + i) mod 3, with slot 0 in the centre and slot 1 on the
		// right; slot 2 wraps to the left. For example, curSelectItem 2 puts items 2, 0 and 1 in
		// slots 0, 1 and 2.
		for(int i = 0;i<3;i++){
			int idx = curSelectItem + i;
			
			if(idx > 2){
				idx -= 3;
			}
			
			music[idx].x = scrollX + (intervalW * i);
			
			MusicPos(music[idx]);
		}
	}
	
	public void incSelect(){
		// The draw thread reads curSelectItem, so it only ever holds 0 to 2.
		if(curSelectItem + 1 > 2){
			curSelectItem = 0;			
			// changeBGM gets the previous index and then the new one, so wrapping from 2 to 0
			// passes (2, 0).
			SoundPlayer.getInstance().changeBGM(2, curSelectItem);
		}else{
			curSelectItem++;
			SoundPlayer.getInstance().changeBGM(curSelectItem-1, curSelectItem);
		}
	}
	
	public void decSelect(){
		// Moving back from 0 wraps to 2 and passes (0, 2).
		if(curSelectItem - 1 < 0){
			curSelectItem = 2;
			SoundPlayer.getInstance().changeBGM(0, curSelectItem);
		}else{
			curSelectItem--;
			SoundPlayer.getInstance().changeBGM(curSelectItem+1, curSelectItem);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			// These three keys are consumed on ACTION_DOWN; other keys, and other actions, go to
			// the default dispatch.
			case KeyEvent.KEYCODE_BACK:
				return true;
			case KeyEvent.KEYCODE_CAMERA:
				return true;
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			// Returning to IDLE on release lets update ease scrollX back to 0.
			state = InputState.STATE_IDLE;
			
			//既定値よりスクロールしたらアイテム移動
			int scrollPower = 4;
			
			// Releasing after a drag of more than a quarter interval changes the selection; with
			// intervalW 320 the threshold is 80. scrollX shifts by a whole interval so the items
			// do not jump. update then eases scrollX back to 0.
			if(scrollX > intervalW / scrollPower){
				// With intervalW 320, a 100 px drag gives -220 here and selection 2. Item 0 then
				// sits in slot 1 at x 100, where it already was.
				scrollX -= intervalW;
				decSelect();	
			
			} else if(scrollX < -(intervalW / scrollPower)){			
				scrollX += intervalW;
				incSelect();	
				
			}

			break;
		}
		// Every event, including ACTION_UP after the selection logic above, is passed to the
		// gesture detector, and its result is returned.
		return gestureDetector.onTouchEvent(event);
	}
	
	//プレイコンプリートの取得
	public void onCompletion(MediaPlayer mp){
		
	}
}
