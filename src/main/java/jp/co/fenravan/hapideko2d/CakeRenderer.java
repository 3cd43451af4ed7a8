/*
 * Draws a cake-decorating scene with OpenGL ES 1.x: 3D background and base models first, then 2D
 * sprite parts and effects as screen-space textured rectangles on top. Each onDrawFrame call first
 * uploads one texture until all are loaded. It then turns the stored touch point into a pick ray
 * and moves the parts being placed to where that ray meets the scene. It draws either one full
 * viewport or two half-width views from horizontally shifted eyes, projects stored decorations and
 * candles for hit tests, advances animations, and steps the fade and screenshot logic. The list
 * methods lock each list, as the drawing code does, while the model and proj arrays carry the
 * camera matrices between drawing, projection and unprojection.
 */
package jp.co.fenravan.hapideko2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * 2D/3D描画処理メイン 
 * 
 */
public class CakeRenderer implements GLSurfaceView.Renderer {
	final static float SCREEN_ASPECT	= 1.6666666f;
	/**
	 * Indices into texNames and textures; slot 3 is the icon-sheet entry that textureLoadLoop may
	 * replace with a package-variant file name.
	 */
	final static int TEXID_CAKE_BASE	= 0;
	final static int TEXID_CAKE_DECO	= 1;
	final static int TEXID_CAKE_CANDLE	= 2;
	final static int TEXID_BG_IMAGE		= 3;
	
	Context mContext;

	Entity3D	entBase[]	= new Entity3D[3];
	Entity3D	entBG[]		= new Entity3D[2];
	Entity2D	entCurrentDeco	= new Entity2D();
	Entity2D	entCurrentCandle= new Entity2D();
	/**
	 * Holds the deco and candle parts that follow the touch point; it is drawn every frame next to
	 * the placed parts.
	 */
	LinkedList<Entity2D> listCurrent	= new LinkedList<Entity2D>();
	LinkedList<Entity2D> listDeco		= new LinkedList<Entity2D>();
	LinkedList<Entity2D> listCandle		= new LinkedList<Entity2D>();
	/**
	 * Merged copy of the listDeco and listCandle references, sorted by z; this list is what gets
	 * drawn, while listDeco and listCandle are used for picking and screen-position updates.
	 */
	LinkedList<Entity2D> listPartsMixList= new LinkedList<Entity2D>();
	/**
	 * Animated effects: stepped each frame by elapsed time and dropped by draw2DEffect once isLive
	 * turns false.
	 */
	LinkedList<Entity2D> listEnt2D		= new LinkedList<Entity2D>();
	FloatBuffer triBuf;
	FloatBuffer colBuf;
	
	static final float basePosX		= 0.0f;
	static final float basePosY		= -35.0f;
	static final float basePosZ		= -350.0f;

	static final float cameraEyeY			= 90.0f;	// カメラY座標
	static final float cameraFrustumNear	= 120.0f;
	static final float cameraSeparationMax	= 10.56f;	// アプリ内最大値
	/**
	 * Hardware stereo factor clamped to 0..1 by setStereo3DDepth; it stays 0 until that is called,
	 * which makes the eye separation zero.
	 */
	float cameraSeparationHWVal;		// Device Default

	/**
	 * Five GL texture names, one per texNames entry, generated in onSurfaceCreated and filled one
	 * per frame.
	 */
	int textures[] = new int[5];
	
	/** Model-View変換行列 */
    float[] model = new float[16];
    /** Projection変換行列 */
    float[] proj = new float[16];
	int			screenW;
	int			screenH;
    
	float		cameraTargetX	= 0.0f;
    float		cameraTargetY	= 0.0f;
    /**
     * Starts the target at z = -290, 60 units in front of the cake base.
     */
    float		cameraTargetZ	= basePosZ+60.0f;
	float		cameraSeparation	= 10.56f;
	float		frustumOffset = 0.0f;
	
	Vector4		pickRay = new Vector4(0.0f,0.0f,-1.0f);
	Plane		backWall = new Plane( 0.0f,0.0f,1.0f, 900.0f);
	Plane		ground	  = new Plane( 0.0f,1.0f,0.0f, -30.0f);

	float	mouseX;
	float	mouseY;
	private float	partsScale = 1.0f;

	GL11 mGL11;

	/**
	 * Extra pixels added to a decoration's hit rectangle so that touches just outside the sprite
	 * still select it.
	 */
	private final static int TOUCH_CHECK_OFSET	= 5;

	/**
	 * Maps a texture path to its GL name; its size also counts how many textures are loaded, which
	 * is the index textureLoadLoop loads next.
	 */
	HashMap<String,Integer>mapTexName	= new HashMap<String,Integer>();
	String texNames[] = {
		"tex/sponge.jpg",
		"tex/txt_01.png",
		"tex/txt_02.png",
		"tex/icon_all.png",
		"bg.png"
	};

	boolean		lightingEnable = false;
	FpsCounter	fpsCounter;
	private long timeCountMs;	//前回時刻
	
	boolean			stereo3DEnable;
	boolean 		drawEnable;		// 描画許可フラグ
	private boolean	bScreenShotRequest;	// スクリーンショット要求
	Bitmap			bmpScreenShot;

