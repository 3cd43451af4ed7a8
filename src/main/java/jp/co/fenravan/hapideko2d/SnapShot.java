/*
 * Saves a rendered frame as a JPEG file at the root of external storage and reports the outcome in
 * a dialog. saveScreen builds a file name from the current time and flips the bitmap upright; in
 * 3D mode it keeps only the left half, stretched back to full width. It then compresses the image
 * with bmpByte and writes it with byteSd. An exception from those steps shows the failure dialog
 * instead of the success one.
 */
package jp.co.fenravan.hapideko2d;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * スナップショットを保存するクラスです。<br>
 */
public class SnapShot {

	/**
	 * スクリーンをJPEGで保存します。<br>
	 * 
	 * @param bmp 画像
	 * @param dlg Dialog
	 * @param flg3D 3D時はtrue 2D時はfalse
	 */
	public void saveScreen(Bitmap bmp, AlertDialog.Builder dlg, boolean flg3D) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		String strName = String.valueOf(year);
		// Calendar.MONTH counts from zero, hence the +1. The fields are joined without zero
		// padding, so each part may be one or two digits.
		strName = strName.concat(String.valueOf(month + 1));
		strName = strName.concat(String.valueOf(day));
		strName = strName.concat(String.valueOf(hour));
		strName = strName.concat(String.valueOf(min));
		strName = strName.concat(String.valueOf(sec));
		strName = strName.concat(".jpg");
		
		//bitmap倒立対応
		Matrix mx = new Matrix();
		if(flg3D){
			// Scaling x by 2 restores the width halved below, and scaling y by -1 mirrors top to
			// bottom. For example, an 800-pixel-wide 3D frame is cropped to 400 pixels and
			// stretched back to 800.
			mx.postScale(2f, -1f); 
		}
		else{
			mx.postScale(1f, -1f); 
		}

		int w = bmp.getWidth() / (flg3D?2:1);
		int h = bmp.getHeight();
		Bitmap newbmp =  Bitmap.createBitmap(bmp,0,0,w,h,mx,true); 
		
		// When no bitmap results, neither dialog is shown.
		if(newbmp!=null){
			try {
				// 80 is the quality on the 0–100 JPEG scale.
				byte[] bmpb = bmpByte(newbmp,Bitmap.CompressFormat.JPEG,80);
				byteSd(bmpb, strName);
				resultDialog(dlg, true);
			} catch (Exception e) {
				HPDLog.w(this.getClass().getName(),"snapShot error : " + e);
				resultDialog(dlg, false);
			}
		}
	}
	/**
	 * BitmapをByte配列に変換します。<br>
	 * 
	 * @param bp Bitmap
	 * @param format Format
	 * @param quality Quality
	 * @return 圧縮後のByte配列
	 */
	public static byte[] bmpByte(Bitmap bp,Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();  
		bp.compress(format, quality, bo);
		return bo.toByteArray();
	}
	/**
	 * SDカードにByteデータを書き込みます。<br>
	 * 
	 * @param bmpb Byteデータ
	 * @param strName ファイル名
	 * @throws Exception 
	 */
	private static void byteSd(byte[] bmpb, String strName) throws Exception {
		FileOutputStream ostream = null;
		try {
			// SDカードに画像ファイルを書き込む
			final String nameStr = Environment.getExternalStorageDirectory() + "/" + strName;
			
			ostream = new FileOutputStream(nameStr);
			
			// 画像の保存 
			ostream.write(bmpb);
			
			ostream.close();
			
		} catch(Exception ex) {
			// Closes the stream on failure and rethrows, so saveScreen shows the failure dialog.
			if(ostream != null)ostream.close();
			HPDLog.w("byteSd","byteSd error : " + ex);
			throw ex;
		}
	}
	/**
	 * 結果を表示します。<br>
	 * 
	 * @param dlg Dialog
	 * @param flg true : 成功  false : 失敗
	 */
	private void resultDialog(AlertDialog.Builder dlg, boolean flg) {
		// ダイアログの表示
		if(flg){
			dlg.setMessage("\ufffd\u06d1\ufffd\ufffd\ufffd\ufffd\ufffd");
			dlg.setPositiveButton("OK", null );
			dlg.show();
		}else{
			dlg.setMessage("\ufffd\u06d1\ufffd\ufffd\ufffd\ufffds");
			dlg.setPositiveButton("OK", null );
			dlg.show();
		}

	}

}
