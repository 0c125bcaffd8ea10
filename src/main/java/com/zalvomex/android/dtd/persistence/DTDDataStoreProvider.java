/*
 * Holds one DTDDataStore for the process, created on the first getInstance call unless setInstance
 * installed one earlier; once a store exists, later context arguments are ignored.
 */
package com.zalvomex.android.dtd.persistence;

import android.content.Context;

public class DTDDataStoreProvider {

	private static DTDDataStore mInstance;

	private DTDDataStoreProvider() {
		
	}

	public static void setInstance(DTDDataStore instance) {
		mInstance = instance;
	}

	public static DTDDataStore getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new DTDDataStore(context);
		}
		return mInstance;
	}

}
