/*
 * Reads and writes int values in a caller-supplied SharedPreferences; a missing key reads as 0,
 * and a write is skipped when the key is null or empty.
 */
package com.dalretra.mdm.component;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 闹钟的偏好设置
 */
public class AlarmPreference {

	
	public static int getValueOfKey(SharedPreferences setting,String key) {
		return setting.getInt(key, 0);
	}
	
	public static void storeData(SharedPreferences setting,String key,
			int value) {
		if (!TextUtils.isEmpty(key)
				&& !TextUtils.isEmpty(String.valueOf(value))) {
			SharedPreferences.Editor editor = setting.edit();
			editor.putInt(key, value);
			// commit() writes synchronously before returning, so a read right after sees the new
			// value.
			editor.commit();
		}
	}
}
