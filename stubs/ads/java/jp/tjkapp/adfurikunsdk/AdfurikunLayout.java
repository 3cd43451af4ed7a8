// Stand-in for the Adfurikun ad SDK's banner layout: a plain, empty view that never shows an ad.
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdfurikunLayout extends FrameLayout {
	public AdfurikunLayout(Context context) {
		super(context);
	}

	public void setAdfurikunAppKey(String appKey) {
	}

	public void startRotateAd() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
	}
}
