/*
 * Holds one image read from the assets: Open decodes it into a Bitmap, getBitmap hands it out, and
 * releaseBitmap recycles it.
 */
package jp.co.fenravan.hapideko2d;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

class Texture{
	
    Bitmap bmp = null;
    
    public void Open(AssetManager as, String fName){
        try {
            InputStream is = as.open(fName);
            
            bmp=BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            HPDLog.w("HPDECO","bitmap:"+ fName +" / "+ e);
        }
     }
    
    public Bitmap getBitmap(){
    	return bmp;
    }
    
    public void releaseBitmap(){
    	// Setting bmp to null after recycle makes repeat calls do nothing and makes getBitmap
    	// return null.
    	if (bmp != null) {
    		bmp.recycle();
    		bmp = null;
    	}
    }
}
