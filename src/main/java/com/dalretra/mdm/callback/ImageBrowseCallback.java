/*
 * Opens an image browser for URLs passed in from the web layer and builds its screens. open checks
 * the start index and launches ImageBrowseActivity with the URL array. showImage then fills that
 * activity with either a grid of thumbnails or a swipeable pager. Tapping a grid cell calls
 * showImage again in pager mode at that position. The shared ImageLoader singleton fetches the
 * images. During a single-image load, mMDMDialog is kept as a progress dialog between
 * showSingleImage and DialogImageLoadingListener. Every view-building method casts context to
 * Activity, so the callback must be built with an Activity.
 */
package com.dalretra.mdm.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.dalretra.mdm.activity.ImageBrowseActivity;
import com.dalretra.mdm.adapter.ImageAdapter;
import com.dalretra.mdm.adapter.ImagePagerAdapter;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.view.MDMDialog;
import com.dalretra.mdm.view.SuperImageView;

/**
 * 图片浏览组件
 */
public class ImageBrowseCallback extends BaseCallback {
    private static final String TAG = ImageBrowseCallback.class.getSimpleName();
    /**
     * Process-wide ImageLoader instance; the grid adapter's scroll listener and showSingleImage
     * both drive this same loader.
     */
    public ImageLoader imageloader = ImageLoader.getInstance();
    public static int RESULT_LOAD_IMAGE = 1;
    /**
     * Static, so it holds the image count from the most recent open call across all instances.
     */
    public static int gridViewCount = 0;
    public static boolean hasImgLoaded = false;
    /**
     * Progress dialog replaced on each showSingleImage call; DialogImageLoadingListener shows and
     * dismisses whichever instance is current.
     */
    private MDMDialog mMDMDialog;

    public ImageBrowseCallback(Context context, WebView currentWebView) {
        super(context, currentWebView);
    }

    public ImageBrowseCallback(Context context) {
        super(context);
    }

    /**
     * Opens at the first image (index "0") in grid mode (showFlag 1).
     */
    public void open(String[] imageUrlSet) {
        open(imageUrlSet, "0", 1);
    }

    /**
     * activeIndex arrives as a decimal string; Integer.parseInt throws NumberFormatException for
     * non-numeric text before any check runs.
     */
    public void open(String[] imageUrlSet, String activeIndex, int showFlag) {
        LogUtil.d(TAG, "图片浏览组件open方法被调用, activeIndex:" + activeIndex + ",showFlag:" + showFlag);

        // The index must not exceed the last position: with 3 URLs, "2" passes, while "3" fails (3
        // <= 2 is false) and the method returns without starting anything.
        if (Integer.parseInt(activeIndex) <= imageUrlSet.length - 1)// 对传入的图片数组进行合法性检查
        {
            LogUtil.d(TAG, "imageUrlSet length:" + imageUrlSet.length + " activeIndex: " + activeIndex + " showFlag:" + showFlag);

            // typeId "netImg" plus the index, flag and URL array are the extras
            // ImageBrowseActivity receives; pick sends none of them.
            Intent intent = new Intent(context, ImageBrowseActivity.class);
            intent.putExtra("typeId", "netImg");
            intent.putExtra("activeIndex", activeIndex);
            intent.putExtra("showFlag", showFlag);
            intent.putExtra("imageUrlSet", imageUrlSet);
            // Records the count before starting the activity, so anything reading gridViewCount
            // during launch sees the new value.
            ImageBrowseCallback.gridViewCount = imageUrlSet.length;// 把最新加载图片的数量传给全局变量
            ((Activity) context).startActivity(intent);
        }
    }

    /**
     * 打开本地图片
     */
    public void pick() {
        // Starts ImageBrowseActivity with no extras, unlike open, which always sets typeId and the
        // image set.
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        ((Activity) context).startActivity(intent);
    }

    /**
     * 显示单张图片，或多张图片
     * 
     * @param activeIndex 当前图片的索引，从零开始
     * @param showFlag 显示方式 1为九宫格形式,2为轮播的形式
     * @param imageUrlSet 图片地址集合
     * @param activity 显示视图的Activity
     */
    public void showImage(String activeIndex, int showFlag, String[] imageUrlSet, Context activity) {
        if (imageUrlSet != null) {
            if (1 == imageUrlSet.length) {
            }
        }
        // showFlag 1 builds the grid; any other value, such as 2, builds the pager.
        View view;
        if (1 == showFlag) {
            view = showGridViewImage(imageUrlSet, activeIndex, showFlag);
        } else {
            view = showImagePager(imageUrlSet, Integer.parseInt(activeIndex));
        }

        // activeIndex must parse and index into imageUrlSet; for example "5" with 3 URLs throws
        // ArrayIndexOutOfBoundsException here.
        showSingleImage(imageUrlSet[Integer.parseInt(activeIndex)]);

        ((Activity) activity).setContentView(view);
    }

    /**
     * 九宫格形式
     */
    private View showGridViewImage(String[] imageUrlSet, String activeIndex, int showFlag) {
        // Layout and view IDs are looked up by name through ResourcesUtil, so the layout must
        // contain views named gridview and return_back.
        View view = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutResIndentifier("gridview_image_browse_layout"), null);

