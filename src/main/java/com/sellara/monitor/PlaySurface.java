/*
 * Full-screen landscape activity that plays one device's live video on a SurfaceView through DsApi
 * and lets the user pan, zoom, take a snapshot or record a clip. onCreate reads the play id,
 * device id, address and port from the launching intent and wires the touch and button handlers;
 * each onResume schedules a TimerPlay task that creates the player and starts live play off the UI
 * thread, and onStop stops and destroys the player. The snapshot and record buttons set post and
 * schedule a Post task, which calls zp or lx; these send an HTTP request and, on status 0, signal
 * the static handler so the UI thread shows a toast.
 */
package com.sellara.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.ds.openApi.DsApi;
import com.sellara.BrowserActivity;
import com.sellara.Constants;
import com.sellara.XXXXXXXXXX.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaySurface extends Activity implements SurfaceHolder.Callback,DsApi.OnMethodCallback
{
	private SurfaceView surfaceView;
	private Button snapshotButton,recordButton;
	private Surface surface;
	DsApi dsApi;
	int creatState = 0;
	Timer PlayTimer;
	
	private GestureDetector mGestureDetector;	
	/**
	 * Last touch position, updated on every touch event and read when a double tap ends to aim the
	 * zoom.
	 */
	float lastX=0,lastY=0;	
	String playID = "",Devid = "";
	String playAddress="";
	int playPort=0;
	
	public static String authcode;
	/**
	 * Native library directory passed to createPlayerSurface; onCreate derives it from the package
	 * name.
	 */
	String cur_dir_for_linux;
	public static Handler handler;//Handler用来通知主线程UI更新
	int post=0;//用来区分抓拍、录像接口调用
    Timer post_timer;
    int lxState=0;//录像按钮状态
    /**
     * Taken from the player clock when recording starts and sent by lx as the clip's start time.
     */
    long videoStartTime=0;//录像开始时间
    
    //各种接口的初始化
	public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕点亮
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题    
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  //隐藏状态
        setContentView(R.layout.testplay);   
        
        surfaceView=(SurfaceView)this.findViewById(R.id.surfaceViewtest);
        surfaceView.getHolder().addCallback(this);
        surface = surfaceView.getHolder().getSurface();
        
        // The launching intent must carry extras; with none, bundle is null and the reads below
        // throw.
        Bundle bundle=this.getIntent().getExtras();
	    playID=bundle.getString("playID");
	    Devid=bundle.getString("Devid");
	    playAddress=bundle.getString("playAddress");
	    playPort=bundle.getInt("playport");
	    
	    Context context = getBaseContext();
        String packageName = context.getApplicationContext().getPackageName();
        // Example: a package named "com.example.app@wd" gives /data/data/com.example.app/files,
        // dropping the three-character suffix; any other name gives /data/data/<name>/lib.
        if (packageName.endsWith("@wd")) {
                cur_dir_for_linux = "/data/data/" + packageName.substring(0, packageName.length() - 3)
                                + "/files";
        } else {
                cur_dir_for_linux = "/data/data/" + packageName + "/lib";
        }
	    
		// Built on the UI thread, so handleMessage runs there and may show toasts for results
		// posted from the timer thread; being static, each new instance replaces the previous
		// handler.
		handler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				 super.handleMessage(msg);
				 // Only message 0 is handled: it cancels the post timer and picks the toast by
				 // post, 1 for snapshot and 2 for recording.
				 if(msg.what==0)
				 {
					 post_timer.cancel();
					 if(post==1)
					 Toast.makeText(getBaseContext(), "抓拍成功",Constants.TOAST_DURATION).show();
					 else if(post==2)
					 Toast.makeText(getBaseContext(), "录像成功",Constants.TOAST_DURATION).show();
				 }
			}
		};
        mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Position is saved before the detector sees the event; returning true claims the
				// whole gesture so scroll and double-tap events keep arriving.
				lastX=event.getX();
				lastY=event.getY();
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		snapshotButton=(Button)findViewById(R.id.zp);
		recordButton=(Button)findViewById(R.id.lx);
        snapshotButton.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					// A Timer with delay 0 runs the HTTP call at once on its own thread, keeping
					// it off the UI thread; post tells Post which call to make.
					post=1;
					post_timer=new Timer();
					post_timer.schedule(new Post(), 0);
				}
			});
        recordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lxState==0)//未做录像操作，点按开始录像
				{
					lxState=1;
					// The start time comes from the player clock and is paired with the stop time
					// in lx.
					videoStartTime=dsApi.getTimet();
					recordButton.setText("停止");
				}
				else if(lxState==1)//录像中，点按结束录像
				{
					lxState=0;
					recordButton.setText("录像");
					// Only stopping a recording sends a request; starting one just records the
					// time.
					post=2;
					post_timer=new Timer();
					post_timer.schedule(new Post(), 0);
				}
			}
		});
        // Created last in onCreate; the button handlers and onResume's TimerPlay all need it.
        dsApi = new DsApi();
        dsApi.setOnMethodCallback(this);
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//开启那个定时 触发播放事件
		creatState=0;
		// A new Timer on each resume, because TimerPlay cancels its timer after one run and a
		// cancelled Timer accepts no more tasks.
		PlayTimer = new Timer();
		PlayTimer.schedule(new TimerPlay(), 0);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Each surface change hands the new surface to the player; surfaceDestroyed passes null in
		// its place.
		dsApi.changePlayerSurface(holder.getSurface());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		dsApi.changePlayerSurface(null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The player is stopped and destroyed on every stop; the next onResume creates it again
		// through TimerPlay.
		dsApi.stopPlayer();
		dsApi.destoryPlayer();
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		//随后的onResume开启播放定时，这里不再重复开启
	}

	class TimerPlay extends TimerTask
	{
		@Override
		public void run() {
			// Runs on the timer thread, so player creation and the start of live play stay off the
			// UI thread.
			creatState=dsApi.createPlayerSurface(surfaceView.getHolder().getSurface(), cur_dir_for_linux,getDir("srvinfo", Activity.MODE_PRIVATE).getPath());
			ConnectivityManager conMan = (ConnectivityManager) PlaySurface.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni=conMan.getActiveNetworkInfo();
			if(ni==null){
			}
			if ((ni!=null)&&(ni!=null))
	    	{
				if(ni.getType()==ConnectivityManager.TYPE_MOBILE) 
				{
					if(ni.getSubtype()==TelephonyManager.NETWORK_TYPE_GPRS || ni.getSubtype()==TelephonyManager.NETWORK_TYPE_EDGE){
					}
				}
	    	}
			// Starts live play of playID from the address and port passed in the intent.
			dsApi.startPlayerLive(playAddress, playPort, playID, "");
			// Cancelling the timer after this single run lets its thread end.
			PlayTimer.cancel();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret=true;
		// Only the first back event finishes the activity; repeats from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) //返回按钮
		{
			finish();
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	/**
	 * Only the end of a double tap and a scroll act on the video; every other gesture is left
	 * unhandled.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			if(e.getAction()==MotionEvent.ACTION_UP)
			{
				lastX=e.getX();
				lastY=e.getY();
				// Example: on a 1920x1080 screen the center is (960, 540), so a double tap ending
				// at (1200, 300) passes (240, -240) to changeZoom.
				DisplayMetrics dm = new DisplayMetrics();  
		        getWindowManager().getDefaultDisplay().getMetrics(dm);  
		        int displayWidth = dm.widthPixels/2;  
		        int displayHeight = dm.heightPixels/2; 
		        int posx=(int)lastX-displayWidth;
		        int posy=(int)lastY-displayHeight;
				dsApi.changeZoom(posx,posy);
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, 
			float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Each distance is cast before doubling, so a scroll of 7.6 px becomes 7 and then 14.
			dsApi.moveVideo((int)distanceX*2, (int)distanceY*2);
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	//拍照接口
	public void zp(){
		// The reply must be JSON with an integer status, 0 meaning success; the request carries
		// the auth code, device id and current player time.
		String respPost = httpService.sendGet("http://www.prevideo.cn/openhcs/snapshot.php","userauthcode="+BrowserActivity.authcode+"&deviceID="+Devid+"&time="+dsApi.getTimet()+"&pic_name="+"123");
		// Logs the same request with the auth code replaced by asterisks.
		System.out.println("http://www.prevideo.cn/openhcs/snapshot.php"+"?userauthcode="+"***"+"&deviceID="+Devid+"&time="+dsApi.getTimet()+"&pic_name="+"123");
		System.out.println("pz--------------"+respPost);
		try {
			JSONObject jsonObject = new JSONObject(respPost);
			int status=(Integer)jsonObject.get("status");
			if(status==0){//成功
				System.out.println("pztrue");
				handler.sendEmptyMessage(0);
			}
			else{//失败
				// On failure the timer is cancelled here; on success the handler cancels it on the
				// UI thread.
				post_timer.cancel();
			}
		} catch (JSONException e) {
			post_timer.cancel();
			e.printStackTrace();
		}     
	}
	
	//录像接口
	public void lx(){
		// Same flow as zp, but it sends the recording's start time and an end time read from the
		// player clock as the request is built.
		String lx = httpService.sendGet("http://www.prevideo.cn/openhcs/record.php","userauthcode="+BrowserActivity.authcode+"&deviceID="+Devid+"&start_time="+videoStartTime+"&end_time="+dsApi.getTimet()+"&rec_name="+"123");
		System.out.println("http://www.prevideo.cn/openhcs/record.php"+"?userauthcode="+"***"+"&deviceID="+Devid+"&start_time="+videoStartTime+"&end_time="+dsApi.getTimet()+"&rec_name="+"123");
		System.out.println("lx--------------"+lx);
		try {
			JSONObject jsonObject = new JSONObject(lx);
			int status=(Integer)jsonObject.get("status");
			if(status==0){
				System.out.println("lxtrue");
				handler.sendEmptyMessage(0);
			}
			else{
				post_timer.cancel();
			}
		} catch (JSONException e) {
			post_timer.cancel();
			e.printStackTrace();
		}
		
	}

	//Timer
	class Post extends TimerTask{

		@Override
		public void run() {
			// post is read when the task runs, not when it is scheduled; any value other than 1 or
			// 2 does nothing.
			switch(post){
			case 1:
				zp();
				break;
			case 2:
				lx();
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void doMethod(int arg0, int arg1, int arg2) {
		// Callback from DsApi whose three values are only printed.
		System.out.println("Onresult"+arg0+"\n"+arg1+"\n"+arg2+"\n");
	}

}
