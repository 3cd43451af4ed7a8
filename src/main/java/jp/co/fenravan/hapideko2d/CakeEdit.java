/*
 * Runs the cake decoration editor in one of two modes, decorations or candles, chosen through
 * setEditMode and read when the screen is entered. onEnter and onResume place the stored sponge,
 * load saved parts from CakeFile and fill a parts selector with the mode's item list. Touch input
 * drives a small state machine: a press in the selector band selects or scrolls parts, leaving the
 * band with a selection or pressing a placed part starts a drag with a cursor entity, and
 * releasing drops it on the cake if it lands near the base centre. The buttons save through
 * CakeFile and move to other sub activities or screens.
 */
package jp.co.fenravan.hapideko2d;

import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import jp.co.fenravan.hapideko2dfree.R;

public class CakeEdit extends SubActivity
{
	
	/**
	 * IDLE allows picking placed parts, TOUCH_IN_SELECTOR means the press began in selectorRect,
	 * SCROLL means that press turned into a scroll, and DRAG means curSelectEnt follows the
	 * finger.
	 */
	enum EditState
	{
		IDLE,
		TOUCH_IN_SELECTOR,
		SCROLL,
		DRAG,		//ドラッグ
	}
	
	/**
	 * Read by onEnter, the buttons, showButtons, picking, dropping and isCakeInside; set only
	 * through setEditMode.
	 */
	enum EditMode
	{
		DECO,
		CANDLE,
	}
	
	//コントロール
	ImageButton btnBack;		//バック用のボタン
	ImageButton btnAdv;			//アドバンス用のボタン
	ImageButton btnSave;		//保存ボタン
	
	//定数
	static final float basePosX = 0.0f;
	static final float basePosY = -35.0f;
	static final float basePosZ = -350.0f; //ケーキ台の位置
	public static final int EDITMODE_DECO = 0;
	public static final int EDITMODE_CANDLE = 1;
	
    /**
     * カーソルと配置されるアイテムとの差分値座標（横幅半分と縦幅
     * 拡大率だけかけると64中心になる）
     */
    public static final int CURSOL_POSITION = 40;	// X軸Y軸共に同じ値
	
	//状態変数
	EditMode edMode;
	/**
	 * Name under the finger when the press began in the selector; the first move outside
	 * selectorRect turns it into a drag, and release clears it.
	 */
	String itemSelected;		//選ばれたアイテム(フリック方式の場合使用)

    /**
     * Cursor entity that follows the finger during a drag; ACTION_UP hides it whether or not the
     * part is placed.
     */
    Entity2D curSelectEnt;		//現在選択中の2Dエンティティー

    /**
     * Guards CakeFile.setupEntity in setup3DEntity so saved parts are built once each time the
     * flag is set, not on every call.
     */
    boolean bFirstEnter;
    
    //状態
    EditState edState;
    
    /**
     * Covers the full width and the top 106 pixels; a press inside it stops selector scrolling and
     * enters TOUCH_IN_SELECTOR.
     */
    Rect selectorRect;			//デコセレクターの当たり判定
    
    
    /**
     * Assigned a name only when a drag starts from the selector and cleared on ACTION_UP, so for a
     * part picked up from the cake the paid item check sees null.
     */
    String selectPartsName = null;	//選択しているパーツ
	/**
	 * Once set, ACTION_MOVE does nothing until the next ACTION_DOWN clears it, so the alert
	 * appears once per gesture.
	 */
	boolean payAlertFlag = false; //有料アイテム警告の制御用フラグ
    
