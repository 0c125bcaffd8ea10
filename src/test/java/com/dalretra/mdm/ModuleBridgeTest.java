/*
 * Calls the Widget, UPPay, User, Game, map, location and share bridge objects obtained through
 * bridge(). Each check reads either the JavaScript callback URL from js() or the intents and
 * dialogs the activity produced, seen through Robolectric shadows. Widget installs read zip files
 * that zip() writes to box paths, and they complete later, so those checks poll with waitFor.
 * Package and process lists come from the shadow package and activity managers. The last test
 * calls the receiver registered for the notification-bar actions directly.
 */
package com.dalretra.mdm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.view.WindowManager;

import com.dalretra.mdm.activity.GameActivity;
import com.dalretra.mdm.callback.BaiduMapCallback;
import com.dalretra.mdm.callback.GameCallback;
import com.dalretra.mdm.callback.LocationCallback;
import com.dalretra.mdm.callback.UPPayCallback;
import com.dalretra.mdm.callback.UmengShareCallback;
import com.dalretra.mdm.callback.UserCallback;
import com.dalretra.mdm.callback.WidgetCallback;
import com.dalretra.mdm.receiver.HomePressedReceiver;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.mdm.util.StringUtil;
import com.sellara.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Widget, UPPay, User, Game, BaiduMap/BaiduLocation/Share, notification bar. */
@RunWith(RobolectricTestRunner.class)
public class ModuleBridgeTest extends BridgeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Writes a zip at the file path handleBoxPath maps the box URL to, each entry holding
	 * "<p>name</p>" in UTF-8. It returns the box URL unchanged so it can go straight into
	 * installWidget. Entry names are written as given, including ones with ".." segments.
	 */
	private static String zip(String box, String... entries) throws Exception {
		File file = new File(StringUtil.handleBoxPath(box));
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (String name : entries) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(("<p>" + name + "</p>").getBytes("UTF-8"));
			}
		}
		return box;
	}

	/**
	 * A minimal PackageInfo with the package name set on both it and its ApplicationInfo, enough
	 * for the shadow package manager to list it.
	 */
	private static PackageInfo pkg(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		return info;
	}

	@Test
	public void widgetInstallStartRemove() throws Exception {
		WidgetCallback widget = bridge("Widget");
		widget.isWidgetInstalled("shop");
		// Before installation the last callback argument is 0; after the install it is 1, as
		// checked further down.
		assertEquals("javascript:uexWidget.cbIsWidgetInstalled(0,2,0)", js());
		// The unpack completes later, so the status-0 callback is polled with waitFor before the
		// extracted file is looked for under the widget root.
		widget.installWidget("shop", zip("box://shop.zip", "index.html", "css/app.css"));
		assertTrue(waitFor(() -> "javascript:uexWidget.cbInstallWidget(0,2,0,'','')".equals(js())));
		assertTrue(new File(SDCardUtil.getWidgetRootDir("shop"), "css/app.css").isFile());
		widget.isWidgetInstalled("shop");
		assertEquals("javascript:uexWidget.cbIsWidgetInstalled(0,2,1)", js());
		widget.startWidget("shop", 0, "", "");
		// Starting an installed widget loads no callback; it loads openwin with the widget name
		// and its index directory.
		assertEquals("javascript:openwin('shop', '" + SDCardUtil.getWidgetIndexDir("shop") + "','10')", js());
		widget.removeWidget("shop");
		assertEquals("javascript:uexWidget.cbRemoveWidget(0,2,0)", js());
		assertFalse(new File(SDCardUtil.getWidgetRootDir("shop")).exists());
		widget.startWidget("shop", 0, "", "");
		// After removal, starting the same widget reports status 2 instead of opening it.
		assertEquals("javascript:uexWidget.cbStartWidget(0,2,2)", js());

		// An entry whose path climbs out of the widget folder makes the install report status 1,
		// and no file appears at the path outside it that is checked.
		widget.installWidget("evil", zip("box://evil.zip", "index.html", "../../escaped.html"));
		assertTrue(waitFor(() -> "javascript:uexWidget.cbInstallWidget(0,2,1,'','')".equals(js())));
		assertFalse(new File(SDCardUtil.getSDCardDir() + "/MDM/escaped.html").exists());

		// the first install to end leaves a second one, started before it ended, to end and report
		widget.installWidget("evil", "box://evil.zip");
		// Both installs run at once; the wait passes once the shop install's success callback is
		// the last URL loaded.
		widget.installWidget("shop", "box://shop.zip");
		assertTrue(waitFor(() -> "javascript:uexWidget.cbInstallWidget(0,2,0,'','')".equals(js())));
	}

	@Test
	public void widgetApkChecksAndIntents() {
		WidgetCallback widget = bridge("Widget");
		// Installing the package in the shadow package manager makes checkApkExist report 1; an
		// unknown name reports 0.
		shadowOf(app.getPackageManager()).installPackage(pkg("com.example.shop"));
		widget.checkApkExist("com.example.shop");
		assertEquals("javascript:uexWidget.cbApkExist('com.example.shop', 1 )", js());
		widget.checkApkExist("com.example.none");
		assertEquals("javascript:uexWidget.cbApkExist('com.example.none', 0 )", js());
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = "com.example.shop";
		// checkAppStarted looks at running process names, so a single process named after the
		// package makes it report 1.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
		widget.checkAppStarted("com.example.shop");
		assertEquals("javascript:uexWidget.cbcheckAppStarted('com.example.shop',1)", js());

		// installApp starts a view of the apk at the file path handleBoxPath gives, with the
		// package-archive MIME type.
		widget.installApp("box://shop.apk");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(StringUtil.handleBoxPath("box://shop.apk"), install.getData().getPath());
		widget.uninstallApk("com.example.shop");
		// uninstallApk starts an activity whose data is "package:" followed by the name.
		assertEquals("package:com.example.shop", shadowOf(activity).getNextStartedActivity().getDataString());

		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.shop";
		launcher.activityInfo.name = "com.example.shop.Main";
		// Registers the launcher activity that a MAIN/LAUNCHER query finds, so loadApp with a
		// package name can start that class.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
		widget.loadApp("com.example.shop");
		assertEquals("com.example.shop.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The three-argument form builds an intent from action, MIME type and data URL, and the
		// type and URL stay on the started intent.
		widget.loadApp(Intent.ACTION_VIEW, "text/html", "http://127.0.0.1/shop");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://127.0.0.1/shop", view.getDataString());
		assertEquals("text/html", view.getType());
	}

	@Test
	public void uppayOffersPluginInstallAndNeverPays() {
		UPPayCallback uppay = bridge("UPPay");
		uppay.pay("tn=201405170001");
		// With no plugin package installed, pay shows a dialog offering to install it; pressing
		// the positive button starts no activity.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("银联安全支付控件未被正确安装，检查并重新安装？", shadowOf(offer).getMessage());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		PackageInfo plugin = pkg("com.unionpay.uppay");
		plugin.signatures = new Signature[] { new Signature("30820267") };
		shadowOf(app.getPackageManager()).installPackage(plugin);
		// With a package of that name and a signature installed, pay shows a different dialog and
		// still starts nothing.
		uppay.pay("tn=201405170002");
		assertNotSame(offer, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Comparing with the URL from before the call shows that chinaMobilePay loads no new URL;
		// it also starts no activity.
		String before = js();
		uppay.chinaMobilePay("t1", "o1", "p1", "会员", "100", "", "desc", "tips", "1");
		assertEquals(before, js());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void userAnswersFromTheLoggedInUser() {
		UserCallback user = bridge("User");
		user.GetUserInfo();
		// With empty user fields the callback carries '0' and an empty name and password.
		assertEquals("javascript:uexUser.cbGetUserInfo('0','','')", js());
		// Config.User fields are static and shared by every test in the run, so they are reset in
		// finally even when the assertion fails.
		Config.User.User_ID = "7";
		Config.User.User_Token = "tk";
		Config.User.User_Name = "13800000000";
		Config.User.User_Pwd = "123456";
		try {
			user.GetUserInfo();
			// Once the fields are set the callback carries '1', the name and the password; the ID
			// and token do not appear.
			assertEquals("javascript:uexUser.cbGetUserInfo('1','13800000000','123456')", js());
		} finally {
			Config.User.User_ID = Config.User.User_Token = Config.User.User_Name = Config.User.User_Pwd = "";
		}
	}

	@Test
	public void gameMapLocationShareAndNotificationBar() {
		((GameCallback) bridge("Game")).showGame();
		assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The map, location and share calls below are only required to load no new URL; the second
		// addMark passes a mark that has only an id.
		String before = js();
		BaiduMapCallback map = bridge("BaiduMap");
		map.addMark("{\"zoom\":12,\"markInfo\":[{\"id\":\"1\",\"longitude\":\"121.47\",\"latitude\":\"31.23\",\"imageUrl\":\"\","
				+ "\"imageWidth\":\"20\",\"imageHeight\":\"20\",\"title\":\"店\",\"message\":\"\"}]}");
		map.addMark("{\"markInfo\":[{\"id\":\"2\"}]}");
		((LocationCallback) bridge("BaiduLocation")).openLocation();
		((LocationCallback) bridge("BaiduLocation")).getAddress(31.23, 121.47);
		((UmengShareCallback) bridge("Share")).toShareImg("desc", "http://127.0.0.1/a.png");
		assertEquals(before, js());

		// Android hands a receiver the context it was registered on (Robolectric gives the base context)
		Intent hide = new Intent(HomePressedReceiver.HIDE_NOTIFICATION_BAR);
		// Takes the first receiver the application registered for the hide action and calls
		// onReceive with the activity as context.
		BroadcastReceiver bar = shadowOf(app).getReceiversForIntent(hide).get(0);
		bar.onReceive(activity, hide);
		// Hide sets FLAG_FULLSCREEN on the activity window and show clears it, checked by masking
		// the flags.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		bar.onReceive(activity, new Intent(HomePressedReceiver.SHOW_NOTIFICATION_BAR));
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