	float cameraSeparationUserVal;	// ユーザー設定値0.0(min)～1.0f(max)
	float lightBrightness;

	boolean	displayPartsSelector;
	PartsSelector partsSelector;
	
	/**
	 * Set by setFrustumOffset; no shown code clears it, so from then on every frame rebuilds the
	 * projection.
	 */
	boolean	needUpdateFrustum;	// 更新要求フラグ
	
	//フェード処理用データ
	float	fadeBrightness;
	int		fadeMode;
	public static final int FADE_MODE_NONE		= 0;
	public static final int FADE_MODE_IN		= 1;
	public static final int FADE_MODE_OUT		= 2;

	/**
	 * コンストラクタ
	 * @param con
	 */
	public CakeRenderer(Context con) {
		for(int i=0; i<entBase.length;i++){
			entBase[i] = new Entity3D();
		}
		for(int i=0; i<entBG.length;i++){
			entBG[i] = new Entity3D();
		}

		fpsCounter = new FpsCounter();
		fpsCounter.init();
		timeCountMs = System.currentTimeMillis();

		stereo3DEnable = true;
		drawEnable			= true;
		bScreenShotRequest	= false;
		bmpScreenShot		= null;

		cameraSeparationUserVal	= 1.0f;
		lightBrightness			= 0.25f;
		needUpdateFrustum			= false;
		fadeBrightness				= 0.0f;
		// Frames start from black (fadeBrightness 0) and fade in; finishing the fade-in requests a
		// screenshot.
		fadeMode					= FADE_MODE_IN;
		
		// The deco part is drawn before the candle part.
		listCurrent.add(entCurrentDeco);
		listCurrent.add(entCurrentCandle);

		mContext = con;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		try {
			mGL11 = (GL11)gl;

			// 背景色の設定
			gl.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );

			// カメラ(パースペクティブ)を設定
			setFrustum( gl, 854, 480 );

			gl.glDisable(GL10.GL_DITHER);

			// カリングを有効に
			gl.glEnable(GL10.GL_CULL_FACE);
			// グローシェーディングを有効（デフォルト）に
			gl.glShadeModel(GL10.GL_SMOOTH);

			gl.glEnable(GL10.GL_DEPTH_TEST);

			//各種モデルをロード
			ResourceTable.getInstance().setupAllModel(mGL11);
			//各種テクスチャロード
			mapTexName.clear();

			// Only names are created here; images are uploaded later, one per frame, and clearing
			// mapTexName restarts that upload after the surface is recreated.
			gl.glGenTextures(textures.length, textures, 0);

		}
		catch(ConcurrentModificationException e){
			e.toString();
		}
	}
	
	/**
	 * テクスチャを1フレームに1枚ずつロードする
	 * @return まだロード中ならtrue
	 */
	private boolean textureLoadLoop( GL11 gl) {
		// Runs on every frame; returns true while an upload happened this call so that onDrawFrame
		// skips drawing, and false once all entries are loaded.
		try{
			if(PackageComponent.isFreeApp(mContext))
				texNames[TEXID_BG_IMAGE] = "tex/icon_all_free.png";
			else if(PackageComponent.isHangame(mContext))
				texNames[TEXID_BG_IMAGE] = "tex/icon_all_nhn.png";
			// For example, after two uploads the size is 2 and "tex/txt_02.png" is loaded next.
			int texID = mapTexName.size();
	
			if( texID < texNames.length ){
				//テクスチャのバインド
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[texID]);
				//拡大、縮小時の補間設定
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				//繰り返しあり
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
				//テクスチャの反映/置き換え/変調/装飾
				gl.glTexEnvf(GL10.GL_TEXTURE_ENV,GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
				//テクスチャをロード
				Texture tex = new Texture();
				tex.Open(mContext.getResources().getAssets(),texNames[texID]);
	
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tex.getBitmap(), 0);
				// The bitmap is released only after GL has copied its pixels.
				tex.releaseBitmap();
	
				mapTexName.put(texNames[texID], textures[texID]);
				
			}else{
				// Main画面表示
				((Base3DActivity)mContext).hideLoadDialog();
				return false;
			}
		}catch( ConcurrentModificationException e){
			e.toString();
		}
		return true;
	}

	//Androidからの終了時destroy
	public void destroy() {
		if( mGL11 != null ){
			ResourceTable.getInstance().destroyAllModel(mGL11);
		}
	}

	public void clearAll(){
		for(int i=0; i<entBase.length;i++){	//ベースは単なる初期化
			entBase[i].setActive(false);
		}
		
		synchronized(listDeco){
			listDeco.clear();	//飾りはすべてクリア
		}
		synchronized(listCandle){
			listCandle.clear();	//飾りはすべてクリア
		}
		synchronized(listEnt2D){
			listEnt2D.clear();	//飾りはすべてクリア
		}
		synchronized(listPartsMixList){
			listPartsMixList.clear();
		}
	}
	
	public void setupBGEntity(){
		// Background placement for the main screen; the base-select variant below uses the same
		// models with a higher, nearer back wall.
		entBG[0].setModel(ResourceTable.getInstance().getModel( "base/haikei" ));
		entBG[0].setPosition(0.0f, -130.0f, -900.0f);
		entBG[0].scale = 2.6f;
		entBG[0].setActive(true);

		entBG[1].setModel(ResourceTable.getInstance().getModel( "base/haikei_yuka" ));
		entBG[1].setPosition(0.0f, -20.0f, -250.0f);
		entBG[1].scale = 1.8f;
		entBG[1].setActive(true);
	}

	public void setupBGEntity_BaseSelect(){
		entBG[0].setModel(ResourceTable.getInstance().getModel( "base/haikei" ));
		entBG[0].setPosition(0.0f, 75.0f, -750.0f);
		entBG[0].scale = 2.4f;
		entBG[0].setActive(true);

		entBG[1].setModel(ResourceTable.getInstance().getModel( "base/haikei_yuka" ));
		entBG[1].setPosition(0.0f, -20.0f, -350.0f);
		entBG[1].scale = 1.8f;
		entBG[1].setActive(true);
	}

	/**
	 * テスト用セットアップ
	 */
	void TestSetup(){
		entBase[0].setModel(ResourceTable.getInstance().getModel( "base/sponge2" ));
		entBase[0].setPosition( basePosX, basePosY-60, basePosZ);
		entBase[0].setActive(true);

		//デコ
		for(int i=0; i<8;i++){
			Entity3D ent = new Entity3D();
			double r = Math.PI / 4 * i;
			float x = 70.0f * (float)Math.cos(r);
			float z = 70.0f * (float)Math.sin(r);
			if( i % 2 !=0 )
				ent.setModel(ResourceTable.getInstance().getModel( "deco/cream" ));
			else
				ent.setModel(ResourceTable.getInstance().getModel( "deco/strawberry_white" ));
			ent.setPosition( basePosX+x, -30.0f, basePosZ+z);
			ent.setActive(true);
		}
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// The clear runs before the drawEnable check, so a disabled renderer shows a black screen.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		if( !drawEnable )
			return;
		if( textureLoadLoop( (GL11)gl ) )	//テクスチャの読み込みがおわるまでは何もしない
			return;

		
		// 選択座標の更新
		pickRay = getRaypickVec((GL11)gl,mouseX,mouseY);
		
		// Places the parts being dragged where the touch ray hits the back wall or the ground.
		Vector4 pos = getIntersectPos( getCameraPos(), pickRay );// カメラ位置、Rayベクトル
		
		entCurrentDeco.setPosition(pos);
		
		// The candle follows the same hit point but 15 units higher.
		pos.v[1] += 15;
		entCurrentCandle.setPosition(pos);

		if( needUpdateFrustum ){
			setFrustum( gl, screenW, screenH );
		}
		if( stereo3DEnable ){
			// 画面サイズを一定にしないため変換 (cameraSeparation:0-.. 1-100%)
			cameraSeparation = cameraSeparationMax * (cameraSeparationHWVal * cameraSeparationUserVal);
			
			gl.glViewport(0, 0, screenW/2, screenH);
			renderOneFrame( gl, -cameraSeparation ); 
			gl.glViewport(screenW/2, 0, screenW/2, screenH);
			renderOneFrame( gl, cameraSeparation );
		}else{
			gl.glViewport(0, 0, screenW, screenH);
			renderOneFrame( gl, 0.0f );
		}
		
		// Screen positions for hit tests are refreshed after both views are drawn.
		try{
			synchronized(listDeco){
				setEntityScreenPos( (GL11)gl, listDeco );
			}
			synchronized(listCandle){
				setEntityScreenPos( (GL11)gl, listCandle );
			}
	
			long nowms = System.currentTimeMillis();
			// Elapsed time since the previous frame drives animation steps and the fade speed.
			int diffms = (int)(nowms-timeCountMs);
			timeCountMs = nowms;
	
			//各種エントリのステップ(アニメーション情報を進める)
			synchronized(listEnt2D){
				Iterator<Entity2D> lst = listEnt2D.iterator();
				while( lst.hasNext() ){
					Entity2D ent = lst.next();
					ent.step( diffms );
				}
			}

			//スクリーンショット要求があり、フェード休止中ならshot開始
			if( bScreenShotRequest ){
				if( fadeMode == FADE_MODE_NONE ){
					//スクリーンショット設定
					screenShot(gl);
					bScreenShotRequest = false;
				}
			}

			//フェードイン/アウト
			float fadeVal = (diffms/500.0f);	//0.5sで完了
			if( fadeVal > 0.25f )
				fadeVal = 0.25f;	//1フレームのクリア制限
			
			switch(fadeMode){
				case FADE_MODE_NONE:
					fadeBrightness = 1.0f;
					break;
				case FADE_MODE_IN:
					fadeBrightness += fadeVal;
					if( fadeBrightness > 1.0f ){
						fadeBrightness = 1.0f;
						fadeMode = FADE_MODE_NONE;
						screenShotRequest();	// スクショ
					}
					break;
				case FADE_MODE_OUT:
					fadeBrightness -= fadeVal;
					if( fadeBrightness < 0.0f )
						fadeBrightness = 0.0f;
					break;
			}
		}catch( ConcurrentModificationException e){
			e.toString();
		}
	}
	
	/**
	 * 一画面ぶんの描画
	 * @param gl GL10
	 * @param xmove 画面シフト量
	 */
	public void renderOneFrame( GL10 gl, float xmove){
		// Draws one view with the eye shifted by xmove along x, toward the fixed target.
		try{
			gl.glActiveTexture( GL10.GL_TEXTURE0 );
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			
			//カメラ位置を設定（右眼、、左眼、指定座標を中心に）
			GLU.gluLookAt(gl, xmove ,cameraEyeY, 0.0f, 		// 視点
							  cameraTargetX,cameraTargetY,cameraTargetZ,		// 注視点
							  0.0f, 1.0f, 0.0f);				// 上向きベクトル
			
			//座標変換行列取得 vec4用
			((GL11)gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, model, 0);
			((GL11)gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, proj, 0);
	
			if( lightingEnable){
				//ライティング有効
				float[] g_light0_pos = { 0.0f, 50.0f, -350f, 1.0f };
				float[] g_light0_amb = { 0.2f, 0.2f, 1.0f, 1.0f };	//青っぽい環境光
				float[] g_light0_dif = { lightBrightness, lightBrightness, lightBrightness, 1.0f };
				float[] g_mat_specular = { 100f, 50f, -350f, 1.0f };
				gl.glEnable(GL10.GL_LIGHTING);
	
				gl.glEnable(GL10.GL_LIGHT0);
				gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION,	g_light0_pos,	0);
				gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT,	g_light0_amb,	0);
				gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE,	g_light0_dif,	0);
			}
			gl.glEnable(GL10.GL_DEPTH_TEST);
			//画面のフェード処理用に色レンダリング
			gl.glColor4f(fadeBrightness,fadeBrightness,fadeBrightness,1.0f);
			//背景
			drawBG( (GL11)gl );
			
			//ケーキ描画
			drawCakeBase((GL11)gl);

			//2D描画：通常
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mapTexName.get( "tex/txt_01.png" ) );
			// Placed parts are drawn before the ones being dragged so that the dragged parts
			// appear on top.
			draw2DEffect( (GL11)gl, listPartsMixList,partsScale );	//テクスチャ切替あり
			draw2DEffect( (GL11)gl, listCurrent,partsScale );	//テクスチャ切替あり
	
			gl.glDisable(GL10.GL_LIGHTING);
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mapTexName.get( "bg.png" ) );
			// Effects are drawn after lighting is turned off, with the bg.png texture and scale 1.
			draw2DEffect( (GL11)gl, listEnt2D );
	
			fpsCounter.countFrame();
		}catch( ConcurrentModificationException e){
			HPDLog.i("HPDECO","renderOneFrame" + e.toString() );
		}
	}
	
	/**
	 * ベース描画
	 * @param gl
	 */
	public void drawCakeBase( GL11 gl ){
		// All base entities share the sponge texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mapTexName.get( "tex/sponge.jpg" ) );

		for(int i=0; i<entBase.length;i++){
			if( entBase[i].getActive() )
				entBase[i].draw( gl );
		}
	}
	
	/**----------------------------------------------------
	 * 飾り(デコ)描画
	 * @param gl
	 *----------------------------------------------------*/
	public void drawCakeDeco(GL11 gl){
	}
	/**----------------------------------------------------
	 * ろうそく描画
	 * @param gl
	 *----------------------------------------------------*/
	public void drawCakeCandle( GL11 gl ){
	}
	

	public void draw2DEffect( GL11 gl, LinkedList<Entity2D> lst){
		draw2DEffect(gl, lst, 1.0f);
	}

	/**
	 * Depth testing is off while the sprites are drawn, so list order decides overlap and later
	 * entries appear on top.
	 */
	public void draw2DEffect( GL11 gl, LinkedList<Entity2D> lst, float scale){
		
		try{
			// ビューポート配列を作成する
			int[] viewport = {0, 0, screenW/(stereo3DEnable ? 2 : 1 ), screenH};
	
			Iterator<Entity2D> it;
			Entity2D ent;
			
			//2D表示用のパラメータに切り替え
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glActiveTexture( GL10.GL_TEXTURE0 );
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glDisable(GL10.GL_CULL_FACE);
			
			//テクスチャのアルファ値を有効
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc( GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
	        
	        // リピートをONに
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
	        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
	        
			// Starting at -1 forces a bind on the first part; after that, the texture is rebound
			// only when textureNumber changes between consecutive parts (0 selects txt_01, 1
			// selects txt_02, other values keep the current texture).
			int currentTextureNumber	= -1;
			synchronized( lst ){
				it = lst.iterator();
				//描画
				while( it.hasNext() ){
					ent = it.next();
					if( !ent.getActive() )
						continue;
	
					if( lst == listPartsMixList || lst == listCurrent ){
						if( currentTextureNumber != ent.spData.textureNumber ){
							currentTextureNumber = ent.spData.textureNumber;
							switch( currentTextureNumber ){
								case 0:
									gl.glBindTexture(GL10.GL_TEXTURE_2D, mapTexName.get( "tex/txt_01.png" ) );
									break;
								case 1:
									gl.glBindTexture(GL10.GL_TEXTURE_2D, mapTexName.get( "tex/txt_02.png" ) );
									break;
								default:
							}
						}
					}
	
					// Projected entities use world coordinates; the others already hold screen x
					// and y, and in single-view mode x is doubled to span the full-width viewport.
					if( ent.projectionEnable )
						GLU.gluProject(ent.x, ent.y, ent.z,
								model, 0, proj, 0, viewport, 0, ent.screenPos, 0);
					else{
						ent.screenPos[0] = ent.x * (stereo3DEnable ? 1:2);
						ent.screenPos[1] = ent.y ;
					}
	
					
					int frame[] = ent.getCurrentFrame();
					
					// Each stereo view is half as wide, so widths are halved there; the absolute
					// value keeps the size positive, while draw2DImage still gets the signed frame
					// width.
					float itemW = frame[2] / (stereo3DEnable ? 2:1);
					if( itemW < 0 ){
						itemW = -itemW;
					}
					float itemH = frame[3];
	
					// scale is partsScale for the part lists: a 720-pixel-tall surface gives 1.5,
					// and every sprite grows by that factor.
					itemW *= scale;
					itemH *= scale;
					
					// Converts the center point to the lower-left corner that draw2DImage expects.
					float x		= (ent.screenPos[0])-(itemW/2);
					float y		= (ent.screenPos[1])-(itemH/2);
	
	                // フェードインを反映させて2D画像描画 
					gl.glColor4f(
							 ent.color[0]*fadeBrightness,
							 ent.color[1]*fadeBrightness,
							 ent.color[2]*fadeBrightness,
							 ent.color[3]
							);
					
	                draw2DImage( gl, x, y, itemW,itemH,
	                		frame[0],frame[1],frame[2],frame[3] );
				}
	
				//寿命が尽きたものは着脱する
				LinkedList<Entity2D>retList = new LinkedList<Entity2D>();
				it = lst.iterator();
				while( it.hasNext() ){
					ent = it.next();
					if( !ent.isLive )
						retList.add(ent);
				}
				
				lst.removeAll(retList);
			}
		}catch( ConcurrentModificationException e){
			e.toString();
		}
		
		gl.glDisable(GL10.GL_BLEND);
	}
	/**
	 * BG描画
	 * @param gl
	 */
	public void drawBG( GL11 gl ){
		// Depth testing is off so the background never hides later geometry.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mapTexName.get( "bg.png" ) );

		gl.glDisable(GL10.GL_DEPTH_TEST);

		for(int i=0; i<entBG.length;i++){
			if( entBG[i].getActive() )
				entBG[i].draw( gl );
		}
        
        gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glActiveTexture( GL10.GL_TEXTURE0 );
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        
		// Draws the parts selector with the icon-sheet texture loaded for this package variant.
		if( displayPartsSelector ){
			if(PackageComponent.isFreeApp(mContext))
				gl.glBindTexture(GL10.GL_TEXTURE_2D, mapTexName.get("tex/icon_all_free.png"));
			else if(PackageComponent.isHangame(mContext))
				gl.glBindTexture(GL10.GL_TEXTURE_2D, mapTexName.get("tex/icon_all_nhn.png"));
			else
				gl.glBindTexture(GL10.GL_TEXTURE_2D, mapTexName.get("tex/icon_all.png"));
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc( GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);

			partsSelector.draw( gl, this, stereo3DEnable );

			gl.glDisable(GL10.GL_BLEND);
		}
		// Depth testing is restored for the cake base drawn next.
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}
		

	/**
	 * スクリーン座標を指定したサイズで2D描画
	 * @param gl
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param px テクスチャ上のX座標
	 * @param py テクスチャ上のY座標
	 * @param uw テクスチャ上の幅
	 * @param uh テクスチャ上の高さ
	 */
	public void draw2DImage(GL11 gl,
			float x, float y, float w, float h,
			int px,int py,int uw,int uh ){
		gl.glPushMatrix();
        // The crop rectangle starts at py+uh with a negative height, so the sub-image is read
        // flipped vertically; px=0, py=10, uw=8, uh=8 gives {0, 18, 8, -8}.
        int srctex[] = {px, py + uh, uw, -uh };	

        // テクスチャの表示位置の指定 (画像の左下の座標=0, 0)
        gl.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, srctex, 0);

		((GL11Ext)gl).glDrawTexfOES( x, y, 1.0f,w,h );
		gl.glPopMatrix();
	}
	/**
	 * 2D数値の表示テスト
	 * @param gl
	 */
	public void drawNum(GL11 gl, int num, int x, int y){
		// Digits are 8x8 cells laid out side by side from (432, 341); digit 3 starts at x 456 and
		// is stretched to 16x24 on screen.
		int texx = 432;
		int texy = 341;
		
		if( num < 0 ){
			num = num % 10;
		}
		// For example, 27 is drawn as 7.
		if( num > 9 )
			num = num % 10;	// 2桁以上の場合10で余りを戻す
		
		// 文字の切り出し
		draw2DImage( gl,x,y,16f,24f,texx+(num*8),texy,8,8 );
		
	}
	
	/**
	 * Fade描画
	 * @param gl
	 */
	public void drawFade(GL11 gl){
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_TEXTURE_2D);

		//テクスチャのアルファ値を有効
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc( GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glColor4f(0.0f, 0.0f, 0.0f, 0.8f);//透過度
		// With texturing disabled this draws a black quad at 80% opacity, covering screenW/2 by
		// screenH/2 from the lower-left corner.
		draw2DImage(gl, 0,0,screenW/2, screenH/2, 0,0, 8,8 );

		// 戻す
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}
	/**
	 * FPS描画実験
	 * @param gl
	 */
	public void drawFPS(GL11 gl, int x, int y){
		int num = fpsCounter.getFps();
		
		// Two digits 16 pixels apart; 57 fps draws 5 and then 7.
		if( num > 99 )
			num = 99;
		drawNum( gl, num/10, x, y );
		drawNum( gl, num%10, x+16, y );
	}
	
	@SuppressWarnings("unused")
	Entity3D getCakeBaseEntity(int index){
		return entBase[index];
	}

	public Entity2D getCurrentDeco(){
		return entCurrentDeco;
	}
	public Entity2D getCurrentCandle(){
		return entCurrentCandle;
	}

	public void addDecoEntity( Entity2D ent ){

		synchronized(listDeco){
			try{
				// A clone is stored rather than the passed entity, so the caller can keep moving
				// its own template, such as the current deco part.
				Entity2D tmp = ent.clone();

				listDeco.add(tmp);

				// Sorting by ascending z keeps the list in drawing order and makes
				// updatePartsMixList merge sorted input.
				Collections.sort(listDeco, new Entity2DZComparator());
				
				updatePartsMixList();
			
			}catch( Exception e ){
				e.toString();
			}
			
		}
	}
	public void addCandleEntity( Entity2D ent ){

		synchronized(listCandle){
			try{
				Entity2D tmp = ent.clone();

				listCandle.add(tmp);

				Collections.sort(listCandle, new Entity2DZComparator());

				updatePartsMixList();
			
			}catch( Exception e ){
				e.toString();
			}
			
		}
		
	}
	
	/**
	 * Takes the listPartsMixList lock and then each source lock. Decos and candles are interleaved
	 * by z, so a deco at z -320 is drawn before a candle at -300 and appears beneath it.
	 */
	private void updatePartsMixList(){
		// deco,candle準備完了後に呼ぶ
		synchronized( listPartsMixList ){
			listPartsMixList.clear();
			
			synchronized( listDeco ){
				listPartsMixList.addAll(listDeco);
			}
			synchronized( listCandle ){
				listPartsMixList.addAll(listCandle);
			}
			Collections.sort(listPartsMixList, new Entity2DZComparator());
		}
	}
	
	public void addEntity2D( Entity2D ent ){
		synchronized( listEnt2D ){
			// Added as passed, without cloning, unlike decorations and candles.
			listEnt2D.add(ent);
		}
	}

	/**
	 * Removal is by reference, so the caller must pass the stored clone, such as one returned by
	 * pickItemByScreen_Deco.
	 */
	public void removeDecoEntity( Entity2D ent ){
		synchronized( listDeco ){
			listDeco.remove(ent);
			updatePartsMixList();
		}
	}
	public void removeCandleEntity( Entity2D ent ){
		synchronized( listCandle ){
			listCandle.remove(ent);
			updatePartsMixList();
		}
	}
	
	public void removeEntity2D( Entity2D ent ){
		synchronized( listEnt2D ){
			listEnt2D.remove(ent);
		}
	}
	public void removeAllEntity2D(){
		synchronized( listEnt2D ){
			listEnt2D.clear();
		}
	}

	/**
	 * Returns the list itself; callers that iterate it should synchronize on it, as the renderer
	 * does.
	 */
	public LinkedList<Entity2D> getDecoList(){
		return listDeco;
	}
	public LinkedList<Entity2D> getCandleList(){
		return listCandle;
	}
	
	/**
	 * カメラ位置を示す座標を指定
	 * @param x X軸座標
	 * @param y Y軸座標
	 * @param z Z軸座標
	 */
	void setCameraFocus(float x, float y, float z){
		// 視点(カメラ位置)
		Vector4 cp = getCameraPos();
		// The target becomes the focus point plus the offset from the camera to it, so it lies on
		// the same line of sight, beyond the point.
		Vector4 tp = new Vector4(x,y,z);

		Vector4 d = Vector4.sub(tp,cp);
		
		tp.add(d);

		cameraTargetX = tp.X();
		cameraTargetY = tp.Y();
		cameraTargetZ = tp.Z();
	}
	/**
	 * sw true-on false-off
	 */
	void setStereo3DEnable( boolean sw ){
		stereo3DEnable = sw;
	}
	public boolean isStereo3DEnable(){
		return stereo3DEnable;
	}

	/**
	 * @param depth 0-1.0
	 */
	public void setStereo3DDepth( float depth ){
		// Values outside 0..1 are clamped; for example, 1.4 becomes 1.0.
		if( depth > 1.0f )
			depth = 1.0f;
		if( depth < 0.0f ){
			depth = 0.0f;
		}
		cameraSeparationHWVal = depth;
	}

	/**
	 * @param depth 0-1.0
	 */
	public void setStereo3DUserDepth( float depth ){
		if( depth > 1.0f )
			depth = 1.0f;
		if( depth < 0.0f ){
			depth = 0.0f;
		}
		cameraSeparationUserVal = depth;
	}

	/**
	 * 照明モード設定
	 * @param sw true-on false-off
	 */
	public void setLightingEnable( boolean sw ){
		lightingEnable = sw;
	}
	/**
	 * 照明の強さを設定
	 * @param brightness 0-1.0
	 */
	public void setLightBrightness( float brightness ){
		if( brightness < 0.0f )
			brightness = 0.0f;
		// Clamped to 0..1 before it is stored.
		lightBrightness = (brightness > 1.0f ? 1.0f : brightness);
	}

	/**
	 * フェードモード設定
	 * @param mode
	 */
	public void setFadeMode( int mode ){
		// Modes other than the three constants leave fadeBrightness unchanged on each frame.
		fadeMode = mode;
	}
	public int getFadeMode(){
		return fadeMode;
	}
	
	public void setPartsSelector( PartsSelector ps ){
		partsSelector = ps;
	}
	public PartsSelector getPartsSelector(){
		return partsSelector;
	}
	
	public void showPartsSelector( boolean fl ){
		displayPartsSelector = fl;
	}
	
	/** タッチ座標の設定 x,y 画面座標。Y下方向＋ */
	public void setTouchPoint( float x, float y ){
		// Stored in full-surface pixels with y growing downward; onDrawFrame converts them into a
		// pick ray on the next frame.
		mouseX = x;
		mouseY = y;
	}
	
	void setEntityScreenPos( GL11 gl, LinkedList<Entity2D> listEnt ){
		// ビューポート配列を作成する
		int[] viewport = {0, 0, screenW/2, screenH};

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		GLU.gluLookAt(gl, 0 ,cameraEyeY, 0.0f, 		// 視点
				cameraTargetX,cameraTargetY,cameraTargetZ,		// 注視点
				0.0f, 1.0f, 0.0f);				// 上向きベクトル
		
		//座標変換行列取得 vec4用
		gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, model, 0);
		
		try{
			synchronized( listEnt ){
				if( listEnt.size() == 0 )
					return;
				Iterator<Entity2D> it = listEnt.iterator();
				
				while( it.hasNext() ){
					Entity2D ent = it.next();
		
					// Uses proj as it was last captured in renderOneFrame, together with the
					// center-eye modelview just loaded.
					ent.setHitPos(model, proj, viewport);
				}
			}
		}catch( ConcurrentModificationException e){
			e.toString();
		}
	}
	

	
	/**
	 * 
	 * @param gl 
	 * @param mouseX スクリーン座標
	 * @param mouseY 
	 * @return
	 */
	public Vector4 getRaypickVec( GL11 gl, float mouseX, float mouseY){

		// Builds the ray from the center eye, not from either stereo eye, so picking is the same
		// in both views.
		float vec[] = new float[4];
		// 行列モード設定
		gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
		// 視点(カメラ位置)
        GLU.gluLookAt(gl, 0 ,cameraEyeY, 0.0f, 		// 視点
        		  cameraTargetX,cameraTargetY,cameraTargetZ,		// 注視点
                  0.0f, 1.0f, 0.0f);			// 上向きベクトル
        // ModelView取得
		gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, model, 0);

		// ビューポート設定
        int[] viewport = {0, 0, screenW/2, screenH};
		// 画面座標の設定
		// マウスY座標は画面上＝０
        // unProject用Y座標はカメラ視点からの座標なのでYを反転
        mouseY = screenH - mouseY;
        
        Vector4 start = new Vector4();	//近くのポイント
        
        //視点座標の取得 ray出発点
        GLU.gluUnProject(mouseX/2, mouseY, 0.0f,
                model, 0,proj, 0,
                viewport, 0,vec, 0);

        // ＷでＸＹＺを除算する事で変換

        start.set(vec[0]/vec[3], vec[1]/vec[3], vec[2]/vec[3]);

        Vector4 end = new Vector4();	//遠くのポイント
        
        GLU.gluUnProject(mouseX/2, mouseY, 1.0f,
                model, 0,proj, 0,
                viewport, 0,vec, 0);

        end.set(vec[0]/vec[3], vec[1]/vec[3], vec[2]/vec[3]);

        Vector4 eye = new Vector4(0,cameraEyeY,0);
        
        // The direction from the eye to the touched point on the near plane, normalized, is used
        // as the ray.
        start.sub(eye);
        start.normalize();
        return start;
	}
	
	/**
	 * カメラ座標取得
	 * @return
	 */
	public Vector4 getCameraPos(){
		return new Vector4(0.0f, cameraEyeY, 0.0f);
	}
	
	/**
	 * ピッキングベクトルを取得
	 * @return 
	 */
	public Vector4 getPickRay(){
		return pickRay;
	}
	
	/**
	 * エントリの存在可能平面・始点・終点ベクトルから視線ベクトルとの交差判定
	 * 
	 * @param eye 視点
	 * @param ray 判定をとるベクトル
	 * @return 平面と直線の交点
	 */
	public Vector4 getIntersectPos( Vector4 eye, Vector4 ray ){
		Vector4 posWall;
		Vector4 posGround;

		posWall = backWall.intersectRay(eye, ray);
		posGround = ground.intersectRay(eye, ray);
		
		// Keeps whichever hit point has the smaller z, meaning the one farther along the -z
		// viewing direction.
		if( posWall.Z() < posGround.Z() ){
			return posWall;
		}

		return posGround;
	}
	
	/**
	 * ピッキング判定
	 * @param mouseX スクリーン座標
	 * @param mouseY
	 * @return
	 */
	public Entity2D pickItemByScreen_Deco( float mouseX, float mouseY){
		HPDLog.e("DEBUG", "pickItemByScreen_Deco()");
		Entity2D targetEnt = null;
		synchronized( listDeco ){
			Iterator<Entity2D> it = listDeco.iterator();
			int[] frame;
			while( it.hasNext() ){
				Entity2D ent = it.next();
				// The hit rectangle uses the size of frame 0, enlarged by TOUCH_CHECK_OFSET;
				// candles below use the plain frame size.
				frame = ent.spData.getFrame(0);
				
				HPDLog.e("DEBUG",mouseX/2+" , "+mouseY+" , "+frame[2]+" , "+frame[3]);
				if( ent.isHitRectInside(
						mouseX/2,mouseY,
						frame[2]+TOUCH_CHECK_OFSET,
						frame[3]+TOUCH_CHECK_OFSET )){
					// Among overlapping hits, the largest z wins, which is the part drawn last and
					// so on top; on equal z the earlier entry is kept.
					if( targetEnt == null ){
						targetEnt = ent;
					}
					else if( ent.z > targetEnt.z ){
						targetEnt = ent;
					}
				}
			}
		}
        return targetEnt;
	}

	public Entity2D pickItemByScreen_Candle( float mouseX, float mouseY){
		Entity2D targetEnt = null;
		synchronized( listCandle ){
			Iterator<Entity2D> it = listCandle.iterator();
			int[] frame;
			while( it.hasNext() ){
				Entity2D ent = it.next();
				frame = ent.spData.getFrame(0);
				
				if( ent.isHitRectInside(
						mouseX/2,mouseY,
						frame[2],
						frame[3] )){
					if( targetEnt == null ){
						targetEnt = ent;
					}
					else if( ent.z > targetEnt.z ){
						targetEnt = ent;
					}
				}
			}
		}
        return targetEnt;
	}

	public void set2DPartsBrightness( float brightnessRate ){
		Iterator<Entity2D> it;
		Entity2D ent;
        synchronized( listDeco ){
            it = listDeco.iterator();
            while( it.hasNext() ){
                ent = it.next();
                // Scales RGB only and compounds, so two calls with 0.5 leave 0.25;
                // listPartsMixList holds the same objects, so the drawn parts change too.
                for( int i=0;i<3;i++ ){
                	ent.color[i] *= brightnessRate;
                }
            }
        }
        synchronized( listCandle ){
            it = listCandle.iterator();
            while( it.hasNext() ){
                ent = it.next();
                for( int i=0;i<3;i++ ){
                	ent.color[i] *= brightnessRate;
                }
            }
        }
	}
	
	public void screenShotRequest(){
		bScreenShotRequest = true;
	}
	public Bitmap getScreenShot(){
		return bmpScreenShot;
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// onDrawFrame sets its own viewport on every frame, so this value matters only until then.
		gl.glViewport(0, 0, width/2, height);
		screenW = width;
		screenH = height;
		setFrustum( gl, width, height );

		// Parts are sized relative to a 480-pixel-tall surface.
		partsScale = height/480.0f;

        HPDLog.i("HPDECO","Surface Size("+ width + "," + height +")");
	}
	
	/**
	 * 現在設定を元に透視投影設定を行う
	 * @param gl
	 * @param width
	 * @param height
	 */
	private void setFrustum(GL10 gl, int width, int height){
		gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        
        // Near-plane half-height is 30 and half-width is 30 times the aspect; 854x480 gives about
        // ±53.4. The full width is used even when each stereo view is half as wide.
        float clipLen = 30;
        float ratio = (float)width / height;

        // The near plane moves back by frustumOffset from 120; the far plane stays at 1600.
        gl.glFrustumf( -clipLen * ratio, clipLen *ratio, -clipLen, clipLen, frustumOffset+cameraFrustumNear, 1600f );
	}
	/**
	 * カメラとクリッピング面の距離を設定
	 * @param value
	 */
	public void setFrustumOffset( float value ){
		// Applied on the next frame through needUpdateFrustum.
		frustumOffset = value;
		needUpdateFrustum = true;
	}
	
	/**
	 * スクリーンショット設定
	 * @param gl
	 */
	private void screenShot( GL10 gl ){
		// Must run on the GL thread after drawing, which onDrawFrame ensures. It reads the whole
		// surface as RGBA bytes into a bitmap of screen size supplied by CakeFile.
		bmpScreenShot = CakeFile.getInstance().getCurrentScreenShot( screenW, screenH );
		int iBuf[] = new int[screenW*screenH];
		IntBuffer ib = IntBuffer.wrap( iBuf );
		ib.position(0);
		gl.glReadPixels( 0,0,screenW,screenH,GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE, ib );
		bmpScreenShot.copyPixelsFromBuffer( ib );
	}

	/** Z座標の昇順で並べる */
	class Entity2DZComparator implements Comparator<Entity2D>{
		@Override
		public int compare(Entity2D ent1, Entity2D ent2) {
			// Orders by ascending z, so entities with larger z come later in the list and are
			// drawn over the others.
			return Float.compare(ent1.z, ent2.z);
		}
	}
}