    /**
     * アクティビティーが生成されたときに呼び出される。
     */
    @Override
    public void onCreate()
    {
        try {
        	//ワーク用オブジェクトの一番初めに設定
        	Memory.getInstance().MemoryCheck();
        	
	        bFirstEnter = true;		//初めてのエンターかどうか
	        
	        //ボタンの生成
	        btnBack = createImageButton(R.drawable.btn_back);
	        btnAdv  = createImageButton(R.drawable.btn_advance);
	        btnSave = createImageButton(R.drawable.btn_reserve);
	        
	        //Backボタンのイベントハンドラ登録
	        btnBack.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                //効果音を再生
	            	SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
	            	
	            	// In deco mode Back leaves the editor; in candle mode it returns to sub
	            	// activity 1.
	            	if(edMode == EditMode.DECO)
	            	{
	            		// returnActivity 0 clears the placed parts and goes to sub activity 0; any
	            		// other value opens LoadSave in load mode and finishes the host activity.
	            		if(Base3DActivity.returnActivity == 0)
	            		{
	            			//データのクリア
	            			cakeRenderer.clearAll();
	            			
		            		//土台選択画面に戻る
	            			baseActivity.changeSubActivity(0);
	            		}
	            		else 
	            		{
	            			//アルバム一覧に戻る
	                        Intent intent = new Intent(baseActivity,LoadSave.class);
	                        intent.putExtra("MODE", LoadSave.MODE_LOAD);
	                        baseActivity.startActivity(intent); 
	                        
	                        //このアクティビティを破棄
	                        Finish();
	                        cakeRenderer.setFadeMode(CakeRenderer.FADE_MODE_OUT);			//フェードアウト
	            		}
	            		
	            		//ボタンを非表示にする
	            		hideButtons();

	            	}
	            	else{
	            		//キャンドル編集から遷移した場合、デコレーション編集へ戻る
	            		baseActivity.changeSubActivity(1);
	            		hideButtons();
	            	}
	            }
	        });
	        
	        //アドバンスボタンのイベントハンドラ登録
	        btnAdv.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                //効果音を再生
	            	SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
	            	
	            	// From deco mode the editor moves to sub activity 2, requests a screenshot and
	            	// stores the layout; from candle mode it stores the layout first and then
	            	// opens MusicSelect.
	            	if(edMode == EditMode.DECO)
	            	{
	            		
	            		//デコレーション編集から遷移した場合、キャンドル編集へ
	            		baseActivity.changeSubActivity(2);
	            		hideButtons();
	            		cakeRenderer.screenShotRequest();				//スクリーンショットの保存を要求
	            		
	                    //選択データ保存
	                    CakeFile.getInstance().set(cakeRenderer);
	            	}
	            	else {
	                    //選択データ保存
	                    CakeFile.getInstance().set(cakeRenderer);
	                    
	                    //音楽選択ページへ
                        Intent intent = new Intent(baseActivity,MusicSelect.class);
                        intent.putExtra("RETURN_TO", MusicSelect.RETURN_TO_CANDLE);
                        baseActivity.startActivity(intent);
                        
                        //このアクティビティを破棄
                        Finish();
	                    cakeRenderer.setFadeMode(CakeRenderer.FADE_MODE_OUT);			//フェードアウト
	                    hideButtons();
	            	}
	            }
	        });

	        //保存ボタンのイベントハンドラ登録
	        btnSave.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	            	SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
	            	
	                //選択データ保存
	                CakeFile.getInstance().set(cakeRenderer);
	                                
    
	                //アルバム一覧のアクティビティを呼び出す。
	                Intent intent = new Intent(baseActivity,LoadSave.class);
	                // The layout is stored in CakeFile before LoadSave opens in save mode, and the
	                // host activity is finished afterwards.
	                intent.putExtra("MODE", LoadSave.MODE_SAVE);
	                baseActivity.startActivity(intent); 
	                
	                //このアクティビティを破棄
                    cakeRenderer.setFadeMode(CakeRenderer.FADE_MODE_OUT);			//フェードアウト
	                hideButtons();
	                baseActivity.finish();
	                
	            }
	        });
	        
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    /**
     * アクティビティーを終了させる
     */
    public void Finish(){
        // Finishes the host activity, not just this sub screen.
        baseActivity.finish();

    }
    
    
    /**
     * サブ画面に切り替わった時に呼び出される。
     */
    @Override
    public void onEnter()
    {
    	//ボタンの配置
        setButtonPosition(btnBack,Base3DActivity.ButtonPlace.BOTTOM_LEFT, 20, 0, 0, 15);
        setButtonPosition(btnAdv, Base3DActivity.ButtonPlace.BOTTOM_RIGHT, 0, 0, 20, 15);
        
        
        //エンティティー構築
        setup3DEntity();
        cakeRenderer.setupBGEntity();
        
        //状態の初期化
        edState = EditState.IDLE;

	    //パーツセレクタの設定
	    DisplayMetrics dispMetr = new DisplayMetrics();
	    baseActivity.getWindowManager().getDefaultDisplay().getMetrics(dispMetr);			//DisplayMetrics導出
	    int dispW = dispMetr.widthPixels;
	    int dispH = dispMetr.heightPixels;
	    
	    PartsSelector sel = new PartsSelector(baseActivity,0,dispH - 96,dispW,dispH);
	    
	    cakeRenderer.setPartsSelector(sel);
	    cakeRenderer.showPartsSelector(true);
	    
	    //選択矩形の設定
	    //矩形サイズきめうち
	    selectorRect = new Rect(0,0,dispW,106);
	    
        //モードにより表示を切り替える。
        if(edMode == EditMode.DECO)
        {
        	//まずはセレクターに設定データを送る。
		    if(PackageComponent.isHangame(baseActivity) == true)
	        {
	        	//HangameVer
	        	for(String fName : PartsItems.DECO_MODEL_NHN)
	        		sel.addItem(baseActivity,fName);
	        } else {
	        	// Deco mode fills the selector from one of two deco lists, chosen by the package
	        	// check above.
	        	for(String fName : PartsItems.DECO_MODEL)
	        		sel.addItem(baseActivity,fName);
	        }
        	
        	//----------------------------------------------
        	//ここからスクリーンキャプチャの保存処理
        	
        	//スクリーンショットの保存を要求
        	cakeRenderer.screenShotRequest();
        }
        else
        {
        	//まずはセレクターに設定データを送る。
		    if(PackageComponent.isHangame(baseActivity) == true)
	        {
	        	//HangameVer
	        	for(String fName : PartsItems.DECO_CANDLE_NHN)
	        		sel.addItem(baseActivity,fName);
	        } else {
	        	// Candle mode works the same way with the candle lists, and also places the Save
	        	// button.
	        	for(String fName : PartsItems.DECO_CANDLE)
	        		sel.addItem(baseActivity,fName);
	        }
	        
        	//保存ボタンのセット
        	setButtonPosition(btnSave,Base3DActivity.ButtonPlace.TOP_RIGHT, 0, 144, 20, 0);
        	
        	// Both modes request a screenshot when the screen is entered.
        	cakeRenderer.screenShotRequest();
        }
       
	    //ボタンを表示する
	    showButtons();
        
        HPDLog.i("HPDECO","CakeEdit onEnter:end");
    }

    /*
     * アクティビティを抜ける。
     * @see jp.co.fenravan.hapideko2d.SubActivity#onLeave()
     */
    @Override
    public void onLeave()
    {
    	//ボタンをメインのレイアウトから消す
       	mRelativeLayout.removeView(btnBack);
       	mRelativeLayout.removeView(btnAdv);
       	mRelativeLayout.removeView(btnSave);
    }

    /**
     * アクティビティーが最前面に来た時に呼び出される
     */
    @Override
    public void onResume()
    {
    	super.onResume();
    	
        //BGMの初期化
        SoundPlayer.getInstance().initBGM(baseActivity);
        //BGMの再生
        SoundPlayer.getInstance().playBGM(SoundPlayer.BGM_STANDARD);
        
        // Everything is rebuilt from CakeFile, which onPause last wrote, so the scene is cleared
        // first, and setting bFirstEnter lets setup3DEntity reload the parts.
        cakeRenderer.clearAll();	
        bFirstEnter = true;
        //エンティティ準備
        setup3DEntity();
        cakeRenderer.setupBGEntity();
        
        //フェードイン
        cakeRenderer.setFadeMode(CakeRenderer.FADE_MODE_IN);
        
    	showButtons();
    	
    	//状態初期化
    	//ここでCurrentSelectedEntityの確認をする
    	if(curSelectEnt != null)
    	{
    		// A drag cut short by a pause is abandoned: the cursor entity is hidden and the touch
    		// point goes to -256, -256, off the screen.
    		curSelectEnt.setActive(false);		//非表示にして終了
    		cakeRenderer.setTouchPoint(-256, -256);
    	}
    	
        edState = EditState.IDLE;
        
    }
    
    /**
     * アクティビティーがバックグラウンドへ退避するときに呼び出される。
     */
    @Override
    public void onPause()
    {
    	super.onPause();

        //BGMの停止
        SoundPlayer.getInstance().stopBGM();
        //BGMの破棄
        SoundPlayer.getInstance().sleepBGM();
        
        //データの保存をうつ
        CakeFile.getInstance().set(cakeRenderer);
    }
    
    /**
     * アクティビティが破棄されるときに呼び出される。
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        //テクスチャのクリーンアップ
        Memory.cleanupView(glSurfaceView);
        //GCを呼び出す
        System.gc();
    }

    
    /**
     * ボタンを表示する
     */
    void showButtons() {
    	//Back、Advanceボタンを表示
    	btnBack.setVisibility(View.VISIBLE);
    	btnAdv.setVisibility(View.VISIBLE);
    	
    	// Save is shown only in candle mode; hideButtons hides all three in either mode.
    	if(edMode == EditMode.CANDLE)
    		btnSave.setVisibility(View.VISIBLE);			//ここだけキャンドルのとき表示
    }
    
    /**
     * ボタンを非表示にする
     */
    void hideButtons() {
    	//Back、Advance、保存ボタンを非表示にする
    	btnBack.setVisibility(View.INVISIBLE);
    	btnAdv.setVisibility(View.INVISIBLE);
    	btnSave.setVisibility(View.INVISIBLE);
    }
    
    /**
     * エンティティーを構築する
     */
    void setup3DEntity()
    {
    	// Used as an index into BaseSelect.MODEL_NAMES, so it must be 0 to 2, as the sponge screen
    	// stores it.
    	int item = CakeFile.getInstance().getSpongeColor();
	    
	    //エンティティの初期化
	    Entity3D ent = cakeRenderer.getCakeBaseEntity(0);
	    
	    //アイテム番からモデル名を取得して、スポンジを設定
    	ent.setModel( ResourceTable.getInstance().getModel(BaseSelect.MODEL_NAMES[item]) );
    	ent.setPosition(basePosX,basePosY,basePosZ);		//位置設定
    	ent.setActive(true);
	    
    	//カメラの注視点を設定
	    cakeRenderer.setCameraFocus(basePosX, 0.0f, basePosZ);
	    
	    //パーツ配置ファイルをもとにエンティティを構築
	    if(bFirstEnter == true)
	    	CakeFile.getInstance().setupEntity(cakeRenderer);
        
        // Cleared after every call, so later calls only set up the sponge and camera again.
        bFirstEnter = false;
    }

    
    void setUpPartsList(){
	}
 
    
    /**
     * デコ画像を設定する
     * @param file				スプライトデータ名
     */
    public void setCurrentSelectedEntity(String file){
        
        //デコレーションの場合の処理
        if(edMode == EditMode.DECO)
        {
            //追加したデコエンティティの取得
            curSelectEnt = cakeRenderer.getCurrentDeco();
        
            //スプライトを設定する
    		curSelectEnt.setSpriteData(ResourceTable.getInstance().getSpriteData(file));
            
    		//アクティブに状態へ変更する
            curSelectEnt.setActive(true);
        }
        //キャンドルの場合の処理
        else {
            //カレントエンティティの取得
            curSelectEnt = cakeRenderer.getCurrentCandle();
            
            //スプライトを設定する
    		curSelectEnt.setSpriteData(ResourceTable.getInstance().getSpriteData(file));
            
    		//アクティブに状態へ変更する
            curSelectEnt.setActive(true);
        }
    }

    
    /**
     * ステートを設定する
     * @param newstate		設定する値
     */
    public void setState(EditState newstate){
        edState = newstate;
    }
    
    /**
     * モードを設定する
     * @param edmode		設定する値
     */
    public void setEditMode(EditMode edmode){
        edMode = edmode;
    }
    
    /**
	 * 戻るキーを無効にする
	 */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key presses are consumed here and never reach the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            	return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    
    /**
     * タッチイベントを処理する。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        // Touch points are shifted up and left by CURSOL_POSITION; a press at 200, 300 puts the
        // cursor at 160, 260.
        case MotionEvent.ACTION_DOWN:
        	HPDLog.i("HPDECO", "ACTION_DOWN");
        	
            //カーソル表示座標の取得&設定
        	cakeRenderer.setTouchPoint(event.getX() - CakeEdit.CURSOL_POSITION, event.getY() - CakeEdit.CURSOL_POSITION);
            
            Entity2D ent; 
            
            //セレクター領域をタッチしたとき、状態をセレクターモードに変更
            if(selectorRect.contains((int)event.getX(), (int)event.getY()) == true){
            	
            	//パーツセレクターのインスタンス
	            PartsSelector partsSel = cakeRenderer.getPartsSelector();   
	            
	            //スクロール停止
	            partsSel.stopScroll();
	            
	            // Because the state is no longer IDLE, a press in the selector band skips picking
	            // placed parts.
	            setState(EditState.TOUCH_IN_SELECTOR);
            }
            
            //IDLE状態のときピックモード
            if(edState == EditState.IDLE){
                
                
                //モードにより処理を切替
                if(edMode == EditMode.DECO)
                {
                	ent = cakeRenderer.pickItemByScreen_Deco(event.getX(),event.getY());
                }
                else {
                	ent = cakeRenderer.pickItemByScreen_Candle(event.getX(),event.getY());
                }
            	
                //ピックに当たった場合
                if(ent != null)
                {
    	        	// The placed part is replaced by the cursor entity with the same sprite name
    	        	// and removed from the scene, so releasing it outside the cake deletes it.
    	        	HPDLog.i("HPDECO", "MOVEXXXXXXXX");
                    
                	//状態を遷移
                    setState(EditState.DRAG);
                    
                    //取得したアイテムをカーソルで管理するエンティティに適用
                    setCurrentSelectedEntity(ent.getModelName());
                    
                    //データから削除
                    if(edMode == EditMode.DECO)
                    	cakeRenderer.removeDecoEntity(ent);
                    else 
                    	cakeRenderer.removeCandleEntity(ent);

                }
            }
            
            //セレクタモードの処理
            if(edState == EditState.TOUCH_IN_SELECTOR){
            	//選択されたアイテムの名称を取得
            	itemSelected = cakeRenderer.getPartsSelector().getCurrentSelectModelName((int)event.getX(), (int)event.getY());
            	
                cakeRenderer.getPartsSelector().setCurrentSelectedItem(event.getX(), event.getY());
                HPDLog.e("HPDECO","selectedItem"+cakeRenderer.getPartsSelector().selectedItem);
                
                // The sound plays for any press in the band, including one that later becomes a
                // scroll.
                SoundPlayer.getInstance().playSE(SoundPlayer.SE_SELECT);
            	
            	//有料アイテムタッチ時の警告用フラグ初期化
 	    	   payAlertFlag = false;
            }
            
            break;
        case MotionEvent.ACTION_UP:
	        //選択を無効化
	        cakeRenderer.getPartsSelector().clearSelectedItem();
            
            //カーソル表示座標の設定
            cakeRenderer.setTouchPoint(event.getX() - CakeEdit.CURSOL_POSITION, event.getY() - CakeEdit.CURSOL_POSITION);
            // Clearing here means a drag that began on the cake never carries a selector name into
            // the paid item check.
            selectPartsName = null;			//選択をクリアしておく
            
            try{
	        	 HPDLog.i("HPDECO", "ACTION_UP");
	             
	             //移動インタプリテーションステートに設定されている場合の処理
	             if(edState == EditState.DRAG)
	             {
	                // getIntersectPos turns the camera position and pick ray into the drop point,
	                // which is then lowered by 8 on y before the bounds test.
	                Vector4 pos = cakeRenderer.getIntersectPos(cakeRenderer.getCameraPos(), cakeRenderer.getPickRay());
	             
	                pos.v[1] -= 8.0f;
	                            		
	                //ケーキの範囲内かどうか判定
	                if(isCakeInside(pos) == true)
	                {
	                	
	                	HPDLog.i("HPDECO","put("+ pos.X() + "," + pos.Y() + "," + pos.Z() + ")");
	                	
	                    //付いているので配置オブジェクトに追加する
	                    if(edMode == EditMode.DECO)
	                    {
	                        cakeRenderer.addDecoEntity(curSelectEnt);
	                	}
	                    else
	                    {
	                        //キャンドル用の処理
	                        String texName;
	                        
	                        //グループ向け処理
	                        if(curSelectEnt.getSpriteData().getName().startsWith("set_"))
	                        	texName = curSelectEnt.getSpriteData().getName();
	                        else
	                        	texName = "set_" + curSelectEnt.getSpriteData().getName(); 

	                        //テクスチャの適用
		                	curSelectEnt.setSpriteData(ResourceTable.getInstance().getSpriteData(texName));
	                        // The sprite was switched to its "set_" name, and a name that already
	                        // starts with "set_" is kept, so a candle dropped again is not
	                        // prefixed twice.
	                        cakeRenderer.addCandleEntity(curSelectEnt);
	                    }
	                }
	                
	                //カーソルに張り付いたオブジェクトを非表示にする
	            	curSelectEnt.setActive(false);
	            	
	            	//カーソル表示座標を無効領域にする
	            	cakeRenderer.setTouchPoint(-256, -256);
	            	
	            	// A screenshot is requested after every drop, placed or not.
	            	cakeRenderer.screenShotRequest();
	            	
		            //非操作モードに戻す
		            setState(EditState.IDLE);
	             }
	            
	            //スクロールタッチ操作だったときに呼ばれる。
	             if(edState == EditState.SCROLL || edState == EditState.TOUCH_IN_SELECTOR)
	             {
	            	 // A plain tap or scroll in the selector ends here without placing anything.
	            	 setState(EditState.IDLE);
	            	 itemSelected = null;
	             }

        }
        catch(Exception e)
        {
       		HPDLog.e("HPDECO",e.toString());
        }
        break;
        case MotionEvent.ACTION_MOVE:
        	if(payAlertFlag == false)
        	{
        		HPDLog.e("DEBUG","ACTION_MOVE");
        		//選択中のアイテムがある⇒ドラッグへと遷移する。
		    	if(itemSelected != null)
		    	{
		    		// The drag starts only once the finger leaves selectorRect, so moving within
		    		// the band keeps the selection.
		    		if(selectorRect.contains((int)event.getX(), (int)event.getY()) != true){
		    			
		    			//選択を解除
    			        cakeRenderer.getPartsSelector().clearSelectedItem();
    			        
		    			//選択したオブジェクトを設定
	    	            selectPartsName = itemSelected;         
		    			
				   	   	//アラート表示判定
				       	payAlertFlag = false;
    			        
		    			//状態をドラッグに変更
		    			setState(EditState.DRAG);
		                //エンティティーに選択した物の情報を適用する
			            setCurrentSelectedEntity(itemSelected);
		            		    			
		    			//クリックアイテムをクリア
		    	        itemSelected = null;
		        	}
		    	}
		    	
		    	//カーソル表示座標設定
            	cakeRenderer.setTouchPoint(event.getX() - CakeEdit.CURSOL_POSITION, event.getY() - CakeEdit.CURSOL_POSITION);
		    	
		    	//ドラッグ状態の時のみ判定
		    	if(edState == EditState.DRAG){
		    	   	boolean isFree = PackageComponent.isFreeApp(baseActivity);
		    	   	
		           	//デコアイテムの判定
		           	boolean isFreeDeco = PartsItems.DECO_MODEL.contains(selectPartsName);
		           	boolean isFreeCake = false;
		           	boolean isPaidItem = false;
		           		
		           	//フリーアイテムのチェック
		           	isFreeCake = PartsItems.DECO_MODEL_FREE.contains(selectPartsName);
		           		
		           	//選択中のアイテムがフリーアプリにない有料アイテムかどうか判定
		           	isPaidItem = isFreeDeco & (!isFreeCake);
		           		
		           	// Example: in the free app, a name in DECO_MODEL but not in DECO_MODEL_FREE
		           	// raises the alert.
		           	if(isFree & isPaidItem)
		           	{
		           		//有料アイテムの場合にAlertを表示する
		           		PackageComponent.payAlert(baseActivity);
		           		payAlertFlag = true;
		           		// Leaves the switch, so the candle check below is skipped and the gesture
		           		// detector still receives the event.
		           		break;
		           	}
		           	
		           	//キャンドルアイテムの判定
		           	isFree = PackageComponent.isFreeApp(baseActivity);
		           	// The same test is repeated against the candle lists.
		           	boolean isFreeCandle = PartsItems.DECO_CANDLE.contains(selectPartsName);
		           		
		           	//フリーアイテムのチェック
		           	isFreeCake =  PartsItems.DECO_CANDLE_FREE.contains(selectPartsName);
		           		
		           	//選択中のアイテムがフリーアプリにない有料アイテムかどうか判定
		           	isPaidItem = isFreeCandle & (!isFreeCake);

		           	if(isFree & isPaidItem){
		           		//有料アイテムの場合にAlertを表示する
		           		PackageComponent.payAlert(baseActivity);
		           		payAlertFlag = true;
		           	}
		    	}
        	}
        }
        
        //ジェスチャで処理
        return super.onTouchEvent(event);
    }	
    
	
	/**
	 * スクロールされたときに呼ばれる
	 */
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		
		//セレクター内でスクロールした場合、スクロール状態に変更
        if(edState == EditState.TOUCH_IN_SELECTOR){
            setState(EditState.SCROLL);
        }
        
         
        // Only a press that began in the selector scrolls it; during a drag or an idle press the
        // scroll is ignored.
        if(edState == EditState.SCROLL){
            cakeRenderer.getPartsSelector().scroll(distanceX);
        }

        return false;
	}
 
    
    @Override
    public void onLongPress(MotionEvent e) {
     
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings reach the selector in every state, a drag included.
		cakeRenderer.getPartsSelector().fling((int)velocityX,(int)velocityY);
		
		return false;
	}
	
	/**
	 * ケーキの内部にあるかを判定
	 */
	public boolean isCakeInside(Vector4 v)
	{
		Vector4 basePos = new Vector4(basePosX,basePosY,basePosZ);
		
		//基準位置から距離を算出
		Vector4 sub = Vector4.sub(v,basePos);
		// Height is ignored, so the test measures the offset in the x and z axes from the base
		// centre.
		sub.v[1] = 0.0f;		//判定用に０にする
		
		//ローソクの場合、円周を小さくする
		if(edMode != EditMode.DECO)
			sub.v[2] *= 0.8f;
		
		// Example: in candle mode an offset of 110 on z is scaled to 88 before sub.len() is
		// compared with 100.
		if(sub.len() < 100.0f)
		{
			return true;
		}
		
		return false;
    }    
}
