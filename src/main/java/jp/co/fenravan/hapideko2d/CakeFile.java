/*
 * Keeps one in-memory snapshot of a cake: a sponge color index plus two lists of "modelName,x,y,z"
 * strings, one for decorations and one for candles. set() captures the snapshot from a
 * CakeRenderer, and setupEntity() turns it back into sprite entities on a renderer. write() and
 * read() move the snapshot to and from a per-slot text file in app-private storage, and write()
 * also stores a JPEG thumbnail of the bitmap from getCurrentScreenShot(). The usual orders are
 * set() then write() to save, and read() or sampleLoad() then setupEntity() to restore; delete()
 * and getThumbnailBmp() work on the same slot file names.
 */
package jp.co.fenravan.hapideko2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Cake File management class.  
 */
class CakeFile {
	
	/**
	 * Slot files are this prefix plus the slot number, so slot 3 uses "hpdc3.txt" for the data and
	 * "hpdc3.jpg" for the thumbnail.
	 */
	final static private String FILE_BASE_NAME = "hpdc";
	
    /**
     * Created eagerly, so every caller of getInstance() shares the same lists, color and
     * screenshot bitmap.
     */
    static private CakeFile instance = new CakeFile();
    static public CakeFile getInstance(){ return instance; }

    
 	/**
 	 * Entries are in the order the renderer listed them, and each one becomes one line of the save
 	 * file.
 	 */
 	LinkedList<String> listEntityDeco = new LinkedList<String>();
 	LinkedList<String> listEntityCandle = new LinkedList<String>();
 	
 	private int baseSpongeColor = 0;
 	private Bitmap currentScreenShot = null;
 	
 	public int getSpongeColor(){ return baseSpongeColor; }
 	public void setSpongeColor(int c){
 		this.baseSpongeColor = c;
 	}
    /**
     * The bitmap is allocated only on the first call, so w and h are ignored after that and the
     * same object is always returned.
     */
    public Bitmap getCurrentScreenShot(int w, int h){
    	if (null == currentScreenShot){
    		currentScreenShot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    	}
    	return currentScreenShot;
    }
 	
    /**
     * Resets only the cake data; the screenshot bitmap and the stereo flag keep their values.
     */
    public void clear(){
    	baseSpongeColor = 0;
    	listEntityDeco.clear();
    	listEntityCandle.clear();
    }

    /**
     * Chooses the thumbnail crop and scale in SaveThumbBitmap; it is set from outside through
     * setStereo3DEnable.
     */
    private boolean stereo3DEnable;
	void setStereo3DEnable(boolean b){
		stereo3DEnable = b;
	}
    
	/**
	 * Currently snapshot cake data to inner format and store them to local variable. 
	 * @param renderer Renderer to search cake entities.
	 */
	public void set(CakeRenderer renderer){
		// Clearing first makes each call replace the snapshot instead of appending to the previous
		// one.
		this.listEntityDeco.clear();
		this.listEntityCandle.clear();

		
		LinkedList<Entity2D> list = renderer.getDecoList();
		
		for (Entity2D ent : list){
			// Floats are concatenated with Float.toString, which Float.parseFloat in setupEntity
			// reads back exactly. The model name must not contain a comma, because the tokenizer
			// splits on commas.
			String s = ent.getModelName() + "," + ent.x + "," + ent.y + "," + ent.z;
			listEntityDeco.add(s);
		}
		
		for (Entity2D ent : renderer.getCandleList()){
			String s = ent.getModelName() + "," + ent.x + "," + ent.y + "," + ent.z;
			listEntityCandle.add(s);
		}
	}
	
	/**
	 * Currently import snapshot cake data to Renderer. (Deserialize)
	 * @param renderer Target renderer to import cake entities.
	 */
	public void setupEntity(CakeRenderer renderer){
		// Entities are only added here; nothing in this method clears what the renderer already
		// holds. Each entry must have four comma-separated tokens, or nextToken/parseFloat throws
		// out of this method.
		String modelName;
		float x, y, z;
		for (String s : listEntityDeco){
			StringTokenizer st = new StringTokenizer(s, ",");
			modelName = st.nextToken();
			x = Float.parseFloat(st.nextToken());
			y = Float.parseFloat(st.nextToken());
			z = Float.parseFloat(st.nextToken());
			
			Entity2D tmp = new Entity2D();
			// The sprite is looked up by the stored model name, so a name with no entry in
			// ResourceTable gives the entity whatever getSpriteData returns for it.
			tmp.setSpriteData(ResourceTable.getInstance().getSpriteData(modelName));
			tmp.setPosition(x,y,z);
			tmp.setActive(true);
			renderer.addDecoEntity(tmp);
		}

		for (String s : listEntityCandle){
			StringTokenizer st = new StringTokenizer(s, ",");
			modelName = st.nextToken();
			x = Float.parseFloat(st.nextToken());
			y = Float.parseFloat(st.nextToken());
			z = Float.parseFloat(st.nextToken());
			
			Entity2D tmp = new Entity2D();
			tmp.setSpriteData(ResourceTable.getInstance().getSpriteData(modelName));
			tmp.setPosition(x,y,z);
			tmp.setActive(true);
			renderer.addCandleEntity(tmp);
		}
	}


