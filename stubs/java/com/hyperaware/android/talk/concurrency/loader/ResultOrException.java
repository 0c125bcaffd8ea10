// Stand-in for ResultOrException of the hyperaware "talk" concurrency loader sample (never published as an artifact).
package com.hyperaware.android.talk.concurrency.loader;

/**
 * Holds either the result of a background load or the exception that ended it.
 */
public class ResultOrException<T, E extends Exception> {
	private final T result;
	private final E exception;

	public ResultOrException(T result) {
		this.result = result;
		this.exception = null;
	}

	public ResultOrException(E exception) {
		this.result = null;
		this.exception = exception;
	}

	public boolean hasResult() {
		return exception == null;
	}

	public T getResult() {
		return result;
	}

	public E getException() {
		return exception;
	}
}
