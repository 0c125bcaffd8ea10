/*
 * Builds a list adapter of chapters read from a URL, showing each chapter's icon and its time as
 * h:mm:ss. prepare streams the URL through ChapterParser into mChapters, and until that succeeds
 * the adapter reports no items. getView binds a recycled row, shows the default bitmap, then uses
 * a cached icon or starts a DownloadImageTask. That task puts the decoded bitmap into the shared
 * LRU cache and sets it on whichever visible child of the HorizontalListView still holds the same
 * position.
 */
package com.zalvomex.android.playerpack.reference.player.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvomex.android.playerpack.reference.player.HorizontalListView;
import com.zalvomex.android.playerpack.reference.player.R;
import com.zalvomex.android.playerpack.reference.player.chapters.Chapter;
import com.zalvomex.android.playerpack.reference.player.chapters.ChapterParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

public class ChapterListAdapter extends BaseAdapter {
    private List<Chapter>   mChapters;

    /**
     * Sizes the icon cache in kilobytes, the same unit BitmapCache.sizeOf reports; for example a
     * 256 MB heap limit gives 262144 KB, so the cache holds up to 32768 KB of bitmaps.
     */
    public ChapterListAdapter(Bitmap defbitmap) {

        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        mBitmapCache = new BitmapCache(cacheSize);
        mDefaultBitmap = defbitmap;
    }
    /**
     * Throws NullPointerException for a null URL and returns false on an IOException while opening
     * or parsing; the raw stream is closed in finally whether or not parsing succeeded.
     */
    public boolean prepare(java.net.URL url) {
        InputStream in = null;
        boolean ret = false;
        if (url == null) throw new NullPointerException();
        try {
            in = url.openStream();
            ret = prepareChapters(new BufferedInputStream(in));
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
    /**
     * mChapters is replaced only when parsing succeeds, so a failed parse after an earlier success
     * keeps the old list and still returns true.
     */
    private boolean prepareChapters(InputStream in) {
        ChapterParser cp = new ChapterParser();
        if (cp.parse(in)) {
            mChapters = cp.getChapters();
        }
        return (mChapters != null);
    }

    @Override
    public int getCount() {
        if (mChapters == null) return 0;
        return mChapters.size();
    }

    @Override
    public Object getItem(int position) {
        return getChapter(position);
    }
    /**
     * Returns null before a successful prepare; an out-of-range position throws from List.get.
     */
    private Chapter getChapter(int position) {
        if (mChapters == null) return null;
        return mChapters.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated once, and its child views are looked up once and kept in a
        // ViewHolder tag; recycled rows reuse that holder.
        if (convertView == null) {
          LayoutInflater inflater = LayoutInflater.from(parent.getContext());
          convertView = inflater.inflate(R.layout.viewitem, null);
          holder = new ViewHolder();
          holder.icon = (ImageView)convertView.findViewById(R.id.image);
          holder.time = (TextView)convertView.findViewById(R.id.imagetext);
          convertView.setTag(holder);
        }else {
          holder = (ViewHolder)convertView.getTag();
        }

        Chapter chapter = getChapter(position);
        if (chapter == null || holder == null) return convertView;

        // Records which position the row now shows, so a finishing DownloadImageTask can tell
        // whether this row still wants its icon.
        holder.index = position;

        // Setting the default before the cache lookup keeps a recycled row from showing the
        // previous chapter's icon while a download runs.
        if (holder.icon != null) {
            // set default and try to load icon from uri
            holder.icon.setImageBitmap(mDefaultBitmap);
            Bitmap bmp = mBitmapCache.get(chapter.getIcon());
            if (bmp != null) {
                holder.icon.setImageBitmap(bmp);
            } else {
                // A cache miss starts a new task on each bind, even when one for the same icon is
                // still running.
                new DownloadImageTask(mBitmapCache, position, parent).execute(chapter.getIcon());
            }
        }
        if (holder.time != null) {
            int timeinsec = chapter.getTime();
            // Splits seconds into hours, minutes and seconds; for 3725 s this gives 3725/3600 = 1,
            // 125/60 = 2 and 5, shown as "1:02:05".
            holder.time.setText(String.format("%d:%02d:%02d", timeinsec/3600, timeinsec%3600/60, timeinsec%60));
        }
        return convertView;
    }
    /**
     * Per-row holder of child views plus the position last bound, which DownloadImageTask compares
     * against.
     */
    static class ViewHolder {
        ImageView icon;
        TextView  time;
        int       index;
    }
    /**
     * Pairs a requested icon URI with its decoded bitmap, which is null when opening or decoding
     * failed.
     */
    static class BitmapInfo {
        String uri;
        Bitmap bitmap;
        public BitmapInfo(String uri, Bitmap bmp) {
            this.uri = uri;
            this.bitmap = bmp;
        }
    }

    public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    // Measure item size in kilobytes rather than units which is more practical for a bitmap
    // cache
    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
    /**
     * Downloads one icon off the UI thread; parent must be a HorizontalListView since it is cast
     * in the constructor, and the cache is held weakly so a pending task does not keep it alive.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, BitmapInfo> {
        private final WeakReference<BitmapCache> bitmapCacheReference;
        private final int idx; // index for item in view for view rendering
        HorizontalListView  mparent;

        public DownloadImageTask(BitmapCache cache, int index, ViewGroup parent) {
            bitmapCacheReference = new WeakReference<BitmapCache>(cache);
            idx = index;
            mparent = (HorizontalListView)parent;
        }
        @Override
        protected BitmapInfo doInBackground(String... urls) {
            return downloadBitmap(urls[0]);
        }

        @Override
        protected void onPostExecute(BitmapInfo bitmapInfo) {
            if (isCancelled()) {
                bitmapInfo = null;
            }
            if (bitmapInfo != null && bitmapCacheReference != null) {
                BitmapCache cache = bitmapCacheReference.get();
                // LruCache rejects null values, so failed downloads are not cached
                if (cache != null && bitmapInfo.bitmap != null) {
                    cache.put(bitmapInfo.uri, bitmapInfo.bitmap);
                }
            }
            // find out whether view in parent HorizontalListView is still uses URI and set bitmap there
            for (int i = 0; i < mparent.getChildCount(); i++) {
                View child = mparent.getChildAt(i);
                if (child.getTag() == null)continue;
                ViewHolder holder = (ViewHolder)child.getTag();
                if (holder.index == idx) {
                    // This item is still in view
                    if (bitmapInfo != null)
                        holder.icon.setImageBitmap(bitmapInfo.bitmap);
                }
            }            
        }
        /**
         * Any exception while opening or decoding is logged and leaves the bitmap null;
         * BitmapFactory.decodeStream also returns null for data it cannot decode.
         */
        private BitmapInfo downloadBitmap(String url) {
            InputStream in = null;
            Bitmap bm = null;
            try {
                in = new URL(url).openStream();
                bm = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return new BitmapInfo(url, bm);
        }
    }
    /**
     * Shared by every DownloadImageTask this adapter starts, keyed by icon URI.
     */
    private final BitmapCache        mBitmapCache;
    /**
     * Placeholder shown in each row until its icon is available.
     */
    private final Bitmap             mDefaultBitmap;
}
