/*
 * Always returns a V1 updater bound to the given Context.
 */
package com.sellara.Update;

import android.content.Context;

public class UdapterFactory {

	public static Updater CreateUdapter(Context context) {
		return new V1(context);
	}

}
