package com.dalretra.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the native TMPCPlayer stream player SDK (its .so library is not available here).
 * It decodes nothing and draws nothing, but keeps a player's real state: created, preparing,
 * playing, paused and stopped, a position that moves with the (uptime) clock while playing,
 * the duration, the programs (resolutions) of the stream, and it calls its listeners on the
 * main looper as a player does: buffering begin, prepared, video size, buffering complete,
 * seek complete (with its rebuffering) and completion at the end of the stream.
 * An http stream is opened first (a one-byte ranged GET): a refused connection is reported to
 * OnErrorListener as 4 and an HTTP error status as 3, as the engine reports a network or stream failure.
 * The stream it "plays" is described by STREAM_DURATION (ms, 0 = live, neither seekable nor
 * pausable) and STREAM_PROGRAMS ("WxH$WxH$"), which tests may set.
 */
public class TMPCPlayer {

	public static boolean IS_DEBUG_MODE;
	public static int DEBUG_PRINT_INFO_DELAY;

	public static int STREAM_DURATION = 10 * 60 * 1000;
	public static String STREAM_PROGRAMS = "640x360$1280x720$";

	public static final int STATE_IDLE = 0;
	public static final int STATE_STOPPED = 1;
	public static final int STATE_PREPARING = 2;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_PLAYING = 6;

	public static class ParamaterFormatException extends RuntimeException {
		public ParamaterFormatException(String message) {
			super(message);
		}
	}

	public interface OnBufferingUpdateListener {
		void onBufferingBegin(TMPCPlayer player);
		void onBufferingComplete(TMPCPlayer player);
		void onBufferingUpdate(TMPCPlayer player, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(TMPCPlayer player);
	}

	public interface OnErrorListener {
		boolean onError(TMPCPlayer player, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(TMPCPlayer player);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(TMPCPlayer player);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(TMPCPlayer player, int width, int height);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			position = duration;
			state = STATE_STOPPED;
			if (onCompletionListener != null) onCompletionListener.onCompletion(TMPCPlayer.this);
		}
	};

	private OnBufferingUpdateListener onBufferingUpdateListener;
	private OnCompletionListener onCompletionListener;
	private OnErrorListener onErrorListener;
	private OnPreparedListener onPreparedListener;
	private OnSeekCompleteListener onSeekCompleteListener;
	private OnVideoSizeChangedListener onVideoSizeChangedListener;

	private String dataSource;
	private SurfaceHolder display;
	private int state = STATE_IDLE;
	private int position;
	private long startedAt;
	private int duration;
	private String[] programs = new String[0];
	private int curProgram;
	private int bufferTime;
	private int shouldBufferTime;

	public static TMPCPlayer createPlayer(String packageName, Object context, byte logLevel, String proxyHost,
			int proxyPort, String connName, SurfaceHolder holder) {
		TMPCPlayer player = new TMPCPlayer();
		player.display = holder;
		return player;
	}

	public void setDataSource(String url) {
		if (url == null || !url.matches("(?i)(tmss|rtsp|http|tmvs|files?)://.+")) {
			throw new ParamaterFormatException("unsupported url: " + url);
		}
		dataSource = url;
	}

	public void setDisplay(SurfaceHolder holder) {
		display = holder;
	}

	public void SetDisplayOutside(boolean outside) {
	}

	public void set_BufferTime(int ms) {
		bufferTime = ms;
	}

	public void set_moniter(int mode) {
	}

	public void set_LinkType(int type) {
	}

	public void setScreenOnWhilePlaying(boolean on) {
	}

	public void SetShouldBufferTime(int ms) {
		shouldBufferTime = ms;
	}

	public void SetInstantMode(boolean instant, int level) {
	}

	public void ClearVideoSurface() {
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		onBufferingUpdateListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		onSeekCompleteListener = l;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		onVideoSizeChangedListener = l;
	}

	/** resumes a paused stream, or opens the stream from its start */
	public void start() {
		if (state == STATE_PAUSED) {
			play();
		} else {
			start(0);
		}
	}

