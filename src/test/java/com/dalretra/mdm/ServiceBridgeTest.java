/*
 * Checks the Alarm, BackgroundService and WidgetOne bridge objects and the PushService path
 * through the shadow alarm manager, started services and notifications. Alarms are scheduled
 * through the bridge and fired by sending their PendingIntents and idling the main looper. The
 * resulting activity intents are then read from the application shadow one at a time. The push
 * test runs PushService against the local server's push channel, then reads the kept message back
 * through WidgetOne.
 */
package com.dalretra.mdm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.AlarmCallback;
import com.dalretra.mdm.callback.BackgroundServiceCallback;
import com.dalretra.mdm.callback.WidgetOneCallback;
import com.dalretra.mdm.service.BackgroundService;
import com.dalretra.mdm.service.PushService;
import com.sellara.stub.StandInServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Alarm, BackgroundService, Push, WidgetOne. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBridgeTest extends BridgeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void alarmsAreSetCancelledAndOpenMDMInsideTheirWindow() throws Exception {
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		AlarmCallback alarm = bridge("Alarm");
		// The trigger time must equal the date parsed with the same pattern in the local time
		// zone, and the repeat interval stays at 3600000 ms, one hour.
		alarm.setFixedTime(7, AlarmManager.RTC_WAKEUP, "2030-01-02 08:00:00", 3600000);
		ScheduledAlarm fixed = alarms.peekNextScheduledAlarm();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-01-02 08:00:00").getTime(), fixed.getTriggerAtMs());
		assertEquals(3600000, fixed.getIntervalMs());
		alarm.setUnique(8, AlarmManager.RTC_WAKEUP, "2030-01-03 09:00:00");
		assertEquals(2, alarms.getScheduledAlarms().size());
		// fixed and unique alarms open MDM at any time of day
		for (ScheduledAlarm a : alarms.getScheduledAlarms())
			a.operation.send();
		// Sending both operations and idling opens MDMActivity twice; the first intent read
		// carries alarmType 2 and the second carries opCode 7.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("alarmType", 0));
		assertEquals(7, shadowOf(app).getNextStartedActivity().getIntExtra("opCode", 0));
		// Cancelling takes the same arguments that set each alarm; afterwards nothing stays
		// scheduled.
		alarm.cancelFixedTime(7, AlarmManager.RTC_WAKEUP, "2030-01-02 08:00:00", 3600000);
		alarm.cancelUnique(8, AlarmManager.RTC_WAKEUP, "2030-01-03 09:00:00");
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		String now = new SimpleDateFormat("HH:mm").format(new Date());
		// Alarm 9 allows the whole day, while alarm 10 allows only the half of the day that
		// excludes now. At 09:15, for example, morning is true and alarm 10 only allows 12:00 to
		// 23:59, so of the two only alarm 9 opens MDM when both fire.
		boolean morning = now.compareTo("12:00") < 0;
		alarm.setRepeat(9, AlarmManager.RTC_WAKEUP, "2030-01-01 00:00:00", 60000, "00:00", "23:59");
		alarm.setRepeat(10, AlarmManager.RTC_WAKEUP, "2030-01-01 00:00:00", 60000, morning ? "12:00" : "00:00", morning ? "23:59" : "11:59");
		for (ScheduledAlarm a : alarms.getScheduledAlarms())
			a.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MDMActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("alarmTrigger", open.getStringExtra("alarmTrigger"));
		assertEquals(9, open.getIntExtra("opCode", 0));
		assertEquals(1, open.getIntExtra("alarmType", 0));
		// No second activity: alarm 10 fired outside its time window and opened nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		alarm.cancelRepeat(9, AlarmManager.RTC_WAKEUP, "2030-01-01 00:00:00", 60000, "00:00", "23:59");
		// Cancelling alarm 9 leaves only alarm 10 scheduled.
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void backgroundServiceStoresUserOnSchedule() {
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		BackgroundServiceCallback background = bridge("BackgroundService");
		background.start("u6", "tok6", 30000);
		// a second start replaces the first user and interval
		background.start("u7", "tok7", 60000);
		// getNextScheduledAlarm removes the alarm from the shadow, so the empty list right after
		// shows that a single alarm was left after the second start.
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(60000, alarm.getIntervalMs());
		// The alarm's PendingIntent holds the BackgroundService intent; running the service with
		// it writes the second user's id and token into the "user" preferences.
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
		SharedPreferences user = app.getSharedPreferences("user", 0);
		assertEquals("u7", user.getString("userId", null));
		assertEquals("tok7", user.getString("userToken", null));
		background.start("u7", "tok7", 60000);
		// Stopping after a fresh start stops BackgroundService and leaves no alarm scheduled.
		background.stop();
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void pushMessageNotifiesOpensMDMAndIsKeptForWidgetOne() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			// A push to the server makes the app start PushService, and the test runs the captured
			// intent through create and startCommand.
			server.push.push("新品上架", "msg1={\"id\":\"1\",\"title\":\"新品上架\"}");
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(PushService.class.getName(), service.getComponent().getClassName());
			Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
			NotificationManager notifications = app.getSystemService(NotificationManager.class);
			// The notification is polled for; its ticker is the pushed title, and tapping it opens
			// MDMActivity with the notification_start extra.
			assertTrue(waitFor(() -> shadowOf(notifications).size() == 1));
			Notification notification = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals("新品上架", notification.tickerText);
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(MDMActivity.class.getName(), tap.getComponent().getClassName());
			assertTrue(tap.hasExtra("notification_start"));
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop();
		}
		WidgetOneCallback widgetOne = bridge("WidgetOne");
		widgetOne.getPushMsg();
		// The JSON after "msg1=" comes back from getPushMsg as a one-element array; deleting key
		// msg1 empties it.
		assertEquals("javascript:uexWidgetOne.cbGetPushMsg(0, 0, '[{\"id\":\"1\",\"title\":\"新品上架\"}]')", js());
		widgetOne.deletePushMsg("msg1");
		widgetOne.getPushMsg();
		assertEquals("javascript:uexWidgetOne.cbGetPushMsg(0, 0, '[]')", js());
	}

	@Test
	public void widgetOnePlatformInfoAndExit() {
		WidgetOneCallback widgetOne = bridge("WidgetOne");
		widgetOne.getPlatform();
		assertEquals("javascript:uexWidgetOne.cbGetPlatform(0, 0, 1)", js());
		widgetOne.getCurrentWidgetInfo();
		// The widget info is the JSON object describing the app's widget, passed after status
		// arguments 0 and 1.
		assertEquals("javascript:uexWidget.cbGetWidgetInfo (0,1,{\"name\":\"SellaRa\",\"appId\":\"sellara\",\"updateurl\":\"\","
				+ "\"description\":\"MDM widget\",\"icon\":\"icon.png\",\"version\":\"1.0.0\"})", js());
		widgetOne.exit();
		// exit answers by loading uexWindow.close with -1.
		assertEquals("javascript:uexWindow.close(-1)", js());
	}
}
