package com.zalvomex.android.dtd.storefrontbridge;

import android.util.Log;

public class DCFErrorTransformer 
{
	private static String TAG = "DCFErrorTransformer";	
	
	// Maps a DCF error code to the SDK's response code.
	public static int transform(int dcfError)
	{
		// Logs the code as eight zero-padded hex digits; for example, 22 is logged as 0x00000016.
		Log.d(TAG, "DCF Error Code:" + String.format("0x%8s", Integer.toHexString(dcfError)).replace(' ', '0'));
	
		switch(dcfError)
		{
			case -2147479549:
			{
				return -994;
			}
			case -2147479548:
			{
				return -990;
			}
			case -2147479546:
			{
				return -989;
			}
			case -2147479541:
			{
				return -993;
			}
			case -2147475454:
			{
				return -988;
			}
			case -2147475453:
			{
				return -987;
			}
			case -2147475451:
			{
				return -999;
			}
			case -2147471357:
			{
				return -992;
			}
			case -2147471354:
			{
				return -991;
			}
			case -1879048188:
			{
				return -981;
			}
			case -1879048187:
			{
				return -980;
			}
			case 0:
			{
				return 105;
			}
			case 22:
			{
				return -985;
			}
			// Every code not listed above, negative or not, maps to -995.
			default:
			{
				return -995;
			}
		}
	}

	/**
	 * Takes a code already returned by transform. The results -988, -987, -981, -980, -985, 105
	 * and the default -995 are not counted here.
	 */
	public static boolean isDVSServiceFailure(int responseCode) {
		return responseCode == -989
				|| responseCode == -994
				|| responseCode == -993
				|| responseCode == -992
				|| responseCode == -991
				|| responseCode == -990
				|| responseCode == -999;

	}
	

}
