/*
 * Holds one sprite's frame rectangles and per-frame time, and advances a separate
 * SpriteAnimCounter so many entities can share one SpriteData.
 */
package jp.co.fenravan.hapideko2d;

/**
 * スプライトシート上のフレーム情報
 */
class SpriteData {
	int[][] frames;			// {x, y, w, h} 幅が負なら左右反転
	int frameMs;			// 1フレームの表示時間
	String name;
	public int textureNumber;	// 0:tex/txt_01.png 1:tex/txt_02.png

	public void setFrameData(int[][] f, int ms) {
		frames = f;
		frameMs = ms;
	}

	public void setName(String n) {
		name = n;
	}

	public String getName() {
		return name;
	}

	public int[] getFrame(int index) {
		return frames[index];
	}

	/**
	 * 経過時間を加算し、フレームの表示時間を過ぎるごとに次のフレームへ(最後の次は0)
	 */
	public void updateAnim(SpriteAnimCounter c, int ms) {
		c.timeMs += ms;
		// Expects frameMs above zero. Example: frameMs 100, timeMs 30, ms 250 gives 280, two
		// steps, timeMs 80.
		while (c.timeMs >= frameMs) {
			c.timeMs -= frameMs;
			c.idx = (c.idx + 1) % frames.length;
		}
	}

	public void setIndex(SpriteAnimCounter c, int i) {
		c.idx = i;
		c.timeMs = 0;
	}
}
