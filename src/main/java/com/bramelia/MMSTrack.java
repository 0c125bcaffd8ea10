/*
 * Plays raw PCM audio through one Android AudioTrack in streaming mode. Callers build it with a
 * sample rate, channel and encoding, then call init to create and start the track. They feed bytes
 * through playAudioTrack and call release when done; init releases any earlier track before making
 * a new one.
 */
package com.bramelia;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dalretra.mdm.util.LogUtil;

public class MMSTrack {

	private static String TAG = MMSTrack.class.getSimpleName();
	public AudioTrack mAudioTrack;
	// mAudioTrack配置参数
	// 声音的频率
	int mFrequency;
	// 声道
	int mChannel;
	// 采样精度
	int mSampBit;

	public MMSTrack(int frequency, int channel, int sampbit) {
		this.mFrequency = frequency;
		this.mChannel = channel;
		this.mSampBit = sampbit;
	}

	/**
	 * Returns twice the platform minimum buffer for the stored rate, channel and encoding. Of all
	 * the methods, only this one reads mChannel and mSampBit; init uses stereo 16-bit PCM.
	 */
	public int getPrimePlaySize() {
		return AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit) * 2;
	}

	/**
	 * 初始化AudioTrack
	 */
	public void init() {
		if (mAudioTrack != null) {
			this.release();
		}

		int playBufSize = AudioTrack.getMinBufferSize(mFrequency,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);

		mAudioTrack =

				new AudioTrack(
				// 参数一:流类型
						AudioManager.STREAM_MUSIC,
						// 参数二:采样率
						mFrequency,
						// 参数三:声道配置(立体声)
						AudioFormat.CHANNEL_CONFIGURATION_STEREO,
						// 参数四:数据格式 16bit PCM
						AudioFormat.ENCODING_PCM_16BIT,
						// 参数五:最小缓冲区大小(单位:字节),参数六:流模式
						playBufSize, AudioTrack.MODE_STREAM);

		mAudioTrack.play();
    }

	/**
	 * mAudioTrack 写数据
	 * 
	 * @param audio
	 * @param offsetinbytes
	 * @param sizeinbytes
	 */

	public void playAudioTrack(byte[] audio, int offsetinbytes, int sizeinbytes) {
		if (null != audio && audio.length != 0) {
			try {
				// Any exception from write is only logged, so the caller is not told that the
				// bytes were dropped.
				mAudioTrack.write(audio, offsetinbytes, sizeinbytes);
			} catch (Exception e) {
				LogUtil.i(TAG, "catch exception...");
			}
		}

	}

	/**
	 * release mAudioTrack
	 */
	public void release() {

		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}

}
