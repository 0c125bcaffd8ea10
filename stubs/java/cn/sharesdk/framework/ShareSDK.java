package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK framework (a third-party share SDK that is not published on Maven
 * Central). The stand-in needs no set-up: sharing goes through the system's ACTION_SEND chooser,
 * see OnekeyShare.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
