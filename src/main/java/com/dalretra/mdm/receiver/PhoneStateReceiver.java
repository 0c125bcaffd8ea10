package com.dalretra.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dalretra.mdm.component.TmbWindow;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.WebViewUtil;

public class PhoneStateReceiver extends BroadcastReceiver {

    private static final String TAG = PhoneStateReceiver.class.getSimpleName();
    private TelephonyManager mTelephonyManager;
    private TmbWindow mTmbWindow;

    public PhoneStateReceiver(TmbWindow window) {
        mTmbWindow = window;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // 如果是去电（拨出）
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            LogUtil.i(TAG, "Call out:" + phoneNumber);
            String JSString = Constants.JS_OBJECT_PREFIX + "Call.cbOut('" + escapeJs(phoneNumber) + "')";
            WebViewUtil.executeJS(JSString, mTmbWindow.getCurrentWebView());
        } else {
            // 获取手机的电话状态
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 如果是来电
            if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                LogUtil.i(TAG, "Ringing:" + phoneNumber);
                String JSString = Constants.JS_OBJECT_PREFIX + "Call.cbIn('" + escapeJs(phoneNumber) + "')";
                WebViewUtil.executeJS(JSString, mTmbWindow.getCurrentWebView());
            }
        }
    }

    // Escapes text so it stays inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
