/*
 * Drives the Call and SMS bridge objects and the broadcast receivers the activity under test
 * registers. The checks cover started intents, the shadow SmsManager and the last callback URL
 * from js(). Inputs come through shadows: a fixed call-log cursor, a set call state, results sent
 * on the SMS PendingIntent and a raw PDU broadcast.
 */
package com.dalretra.mdm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.dalretra.mdm.callback.PhoneCallback;
import com.dalretra.mdm.callback.SMSCallback;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowSmsManager;

/** Call and SMS, with the receivers MDMActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class TelephonyBridgeTest extends BridgeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void callDialCallLogAndPhoneStates() {
		PhoneCallback call = bridge("Call");
		call.dial("10086");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());

		RoboCursor log = new RoboCursor();
		log.setColumnNames(Arrays.asList(CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE));
		// One call-log row with no cached name; the callback writes that name as a single space
		// and passes every column as a string.
		log.setResults(new Object[][] { { "1", "10086", null, "2", "65", "1700000000000" } });
		shadowOf(activity.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, log);
		call.queryCallLog();
		assertEquals("javascript:uexCall.cbCallLog(0,1,'[{\"id\":\"1\",\"name\":\" \",\"number\":\"10086\",\"type\":\"2\","
				+ "\"duration\":\"65\",\"date\":\"1700000000000\"}]')", js());

		// Grants the permission and sets the shadow call state, after which the ringing broadcast
		// makes the receiver report the incoming number to cbIn.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13900000000"));
		assertEquals("javascript:uexCall.cbIn('13900000000')", js());
		// An outgoing-call broadcast reports its number to cbOut.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10010"));
		assertEquals("javascript:uexCall.cbOut('10010')", js());
	}

	@Test
	public void smsOpenSendAndReceive() throws Exception {
		SMSCallback sms = bridge("SMS");
		sms.open("10086", "CXYE");
		Intent sendTo = shadowOf(activity).getNextStartedActivity();
		assertEquals("smsto:10086", sendTo.getDataString());
		assertEquals("CXYE", sendTo.getStringExtra("sms_body"));
		// The four-argument open builds an ACTION_SEND carrying the subject and body as extras.
		sms.open("10086", "照片", "看看这个", "/sdcard/DCIM/a.jpg");
		Intent mms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mms.getAction());
		assertEquals("照片", mms.getStringExtra("subject"));
		assertEquals("看看这个", mms.getStringExtra("sms_body"));

		sms.send("10086", "CXYE");
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", sent.getDestinationAddress());
		assertEquals("CXYE", sent.getText());
		// Firing the sent PendingIntent with RESULT_OK reports '1'; the no-service error code
		// reports '0'.
		sent.getSentIntent().send(Activity.RESULT_OK);
		assertEquals("javascript:uexSMS.cbSend(0, 1, '1')", js());
		sent.getSentIntent().send(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("javascript:uexSMS.cbSend(0, 1, '0')", js());

		// SMS-DELIVER from 13800138000, 2024-05-17 09:30:00 +08:00, "hello" in the GSM 7-bit alphabet
		byte[] pdu = HexFormat.of().parseHex("0004" + "0B813108108300F0" + "0000" + "42507190030023" + "05E8329BFD06");
		// The PDU goes in as a one-element "pdus" array, the form the SMS_RECEIVED receiver reads.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }));
		// The expected endTime is that instant formatted in the JVM's default time zone, matching
		// however the receiver formats the message time.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date.from(Instant.parse("2024-05-17T01:30:00Z")));
		assertEquals("javascript:uexSMS.cbReceive(0, 1, '{\"address\":\"13800138000\",\"content\":\"hello\",\"endTime\":\"" + time + "\"}')", js());
	}
}
