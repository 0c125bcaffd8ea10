/*
 * Hides the status and navigation bars on one view and tells Observable observers when the
 * on-screen display should show or hide, sending a Message whose arg1 holds a CommonEvents code.
 * setup must be called first, because it stores the view and creates the Handler that the other
 * methods use. When the navigation bar comes back, observers get a show event and a timer is
 * started; when it fires, they get a hide event.
 */
package com.zalvomex.android.playerpack.reference.player;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalvomex.android.playerpack.reference.player.common.CommonEvents;

import java.util.Observable;

public class SystemUiHider extends Observable 
{
    
    private View mView;
    /**
     * Milliseconds before the hide event is sent; 0 turns auto-hide off.
     */
    private int mHideDelay = 3000;
    private Handler mHandler;
    /**
     * The layout flags keep content laid out as if the bars were absent, so it is not resized when
     * they appear or disappear.
     */
    private final int mHideVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN 
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    

    public void setHideDelay(int delay)
    {
        // Before setup there is no Handler, so the call is ignored and the delay is not stored.
        if(mHandler != null)
        {
            mHideDelay = delay;
            
            // A delay of 0 cancels any pending hide and clears all flags, so the bars stay
            // visible.
            if (mHideDelay == 0)
            {
                mHandler.removeCallbacks(mHideRunnable);
                mView.setSystemUiVisibility(0);
            }
            else
            {
                hideSystemUi();
            }
        }
    }
    
    public void setup(Window window, View view) 
    {
        mView = view;
        
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The Handler binds to the looper of the calling thread, so setup belongs on the UI
        // thread.
        mHandler = new Handler();
        
        
        mView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(final int visibility) 
            {
                // The navigation bar became visible: ask observers to show the OSD
                if (mHideDelay != 0 && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) 
                {
                    Message m = new Message();
                    m.arg1 = CommonEvents.EVENT_SYSTEM_MENU_SHOW;
                    setChanged();
                    notifyObservers(m);
                    
                    // Automatically hide the system ui after a delay.
                    delay();
                }
            }
        });
    }
    
    public void hideSystemUi()
    {
        mView.setSystemUiVisibility(mHideVisibility);
    }
    
    public void delay()
    {
        // Automatically hide the system ui after a delay.
        mHandler.removeCallbacks(mHideRunnable);
        // The earlier removal means each new reveal restarts the timer instead of queueing another
        // hide.
        mHandler.postDelayed(mHideRunnable, mHideDelay);
    }
    
    private final Runnable mHideRunnable = new Runnable() 
    {
        @Override
        public void run() 
        {
            // Ask observers to hide the OSD
            Message m = new Message();
            m.arg1 = CommonEvents.EVENT_SYSTEM_MENU_HIDE;
            // Without setChanged, notifyObservers would not notify anyone.
            SystemUiHider.this.setChanged();
            SystemUiHider.this.notifyObservers(m);
        }
    };
    
}
