// Stand-in for the client of the market's licence server: it always refuses, whatever the key.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
	public static final int NOT_LICENSED = 0x0231;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean destroyed;

	public LicenseChecker(Context context, String publicKey) {
	}

	/** Answers later on the main looper, like a server reply would: always dontAllow(NOT_LICENSED). */
	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		if (destroyed) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (LicenseChecker.this) {
					if (destroyed) {
						return;
					}
				}
				callback.dontAllow(NOT_LICENSED);
			}
		});
	}

	/** Drops any pending answer; later checks do nothing. */
	public synchronized void onDestroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
