/*
 * Shows the launch screen, loads local and server configuration, and then picks the next screen,
 * sometimes offering an app update first. onCreate loads local config and registers this activity
 * with the config loader, so everything after the splash is driven by ConfigLoadComplete or
 * ReceiveConfigError. ConfigLoadComplete refreshes cached data and calls CheckAppUpdate. That
 * either returns true, so TonextActivity runs at once, or shows a dialog whose buttons call
 * TonextActivity. Accepting the update starts DownloadTaskForUpdate on a worker thread, which
 * writes fileSize and downloadedSize, while the run task polls them on the main thread to drive a
 * progress notification. A finished APK goes to the installer only if its signature matches this
 * app's.
 */
package com.sellara;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellara.Update.UdapterFactory;
import com.sellara.Update.Updater;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.ConfigReceiver;
import com.sellara.loaddata.ConfigUtils;
import com.sellara.loaddata.FileDownloadThread;
import com.sellara.loaddata.LoaddataBackground;
import com.sellara.res.ProductConfig;
import com.dalretra.mdm.util.SDCardUtil;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class SplashActivity extends FragmentActivity implements ConfigReceiver {

	private static final String TAG = "SplashActivity";
	private static final int NEXTACTIVITY_MAIN = 0;
	private static final int NEXTACTIVITY_BROWSER = 1;
	private static final int NEXTACTIVITY_WELCOME = 2;
    private static final int NEXTACTIVITY_SINGLE_SITE = 4;

    private ProgressBar mLoadingProgress;
	/**
	 * Static, so one manager is shared by all instances; notificationConfig sets it, and onCreate
	 * calls that before anything can notify.
	 */
	private static NotificationManager nm;
	Notification notification;	
	/**
	 * A fixed id, so every showNotification updates the same notification and nm.cancel removes
	 * exactly that one.
	 */
	int notification_id = 20141029;
	String urlDownload = null;
    /**
     * Download target; onCreate creates it with mkdir, which makes only the last directory level.
     */
    String dowloadDir = SDCardUtil.getSDCardDir() + "/Download";
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    String version = null;
	/**
	 * Written by the download thread and read by run on the main thread: fileSize is the content
	 * length, -1 when the server sends none, and stays 0 until the connection opens.
	 */
	private int fileSize = 0;
	private int downloadedSize = 0;	
	Handler handler = new Handler();
	int progress = 0;
	int temp = 0;
	
	/**
	 * Polls the download every 500 ms on the main thread and refreshes the notification; the
	 * update dialog starts it with handler.post, and it stops itself once progress reaches 99 or
	 * connectivity is lost.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			// Percent done, e.g. 250 of 1000 bytes gives 25. Before the length arrives both values
			// are 0, so 0.0/0 is NaN, intValue yields 0, and progress stays unchanged.
			temp = Double.valueOf(downloadedSize * 1.0 / fileSize * 100).intValue();
			int start = urlDownload.lastIndexOf("/") + 1;
			String filename = urlDownload.substring(start);
			// A zero reading keeps the last shown value, so the bar never drops back to 0 between
			// polls; so does a negative one, while the server has sent no length.
			if (temp > 0) {
				progress = temp;
			}
			notification.contentView.setProgressBar(R.id.download_progress, 100, progress, false);
			// Reaching 99 counts as done: the text switches to success, then the else branch below
			// ends polling, unregisters the connectivity receiver and removes the notification.
			if (progress >= 99) {
				notification.contentView.setTextViewText(R.id.notification_textview, filename + "下载成功");
			}else{
				notification.contentView.setTextViewText(R.id.notification_textview, "正在下载" + filename + "：" + progress + "%");
			}
			showNotification();	
			// isBreak only stops this polling; the download thread never reads it.
			if(progress < 99 && !isBreak) {
				handler.postDelayed(run, 500);
			}else{
				handler.removeCallbacks(run);
				getApplicationContext().unregisterReceiver(netStateListenner);
				nm.cancel(notification_id);
			}
		}
	};
	/**
	 * Set by NetStateListenner from connectivity broadcasts; true while the latest broadcast
	 * reports no connectivity.
	 */
	boolean isBreak = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

        // Must come first, because everything below reads Config.ConfigLocal.
        ConfigUtils.LoadConfigLocal(this);
        notificationConfig();
        File f = new File(dowloadDir);
        if(!f.exists()){
            f.mkdir();
        }
        mLoadingProgress = (ProgressBar) findViewById(R.id.splash_loading);

        ImageView background = (ImageView)findViewById(R.id.splash);
        // The splash image is replaced only in the mall mode, and the mall-specific image wins
        // over the general one; if both are empty, the layout's own image stays.
        if (Config.ConfigLocal.AppMode == Constants.Launch.APPLICATION_MODE_SELLARA)
        {
            if (!Config.ConfigLocal.splash_for_mode_mall.isEmpty()) {
                ImageLoader.getInstance().displayImage(Config.ConfigLocal.splash_for_mode_mall, background);
            } else if (!Config.ConfigLocal.Splash.isEmpty()) {
                ImageLoader.getInstance().displayImage(Config.ConfigLocal.Splash, background);
            }
        }

        // Both branches register this activity as the config receiver, so the callbacks below
        // decide when the splash ends.
        if (ProductConfig.SingleSite) {
            LoaddataBackground.Instance().StartLoadSiteConfig(this);
            LoaddataBackground.Instance().getConfigLoader().requestconfig(this);
        } else {
            LoaddataBackground.Instance().StartLoadConfig(this);
            LoaddataBackground.Instance().getConfigLoader().requestconfig(this);

            // Runs the data updater from the stored data version only when the updater reports a
            // newer one, then saves the new version so the same step is not repeated.
            Updater v = UdapterFactory.CreateUdapter(this);
            if (v.Version() > Config.ConfigLocal.AppDataVersion) {
                v.Update(Config.ConfigLocal.AppDataVersion);
                ConfigUtils.SaveDataPreferences(this, "AppDataVersion", v.Version());
            }
        }
        ActivityManager.OnActivityCreate(this);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.OnActivityDestoryed(this);

        // No cancel is issued in single-site mode.
        if (!ProductConfig.SingleSite) {
            LoaddataBackground.Instance().getConfigLoader().cancelrequestconfig(this);
        }
    }

	/**
	 * A dotted version with three numeric parts; missing or non-numeric parts count as 0. For
	 * example, "2.1" parses to 2, 1, 0 and "2.x.5" parses to 2, 0, 5.
	 */
	private class Version
	{
		private int Major;
		private int Minor;
		private int revision;
		
		public int getMajor() {
			return Major;
		}
		public int getMinor() {
			return Minor;
		}
		public int getRevision() {
			return revision;
		}
		public Version(String version)
		{
			Parse(version);
		}
		public int GetInt(String s)
		{
            int v = 0;
            try {
                v = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return v;

        }
		public void Parse(String v)
		{
			String[] s = v.split("\\.");
			Major = 0;
			Minor = 0;
			revision = 0;
			if (s != null)
			{
				if (s.length > 0)
				{
					Major = GetInt(s[0]);
				}
				if (s.length > 1)
				{
					Minor = GetInt(s[1]);
				}
				if (s.length > 2)
				{
					// Only the third part is trimmed, so trailing whitespace after the revision
					// still parses; a fourth part or more is ignored.
					revision = GetInt(s[2].trim());
				}
			}
			
		}
		/**
		 * The sign gives the order, positive when this version is newer. Parts compare as numbers,
		 * so 1.10.0 against 1.9.0 returns 10 - 9 = 1.
		 */
		public int Compare(Version v)
		{
			if (Major != v.Major)
			{
				return (Major - v.Major);
			}
			if (Minor != v.Minor)
			{
				return (Minor - v.Minor);
			}
			return revision - v.revision;
		}
	}

	/**
	 * Returns true when the caller should move on at once, and false when an update dialog is
	 * showing whose buttons move on instead.
	 */
	private boolean CheckAppUpdate()
	{
		String localversion = Config.ConfigOnServer.AppVersion;
		// With an empty server version the local version also stays empty, so both parse to 0.0.0,
		// Compare returns 0 and no dialog appears.
		if (localversion.length() > 0)
		{
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				localversion = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
			}
		}

		Version serverV = new Version(Config.ConfigOnServer.AppVersion);
		Version localV = new Version(localversion);
        Log.i("test", serverV.getMajor() + "/" + serverV.getMinor() + "/" + serverV.getRevision() + "||" + localV.getMajor() + localV.getMinor() + localV.getRevision());

        boolean toNextActivity = true;
        if (serverV.Compare(localV) > 0) {
            String skipVersion = Config.ConfigLocal.SkipUpdateAppVersion;
            // A server version the user has declined before is not offered again, but any other
            // newer version is.
            if (!skipVersion.equals(Config.ConfigOnServer.AppVersion))
            {
                toNextActivity = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("发现新版本，是否需要更新？");
                builder.setTitle("提示");
                
                // Kept in a field so both button handlers use the version this dialog announced.
                version = Config.ConfigOnServer.AppVersion;
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Built from the product domain, the download folder and the version;
                        // version 1.2.3 gives a URL ending in "/package/SellaRa-1.2.3.apk".
                        urlDownload = "" + Uri.parse("http://" + ProductConfig.domainName + "/" + ProductConfig.DOWNLOAD_FOLDER + "/package/SellaRa-" + version + ".apk");
                        // The substring keeps the leading slash, e.g. "/SellaRa-1.2.3.apk", so it
                        // can be appended to dowloadDir. install() rebuilds the same name from the
                        // server version.
                        int start = urlDownload.lastIndexOf("/");
                        String filename = urlDownload.substring(start);
                        // The connectivity receiver must be registered before polling starts,
                        // because run unregisters it when it ends; the app then moves on without
                        // waiting for the download.
                        new DownloadTaskForUpdate(urlDownload, dowloadDir + filename).start();
                        showNotification();
                        registerDateTransReceiver();
                        handler.post(run);
                        TonextActivity();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ConfigUtils.SaveDataPreferences(SplashActivity.this, "SkipUpdateAppVersion", version);
                        TonextActivity();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        }
        return toNextActivity;
    }

    /**
     * Picks the next screen in priority order: first launch goes to the welcome screen; enterprise
     * mode opens the browser on DefaultCompany, or the welcome screen when that is empty; a
     * site-mode server goes to the welcome screen; anything else goes to the main screen.
     * Single-site builds override all of these.
     */
    private void TonextActivity() {
        int nextactivity = SplashActivity.NEXTACTIVITY_MAIN;
        if (Config.ConfigLocal.IsFirstLunch) {
            nextactivity = SplashActivity.NEXTACTIVITY_WELCOME;
        } else if (Config.ConfigLocal.AppMode == Constants.Launch.APPLICATION_MODE_ENTERPRISE) {
            if (Config.ConfigLocal.DefaultCompany.length() == 0) {
                nextactivity = SplashActivity.NEXTACTIVITY_WELCOME;
            } else {
                nextactivity = SplashActivity.NEXTACTIVITY_BROWSER;
            }
        } else if (Config.ConfigOnServer.ServerMode == Constants.Epg.MODE_SITE) {
            nextactivity = SplashActivity.NEXTACTIVITY_WELCOME;
        }
        if (ProductConfig.SingleSite)
            nextactivity = SplashActivity.NEXTACTIVITY_SINGLE_SITE;
        switch (nextactivity) {
            case SplashActivity.NEXTACTIVITY_BROWSER: {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.ConfigLocal.DefaultCompany));
                intent.setClass(this, BrowserActivity.class);
                startActivity(intent);
            }
            break;
            case SplashActivity.NEXTACTIVITY_MAIN: {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            break;
            case SplashActivity.NEXTACTIVITY_WELCOME: {
                Intent intent = new Intent(this, WelcomeActivity.class);
                // NO_HISTORY keeps the welcome screen out of the back stack once the user leaves
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
            break;

            case SplashActivity.NEXTACTIVITY_SINGLE_SITE:{
                try{
                    // Pauses the calling thread for three seconds before the site opens.
                    Thread.sleep(3000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                // Forces site mode in the shared config before the browser starts; the site URL is
                // passed both as the intent data and as the "url" extra.
                Config.ConfigLocal.Inc_Mode = true;
                Config.ConfigOnServer.ServerMode = Constants.Epg.MODE_SITE;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ProductConfig.SiteUrl));
                intent.setClass(this, BrowserActivity.class);
                intent.putExtra("url", ProductConfig.SiteUrl);
                startActivity(intent);
                finish();
            }
        }
        // Every path ends the splash, so going back from the next screen does not return here.
        finish();
    }

	@Override
	public void ConfigLoadComplete() {
		// The cached-data refresh applies only to multi-site builds; the update check below runs
		// in both.
		if (!ProductConfig.SingleSite)
		{
			// An empty server data version also counts as a change, so the image caches are
			// cleared on every load for as long as the server sends none.
			if (Config.ConfigOnServer.DataVersion.length() == 0 ||
				!Config.ConfigLocal.DataVersion.equals(Config.ConfigOnServer.DataVersion))
			{
				ImageLoader.getInstance().clearDiscCache();
				ImageLoader.getInstance().clearMemoryCache();
				ConfigUtils.SaveDataPreferences(this, "DataVersion", Config.ConfigOnServer.DataVersion);
				// The in-memory value is updated too, since later comparisons read it rather than
				// the saved preference.
				Config.ConfigLocal.DataVersion = Config.ConfigOnServer.DataVersion;
			}


            ConfigUtils.SaveDataPreferences(this, "splash_for_mode_mall", Config.ConfigLocal.splash_for_mode_mall);
            LoaddataBackground.Instance().StartLoadConfigEx(this);
        }
		
		if (CheckAppUpdate()){
			TonextActivity();
		}
	}

	@Override
	public void ReceiveConfigError(Exception exp) {
		// A config failure closes the splash without opening any other screen.
		finish();
	}
	
	/**
	 * Rebuilds the file name from the server version, the same field the dialog copied into
	 * version before the download named its file.
	 */
	public void install(){
		String version = Config.ConfigOnServer.AppVersion;
		File apk = new File(dowloadDir,"SellaRa-" + version + ".apk");
		// A file that fails the signature check is deleted and never reaches the installer.
		if (!isSignedLikeThisApp(apk)) {
			Log.i(TAG, "package signature mismatch");
			apk.delete();
			return;
		}
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");  
	    startActivity(myIntent);
	    Log.i(TAG, "installing");   
	}

	/**
	 * True only when the archive parses, carries signatures, has this app's package name and holds
	 * the same signatures in the same order, since Arrays.equals compares them element by element.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void notificationConfig(){
		// Must run before showNotification or run, because both use nm and notification; the
		// custom layout starts at 0 of 100.
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(com.lingshi.JSLib.R.drawable.ic_launcher, "下载更新",
                System.currentTimeMillis());
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);
		notification.contentView
				.setProgressBar(R.id.download_progress, 100, 0,false);		
	}
	public  void showNotification(){
		nm.notify(notification_id, notification);		
	}	
	private void registerDateTransReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.setPriority(1000);
		// Once per download, on the application: the polling outlives this activity and
		// unregisters it when it ends.
		getApplicationContext().registerReceiver(netStateListenner, filter);
	}	
	NetStateListenner netStateListenner = new NetStateListenner();
	class NetStateListenner extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(CONNECTIVITY_CHANGE_ACTION)){	
				// A missing extra reads as false, so any change that does not report lost
				// connectivity clears isBreak.
				isBreak = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			}
		}
	}
	/**
	 * Downloads the update on its own thread through one FileDownloadThread, publishing progress
	 * to the activity through fileSize and downloadedSize.
	 */
	public class DownloadTaskForUpdate extends Thread{
		String threadNo;		
		String fileName;
		String urlStr;
		
		public DownloadTaskForUpdate(String urlStr,String fileName) {			
			this.urlStr = urlStr;
			this.fileName = fileName;
		}
		@Override
		public void run(){
            try {
                URL url = new URL(urlStr);
                URLConnection conn = url.openConnection();
                // getContentLength returns -1 when the server sends no length; that case is
                // handled when building the range and after the loop.
                fileSize = conn.getContentLength();
                File file = new File(fileName);
                // Inclusive byte range, e.g. size 1000 covers bytes 0 to 999.
                // With no length the range runs to the end of the file.
                FileDownloadThread fdt = new FileDownloadThread(url, file, 0, fileSize < 0 ? Integer.MAX_VALUE : fileSize - 1);
                fdt.setName("Thread1");
                fdt.start();

                boolean isfinished = false;
                // Checks every 200 ms until the worker reports it is finished; downloadedSize is
                // reset and refilled on each pass, so it holds the worker's latest total.
                while (!isfinished) {
                    isfinished = true;
                    // 当前所有线程下载总量
                    downloadedSize = 0;
                    // 累加每个线程完成的下载量
                    downloadedSize += fdt.getDownloadSize();
                    // 所有线程是否都执行完了
                    if (!fdt.isFinished()) {
                        isfinished = false;
                    }
                    Thread.sleep(200);
                }
                // With no length the size is known now, so the progress reaches 100.
                if (fileSize < 0) {
                    fileSize = downloadedSize;
                }
                // After a complete download, install checks and launches the APK and the splash is
                // finished; any exception on the way is only logged, and no install happens.
                install();
                finish();
            } catch (Exception e) {
                Log.i(TAG, "download error");
            }
		}
	}

}
