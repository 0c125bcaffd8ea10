/*
 * Hosts the web window engine. onCreate sets an empty RelativeLayout as content, creates a
 * TmbWindow over it and opens the root window on index.html. It then registers receivers for
 * incoming SMS, phone state and outgoing calls, and sent-SMS results, each given the same
 * TmbWindow. Key presses, activity results and date or time picks become JavaScript calls built as
 * JS_OBJECT_PREFIX plus "Module.callback(...)", run in the window's current WebView. The three
 * receivers registered here are unregistered in onDestroy.
 */
package com.dalretra.mdm.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.dalretra.mdm.callback.CameraCallback;
import com.dalretra.mdm.callback.VideoCallback;
import com.dalretra.mdm.component.CameraAsyncTask;
import com.dalretra.mdm.component.TmbWindow;
import com.dalretra.mdm.receiver.MonitorSMSReceiver;
import com.dalretra.mdm.receiver.PhoneStateReceiver;
import com.dalretra.mdm.receiver.SendSMSReceiver;
import com.dalretra.mdm.service.PushService;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

/**
 * MDM 窗口引擎的宿主：创建 TmbWindow，打开 assets 中的 www/index.html，
 * 并把拍照、扫描、选择、录制和日期时间的结果交回页面。
 */
public class MDMActivity extends BaseActivity {

	private static final String TAG = MDMActivity.class.getSimpleName();

	/**
	 * The window engine shared by the receivers and by every key, result and dialog handler below,
	 * so it must exist before any of them runs.
	 */
	private TmbWindow mTmbWindow;
	private MonitorSMSReceiver mMonitorSMSReceiver;
	private PhoneStateReceiver mPhoneStateReceiver;
	private SendSMSReceiver mSendSMSReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout globalLayout = new RelativeLayout(this);
		setContentView(globalLayout);

		mTmbWindow = new TmbWindow(this);
		mTmbWindow.mGlobalLayout = globalLayout;
		// 由推送通知或闹钟启动时，页面加载完成后调用 startFromWhere()
		Intent intent = getIntent();
		// Only the presence of either extra key counts here, not its value.
		mTmbWindow.isNotification = intent.hasExtra(Constants.NOTIFICATION_FLAG)
				|| intent.hasExtra(Constants.ALARM_FLAG);
		LogUtil.d(TAG, "alarm opCode:" + intent.getIntExtra(Constants.OPCODE, 0));
		mTmbWindow.open(Constants.ROOT_WINDOW_NAME, 0, Constants.ASSESTS_BASE_URL + Constants.INDEX_HTML, "", 0,
				0, 0, 0);