	/**
	 * Compresses the whole bitmap into memory and returns the encoded bytes in one array.
	 */
	private byte[] bmp2data(Bitmap src, Bitmap.CompressFormat format, int quality) {
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    src.compress(format, quality, os);
	    return os.toByteArray();
	}
	
	//save a flipped, scaled thumbnail of the screen shot
	private void SaveThumbBitmap(Context context, String fileName, Bitmap screen){

		OutputStream out = null;
		try{
			// The negative y scale flips the image vertically. With a 800x480 screen in mono mode,
			// the source is 800x336 and the 0.5 scale gives a 400x168 thumbnail. In stereo mode
			// only the left half (400x336) is used, at x scale 1.0, which gives the same 400x168.
			Matrix matrix = new Matrix();
			if (stereo3DEnable){
				matrix.postScale(1.0f, -0.5f);
			}else{
				matrix.postScale(0.5f, -0.5f);
			}
			int width = screen.getWidth();
			if (stereo3DEnable){
				width /= 2;
			}
			int height = screen.getHeight();
			// The bottom 144 rows of the source are left out. A screen 144 pixels tall or less
			// makes createBitmap throw, and the catch below logs it.
			int cutHeight = 144;
			Bitmap thumb = Bitmap.createBitmap(screen, 0, 0, width, height-cutHeight, matrix, true);
			HPDLog.i("HPDECO", "thumb size="+thumb.getWidth()+","+thumb.getHeight());
			byte[] data = bmp2data(thumb, Bitmap.CompressFormat.JPEG, 80);
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(data, 0, data.length);
			out.close();
			
			// Frees only the temporary thumbnail; the screenshot passed in is left intact for
			// later use.
			thumb.recycle();
			
		}catch (Exception e) {
			HPDLog.w("HPDECO", e.toString()); 
			if (out != null){
				try{
					out.close();
				}catch(Exception e2){
				}
			}
		}
		
	
	}
	
	
	/**
	 * Saves the thumbnail first, then the text file. The text file has the sponge color, the
	 * decoration count and the candle count on one line each, followed by the decoration lines and
	 * then the candle lines. MODE_PRIVATE replaces an existing file for the same slot.
	 */
	public void write(Context context, int slotNo){

		SaveThumbBitmap(context, FILE_BASE_NAME+slotNo+".jpg", currentScreenShot);
		
		
	    FileOutputStream fos = null;
	    try{
	        fos = context.openFileOutput(FILE_BASE_NAME+slotNo+".txt", Context.MODE_PRIVATE);
	        OutputStreamWriter osw = new OutputStreamWriter(fos);
	        BufferedWriter bw = new BufferedWriter(osw);
	        
	        bw.write(String.valueOf(baseSpongeColor));        
	        HPDLog.i(String.valueOf(baseSpongeColor), "HAPITESTDEBUG");
	        bw.newLine();
	        bw.write(String.valueOf(listEntityDeco.size()));        
	        HPDLog.i(String.valueOf(listEntityDeco.size()), "HAPITESTDEBUG");
	        bw.newLine();
	        bw.write(String.valueOf(listEntityCandle.size()));        
	        HPDLog.i(String.valueOf(listEntityCandle.size()), "HAPITESTDEBUG");
	        bw.newLine();
	        for (String s : listEntityDeco){
	        	bw.write(s);
	        	HPDLog.i(s, "HAPITESTDEBUG");
	            bw.newLine();
	        }
	        for (String s : listEntityCandle){
	        	bw.write(s);
	        	HPDLog.i(s, "HAPITESTDEBUG");
	            bw.newLine();
	        }
	        
	        // Closing the BufferedWriter also closes the wrapped FileOutputStream.
	        bw.flush();
	        bw.close();
	    }catch (Exception e) {
	    	HPDLog.w("HPDECO", e.toString()); 
	    	if (fos != null){
	    		try{
	    			fos.close();
	    		}catch(Exception e2){
	    		}
	    	}
	    }
	}
	/**
	 * Reads a file in the layout that write() produces. A missing file throws
	 * FileNotFoundException, which is logged, and the snapshot is left unchanged.
	 */
	public void read(Context context, int slotNo){
	    FileInputStream fis = null;
	    try{
	        fis = context.openFileInput(FILE_BASE_NAME+slotNo+".txt");

	        InputStreamReader isr = new InputStreamReader(fis);
	        BufferedReader br = new BufferedReader(isr);

	        // If a header line is missing, readLine gives null and parseInt throws. In that case
	        // the color may already be replaced while both lists keep their old entries.
	        baseSpongeColor = Integer.parseInt(br.readLine());
	        int numDeco, numCandle;
	        numDeco = Integer.parseInt(br.readLine());
	        numCandle = Integer.parseInt(br.readLine());

	        // The lists are cleared only after all three header numbers have parsed. Entry lines
	        // are stored without checking them, so a malformed entry fails later, in setupEntity.
	        listEntityDeco.clear();
	        String line;
	        for (int i=0; i<numDeco; i++){
	        	// If the file has fewer lines than the count, readLine() returns null and nothing
	        	// more is stored.
	        	if ((line = br.readLine()) != null) listEntityDeco.add(line);
	        }
	        listEntityCandle.clear();
	        for (int i=0; i<numCandle; i++){
	        	if ((line = br.readLine()) != null) listEntityCandle.add(line);
	        }
	        br.close();
	    }catch (Exception e) {
	    	HPDLog.w("HPDECO", e.toString()); 
	    	if (fis != null){
	    		try{
	    			fis.close();
	    		}catch(Exception e2){
	    		}
	    	}
	    }
	}
	
