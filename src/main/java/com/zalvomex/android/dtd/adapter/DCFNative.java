/*
 * Loads the native libraries once, when the class initializes, trying fixed /system/lib paths
 * before the app's bundled ones. It wraps the JNI entry points in a lazily created singleton. If
 * loading failed, each public method returns a fallback (22, null or an empty string); otherwise
 * it forwards to a synchronized native method. DCFTicketAdapter calls initialize before every
 * other operation. It reads results through getLicenseResponse after download and through
 * getRentalInfo after initializeRental; those getters take no arguments, so they depend on native
 * state left by the earlier call.
 */
package com.zalvomex.android.dtd.adapter;

import android.util.Log;

/**
 * Responsible for interfacing with native libraries
 */
public class DCFNative {
	/**
	 * Holds the content ID of the last successful initializeRental, or 0 after a failed one. It is
	 * static, so every instance shares it, and releaseInstance does not clear it.
	 */
	private static long lastValidRentalContentID = 0;
	private static DCFNative dcfNative = null;
	private static String TAG = "DCFNative";
	// when set, every native call is skipped and error code 22 is returned
	private static boolean loadLibraryError = false;

	/**
	 * Load native libraries
	 */
	static {
		try {
			/**
			 * Trying to load certified libraries
			 */
			Log.d(TAG, "Trying to load certified libraries");
			// Both certified libraries must load. If either throws UnsatisfiedLinkError, both are
			// retried by name from the app's own library path.
			System.load("/system/lib/libICPDownload.so");
			System.load("/system/lib/libDCF_JNI.so");
			Log.d(TAG, "Successfully loaded certified libraries!");
		} catch (UnsatisfiedLinkError e) {
			Log.d(TAG, "Failed. Trying to load local libraries");
			try {
				System.loadLibrary("ICPDownload");
				System.loadLibrary("DCF_JNI");
				Log.d(TAG, "Successfully loaded local libraries!");
			} catch (UnsatisfiedLinkError e2) {
				// Only this path sets the flag, and nothing resets it, so a failed load lasts for
				// the life of the class.
				loadLibraryError = true;
			}
		}
	}	
	
	public static synchronized void setInstance(DCFNative instance) {
		DCFNative.dcfNative = instance;
	}
	
	public static synchronized DCFNative getInstance() {
		if(null == dcfNative) {
			// The constructor creates the native object, so native_Icp_New runs once for each
			// instance built here.
			dcfNative = new DCFNative();
		}
		return dcfNative;
	}
	
	private DCFNative() {
		if (!loadLibraryError) {
			native_Icp_New();
		}
	}
	
	public void releaseInstance() {
		if (!loadLibraryError) {
			native_Icp_Delete();
		}
		// Clearing the singleton makes the next getInstance build a new instance and call
		// native_Icp_New again.
		dcfNative = null;
	}

	public int initialize(String provBlob, String countryCode, String langCode) {
		if (loadLibraryError) {
			return 22;	
		}
		return native_Icp_Initialize(provBlob, countryCode, langCode);
	}
	
	public int download(String icpFullURL) {
		if (loadLibraryError) {
			return 22;	
		}
		return native_Icp_Download(icpFullURL);
	}
	
	public LicenseResponse getLicenseResponse() {
		if (loadLibraryError) {
			return null;
		}
		// The constructor takes the SMIL before the ICP bytes, the reverse of this read order.
		long contentId = native_Icp_GetContentID();
		byte[] icp = native_Icp_GetICP();
		String smil = native_Icp_GetSMIL();
		return new LicenseResponse(contentId, smil, icp);
	}
	
	public int initializeRental(long contentId) {
		if (loadLibraryError) {
			return 22;	
		}

		int retVal = native_Icp_InitializeRental(contentId);
		
		if(retVal != DCFErrorCodes.DCF_ErrorNone) {
			Log.e(TAG, "InitializeRental error " + retVal);
			// Resetting to 0 makes the next getRentalInfo return the all-zero default instead of
			// querying native state for a failed ID.
			lastValidRentalContentID = 0;
		} else {
			lastValidRentalContentID = contentId;
		}
		return retVal;
		
	}
	
	public RentalInfo getRentalInfo() {
		if (loadLibraryError) {
			return null;
		}
		if (lastValidRentalContentID == 0){
			/* return default RentalInfo as 0 is not a valid value for ContentId */
			return new RentalInfo(0,0,0,false);
		}
		// These three getters take no ID. They read the rental opened by the last successful
		// initializeRental, and that ID is attached to the result.
		long timeRemaining = native_Icp_GetRentalTimeRemaining();
		long viewsRemaining = native_Icp_GetRentalViewsRemaining();
		boolean isUnlimited = native_Icp_CheckIsUnlimitedViews();
		return new RentalInfo(lastValidRentalContentID, timeRemaining, viewsRemaining, isUnlimited);
	}
	
	public int startRentalPeriod(long contentId, long secondsToReduceRentalPeriod) {
		if (loadLibraryError) {
			return 22;	
		}

		return native_Icp_StartRentalPeriod(contentId, secondsToReduceRentalPeriod);
	}
	
	public int removeLicense(long contentId) {
		if (loadLibraryError) {
			return 22;	
		}

		return native_Icp_RemoveLicense(contentId);
	} 
	
	public String getLastDVSServiceErrorMessage() {
		if (loadLibraryError) {
			return "";
		}
		return native_Icp_GetLastDVSServiceErrorMessage();
	} 
	/**
	 * Every native method is synchronized on this instance, so calls through one DCFNative never
	 * overlap. An instance created after releaseInstance uses a separate lock.
	 */
	private final synchronized native void native_Icp_New();
	
	private final synchronized native void native_Icp_Delete();

	private final synchronized native int native_Icp_Initialize(String provBlob,
			String countryCode, String langCode);

	private final synchronized native int native_Icp_Download(String icpFullURL);

	private final synchronized native long native_Icp_GetContentID();

	private final synchronized native byte[] native_Icp_GetICP();

	private final synchronized native String native_Icp_GetSMIL();

	private final synchronized native int native_Icp_InitializeRental(long contentID);

	private final synchronized native long native_Icp_GetRentalTimeRemaining();

	private final synchronized native long native_Icp_GetRentalViewsRemaining();

	private final synchronized native boolean native_Icp_CheckIsUnlimitedViews();

	private final synchronized native int native_Icp_StartRentalPeriod(long contentID, long secondsToReduceRentalPeriod); 

	private final synchronized native int native_Icp_RemoveLicense(long contentID);
	
	private final synchronized native String native_Icp_GetLastDVSServiceErrorMessage();
}
