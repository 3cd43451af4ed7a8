/*
 * Plays background music through one MediaPlayer per track and short effects through a shared
 * SoundPool, all held in one process-wide instance. initBGM and initSE must run before playback.
 * sleepBGM and sleepSE release the players, and calling the init methods again rebuilds them. Each
 * platform call is tried up to ten times, stopping at the first attempt that does not throw, and
 * failures are only logged. flgOnBGM and flgOnSE block starting playback but not stopping it.
 */
package jp.co.fenravan.hapideko2d;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import jp.co.fenravan.hapideko2dfree.R;

/**
 * サウンド再生を行うシングルトンクラスです。<br>
 */
public class SoundPlayer implements MediaPlayer.OnCompletionListener{
	
	private static SoundPlayer instance = new SoundPlayer();
	
	/**
	 * Set by changeBGM to the index of the newly started track.
	 */
	public static int recordID = 0;
	
	private static final int BGM_MAX = 4;
	private static final int SE_MAX = 3;
	private MediaPlayer bgm[] = new MediaPlayer[BGM_MAX];
	private int[] bgmList = {
			R.raw.bgm_birthday,
			R.raw.bgm_santa_arrange,
			R.raw.bgm_santa,
			R.raw.bgm_standard_2
	};
	/**
	 * These are indices into bgmList and bgm, so they must follow the resource order above.
	 */
	public static final int BGM_BIRTHDAY = 0;
	public static final int BGM_SANTA_ARRANGE = 1;
	public static final int BGM_SANTA = 2;
	public static final int BGM_STANDARD = 3;
	
	private static SoundPool soundPool;
	private int[] se = new int[SE_MAX];
	private int[] seList = {
		R.raw.se_select,
		R.raw.se_clap,
		R.raw.se_cracker
	};
	/**
	 * Holds the stream returned by the last play of each effect. 0 means no stream is recorded,
	 * and stopSE skips that slot.
	 */
	private int[] streamID = new int[SE_MAX];
	public static final int SE_SELECT = 0;
	public static final int SE_CLAP = 1;
	public static final int SE_CRACKER = 2;
	
	public boolean flgOnBGM = true;
	public boolean flgOnSE = true;
	
	// コンストラクタ //

	public SoundPlayer() {
	}
	
	// メソッド //
	
	public static SoundPlayer getInstance() {
		return instance;
	}
	
	public void initBGM(Context context) {
		for(int i = 0; i < BGM_MAX; i++){
			// Only empty slots are filled, so repeated calls keep existing players. If all ten
			// attempts fail, the slot stays null and later calls on that index are ignored.
			if(bgm[i] == null){
				for(int loop = 0; loop < 10; loop++){
					try {
						bgm[i] = MediaPlayer.create(context, bgmList[i]);
						bgm[i].setOnCompletionListener(this);
						break;
					} catch (Exception e) {
						if(bgm[i] != null){
							bgm[i].release();
							bgm[i] = null;
						}
						HPDLog.e(this.getClass().getName(),"initBGM error : " + e);
					}
				}
			}
		}
		System.gc();
	}
	