		mMonitorSMSReceiver = new MonitorSMSReceiver(mTmbWindow);
		registerReceiver(mMonitorSMSReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		mPhoneStateReceiver = new PhoneStateReceiver(mTmbWindow);
		IntentFilter phoneFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		phoneFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(mPhoneStateReceiver, phoneFilter);
		mSendSMSReceiver = new SendSMSReceiver(mTmbWindow);
		registerReceiver(mSendSMSReceiver, new IntentFilter(Constants.SENT_SMS_ACTION));
		// 配置了推送地址时启动推送服务
		if (!TextUtils.isEmpty(Constants.PUSH_SERVICE_URL)) {
			startService(new Intent(this, PushService.class));
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMonitorSMSReceiver);
		unregisterReceiver(mPhoneStateReceiver);
		unregisterReceiver(mSendSMSReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 页面通过 Window.setReportKey 接管返回键(0)或菜单键(1)时，交给页面处理
		if ((keyCode == KeyEvent.KEYCODE_BACK && Constants.KEY_FLAG == Constants.KEY_FLAG_BACK)
				|| (keyCode == KeyEvent.KEYCODE_MENU && Constants.KEY_FLAG == Constants.KEY_FLAG_MENU)) {
			// Back maps to 0 and menu maps to 1, so with KEY_FLAG 1 a back press runs
			// "Window.onKeyPressed(0)" and skips keyBack.
			executeJS("Window.onKeyPressed(" + (keyCode == KeyEvent.KEYCODE_BACK ? 0 : 1) + ")");
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Without a takeover, back is consumed here and passed to the window's keyBack instead
			// of the default handler.
			mTmbWindow.keyBack(null);
			return true;
		}
		// Menu without a takeover, and every other key, gets the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results return here, so the page gets no callback for them.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case Constants.OPEN_CAMERA_REQUEST_CODE:
			// The camera result reads no data from the intent. The image is handled asynchronously
			// from the fixed CameraCallback.CAMERA_CAPTURE_SAVE_PATH.
			new CameraAsyncTask(mTmbWindow, CameraCallback.CAMERA_CAPTURE_SAVE_PATH).execute();
			break;
		case Constants.OPEN_SCANNER_REQUEST_CODE:
			// Builds JSON with the keys "type" and "code" from the scanner's format and content
			// extras. checkJsonStr then processes it because it sits inside single quotes in the
			// script.
			String json = StringUtil.generateJSON(new String[] { Constants.SCANNER_TYPE, Constants.SCANNER_CODE },
					new String[] { data.getStringExtra("SCAN_RESULT_FORMAT"), data.getStringExtra("SCAN_RESULT") });
			executeJS("Scanner.cbOpen(0,1,'" + StringUtil.checkJsonStr(json) + "')");
			break;
		case Constants.OPEN_VIDEO_REQUEST_CODE:
			// Video pick and video record both resolve a file path through getPath, while audio
			// passes the raw URI string.
			executeJS("Video.cbPick(0,0,'" + StringUtil.checkJsonStr(getPath(data)) + "')");
			break;
		case Constants.OPEN_AUDIO_REQUEST_CODE:
			executeJS("Audio.cbPick(0,0,'" + StringUtil.checkJsonStr(data.getDataString()) + "')");
			break;
		case Constants.VIDEO_RECORDING:
			executeJS("Video.cbRecord(0,'" + StringUtil.checkJsonStr(getPath(data)) + "')");
			break;
		default:
			break;
		}
	}

	/** 视频的文件路径 */
	private String getPath(Intent data) {
		// When getRealPathFromUri returns null, the method falls back to the intent's URI string.
		String path = new VideoCallback(this).getRealPathFromUri(data.getData());
		return path != null ? path : data.getDataString();
	}

	private void executeJS(String script) {
		// With a prefix of "app.", "Video.cbPick(...)" becomes "javascript:app.Video.cbPick(...)".
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + script, mTmbWindow.getCurrentWebView());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case Constants.DATE_PICKER_DIALOG:
			return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based, so picking March gives monthOfYear 2 and
					// sends "month" as "3".
					executeJS("DateTime.cbOpenDatePicker(0,1,'" + StringUtil.generateJSON(
							new String[] { "year", "month", "day" }, new String[] { String.valueOf(year),
									String.valueOf(monthOfYear + 1), String.valueOf(dayOfMonth) }) + "')");
				}
			}, Constants.YEAR, Constants.MONTH, Constants.DAY_OF_MONTH);
		case Constants.TIME_PICKER_DIALOG:
			return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					executeJS("DateTime.cbOpenTimePicker(0,1,'" + StringUtil.generateJSON(
							new String[] { "hour", "minute" },
							new String[] { String.valueOf(hourOfDay), String.valueOf(minute) }) + "')");
				}
			}, Constants.HOUR_OF_DAY, Constants.MINUTE, true);
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// 对话框会被缓存，每次显示前更新为页面传入的值
		if (id == Constants.DATE_PICKER_DIALOG) {
			((DatePickerDialog) dialog).updateDate(Constants.YEAR, Constants.MONTH, Constants.DAY_OF_MONTH);
		} else if (id == Constants.TIME_PICKER_DIALOG) {
			((TimePickerDialog) dialog).updateTime(Constants.HOUR_OF_DAY, Constants.MINUTE);
		}
	}
}