        showHeaderView(view);

        GridView gridView = (GridView) view.findViewById(ResourcesUtil.getIDResIndentifier("gridview"));
        gridView.setAdapter(new ImageAdapter(context, imageUrlSet));
        // The two true flags make the loader pause during touch scrolling and during flinging,
        // then resume when the grid settles.
        gridView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
        // A tap switches the same activity to the pager view at the tapped position.
        gridView.setOnItemClickListener(new GridItemClickListener(imageUrlSet));
        return view;
    }

    /**
     * Keeps its own reference to the URL array so a later tap can rebuild the pager from the same
     * set.
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {
        String[] imageUrls;

        public GridItemClickListener(String[] imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position becomes the string index, and showFlag 2 selects the pager; for
            // example, tapping the third cell opens the pager at "2".
            showImage(String.valueOf(position), 2, imageUrls, context);
        }
    }

    /**
     * Finishes the Activity held in context, closing the whole browser instead of returning from
     * the pager to the grid.
     */
    class HeaderBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((Activity) context).finish();
        }
    }

    /**
     * 画廊形式
     */
    private View showImagePager(String[] imageUrlSet, int index) {
        View view = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutResIndentifier("selected_img_from_net"), null);
        ((TextView) view.findViewById(ResourcesUtil.getIDResIndentifier("text_net_left"))).setOnClickListener(new PagerBackListener());
        TextView indexText = ((TextView) view.findViewById(ResourcesUtil.getIDResIndentifier("text_net_middle")));
        ViewPager pager = ((ViewPager) view.findViewById(ResourcesUtil.getIDResIndentifier("pager")));
        // The pager's page gap is read from the dimen resource image_detail_pager_margin and
        // truncated to whole pixels.
        pager.setPageMargin((int) context.getResources().getDimension(
                ResourcesUtil.getDimenIndentifier("image_detail_pager_margin")));
        pager.setAdapter(new ImagePagerAdapter(context, imageUrlSet));
        // The start page is set before the page listener is registered, so the counter text
        // changes only on later page changes.
        pager.setCurrentItem(index);
        // Gives the listener the counter view and total count so it can render "current/total".
        pager.setOnPageChangeListener(new PagerPageListener(indexText, imageUrlSet.length));
        return view;
    }

    class PagerPageListener implements ViewPager.OnPageChangeListener {
        TextView indexText;
        int length;

        public PagerPageListener(TextView indexText, int length) {
            super();
            this.indexText = indexText;
            this.length = length;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // ViewPager positions start at zero, so one is added: selecting position 2 of 5 images
            // shows "3/5".
            indexText.setText((arg0 + 1) + "/" + length);
        }

    }

    /**
     * Finishes the hosting Activity when the pager's left header text is tapped.
     */
    class PagerBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((Activity) context).finish();
        }

    }

    /**
     * 下载并显示单个图片
     * 
     * @param url
     */
    private View showSingleImage(String url) {
        // Inflates a separate single-image layout with its own back header and loads the URL into
        // its SuperImageView.
        View view = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutResIndentifier("single_image_browse_layout"), null);

        showHeaderView(view);

        SuperImageView imageView = (SuperImageView) view.findViewById(ResourcesUtil.getIDResIndentifier("image_view"));
        try {
            // The dialog must exist before displayImage, because the listener may call show on it
            // as soon as loading starts.
            mMDMDialog = new MDMDialog(context, "图片加载中");
            // Loading is asynchronous; its outcome reaches DialogImageLoadingListener, and only
            // exceptions thrown synchronously here reach the catch below.
            imageloader.displayImage(url, imageView, new DialogImageLoadingListener());

        } catch (Exception e) {
            // On such a synchronous error, the dialog is dismissed if it was created and a short
            // toast tells the user the image could not load.
            LogUtil.e(TAG, "Download image or show local image occurs errors:" + e);
            if (mMDMDialog != null) {
                mMDMDialog.dismiss();
            }
            Toast.makeText(context, "图片无法加载!", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Each of the four loader callbacks forwards to a one-argument overload: start shows
     * mMDMDialog, and failure, completion and cancellation each dismiss it.
     */
    class DialogImageLoadingListener implements ImageLoadingListener {
        @Override
        public void onLoadingStarted(String arg0, View arg1) {
            onLoadingStarted();
        }

        public void onLoadingStarted() {
            mMDMDialog.show();
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            onLoadingFailed(arg2);
        }

        public void onLoadingFailed(FailReason failReason) {
            mMDMDialog.dismiss();
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            onLoadingComplete(arg2);
        }

        public void onLoadingComplete(Bitmap bitmap) {
            mMDMDialog.dismiss();

        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
            onLoadingCancelled();

        }

        public void onLoadingCancelled() {
            mMDMDialog.dismiss();
        }

    }

    /**
     * Wires the return_back view in the given layout to finish the hosting Activity; both the grid
     * and single-image layouts use it.
     */
    private void showHeaderView(View view) {
        ((TextView) view.findViewById(ResourcesUtil.getIDResIndentifier("return_back"))).setOnClickListener(new HeaderBackListener());
    }
}
