/*
 * Shows an array of image URIs as pages of a ViewPager, one inflated item layout per page.
 * instantiateItem inflates a page, adds it to the pager and passes its URI to the image loader
 * held by the hosting ImageBrowseActivity, along with the shared display options and a listener
 * bound to that page's progress bar and image view. The listener shows the bar while loading and
 * hides it when done; on failure it makes the view show an error image and shows a toast.
 * destroyItem recycles the page's bitmap before it removes the view.
 */
package com.dalretra.mdm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dalretra.mdm.activity.ImageBrowseActivity;
import com.dalretra.mdm.util.NetUtils;
import com.dalretra.mdm.util.ResourcesUtil;

/**
 * 用于图片的展示, 实现了图片加载和消除的功能;
 */
public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Image URIs, one per page; the array length is the page count.
     */
    private String[] images;
    /**
     * Must be an ImageBrowseActivity, because instantiateItem casts it to reach that activity's
     * image loader.
     */
    private Context context;

    private DisplayImageOptions options;

    public ImagePagerAdapter(Context context, String[] images) {
        this.context = context;
        this.images = images;

        // Built once and shared by every page: an empty URI shows img_loading, the view is cleared
        // before each load, images are cached on disc and decoded with an integer sample size in
        // RGB_565 (2 bytes per pixel), and each image fades in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourcesUtil.getDrawResIndentifier("img_loading"))
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be cast and searched for
        // the page's image view.
        View view = (View) object;
        ImageView imageview = (ImageView) view.findViewById(ResourcesUtil.getIDResIndentifier("image"));
        // Recycling frees the bitmap's pixel memory as the page leaves the pager; the null checks
        // skip a view that has no drawable or bitmap yet.
        BitmapDrawable bd = (BitmapDrawable)imageview.getDrawable();
        Bitmap map;
        if(bd != null && (map = bd.getBitmap()) != null)
            map.recycle();
        ((ViewPager) container).removeView(view);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Inflated with no parent; the view is attached to the pager below with addView.
        View view = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutResIndentifier("item_pager_image"), null);
        ImageView imageView = (ImageView) view.findViewById(ResourcesUtil.getIDResIndentifier("image"));
        ProgressBar progressbar = (ProgressBar) view.findViewById(ResourcesUtil.getIDResIndentifier("loading"));

        // The local name shadows the field; this cast ties the adapter to ImageBrowseActivity.
        ImageBrowseActivity context = ((ImageBrowseActivity) this.context);
        // The listener gets this page's own bar and image view, so its callbacks update the page
        // that started the load.
        context.imageloader.displayImage(images[position], imageView, options,
                new myImageLoadingListener(progressbar, imageView));
        ((ViewPager) container).addView(view, 0);
        // The page view itself is the key object, which is why isViewFromObject compares the two
        // with equals.
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object outObject) {
        return view.equals(outObject);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter saves no page state.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * Loading listener for one page, holding that page's views.
     */
    class myImageLoadingListener extends SimpleImageLoadingListener {

        ImageView imageView;
        ProgressBar progressBar;

        myImageLoadingListener(ProgressBar progress, ImageView image) {
            this.imageView = image;
            this.progressBar = progress;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Maps the failure type to toast text; the text stays null for NETWORK_DENIED while a
            // network is available.
            String message = null;
            FailType type = failReason.getType();
            if (type == FailType.IO_ERROR) {
                message = "Input/Output error";
                imageView.setImageResource(ResourcesUtil.getDrawResIndentifier("img_loading_error"));
            } else if (type == FailType.NETWORK_DENIED) {
                // NETWORK_DENIED gets a message only when NetUtils reports that no network is
                // available.
                if(!NetUtils.isNetworkAvailable(context)) {
                    message = "The network is not available!";
                }
            } else if (type == FailType.OUT_OF_MEMORY) {
                message = "Out Of Memory error";
            } else if (type == FailType.UNKNOWN) {
                message = "Unknown error";
            } else {
                // Any failure type not matched above ends here and is shown a half-size decoded
                // error image.
                message = "Unknown error";
                Options options2 = new Options();
                // A sample size of 2 halves the width and the height, so a 200×200 drawable
                // decodes to 100×100, a quarter of the pixels.
                options2.inSampleSize = 2;
                Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(), ResourcesUtil.getDrawResIndentifier("img_loading_error"), options2);
                imageView.setImageBitmap(bitmap2);
            }
            
            // After every branch this makes sure the view ends up with an error image: a drawable
            // whose bitmap is missing or recycled (for example by destroyItem) gets a fresh
            // half-size decode, and a view with no drawable gets the resource.
            BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
            if (bd != null) {
                Bitmap bp = bd.getBitmap();
                if (bp == null || bp.isRecycled()) {
                    Options options2 = new Options();
                    options2.inSampleSize = 2;
                    Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(), ResourcesUtil.getDrawResIndentifier("img_loading_error"), options2);
                    imageView.setImageBitmap(bitmap2);
                }
            } else {
                imageView.setImageResource(ResourcesUtil.getDrawResIndentifier("img_loading_error"));
            }
            
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            // The bar is hidden on failure just as it is on success.
            progressBar.setVisibility(View.GONE);
        }
    }
}
