// Stand-in for the old AdMob SDK's ad request: accepts keywords and sends nothing.
package com.google.ads;

public class AdRequest {
	public AdRequest() {
	}

	public void addKeyword(String keyword) {
	}
}
