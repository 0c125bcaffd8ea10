/*
 * An AsyncTask for a captured image path: before the work it shows a short toast from the
 * pic_is_compress string resource, in the background it passes the path to
 * ImageUtil.rotateMatrixBitmap and then measures the file, and back on the UI thread it calls the
 * page's Camera.cbOpen callback with that path.
 */
package com.dalretra.mdm.component;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.ImageUtil;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.File;

public class CameraAsyncTask extends AsyncTask<Void, Void, Long> {

	private TmbWindow mTmbWindow;
	private String url;

	public CameraAsyncTask(TmbWindow window, String url) {
		this.mTmbWindow = window;
		this.url = url;
	}

	@Override
	protected Long doInBackground(Void... params) {
		ImageUtil.rotateMatrixBitmap(url);
		File file = new File(url);
		// Stays 0 when the file does not exist after the rotate step.
		long length = 0;
		if (file.exists()) {
			length = file.length();
		}
		return length;
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// The measured length is not passed on; the callback always gets the fixed arguments 0, 0
		// followed by the path.
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX+"Camera.cbOpen(0, 0, '" + url + "')",
				mTmbWindow.getCurrentWebView());

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Toast.makeText(mTmbWindow.getContext(),
				StringUtil.getStrByResourceId(ResourcesUtil.getStringResIndentifier("pic_is_compress"), mTmbWindow.getContext()),
				Toast.LENGTH_SHORT).show();
	}

}
