/*
 * Turns numeric error codes from two sources, DPC and DPS, into readable messages stored as
 * Android resources. Each method compares the given code with integer resources one by one and, on
 * a match, loads the paired string resource. If nothing matches, it returns a fixed English text.
 * The class keeps no state, so either static method can be called with any Resources instance. The
 * returned text follows that instance's configuration, for example its locale.
 */
package com.zalvomex.android.playerpack.reference.player.common;

import android.content.res.Resources;

import com.zalvomex.android.playerpack.reference.player.R;

/**
 * Contains lists of error messages (string resources).
 */
public class ErrorList {
	
	
	/**
	 * Return string describing of given DPC error code id
	 * using string resources values from R class.
	 * @param res getResources from Context;
	 * @param err_code_dpc DPC error id.
	 * @return String describing of error id.
	 */
	public static String getDPCErrorStringForId(Resources res, int err_code_dpc){
        
        // The fallback is a literal rather than a resource, so it stays in English even when the
        // matched messages would be localized; it is returned only when no test below matches.
        String error_description = "Unknown error";
        
        // Codes are not Java constants. Each test reads its integer from resources at call time,
        // so a value can change in resource XML without touching this code. The else-if chain
        // stops at the first resource whose value equals the code, so if two integer resources
        // held the same value, the earlier branch would decide the message.
        if (err_code_dpc == res.getInteger(R.integer.INT_DPC_GENERAL_ERROR)) {
            error_description = res.getString(R.string.DPC_GENERAL_ERROR);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_OUT_OF_MEMORY)) {
            error_description = res.getString(R.string.DPC_OUT_OF_MEMORY);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_NO_D3D9_RUNTIME)) {
            error_description = res.getString(R.string.DPC_NO_D3D9_RUNTIME);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_NO_D3D9_ENTRY_POINT)) {
            error_description = res.getString(R.string.DPC_NO_D3D9_ENTRY_POINT);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_NO_DISPLAY_INTERFACE)) {
            error_description = res.getString(R.string.DPC_NO_DISPLAY_INTERFACE);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_NO_DISPLAY_DEVICE)) {
            error_description = res.getString(R.string.DPC_NO_DISPLAY_DEVICE);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_OUT_OF_VIDEO_MEM)) {
            error_description = res.getString(R.string.DPC_OUT_OF_VIDEO_MEM);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_UNSUPPORTED_DISPLAY_RESOLUTION)) {
            error_description = res.getString(R.string.DPC_UNSUPPORTED_DISPLAY_RESOLUTION);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_NO_DIRECT_SOUND)) {
            error_description = res.getString(R.string.DPC_NO_DIRECT_SOUND);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_SET_COOPERATIVE_LEVEL_FAILED)) {
            error_description = res.getString(R.string.DPC_SET_COOPERATIVE_LEVEL_FAILED);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_NO_AC3_FILTER)) {
            error_description = res.getString(R.string.DPC_NO_AC3_FILTER);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_NEED_QUICKTIME)) {
            error_description = res.getString(R.string.DPC_NEED_QUICKTIME);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_VIDEO_DECRYPTER_NOT_READY)) {
            error_description = res.getString(R.string.DPC_VIDEO_DECRYPTER_NOT_READY);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_VIDEO_DECRYPTER_CANT_DECRYPT)) {
            error_description = res.getString(R.string.DPC_VIDEO_DECRYPTER_CANT_DECRYPT);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_VIDEO_DECRYPTER_NOT_INITIALIZED)) {
            error_description = res.getString(R.string.DPC_VIDEO_DECRYPTER_NOT_INITIALIZED);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_VIDEO_DECRYPTER_INVALID_PARAMETERS)) {
            error_description = res.getString(R.string.DPC_VIDEO_DECRYPTER_INVALID_PARAMETERS);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_NO_HEVC_FILTER)) {
            error_description = res.getString(R.string.DPC_NO_HEVC_FILTER);
        }

        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_CANT_OPEN_INPUT)) {
            error_description = res.getString(R.string.DPC_CANT_OPEN_INPUT);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_UNSUPPORTED_CONTAINER)) {
            error_description = res.getString(R.string.DPC_UNSUPPORTED_CONTAINER);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_UNSUPPORTED_VIDEO)) {
            error_description = res.getString(R.string.DPC_UNSUPPORTED_VIDEO);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_UNSUPPORTED_AUDIO)) {
            error_description = res.getString(R.string.DPC_UNSUPPORTED_AUDIO);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_UNSUPPORTED_SUBTITLE)) {
            error_description = res.getString(R.string.DPC_UNSUPPORTED_SUBTITLE);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_UNSUPPORTED_RESOLUTION)) {
            error_description = res.getString(R.string.DPC_UNSUPPORTED_RESOLUTION);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_UNSUPPORTED_FRAMERATE)) {
            error_description = res.getString(R.string.DPC_UNSUPPORTED_FRAMERATE);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_NOT_INITIALIZED)) {
            error_description = res.getString(R.string.DPC_NOT_INITIALIZED);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_INVALID_PARAM)) {
            error_description = res.getString(R.string.DPC_INVALID_PARAM);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_INVALID_REQUEST)) {
            error_description = res.getString(R.string.DPC_INVALID_REQUEST);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_DRM_AUTH_FAILED)) {
            error_description = res.getString(R.string.DPC_DRM_AUTH_FAILED);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_NOT_ENOUGH_DATA)) {
            error_description = res.getString(R.string.DPC_NOT_ENOUGH_DATA);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_NOT_READY)) {
            error_description = res.getString(R.string.DPC_NOT_READY);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_BAD_DATA)) {
            error_description = res.getString(R.string.DPC_BAD_DATA);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_NO_VIDEO_TRACK)) {
            error_description = res.getString(R.string.DPC_NO_VIDEO_TRACK);
        }
        else if (err_code_dpc == res.getInteger(R.integer.INT_DPC_CANT_CONVERT_URI)) {
            error_description = res.getString(R.string.DPC_CANT_CONVERT_URI);
        }
        
        // The result is either a string resource from a matched branch or the fallback literal.
        return error_description;
    }
	
	/**
	 * Return string describing of given DPS error code id
	 * using string resources values from R class.
	 * @param res getResources from Context;
	 * @param err_code_dps DPS error id;
	 * @return String describing of error id.
	 */
	public static String getDPSErrorStringForId(Resources res, int err_code_dps){
        
        // The same English fallback is used here when no DSAS integer resource equals the code.
        String error_description = "Unknown error";
        
        // Only the first five tests form an else-if chain, so a match here skips just the other
        // tests among those five. The string keys carry only a sequence number, so the branches
        // here are the only link between each DSAS integer and its message text.
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_FAILURE)) {
            error_description = res.getString(R.string.DSAS_ERR_1);
        }
        else if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_INVALID_ARG)) {
            error_description = res.getString(R.string.DSAS_ERR_2);
        }
        else if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_INVALID_REQUEST)) {
            error_description = res.getString(R.string.DSAS_ERR_3);
        }
        else if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_INVALID_STATE)) {
            error_description = res.getString(R.string.DSAS_ERR_4);
        }
        else if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_INSUFFICIENT_MEM)) {
            error_description = res.getString(R.string.DSAS_ERR_5);
        }
        
        // From here on, each test is a separate if. Every remaining lookup runs on every call,
        // even after a match above. When more than one test matches, the last one to match sets
        // the result. Example: a code equal to INT_DSAS_ERR_FAILURE sets DSAS_ERR_1 in the first
        // branch, then passes through all the tests below, and keeps DSAS_ERR_1 only if none of
        // their integers equals the code.
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_OUT_OF_RANGE)) {
            error_description = res.getString(R.string.DSAS_ERR_6);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_NOT_READY)) {
            error_description = res.getString(R.string.DSAS_ERR_7);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_ABORTED)) {
            error_description = res.getString(R.string.DSAS_ERR_8);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_EOF)) {
            error_description = res.getString(R.string.DSAS_ERR_9);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_DCF_FAILURE)) {
            error_description = res.getString(R.string.DSAS_ERR_10);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_NOT_IMPLEMENTED)) {
            error_description = res.getString(R.string.DSAS_ERR_11);
        }
        
        // Each HTTP entry is an equality test against one resource value, not a range check. A
        // status code therefore matches only if it equals that stored integer exactly.
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_HTTP_4XX)) {
            error_description = res.getString(R.string.DSAS_ERR_12);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_HTTP_5XX)) {
            error_description = res.getString(R.string.DSAS_ERR_13);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_TIMEOUT)) {
            error_description = res.getString(R.string.DSAS_ERR_14);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_SOURCE_NOTFOUND)) {
            error_description = res.getString(R.string.DSAS_ERR_15);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_NETWORK_CABLE_UNPLUGGED)) {
            error_description = res.getString(R.string.DSAS_ERR_16);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_NETWORK_INTERFACE_DISABLED)) {
            error_description = res.getString(R.string.DSAS_ERR_17);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_BUFFER_FULL)) {
            error_description = res.getString(R.string.DSAS_ERR_18);
        }
        
        // The DCF and OVS entries follow the same pattern: each integer resource maps to exactly
        // one numbered string, so swapping two string keys swaps the texts shown for those codes.
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_DCF_SERVER_ABORT)) {
            error_description = res.getString(R.string.DSAS_ERR_19);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_DCF_BROKEN_CONNECTIVITY)) {
            error_description = res.getString(R.string.DSAS_ERR_20);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_DCF_OVS_SERVICE_FAILURE)) {
            error_description = res.getString(R.string.DSAS_ERR_21);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_HTTP_INVALID_RESPONSE)) {
            error_description = res.getString(R.string.DSAS_ERR_22);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_UNSUPPORTED_CODEC)) {
            error_description = res.getString(R.string.DSAS_ERR_23);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_DCF_OVS_APP_UPDATE_REQURED)) {
            error_description = res.getString(R.string.DSAS_ERR_24);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_DCF_OVS_REG_REQ_CONFIRM)) {
            error_description = res.getString(R.string.DSAS_ERR_25);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_DCF_OVS_REG_MUST_DEREGISTER)) {
            error_description = res.getString(R.string.DSAS_ERR_26);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_DCF_OVS_NO_SECURE_CONNECT)) {
            error_description = res.getString(R.string.DSAS_ERR_27);
        }
        
        // Reordering these independent tests can change the result when two integer resources
        // share a value, because the later match always overwrites the earlier one.
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_REQUEST_ABORTED)) {
            error_description = res.getString(R.string.DSAS_ERR_28);
        }

        // The rental and license entries are the last tests, so a match in this group replaces any
        // message chosen earlier in the method.
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_RENTAL_EXPIRED)) {
            error_description = res.getString(R.string.DSAS_ERR_30);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_RENTAL_INVALID)) {
            error_description = res.getString(R.string.DSAS_ERR_31);
        }
        
        if (err_code_dps == res.getInteger(R.integer.INT_DSAS_ERR_LICENSE_NOT_EXIST)) {
            error_description = res.getString(R.string.DSAS_ERR_32);
        }
        
        // Returns the text set by the last matching test, or the fallback when no test matched.
        return error_description;
    }

}
