// Stand-in for ExecutorServiceLoader of the hyperaware "talk" concurrency loader sample (never published as an artifact).
package com.hyperaware.android.talk.concurrency.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A support Loader that runs loadInBackground on an executor and delivers the outcome on the main
 * thread. A delivered result is kept and handed out again on the next start.
 */
public abstract class ExecutorServiceLoader<D> extends Loader<ResultOrException<D, Exception>> {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ResultOrException<D, Exception> data;
	/** the load whose outcome is still wanted; main thread only */
	private Object current;

	public ExecutorServiceLoader(Context context) {
		super(context);
	}

	protected abstract ResultOrException<D, Exception> loadInBackground();

	@Override
	protected void onStartLoading() {
		if (data != null)
			deliverResult(data);
		else if (current == null)
			forceLoad();
	}

	@Override
	protected void onForceLoad() {
		final Object token = new Object();
		current = token;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final ResultOrException<D, Exception> r = loadInBackground();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (current != token)
							return;
						current = null;
						data = r;
						if (isStarted())
							deliverResult(r);
					}
				});
			}
		});
	}

	@Override
	protected void onReset() {
		current = null;
		data = null;
	}
}
