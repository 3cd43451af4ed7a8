/*
 * Logs free native heap through a shared instance and, statically, strips images and backgrounds
 * from a whole view tree.
 */
package jp.co.fenravan.hapideko2d;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * メモリ管理
 */
class Memory {
	private static Memory instance = new Memory();

	static Memory getInstance() {
		return instance;
	}

	//空きメモリをログに出す
	void MemoryCheck() {
		HPDUtil.dispNativeHeapFree();
	}

	/**
	 * 破棄された画面のビューが持つ画像と背景を解放する(ViewGroupは子も)
	 */
	static void cleanupView(View view) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		view.setBackgroundDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			// Recurses depth first; children stay attached and only their drawables are cleared.
			for (int i = 0; i < vg.getChildCount(); i++) {
				cleanupView(vg.getChildAt(i));
			}
		}
	}
}
