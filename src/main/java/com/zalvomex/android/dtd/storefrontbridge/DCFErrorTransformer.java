/*
 * Translates low-level DCF error codes, plus one Android loader code, into the response codes
 * defined on StorefrontBridge, and classifies which of those codes count as service failures.
 * transform logs the incoming code in hex, then maps it through a switch. Any code not matched
 * becomes DVS_INTERNAL_FAILURE. isDVSServiceFailure works on the already translated codes, so
 * callers run transform first.
 */
package com.zalvomex.android.dtd.storefrontbridge;

import android.util.Log;

import com.zalvomex.android.dtd.adapter.DCFErrorCodes;
import com.zalvomex.android.dtd.download.AndroidDTDErrorCodes;

public class DCFErrorTransformer 
{
	private static String TAG = "DCFErrorTransformer";	
	
	// Maps a DCF error code to the SDK's response code.
	public static int transform(int dcfError)
	{
		// toHexString gives no padding, so "%8s" pads to eight characters with spaces, which are
		// then replaced by zeros: 26 becomes "0x0000001a".
		Log.d(TAG, "DCF Error Code:" + String.format("0x%8s", Integer.toHexString(dcfError)).replace(' ', '0'));
	
		switch(dcfError)
		{
			case DCFErrorCodes.DCF_ErrorBrokenConnectivity:
			{
				return StorefrontBridge.DVS_BROKEN_CONNECTIVITY;
			}
			case DCFErrorCodes.DCF_ErrorNoSecureConnectivity:
			{
				return StorefrontBridge.DVS_NO_SECURE_CONNECTIVITY;
			}
			case DCFErrorCodes.DCF_ServiceErrorFail:
			{
				return StorefrontBridge.DVS_SERVICE_FAILURE;
			}
			case DCFErrorCodes.DCF_ServiceErrorAppUpdateRequired:
			{
				return StorefrontBridge.DVS_APP_UPDATE_REQUIRED;
			}
			case DCFErrorCodes.DCF_ErrorRentalExpired:
			{
				return StorefrontBridge.DVS_RENTAL_EXPIRED;
			}
			case DCFErrorCodes.DCF_ErrorNotRental:
			{
				return StorefrontBridge.DVS_RENTAL_INVALID;
			}
			case DCFErrorCodes.DCF_ServiceErrorNoContinuePlayback:
			{
				return StorefrontBridge.DVS_REQUESTED_ABORT;
			}
			case DCFErrorCodes.DCF_ServiceErrorRegistrationRequiresConfirmation:
			{
				return StorefrontBridge.DVS_REGISTRATION_REQUIRES_CONFIRMATION;
			}
			case DCFErrorCodes.DCF_ServiceErrorRegistrationMustDeregister:
			{
				return StorefrontBridge.DVS_REGISTRATION_MUST_DEREGISTER;
			}
			case DCFErrorCodes.DCF_ErrorInvalidContentId:
			{
				return StorefrontBridge.INVALID_CONTENT_ID;
			}
			case DCFErrorCodes.DCF_ErrorCorruptLPM:
			{
				return StorefrontBridge.CORRUPT_LOCAL_PROTECTED_MEMORY;
			}
			case DCFErrorCodes.DCF_ErrorNone:
			{
				return StorefrontBridge.DVS_SUCCESS;
			}
			// This constant from a different class shares the switch, so its value must differ
			// from every DCF case label or the switch will not compile.
			case AndroidDTDErrorCodes.ICP_LOAD_LIBRARY_FAILURE:
			{
				return StorefrontBridge.ICP_LOAD_LIBRARY_FAILURE;
			}
			// Unknown or unexpected codes fall back to the generic internal failure code.
			default:
			{
				return StorefrontBridge.DVS_INTERNAL_FAILURE;
			}
		}
	}

	/**
	 * True for seven translated codes; of the other codes transform can return, such as success,
	 * rental, content-id, corrupt-memory, library-load and internal failures, none is listed here.
	 */
	public static boolean isDVSServiceFailure(int responseCode) {
		return responseCode == StorefrontBridge.DVS_SERVICE_FAILURE
				|| responseCode == StorefrontBridge.DVS_BROKEN_CONNECTIVITY
				|| responseCode == StorefrontBridge.DVS_APP_UPDATE_REQUIRED
				|| responseCode == StorefrontBridge.DVS_REGISTRATION_REQUIRES_CONFIRMATION
				|| responseCode == StorefrontBridge.DVS_REGISTRATION_MUST_DEREGISTER
				|| responseCode == StorefrontBridge.DVS_NO_SECURE_CONNECTIVITY
				|| responseCode == StorefrontBridge.DVS_REQUESTED_ABORT;

	}
	

}
