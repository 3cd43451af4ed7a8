/*
 * Runs the sponge-selection screen as a looping carousel of three cake bases. onEnter builds the
 * entities, resets the scroll state and starts a background loop that calls update every 17 ms;
 * update eases scrollX back to 0 while idle and then lays out all three models. Touch callbacks on
 * the UI thread change scrollX and curSelectItem, which the loop reads. A tap in the lower middle
 * area stores curSelectItem as the sponge color, stops the loop and switches to sub activity 1.
 * Clearing bThreadRun ends the loop.
 */
package jp.co.fenravan.hapideko2d;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import jp.co.fenravan.hapideko2dfree.R;

public class BaseSelect extends SubActivity implements Runnable{
	
	/**
	 * IDLE lets update pull scrollX back toward 0; DRAG leaves it where the finger put it.
	 */
	enum InputState{
		STATE_IDLE,
		STATE_DRAG,
	}
	
	/**
	 * x is the unwrapped carousel coordinate; CalcModelPos folds it into the visible range before
	 * it reaches the entity.
	 */
	class SelectItem{
		public Entity3D entity;
		float x;
		
	}
	
	ImageButton btnBack;
	
	//定数
	static final float basePosX = 0.0f;
	static final float basePosY = 0.0f;
	static final float basePosZ = -500.0f; //ケーキ台の位置
	
	static final int BASE_ITEM_NUM = 3;		//アイテムの数
	/**
	 * With three items the carousel spans 750 units, which CalcModelPos uses as its wrap width.
	 */
	static final float intervalW = 250.0f; //アイテムの間隔
	
	/**
	 * The index into this array is also the sponge color stored in CakeFile, and CakeEdit reads
	 * this array with that stored value, so order and count must stay in step with BASE_ITEM_NUM.
	 */
	static final String MODEL_NAMES[] =
		{
			"base/sponge",
			"base/sponge2",
			"base/sponge3",
		};
	
	//ベースアイテム情報
	SelectItem items[] = new SelectItem[BASE_ITEM_NUM];
	
	//状態変数
	InputState state;
	/**
	 * onScroll changes it, ACTION_UP shifts it by a whole interval, and update eases it back to 0.
	 */
	float scrollX;			//スクロール値　中央が0 サインは右を正とする
	
	/**
	 * Set to 0 in onEnter and changed only by incSelect and decSelect, which wrap it, so it stays
	 * in 0..BASE_ITEM_NUM-1.
	 */
	int curSelectItem;			//選択中のアイテム
	
    boolean bThreadRun;			//スレッド起動してるかどうか 
	private Thread mainLoop;
	private Intent intent;
	