	//default data
	public void sampleLoad(){
    	// Uses the same layout as a save file: color 0, then a count of 24 decorations and 7
    	// candles, then 24 + 7 entry strings, making 34 elements in all.
    	String[] smp = {"0",
    			"24",
    			"7",
    			"cream_w,-22.623343,-30.0,-432.04962",
    			"strawberry0,1.608124,-30.0,-425.18848",
    			"strawberry0,-42.495003,-30.0,-420.17465",
    			"cream_w,-60.48638,-30.0,-408.89365",
    			"cream_w,28.277964,-30.0,-404.22992",
    			"strawberry0,39.537174,-30.0,-402.69717",
    			"cream_w,61.600937,-30.0,-401.17523",
    			"cookie_stick,34.05472,-30.0,-399.664",
    			"leaf,30.045225,-30.0,-398.16318",
    			"cookie_star,76.14333,-30.0,-380.93762",
    			"strawberry0,-80.05185,-30.000008,-375.49908",
    			"cookie_star,-69.713295,-30.0,-370.2023",
    			"cream_w,79.70194,-30.0,-350.32767",
    			"choco_0,0.18329838,-30.0,-333.40475",
    			"piyo,43.4957,-30.0,-333.40472",
    			"cookie_bear,-37.99032,-29.999992,-333.40472",
    			"cream_w,-81.79472,-30.000008,-332.3298",
    			"strawberry0,65.26813,-30.0,-307.37683",
    			"strawberry0,-62.5361,-30.0,-303.69913",
    			"cream_w,39.04927,-29.999992,-288.09283",
    			"cream_w,-41.61651,-30.0,-283.20938",
    			"strawberry0,22.655117,-30.000008,-279.2526",
    			"strawberry0,-20.104918,-30.0,-278.47314",
    			"cream_w,0.46386912,-29.999992,-276.1582",
    			"set_candle_col_1,-7.966458,-15.0,-448.2685",
    			"set_candle_col_5,32.913544,-15.0,-439.12036",
    			"set_candle_col_0,-42.69622,-15.0,-437.33252",
    			"set_candle_col_3,63.152752,-15.0,-412.05875",
    			"set_candle_col_5,-61.620518,-15.0,-380.9376",
    			"set_candle_col_2,-25.510471,-15.0,-333.40475",
    			"set_candle_col_4,29.644243,-15.0,-309.2462"
    			};				
    	
    	baseSpongeColor = Integer.parseInt(smp[0]);
        int numDeco, numCandle;
        numDeco = Integer.parseInt(smp[1]);
        numCandle = Integer.parseInt(smp[2]);

        listEntityDeco.clear();
    	// Entries start right after the three header values: decorations at indexes 3 to 26, then
    	// p becomes 27 and candles fill indexes 27 to 33.
    	int p = 3;
        for (int i=0; i<numDeco; i++){
        	listEntityDeco.add(smp[p+i]);
        }
        listEntityCandle.clear();
        p += numDeco;
        for (int i=0; i<numCandle; i++){
        	listEntityCandle.add(smp[p+i]);
        }
    }	
	
	/**
	 * deleteFile returns false for a missing file, and that result is ignored, so deleting an
	 * empty slot does nothing.
	 */
	public void delete(Context context, int slotNo){
		String txtName = FILE_BASE_NAME+slotNo+".txt";
		String jpgName = FILE_BASE_NAME+slotNo+".jpg";
		context.deleteFile(txtName);
		context.deleteFile(jpgName);
		
	}
	
	
	/**
	 * Returns null when the slot has no thumbnail, without logging. It also returns null when
	 * decoding fails or another error is caught and logged.
	 */
	public Bitmap getThumbnailBmp(Context context, int slotNo){
		Bitmap bitmap = null;

		String fname = FILE_BASE_NAME+slotNo+".jpg";
		try{
			FileInputStream fis;
			try{
				fis = context.openFileInput(fname);
			}catch (FileNotFoundException e){
				return bitmap;
			}
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		}catch (Exception e) {
			HPDLog.w("HPDECO", e.toString()); 
		}
		return bitmap;
		
	}
}
