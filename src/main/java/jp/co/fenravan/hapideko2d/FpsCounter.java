/*
 * Counts frames per wall-clock second. init records the current seconds field of the clock, and
 * countFrame is called once per finished frame. When countFrame sees that the seconds field has
 * changed, it publishes the count so far as fps and starts counting again from zero.
 */
package jp.co.fenravan.hapideko2d;

import java.util.Calendar;

public class FpsCounter {
	private Calendar calendar;
	private long currentTimeMillis;
	private int countTime;
	private int frameCount;
	private int getTime;
	private int fps;
	//------------------------------
	// 初期化
	//------------------------------
	public void init() {
		fps = 0;
		frameCount = 0;
		currentTimeMillis = System.currentTimeMillis();
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis);
		countTime= calendar.get(Calendar.SECOND);
	}
	//------------------------------
	// 1フレーム終わるごとに呼び出す
	//------------------------------
	public void countFrame() {
		currentTimeMillis = System.currentTimeMillis();
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis);
		getTime = calendar.get(Calendar.SECOND);
		if (countTime == getTime) {
			frameCount++;
		} else { // 秒が変わった
			// getFps stays 0 until the first second boundary after init is reached.
			fps = frameCount;
			countTime = getTime;
			frameCount = 0;
		}
	}
	public int getFps() {
		return fps;
	}
}
