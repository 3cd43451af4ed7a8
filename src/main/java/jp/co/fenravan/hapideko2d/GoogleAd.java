/*
 * Places a banner ad from the Google ads SDK into a given RelativeLayout and can take it out
 * again. adViewRelative must run first: it keeps the layout, creates the banner view, adds it with
 * the given layout params and loads one ad request that carries every entry of the keyword list.
 * remove takes the banner out of that same layout and does nothing if adViewRelative was never
 * called.
 */
package jp.co.fenravan.hapideko2d;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class GoogleAd {
	private final String CLIENT_ID = "YOUR_ADMOB_PUBLISHER_ID";
	private final String[] KEYWORDS = {"\ufffda\ufffd\ufffd\ufffd\ufffd", "\ufffdM\ufffdt\ufffdg",
			"\ufffd\ufffd\ufffdj\ufffd\ufffd", "\ufffd\ufffd\ufffd\u8568",
			"\ufffdv\ufffd\ufffd\ufffd[\ufffd\ufffd\ufffdg", "\ufffdL\ufffdO\ufffd\ufffd", "\ufffdP\ufffd[\ufffdL",
			"\ufffdX\ufffdC\ufffd[\ufffdc","Android","birthday","gift","present","celebration","anniversary","cake","sweets"};
	private AdView adView;
	private RelativeLayout layout;
	public GoogleAd() {
	}
	public void adViewRelative(Activity act,RelativeLayout layout,RelativeLayout.LayoutParams prm) {
		this.layout = layout;
		adView = new AdView(act, AdSize.BANNER, CLIENT_ID);
		layout.addView(adView,prm);
		setGoogleAd(act);
	}
	private void setGoogleAd(Activity act) {
		AdRequest request = new AdRequest();
		// キーワードをリクエストに追加する
		for(String keyword: KEYWORDS) {
			request.addKeyword(keyword);
		}
		adView.loadAd(request);
		
	}
	public void remove() {
		if((adView != null) & (layout != null)) {
			layout.removeViewInLayout(adView);			
		}
	}
}
