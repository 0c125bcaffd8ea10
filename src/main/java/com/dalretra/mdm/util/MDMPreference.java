/*
 * Thin SharedPreferences wrappers: reads give "" for absent keys, and writes commit synchronously
 * with commit's result ignored.
 */
package com.dalretra.mdm.util;

import android.content.SharedPreferences;

public final class MDMPreference {
	
	public static String getStringKey(SharedPreferences sharedPreferences, String key){
		return sharedPreferences.getString(key, "");
	}
	
	public static void storeStringKey(SharedPreferences sharedPreferences, String key, String value){
		 sharedPreferences.edit().putString(key, value).commit();
	}
	
}
