package jp.co.fenravan.hapideko2d;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

//----------------------------------------
// マイク入力の音量でスイッチを入れるクラス
// new Thread(soundSwitch).start() で録音を開始し、stop() で終了する
//----------------------------------------
public class SoundSwitch implements Runnable {

	/**
	 * Called on the SoundSwitch thread, not the UI thread, with the loudest sample of a buffer
	 * that passed the border volume.
	 */
	public interface OnReachedVolumeListener {
		void onReachedVolume(short volume);
	}

	private static final int SAMPLE_RATE = 8000;

	private volatile OnReachedVolumeListener listener;
	// Set from the UI thread while the loop runs, so both flags are volatile.
	private volatile short borderVolume = Short.MAX_VALUE;
	private volatile boolean isRecording = true;

	public void setOnVolumeReachedListener(OnReachedVolumeListener l) {
		listener = l;
	}

	public void setBorderVolume(short volume) {
		borderVolume = volume;
	}

	/**
	 * Ends the loop after the current read; the loop thread releases the microphone. Calling it
	 * before the thread starts, or more than once, is harmless.
	 */
	public void stop() {
		isRecording = false;
	}

	public void run() {
		if (!isRecording) {
			return;
		}
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0) {
			HPDLog.w("HPDECO", "SoundSwitch : getMinBufferSize error : " + bufferSize);
			return;
		}

		AudioRecord audioRecord = null;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				HPDLog.w("HPDECO", "SoundSwitch : AudioRecord not initialized");
				return;
			}
			audioRecord.startRecording();

			short[] buffer = new short[bufferSize / 2];
			while (isRecording) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				if (read < 0) {
					HPDLog.w("HPDECO", "SoundSwitch : read error : " + read);
					break;
				}

				// 最大音量を求める (Short.MIN_VALUEの絶対値はshortに収まらないので丸める)
				int max = 0;
				for (int i = 0; i < read; i++) {
					int v = Math.abs((int) buffer[i]);
					if (v > max) {
						max = v;
					}
				}
				if (max > Short.MAX_VALUE) {
					max = Short.MAX_VALUE;
				}

				OnReachedVolumeListener l = listener;
				if (isRecording && max > borderVolume && l != null) {
					l.onReachedVolume((short) max);
				}
			}
		} catch (Exception e) {
			HPDLog.w("HPDECO", "SoundSwitch : run error : " + e);
		} finally {
			// マイクを解放
			if (audioRecord != null) {
				try {
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						audioRecord.stop();
					}
				} catch (Exception e) {
					HPDLog.w("HPDECO", "SoundSwitch : stop error : " + e);
				}
				audioRecord.release();
			}
		}
	}
}
