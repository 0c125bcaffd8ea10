/*
 * Builds a ChapterListAdapter from a chapter URL on a background thread and, back on the UI
 * thread, hands it to the MediaController if the task was not cancelled and the controller still
 * exists.
 */
package com.zalvomex.android.playerpack.reference.player.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zalvomex.android.playerpack.reference.player.MediaController;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadChaptersTask extends AsyncTask<String, Void, ChapterListAdapter> {
    /**
     * Held weakly so a pending download does not keep the controller alive.
     */
    private final WeakReference<MediaController> mControllerReference;
    private       Bitmap                         mDefaultBitmap;
    
    public DownloadChaptersTask(MediaController controller, Bitmap deftbmp) {
        mControllerReference = new WeakReference<MediaController>(controller);
        mDefaultBitmap = deftbmp;
    }
    @Override
    protected ChapterListAdapter doInBackground(String... urls) {
        return prepareAdapter(urls[0]);
    }
    @Override
    protected void onPostExecute(ChapterListAdapter adapter) {
        if (isCancelled()) adapter = null;
        if (adapter != null && mControllerReference != null) {
            MediaController controller = mControllerReference.get();
            if (controller != null) {
                controller.setChaptersAdapter(adapter);
            }
        }
    }
    /**
     * Returns null for a malformed URL or when prepare fails, and onPostExecute then passes
     * nothing to the controller.
     */
    private ChapterListAdapter prepareAdapter(String uri) {
        ChapterListAdapter ret = null;
        try {
            ret = new ChapterListAdapter(mDefaultBitmap);
            if (!ret.prepare(new URL(uri))) {
                ret = null;
            }
        } catch (MalformedURLException e) {
            ret = null;
            e.printStackTrace();
        }
                 
        return ret; 
    }
}
