/*
 * Holds the one banner ad instance shared through getInstance.
 */
package jp.co.fenravan.hapideko2d;

/**
 * アプリで1つのバナー広告(フリー版)
 */
class Advertisement extends GoogleAd {
	private static Advertisement instance = new Advertisement();

	static Advertisement getInstance() {
		return instance;
	}
}
