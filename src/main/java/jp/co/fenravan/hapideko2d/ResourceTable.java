/*
 * Holds every loaded resource in one process-wide instance, keyed by the name each was loaded
 * under. Models and textures are read from assets once and cached, and rows from a sprite CSV
 * asset fill both a sprite map and an icon-number map under the same ID. Models are loaded first
 * through loadAllModel or LoadModel, then setupAllModel creates their GL buffers and
 * destroyAllModel frees them. destroyAllTextureBitmap releases every texture bitmap and empties
 * the texture cache, so later loads read the asset again. The getters only read the maps and
 * return null for names never loaded.
 */
package jp.co.fenravan.hapideko2d;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.microedition.khronos.opengles.GL11;

/**
 * リソースをロードして保持しておくテーブルを提供するシングルトンクラスです。<br>
 */
class ResourceTable {
	private static ResourceTable instance = new ResourceTable();
	
	/**
	 * Keys are the exact strings passed to the load methods, so the getters must use the same
	 * string.
	 */
	HashMap<String, Model> modelMap = new HashMap<String, Model>();
	HashMap<String, Texture> textureMap = new HashMap<String, Texture>();
	HashMap<String, SpriteData> spriteMap = new HashMap<String, SpriteData>();
	HashMap<String, Integer> spriteIconMap = new HashMap<String, Integer>();
	
	// メソッド //

	public static ResourceTable getInstance() {
		return instance;
	}
	
	/**
	 * モデルをロードします。<br>
	 * すでにロード済みの場合、なにもしません。<br>
	 * 
	 * @param am AssetManager
	 * @param fileNameWithoutExt 拡張子なしのファイル名
	 */
	public void LoadModel(AssetManager am, String fileNameWithoutExt) {
		// Any exception from Open reaches the caller and nothing is stored, unlike LoadTexture,
		// which logs the error and returns.
		if(false==modelMap.containsKey(fileNameWithoutExt)) {
			Model model = new Model();
			model.Open(am, fileNameWithoutExt);
			modelMap.put(fileNameWithoutExt, model);
		}
	}
	
	/**
	 * テクスチャファイルをロードします。<br>
	 * <li>すでにロード済みの場合、なにもしません。</li><br>
	 * 
	 * @param am AssetManager
	 * @param fileNameWithoutExt 拡張子なしのファイル名
	 */
	public void LoadTexture(AssetManager am, String fileNameWithoutExt) {
		try {
			if (false == textureMap.containsKey(fileNameWithoutExt)) {
				Texture texture = new Texture();
				// If Open throws, the put is skipped, so a later call for the same name tries
				// again.
				texture.Open(am,fileNameWithoutExt);
				textureMap.put(fileNameWithoutExt, texture);
			}
		} catch (Exception e) {
			HPDLog.w("HPDECO",e);
		}
	}
	
	/**
	 * すべてのモデルをロードします。<br>
	 * 
	 * @param am AssetManager
	 */
	public void loadAllModel(AssetManager am) {
		for(int loop = 0; loop < ResName.modelNames.length; ++loop){
			LoadModel(am, ResName.modelNames[loop]);
		}
	}
	
	/**
	 * すべてのモデルのglBufferをセットアップします。<br>
	 * 
	 * @param gl GL11
	 */
	public void setupAllModel(GL11 gl) {
		// Visits only models already in the map, so the models must be loaded before this runs.
		for(Iterator<Model> i = modelMap.values().iterator();i.hasNext();){
			Model model = i.next();
			model.setupBuffer(gl);
		}
	}

	/**
	 * すべてのモデルのglBufferをデストロイします。<br>
	 * 
	 * @param gl GL11
	 */
	public void destroyAllModel(GL11 gl) {
		for(Iterator<Model> i = modelMap.values().iterator();i.hasNext();){
			Model model = i.next();
			model.destroyBuffer(gl);
		}
	}

	/**
	 * すべてのテクスチャBitmapをデストロイします。<br>
	 */
	public void destroyAllTextureBitmap() {
		for(Iterator<Texture> i = textureMap.values().iterator();i.hasNext();){
			Texture texture = i.next();
			texture.releaseBitmap();
		}
		// Clearing makes LoadTexture open each texture again rather than return the released one.
		textureMap.clear();
	}
	
	/**
	 * スプライトデータをロードします。<br>
	 * 
	 * @param am AssetManager
	 * @param fileNameWithoutExt 拡張子なしのファイル名
	 * @return 読み込みに成功すれば true、失敗すれば false を返却
	 */
	public boolean loadSpriteData(AssetManager am, String fileNameWithoutExt) {
		InputStream is = null;
		try {
			is = am.open(fileNameWithoutExt);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String data = null;
			StringTokenizer strToken = null;
			
			while((data=reader.readLine()) != null){
				// csv形式 <ID>,<x座標>,<y座標>,<幅>,<高さ>,<アイコン番号>,<Textureリソース番号>
				strToken = new StringTokenizer(data,",");
				
				// A row with fewer than seven fields throws NoSuchElementException, and a
				// non-numeric field throws NumberFormatException. Either one ends the loop and
				// returns false, while rows already read stay in both maps.
				String id = strToken.nextToken();
				int x = Integer.parseInt(strToken.nextToken());
				int y = Integer.parseInt(strToken.nextToken());
				int width = Integer.parseInt(strToken.nextToken());
				int height = Integer.parseInt(strToken.nextToken());
				int icon = Integer.parseInt(strToken.nextToken());
				int tno = Integer.parseInt(strToken.nextToken());
				
				SpriteData sd = new SpriteData();
				sd.setFrameData(new int[][]{{x, y, width, height}},200);
				sd.setName(id);
				sd.textureNumber = tno;
				// A repeated ID replaces the earlier row in both maps.
				spriteMap.put(id, sd);
				
				spriteIconMap.put(id, icon);
				
			}
			
			return true;
		} catch (Exception e) {
			HPDLog.w("HPDECO",e);
		} finally {
			// Only this file's stream is closed; the AssetManager is the app's and stays open.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		
		return false;
	}
	
	/**
	 * モデルデータを返します。<br>
	 * 
	 * @param fileNameWithoutExt ファイル名(拡張子を除く)
	 * @return モデルデータ
	 */
	public Model getModel(String fileNameWithoutExt) {
		return modelMap.get(fileNameWithoutExt);
	}
	
	/**
	 * テクスチャデータを返します。<br>
	 * 
	 * @param fileNameWithoutExt ファイル名(拡張子を除く)
	 * @return テクスチャデータ
	 */
	public Texture getTexture(String fileNameWithoutExt) {
		return textureMap.get(fileNameWithoutExt);
	}
	
	/**
	 * スプライトデータを返します。<br>
	 * 
	 * @param spriteID スプライトID
	 * @return スプライトデータ
	 */
	public SpriteData getSpriteData(String spriteID) {
		return spriteMap.get(spriteID);
	}
	
	/**
	 * アイコン番号を返します。<br>
	 * 
	 * @param spriteID スプライトID
	 * @return アイコン番号
	 */
	public int getIconNo(String spriteID){
		// Unboxes the stored Integer, so an ID that was never loaded throws NullPointerException
		// instead of returning a number.
		return spriteIconMap.get(spriteID);
	}
	
}
