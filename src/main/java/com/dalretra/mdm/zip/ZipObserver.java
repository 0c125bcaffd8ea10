/*
 * Starts an unzip and, when it finishes, reports the result to the page in a WebView by running a
 * JavaScript callback. The observer registers itself on each new UnZipper. update runs when that
 * unzipper notifies from its onPostExecute.
 */
package com.dalretra.mdm.zip;

import android.content.Context;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.util.Observable;
import java.util.Observer;

public class ZipObserver implements Observer {

    private Context context;
	public final static String TAG = "Zip";
    private WebView currentWebView;

   public ZipObserver(Context context , WebView webView){
	   this.context = context;
	   this.currentWebView = webView;
   }

   private UnZipper unzipper;

   /**
    * Each call replaces the tracked unzipper. update cancels its task only when that unzipper is
    * the one that finished.
    */
   public void unzipFile(String srcPath ,String destinationPath ){
    	
        unzipper = new UnZipper(context ,srcPath,destinationPath );
       
       unzipper.addObserver(this);
       unzipper.unzip();
            
   }
   
   @Override
	public void update(Observable obs, Object o) {
	     LogUtil.d(TAG, "解压文件完成!");
	        // The task has already finished when this runs, so cancel(true) only marks it
	        // cancelled. A notification from an unzipper that has since been replaced skips this
	        // step but still fires the callback.
	        if (obs == unzipper && null != unzipper.task && !unzipper.task.isCancelled()) {
	        	unzipper.task.cancel(true);
	        }
	        // third argument: 0 on success, 1 on failure
	        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
	                        + "Widget.cbInstallWidget(0,2," + (((Boolean) o) ? 0 : 1)
	                        + ",'','')", currentWebView);
   }
  
}
