package com.dalretra.mdm.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalretra.mdm.component.TmbWindow;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.WebViewUtil;

public class SendSMSReceiver extends BroadcastReceiver {

    private TmbWindow mTmbWindow;
    
    public SendSMSReceiver(TmbWindow window) {
        mTmbWindow = window;
    }
    
    int result;
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (getResultCode()) {
        case Activity.RESULT_OK:
            result = 1;
            break;
        default:
            result = 0;
            break;
        }
        String JSString = Constants.JS_OBJECT_PREFIX + "SMS.cbSend(0, 1, '" + result + "')";
        WebViewUtil.executeJS(JSString, mTmbWindow.getCurrentWebView());
    }
}
