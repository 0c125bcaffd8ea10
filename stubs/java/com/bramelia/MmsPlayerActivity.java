package com.bramelia;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the native mms:// audio decoder (created with new by AudioCallback).
 * It decodes nothing: play(url) reads the stream of an mms:// address over HTTP (mms://host/x is
 * fetched as http://host/x) on its own thread and writes the bytes as 16-bit stereo PCM at
 * 44.1 kHz into an MMSTrack, the sink the decoder fed; release() stops it and frees the track.
 */
public class MmsPlayerActivity {

	private MMSTrack mTrack;
	private Thread mThread;

	public synchronized void play(final String url) {
		release();
		final MMSTrack track = new MMSTrack(44100, 2, 16);
		track.init();
		mTrack = track;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url.replaceFirst("^(?i)mms[a-z]?://", "http://")).openStream();
					byte[] buffer = new byte[4096];
					int n;
					while (!Thread.currentThread().isInterrupted() && (n = in.read(buffer)) > 0) {
						track.playAudioTrack(buffer, 0, n);
					}
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mThread.start();
	}

	public synchronized void release() {
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
		if (mTrack != null) {
			mTrack.release();
			mTrack = null;
		}
	}
}