	/** opens the stream and plays it from ms */
	public void start(int ms) {
		handler.removeCallbacksAndMessages(null);
		if (dataSource == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (onErrorListener != null) onErrorListener.onError(TMPCPlayer.this, 1, 0);
				}
			});
			return;
		}
		final int error = open(dataSource);
		if (error >= 0) {
			state = STATE_STOPPED;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (onErrorListener != null) onErrorListener.onError(TMPCPlayer.this, error, 0);
				}
			});
			return;
		}
		state = STATE_PREPARING;
		duration = STREAM_DURATION;
		programs = STREAM_PROGRAMS.length() == 0 ? new String[0] : STREAM_PROGRAMS.split("\\$");
		position = duration > 0 ? Math.max(0, Math.min(ms, duration)) : 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingBegin(TMPCPlayer.this);
				if (onPreparedListener != null) onPreparedListener.onPrepared(TMPCPlayer.this);
				if (onVideoSizeChangedListener != null)
					onVideoSizeChangedListener.onVideoSizeChanged(TMPCPlayer.this, getVideoWidth(), getVideoHeight());
				if (onBufferingUpdateListener != null) {
					onBufferingUpdateListener.onBufferingUpdate(TMPCPlayer.this, 100);
					onBufferingUpdateListener.onBufferingComplete(TMPCPlayer.this);
				}
				play();
			}
		});
	}

	/** opens an http stream; the error code, or -1 when it opened (other schemes are not opened here) */
	private static int open(String url) {
		if (!url.toLowerCase().startsWith("http://")) return -1;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(3000);
			c.setReadTimeout(3000);
			c.setRequestProperty("Range", "bytes=0-0");
			int code = c.getResponseCode();
			c.disconnect();
			return code >= 400 ? 3 : -1;
		} catch (IOException e) {
			return 4;
		}
	}

	private void play() {
		state = STATE_PLAYING;
		startedAt = SystemClock.uptimeMillis();
		if (duration > 0) handler.postDelayed(completion, duration - position);
	}

	public void pause() {
		if (state == STATE_PLAYING) {
			position = getCurrentPosition();
			handler.removeCallbacks(completion);
			state = STATE_PAUSED;
		}
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
		position = 0;
		state = STATE_STOPPED;
	}

	public void release() {
		stop();
		state = STATE_IDLE;
		display = null;
	}

	public void seekTo(int ms) {
		if (!isSeekable()) return;
		position = Math.max(0, Math.min(ms, duration));
		if (state == STATE_PLAYING) {
			handler.removeCallbacks(completion);
			play();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingBegin(TMPCPlayer.this);
				if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(TMPCPlayer.this);
				if (onBufferingUpdateListener != null) {
					onBufferingUpdateListener.onBufferingUpdate(TMPCPlayer.this, 100);
					onBufferingUpdateListener.onBufferingComplete(TMPCPlayer.this);
				}
			}
		});
	}

	public boolean isSeekable() {
		return duration > 0;
	}

	public boolean isPausable() {
		return duration > 0;
	}

	public boolean isPlaying() {
		return state == STATE_PLAYING;
	}

	public int State() {
		return state;
	}

	public int getTPlayerState() {
		return state;
	}

	public int getCurrentPosition() {
		if (state != STATE_PLAYING) return position;
		long now = position + SystemClock.uptimeMillis() - startedAt;
		return (int) (duration > 0 ? Math.min(now, duration) : now);
	}

	public int getDuration() {
		return duration;
	}

	/** how far ahead of the position the stream is buffered */
	public int getAlreadyBufferTime() {
		int buffer = Math.max(bufferTime, shouldBufferTime);
		return duration > 0 ? Math.min(buffer, duration - getCurrentPosition()) : buffer;
	}

	public int getVideoWidth() {
		return programs.length == 0 ? 0 : Integer.parseInt(programs[curProgram].split("x")[0]);
	}

	public int getVideoHeight() {
		return programs.length == 0 ? 0 : Integer.parseInt(programs[curProgram].split("x")[1]);
	}

	public int getProgramNum() {
		return programs.length;
	}

	public int getCurProgramNum() {
		return curProgram;
	}

	public void setCurProgramNum(int index) {
		if (index < 0 || index >= programs.length || index == curProgram) return;
		curProgram = index;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onVideoSizeChangedListener != null)
					onVideoSizeChangedListener.onVideoSizeChanged(TMPCPlayer.this, getVideoWidth(), getVideoHeight());
			}
		});
	}

	/** the programs of the stream, each "WxH" followed by '$' */
	public String getProgramsTag() {
		StringBuilder tag = new StringBuilder();
		for (String p : programs) tag.append(p).append('$');
		return tag.toString();
	}
}