	/**
	 * アクティビティーが生成されたときに呼び出される。
	 */
	@Override
	public void onCreate()
	{
		//ワーク用オブジェクトの一番初めに設定
		Memory.getInstance().MemoryCheck();
		
		//ボタンの生成
		btnBack = createImageButton(R.drawable.btn_back);
		
		//戻るボタンのイベントハンドラ登録
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
				v.setVisibility(View.INVISIBLE);			//ボタンを消す
				//戻るボタンが押された場合、アクティビティを終了する
            	baseActivity.finish();
            	
            	cakeRenderer.setFadeMode(CakeRenderer.FADE_MODE_OUT);			//フェードアウト
			}
		});
		
	}
	
	/**
	 * アクティビティがアクティブになるときに呼び出される。
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		//BGMの初期化
		SoundPlayer.getInstance().initBGM(baseActivity);
		//BGMの再生
		SoundPlayer.getInstance().playBGM(SoundPlayer.BGM_STANDARD);
	}
	
	/**
	 * アクティビティがバックグラウンドへ退避するときに呼び出される。
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		//BGMの停止
		SoundPlayer.getInstance().stopBGM();
		
		//BGMの破棄
		SoundPlayer.getInstance().sleepBGM();
	}
	
    /**
     * アクティビティが破棄されるときに呼び出される。
     */
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	
        bThreadRun = false;
        
        //テクスチャのクリーンアップ
        Memory.cleanupView(glSurfaceView);
        //GCを呼び出す
        System.gc();
    }
	
	/**
	 * サブ画面に切り替わった時に呼び出される。
	 */
	public void onEnter()
	{
        //初期化処理すべてココで行う
        scrollX = 0.0f;
        // Reset before setup3DEntity because the first item positions are computed from scrollX.
        curSelectItem = 0;

    	setup3DEntity();
        cakeRenderer.setupBGEntity_BaseSelect();
        
    	state = InputState.STATE_IDLE;
    	
        // Must be true before mainLoop.start, or run would exit at once.
        bThreadRun = true;
        
    	//ボタンの配置
        setButtonPosition(btnBack,Base3DActivity.ButtonPlace.BOTTOM_LEFT,30,0,0,25);
		btnBack.setVisibility(View.VISIBLE);
		
	    //パーツセレクターを非表示にする。
	    cakeRenderer.showPartsSelector(false);
	    
    	//ループ開始
        mainLoop = new Thread(this);
        mainLoop.start();
        
        //パッケージ判定
        PackageComponent.isFreeApp(this.baseActivity);
	}
	
	public void onLeave()
	{
       	mRelativeLayout.removeView(btnBack);
       	
       	//エンティティー全削除
       	cakeRenderer.clearAll();
	}
	
	/**
	 * 更新処理
	 */
	@SuppressWarnings("incomplete-switch")
	void update()
	{
		// Example: scrollX 60 becomes 35, then 10, then would reach -15 and is clamped to 0, so it
		// settles in three ticks.
		float accel = 25.0f;		//スクロール加速度
		
		//振り子の動きを作成する
		switch(state)
		{
		case STATE_IDLE:
			{
				if(scrollX > 0)
				{
					scrollX -= accel;
					
					if(scrollX < 0)
						scrollX = 0.0f;
				}
				else if(scrollX < 0)
				{
					scrollX += accel;
					if(scrollX > 0)
						scrollX = 0.0f;
				}
			}
			break;
			
		case STATE_DRAG:
			break;
		}
		
		
		// Runs in both states, so a drag in progress is drawn as well.
		updateEntityPos();
	}
	
	/**
	 * ゲームループ
	 */
	public void run() {
		try {
			while (bThreadRun) {
				
				//更新処理
				update();
				
				//スリープ
				Thread.sleep(17);
			}
		} catch (Exception e) {
			// Any exception, an interrupt during sleep included, ends the loop after logging.
			HPDLog.w("HPDECO", e.toString());
		}
	}
	
	
	/**
	 * エンティティーを構築する
	 */
	void setup3DEntity() {
		//エンティティーを構築する
		for (int i = 0; i < items.length; i++) {
			items[i] = new SelectItem();
			items[i].entity = cakeRenderer.getCakeBaseEntity(i);
			// With scrollX 0 the slots are 0, 250 and 500; the 500 one is wrapped by CalcModelPos.
			items[i].x = scrollX + i * intervalW;			//座標値
						
			//モデルとテクスチャの設定
	    	items[i].entity.setModel( ResourceTable.getInstance().getModel(MODEL_NAMES[i]) );

	    	//モデル位置計算
	    	CalcModelPos(items[i]);
	    	
		    items[i].entity.setActive(true);
		}
		
		//カメラの注視点を設定
		cakeRenderer.setCameraFocus(basePosX, basePosY, basePosZ);
	}
	
	/**
	 * モデルの位置の計算
	 */
	void CalcModelPos(SelectItem item)
	{
		float x = item.x;
		// Example: w is 750, so an item at x 500 exceeds 375 and is drawn at -250, to the left of
		// the centre item.
		float w = BASE_ITEM_NUM * intervalW;
		
		//画像の位置計算
		if(item.x > (w/2))
			x -= w;
		
		item.entity.setPosition(x, basePosY, basePosZ);
	}
	
	/**
	 * エンティティーの座標更新処理
	 */
	void updateEntityPos() {
		
		//アイテム配列0から2まで
		for (int i = 0; i < BASE_ITEM_NUM; i++) {
			// The current item always takes slot 0 (x = scrollX) and the next ones take slots 1
			// and 2. The index is wrapped by hand. For curSelectItem 2 the order is 2, 0, 1.
			int item = curSelectItem + i;
			
			if (item > (BASE_ITEM_NUM-1))
				item = item - BASE_ITEM_NUM; // カレントアイテムが2より大きくなった場合、インデックスをループさせる。

			//座標値計算
			items[item].x = scrollX + i * intervalW;

			//モデル位置計算
			CalcModelPos(items[item]);
		}
		
	}
	
	/**
	 * カレントアイテムをインクリメントする
	 */
	void incSelect()
	{
		curSelectItem++;
		
		// Wraps 2 forward to 0.
		if(curSelectItem > (BASE_ITEM_NUM-1))
			curSelectItem = 0;
	}
	
	/**
	 * カレントアイテムをでクリメントする
	 */
	void decSelect()
	{
		curSelectItem--;
		
		// Wraps 0 back to 2.
		if(curSelectItem < 0)
			curSelectItem = (BASE_ITEM_NUM-1);
	}

	
	/**
	 * タッチイベントの処理を行う
	 */
	@Override
	@SuppressWarnings("incomplete-switch")
	public boolean onTouchEvent(MotionEvent e) {
		
		switch (e.getAction()) {
		case MotionEvent.ACTION_UP:
			
			state = InputState.STATE_IDLE;
			// The snap threshold is intervalW/4, 62.5 units.
			int scrollPower = 4;
			
			// Example: releasing at scrollX 100 with item 0 current gives scrollX -150 and current
			// item 2; item 2 is at -150, item 0 at 100 and item 1 at 350, as before the release,
			// so nothing jumps and update then eases the new centre item in.
			if(scrollX > (intervalW/scrollPower)){
				scrollX -= intervalW;
				decSelect();			//カーソルを－１する
			}
			else if(scrollX < -(intervalW/scrollPower)){
				scrollX += intervalW;
				incSelect();			//カーソルを＋１する
			}
			break;

		}
		
		return super.onTouchEvent(e);
	}

	
	
	public void onLongPress(MotionEvent e) {		
	}

	public boolean onDoubleTap(MotionEvent e) {
		
        // Double taps run the same selection as a single tap.
        onSingleTapConfirmed(e);
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		
        onSingleTapConfirmed(e);
		return false;
	}

	public boolean onDown(MotionEvent e) {
		
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		state = InputState.STATE_DRAG;		//ドラッグ状態に遷移
		
		// GestureDetector reports distanceX as previous minus current x, so moving the finger
		// right raises scrollX, at half the finger distance.
		scrollX -= (distanceX / 2);		//スクロール値が　変化する
		
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}
	
	/**
	 * タップしたとき発生する
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		
		// The hit area is the middle half of the width and the lower half of the height; on a
		// 480x800 display that is x 120..360 and y 400..800.
		Display display = ((WindowManager)baseActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		Rect rect = new Rect();
		rect.left = (width/4) * 1;
		rect.top = (height/4) * 2;
		rect.right = (width/4) * 3;
		rect.bottom = (height/4) * 4;


		if(rect.contains((int)e.getX(), (int)e.getY()) == true)
		{
			//アド画像解除
			if(PackageComponent.isFreeApp(baseActivity))
				Advertisement.getInstance().remove();
			
			// The Back button sets FADE_MODE_OUT, so a tap during that fade-out cannot also pick a
			// sponge.
			if(cakeRenderer.getFadeMode() != CakeRenderer.FADE_MODE_OUT)		//フェードアウト中は押させない
			{
				// The carousel index doubles as the sponge color value.
				CakeFile.getInstance().setSpongeColor(curSelectItem);		//スポンジの色を設定
				
				//スレッド停止
				bThreadRun = false;
				
				//カラー画面へモード切替
				baseActivity.changeSubActivity(1);
				
            	//効果音を鳴らしてBackボタンを非表示にする
    			SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
    			btnBack.setVisibility(View.INVISIBLE);
			}
		}
		
		return false;
	}
 
}
