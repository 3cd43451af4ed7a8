/*
 * Per-entity animation position, advanced and reset by SpriteData methods.
 */
package jp.co.fenravan.hapideko2d;

/**
 * エンティティごとのアニメーション位置(フレーム番号とそのフレームの経過時間)
 */
class SpriteAnimCounter {
	public int idx;
	int timeMs;

	public void clear() {
		idx = 0;
		timeMs = 0;
	}
}
