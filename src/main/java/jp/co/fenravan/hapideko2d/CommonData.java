/*
 * Holds the current game mode as a global static int, with named values for create, celebrate,
 * update and title.
 */
package jp.co.fenravan.hapideko2d;

public class CommonData {
	//gamemode [0:生成/1:お祝い/2:更新mode/3:ﾀｲﾄﾙ]
	public static final int GAME_MODE_CREATE = 0;
	public static final int GAME_MODE_CELEBRATE = 1;
	public static final int GAME_MODE_UPDATE = 2;
	public static final int GAME_MODE_TITLE = 3;
	public static int gameMode;
}