	/**
	 * Registered on every player but does nothing; continuous playback relies on setLooping
	 * instead.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	
	public void playBGM(int number) {
		if(flgOnBGM == false){
			return;
		}
		
		if((number >= 0 && number < BGM_MAX) && bgm[number] != null){
			for(int loop = 0; loop < 10; loop++){
				try {
					// If the track is already playing, no break is reached, so the loop runs all
					// ten passes without effect.
					if (!bgm[number].isPlaying()) {
						bgm[number].setLooping(true);
						bgm[number].start();
						break;
					} 
				} catch (Exception e) {
					HPDLog.e(this.getClass().getName(),"playBGM error : " + e);
				}
			}
		}
	}
	
	public void changeBGM(int oldNum,int newNum) {
		if(flgOnBGM == false){
			return;
		}
		
		if((oldNum >= 0 && newNum >= 0) && (oldNum < BGM_MAX && newNum < BGM_MAX)
				&& (bgm[oldNum] != null && bgm[newNum] != null)){
			// After stop, the old player cannot start until prepare returns it to the prepared
			// state, which lets a later call play it again.
			for(int loop = 0; loop < 10; loop++){
				try {
					//ループを解除する
					bgm[oldNum].setLooping(false);
					//音を止める
					bgm[oldNum].stop();
					//プレイヤーを次に向けて準備する
					bgm[oldNum].prepare();
					//新しいBGMをスタートする
					bgm[newNum].start();
					//ループ再生を設定する
					bgm[newNum].setLooping(true);
					break;
				} catch (Exception e) {
					HPDLog.e(this.getClass().getName(),"changeBGM error : " + e);
				}
			}
			// Updated whenever the indices pass the checks, even if all ten attempts threw.
			recordID = newNum;
		}
	}
	
	public void stopBGM() {
		for(int i = 0; i < BGM_MAX; i++){
			if(bgm[i] != null){
				for(int loop = 0; loop < 10; loop++){
					try {
						if (bgm[i].isPlaying()) {
							bgm[i].stop();
							// prepare after stop keeps the player ready for the next playBGM.
							bgm[i].prepare();
							break;
						} 
					} catch (Exception e) {
						HPDLog.e(this.getClass().getName(),"stopBGM error : " + e);
					}
				}
			}
		}
		System.gc();
	}
	
	public void sleepBGM() {
		for(int i = 0; i < BGM_MAX; i++){
			if(bgm[i] != null){
				for(int loop = 0; loop < 10; loop++){
					try {
						bgm[i].setOnCompletionListener(null);
						bgm[i].release();
						bgm[i] = null;
						break;
					} catch (Exception e) {
						HPDLog.e(this.getClass().getName(),"sleepBGM error : " + e);
					}
				}
			}
		}
		System.gc();
	}
	
	public void initSE(Context context) {
		for(int loop = 0; loop < 10; loop++){
			try {
				if(soundPool == null){
					// The pool allows SE_MAX simultaneous streams on the music stream type.
					soundPool = new SoundPool(SE_MAX, AudioManager.STREAM_MUSIC, 0);
					break;
				}
			} catch (Exception e) {
				if(soundPool != null){
					soundPool.release();
					soundPool = null;
				}
				HPDLog.e(this.getClass().getName(),"initSE error : " + e);
			}
		}
		System.gc();
		
		if(soundPool != null){
			for(int i = 0; i < SE_MAX; i++){
				for(int loop = 0; loop < 10; loop++){
					try {
						se[i] = soundPool.load(context, seList[i], 1);
						streamID[i] = 0;
						break;
					} catch (Exception e) {
						HPDLog.e(this.getClass().getName(),"initSE error : " + e);
					}
				}
			}
			System.gc();
		}
	}
	
	public void playSE(int number) {
		if(flgOnSE == false){
			return;
		}
		
		final float volume = 1;//音量は最大
		if(soundPool != null && number < SE_MAX){
			//ループなしで1回再生します
			for(int loop = 0; loop < 10; loop++){
				try {
					// The arguments are left and right volume 1, priority 0, loop 0 (play once)
					// and playback rate 1.
					streamID[number] = soundPool.play(se[number], volume, volume, 0, 0,volume);
					break;
				} catch (Exception e) {
					HPDLog.e(this.getClass().getName(),"playSE error : " + e);
				}
			}
		}
	}
	
	public void stopSE() {
		if(soundPool != null){
			for(int i = 0; i < SE_MAX; i++){
				if(streamID[i] != 0){
					for(int loop = 0; loop < 10; loop++){
						try {
							soundPool.stop(streamID[i]);
							streamID[i] = 0;
							break;
						} catch (Exception e) {
							HPDLog.e(this.getClass().getName(),"stopSE error : " + e);
						}
					}
				}
			}
		}
	}
	
	public void sleepSE() {
		for(int loop = 0; loop < 10; loop++){
			try {
				if(soundPool != null){
					soundPool.release();
					// After release, the sound IDs in se refer to the old pool, so initSE must run
					// again to load them into a new one.
					soundPool = null;
					break;
				}
			} catch (Exception e) {
				HPDLog.e(this.getClass().getName(),"sleepSE error : " + e);
			}
		}
	}
}
