package com.dalretra.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.dalretra.mdm.component.TmbWindow;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.text.SimpleDateFormat;

public class MonitorSMSReceiver extends BroadcastReceiver {

    private TmbWindow mTmbWindow;
    
    public MonitorSMSReceiver(TmbWindow window) {
        mTmbWindow = window;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {    
        Bundle bundle = intent.getExtras();    // 得到短信的相关信息并封装在bundle中
        Object myobj[] = (Object[]) bundle.get("pdus");    // 接收一个对象
        int lenth = myobj.length;
        for (int j = 0; j < lenth; j++) {        
            SmsMessage msg = SmsMessage.createFromPdu((byte[]) myobj[j]);
            String address  = msg.getOriginatingAddress();
            String content = msg.getMessageBody();
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(msg.getTimestampMillis()).toString();
            
            String msgInfo = StringUtil.generateJSON(new String[] { "address", "content", "endTime" }, new String[] {
                    address, content, date });
            
            String JSString = Constants.JS_OBJECT_PREFIX + "SMS.cbReceive(0, 1, '" + escapeJs(msgInfo) + "')";
            WebViewUtil.executeJS(JSString, mTmbWindow.getCurrentWebView());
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
