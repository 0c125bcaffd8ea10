/*
 * Offers three ways for the page to send SMS: a prefilled compose screen, an MMS compose screen
 * with an image attached, and direct sending through SmsManager without any UI.
 */
package com.dalretra.mdm.callback;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.webkit.WebView;

import com.dalretra.mdm.util.LogUtil;

import java.io.File;

/**
 * 短信
 * 
 * 
 */
public class SMSCallback extends BaseCallback {
    private static final String TAG = SMSCallback.class.getSimpleName();

    public SMSCallback(Context context, WebView currentWebView) {
        super(context, currentWebView);
    }

    public void open(String phoneNumber, String subject) {
        // The smsto: URI carries the recipient, and the subject argument fills the message body
        // through the sms_body extra.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        sendIntent.putExtra("sms_body", subject);
        context.startActivity(sendIntent);
    }

    public void open(String phoneNumber, String subject, String body, String imagePath) {
        // Builds an ACTION_SEND intent that attaches the file at imagePath as a JPEG stream
        // together with the address, subject and body extras.
        Intent it = new Intent(Intent.ACTION_SEND);
        // NEW_TASK allows the compose screen to start even when context is not an Activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("address", phoneNumber);
        it.putExtra("subject", subject);
        it.putExtra("sms_body", body);
        it.putExtra("compose_mode", false);
        it.putExtra("exit_on_sent", true);
        it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        // Targets the platform messaging app's compose activity directly, so the call fails if
        // that component is not installed.
        it.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
        it.setType("image/jpeg");
        context.startActivity(it);
    }

    public void send(String inPhoneNum, String inContent) {
        LogUtil.d(TAG, "调用直接发送短信接口,inPhoneNum:" + inPhoneNum + "; inContent:" + inContent);
        SmsManager smsManager = SmsManager.getDefault();
        // The broadcast "SENT_SMS_ACTION" fires when the radio reports the send result; no
        // delivery intent is requested.
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent("SENT_SMS_ACTION"), 0);
        // The text is sent as one message with no compose screen, and this requires the SEND_SMS
        // permission.
        smsManager.sendTextMessage(inPhoneNum, null, inContent, sentIntent, null);
    }
}
