/*
 * Drives the Device, Audio, Video, Camera, Scanner, Shake and DateTime bridge objects of
 * MDMActivity through the BridgeTest helpers. bridge fetches an object, the test calls it as a
 * page would, and js runs the main looper and returns the javascript: URL that was produced.
 * Platform services are Robolectric shadows, so each test presets what the code reads, such as
 * storage state, permissions, media info, sensors or volume, and then inspects the shadow.
 * Activity results go back through receiveResult with the intent and request code the bridge
 * started. Media store queries work because BridgeTest registers LegacyMediaStore under
 * MediaStore.AUTHORITY.
 */
package com.dalretra.mdm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dalretra.mdm.callback.AudioCallback;
import com.dalretra.mdm.callback.CameraCallback;
import com.dalretra.mdm.callback.DeviceCallback;
import com.dalretra.mdm.callback.ShakeCallback;
import com.dalretra.mdm.callback.TmbScannerCallback;
import com.dalretra.mdm.callback.TmbDateTimeCallback;
import com.dalretra.mdm.callback.VideoCallback;
import com.dalretra.mdm.util.StringUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sellara.stub.StandInServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Device, Audio, Video, Camera, Scanner, Shake, DateTime. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest extends BridgeTest {

	@Test
	@Config(qualifiers = "xhdpi")
	public void deviceInfoAndVibrate() {
		// The phone-state permission and a device id are preset so that code "6" can read the
		// IMEI.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		DeviceCallback device = bridge("Device");
		// Each info code gives a one-key JSON: "1" os with the release, "6" imei, "16" width, "17"
		// height, "19" versionName and "20" c_id. The spacing around the colon differs between
		// keys and is compared exactly.
		device.getInfo("1");
		assertEquals("javascript:uexDevice.cbGetInfo(0,1,'{\"os\": \"Android" + Build.VERSION.RELEASE + "\"}')", js());
		device.getInfo("6");
		assertEquals("javascript:uexDevice.cbGetInfo(0,1,'{\"imei\": \"860000000000001\"}')", js());
		// Width and height are compared with the display metrics of the xhdpi configuration this
		// test runs under.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		device.getInfo("16");
		assertEquals("javascript:uexDevice.cbGetInfo(0,1,'{\"width\" : \"" + dm.widthPixels + "\"}')", js());
		device.getInfo("17");
		assertEquals("javascript:uexDevice.cbGetInfo(0,1,'{\"height\" : \"" + dm.heightPixels + "\"}')", js());
		device.getInfo("19");
		assertEquals("javascript:uexDevice.cbGetInfo(0,1,'{\"versionName\" : \"1.0.0\"}')", js());
		device.getInfo("20");
		assertEquals("javascript:uexDevice.cbGetInfo(0,1,'{\"c_id\" : \"sellara\"}')", js());

		Vibrator vibrator = activity.getSystemService(Vibrator.class);
		device.vibrate(300);
		// The shadow vibrator records the 300 ms requested, and cancelVibrate must stop it.
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		device.cancelVibrate();
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void audioPlaysBoxFileRecordsPicksAndRings() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer the code creates is collected, so the test can inspect the latest one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The shadow player can load only sources that have MediaInfo. The real path of a.mp3 gets
		// 5000 ms, which cbOpen reports, while missing.mp3 gets none and so fails.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StringUtil.handleBoxPath("box://music/a.mp3")), new MediaInfo(5000, 0));
		AudioCallback audio = bridge("Audio");

		audio.open("box://music/a.mp3");
		assertEquals("javascript:uexAudio.cbOpen(0, 2, 5000)", js());
		MediaPlayer player = players.get(players.size() - 1);
		audio.start();
		audio.seekTo(1200);
		// The looper runs the queued player work before the playing state and position 1200 are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		assertEquals(1200, player.getCurrentPosition());
		audio.pause();
		assertFalse(player.isPlaying());
		audio.start();
		audio.stop();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
		audio.open("box://music/missing.mp3");
		assertEquals("javascript:uexAudio.cbOpen(2, 2, -1)", js());
		// the player it replaced and the one that failed are released
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());

		audio.startRecord();
		audio.stopRecord();
		String url = js();
		assertTrue(url, url.matches("javascript:uexAudio\\.cbRecord\\(0,'box://Audio/AID_\\d{8}_\\d{6}\\.3gpp'\\)"));
		// A second stopRecord, with nothing recording, must not add a media row; exactly one row
		// is expected.
		audio.stopRecord();
		Cursor media = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertEquals(1, media.getCount());
		assertTrue(media.moveToFirst());
		assertEquals("audio/3gpp", media.getString(media.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));

		audio.pick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(4, pick.requestCode);
		assertEquals("audio/*", ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/audio/media/7")));
		// The picked URI is handed back unchanged.
		assertEquals("javascript:uexAudio.cbPick(0,0,'content://media/external/audio/media/7')", js());

		// The default ringtone gets a 60000 ms MediaInfo so that the shadow can load it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new MediaInfo(60000, 0));
		// With the alarm stream at volume 0, the ring player is expected to be released at once.
		activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		audio.playDefaultUri();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
		activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		audio.playDefaultUri();
		MediaPlayer ring = players.get(players.size() - 1);
		assertTrue(ring.isPlaying());
		// After ten looper seconds, far short of the 60000 ms tone, the ring player must already
		// be released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
	}

	@Test
	public void mmsStreamGoesToTheAudioTrack() throws Exception {
		StandInServer server = StandInServer.start();
		AtomicInteger bytes = new AtomicInteger();
		// Counts every byte written to any AudioTrack. The listener is registered statically, so
		// it is removed in finally.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> bytes.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			Files.write(new File(StandInServer.FILES, "radio.pcm").toPath(), new byte[10000]);
			AudioCallback audio = bridge("Audio");
			audio.playMms("mms://127.0.0.1:" + StandInServer.port() + "/radio.pcm");
			// waitFor polls for up to 10 s (500 rounds of 20 ms) until all 10000 bytes of
			// radio.pcm have reached the track.
			assertTrue(waitFor(() -> bytes.get() == 10000));
			audio.closeMMSPlayer();
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
			server.stop();
		}
	}

	@Test
	public void cameraShotIsRotatedSavedAndHandedBack() throws Exception {
		CameraCallback camera = bridge("Camera");
		camera.open();
		// Storage is not mounted yet, so open only shows the no-SD-card toast.
		assertEquals("没有找到SD卡", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		camera.open();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, capture.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		String path = CameraCallback.CAMERA_CAPTURE_SAVE_PATH;
		// EXTRA_OUTPUT tells the camera where to save the shot.
		assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The test plays the camera's part by writing a 40 by 20 image at the expected save path.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(path));

		// No result data is passed, because the shot is read from the save path.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertTrue(waitFor(() -> ("javascript:uexCamera.cbOpen(0, 0, '" + path + "')").equals(js())));
		BufferedImage saved = ImageIO.read(new File(path));
		// The saved image is 20 by 40: the 40 by 20 shot turned a quarter turn.
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());
	}

	@Test
	public void videoPickPlayRecord() {
		VideoCallback video = bridge("Video");
		video.pick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, pick.requestCode);
		assertEquals("video/*", ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// This media-store row's DATA column holds the file path, and the picked URI resolves to
		// that path.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DATA, "/sdcard/DCIM/v.mp4");
		Uri picked = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("javascript:uexVideo.cbPick(0,0,'/sdcard/DCIM/v.mp4')", js());
		// a picked video the media store has no row for is handed back as its Uri
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/99")));
		assertEquals("javascript:uexVideo.cbPick(0,0,'content://media/external/video/media/99')", js());

		video.play("/sdcard/DCIM/v.mp4");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The plain path becomes a file: URI typed video/mp4.
		assertEquals("file:///sdcard/DCIM/v.mp4", view.getDataString());
		assertEquals("video/mp4", view.getType());

		video.startRecord();
		ShadowActivity.IntentForResult record = shadowOf(activity).getNextStartedActivityForResult();
		// The expected request has code 4096 and ACTION_VIDEO_CAPTURE. The recorded URI resolves
		// through the same DATA column.
		assertEquals(4096, record.requestCode);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
		shadowOf(activity).receiveResult(record.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("javascript:uexVideo.cbRecord(0,'/sdcard/DCIM/v.mp4')", js());
	}

	@Test
	public void scannerDecodesQrAndHandsCodeBack() throws Exception {
		TmbScannerCallback scanner = bridge("Scanner");
		scanner.open();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2, scan.requestCode);
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

		// A 120 by 120 QR matrix for "site-7" becomes row-major pixels: index i is column i % 120
		// and row i / 120, so i = 121 is (1, 1).
		BitMatrix matrix = new QRCodeWriter().encode("site-7", BarcodeFormat.QR_CODE, 120, 120);
		int[] pixels = new int[120 * 120];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = matrix.get(i % 120, i / 120) ? Color.BLACK : Color.WHITE;
		File frame = new File(activity.getCacheDir(), "frame.png");
		try (FileOutputStream out = new FileOutputStream(frame)) {
			Bitmap.createBitmap(pixels, 120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// CaptureActivity runs with the frame file as its data URI. Whatever result it finishes
		// with is passed to the bridge's activity under the scan request.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(scan.intent).setData(Uri.fromFile(frame))).setup().get();
		shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("javascript:uexScanner.cbOpen(0,1,'{\"type\":\"QR_CODE\",\"code\":\"site-7\"}')", js());
	}
	@Test
	public void shakeHeldTwoSecondsCallsBack() throws Exception {
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadow.addSensor(accelerometer);
		ShakeCallback shake = bridge("Shake");
		// This is the URL before shaking; finding it unchanged later means no callback fired.
		String before = js();
		shake.startShake();
		SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] { 15, 0, 9 }).build();
		shadow.sendSensorEventToListeners(event);
		// a calm reading ends the shake: a jolt 2 s later starts a new one
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9 }).build());
		// Real two-second sleeps, not looper time, space the readings.
		Thread.sleep(2000);
		shadow.sendSensorEventToListeners(event);
		// A jolt 2 s into a new shake is not yet enough for a callback.
		assertEquals(before, js());
		Thread.sleep(2000);
		shadow.sendSensorEventToListeners(event);
		// Two more seconds into the shake that began at the previous jolt, the callback fires with
		// '1' and the phone vibrates.
		assertEquals("javascript:uexShake.shakeCallBack('1')", js());
		assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
		shake.stopShake();
		// stopShake must unregister its sensor listener.
		assertTrue(shadow.getListeners().isEmpty());
	}

	@Test
	public void dateAndTimePickersSetValues() {
		TmbDateTimeCallback dateTime = bridge("DateTime");
		dateTime.openDatePicker(2024, 5, 17);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 5 from the page shows as 4 because DatePicker months start at 0; the callback
		// reports 5 again.
		assertEquals(4, date.getDatePicker().getMonth());
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertEquals("javascript:uexDateTime.cbOpenDatePicker(0,1,'{\"year\":\"2024\",\"month\":\"5\",\"day\":\"17\"}')", js());

		dateTime.openTimePicker(9, 30);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Confirming keeps 9:30, and hour and minute come back as strings.
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertEquals("javascript:uexDateTime.cbOpenTimePicker(0,1,'{\"hour\":\"9\",\"minute\":\"30\"}')", js());
	}
}
