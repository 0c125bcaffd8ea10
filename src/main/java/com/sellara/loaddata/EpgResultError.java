/*
 * Exception carrying an EPG result code together with the server's message, thrown when a response
 * code is not "0".
 */
package com.sellara.loaddata;

public class EpgResultError extends Exception {
	private String mResultCode;
	public EpgResultError(String error,String message)
	{
		super(message);
		mResultCode = error;
	}

	public String getResultCode() {
		return mResultCode;
	}

	public void setResultCode(String mResultCode) {
		this.mResultCode = mResultCode;
	}
}
