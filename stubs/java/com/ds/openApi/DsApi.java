package com.ds.openApi;

import android.view.Surface;

/**
 * Stand-in for the camera-monitor vendor's native player SDK (a device library that can't be had
 * here). It answers the clock and accepts every call; it decodes and shows no video.
 */
public class DsApi {

	public interface OnMethodCallback {
		void doMethod(int arg0, int arg1, int arg2);
	}

	public void setOnMethodCallback(OnMethodCallback callback) {
	}

	/** the time in seconds since 1970, as the cloud's snapshot and record calls take it */
	public long getTimet() {
		return System.currentTimeMillis() / 1000;
	}

	public int createPlayerSurface(Surface surface, String libDir, String workDir) {
		return 0;
	}

	public void changePlayerSurface(Surface surface) {
	}

	public void startPlayerLive(String address, int port, String playId, String extra) {
	}

	public void changeZoom(int x, int y) {
	}

	public void moveVideo(int dx, int dy) {
	}

	public void stopPlayer() {
	}

	public void destoryPlayer() {
	}
}
