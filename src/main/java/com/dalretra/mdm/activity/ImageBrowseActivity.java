package com.dalretra.mdm.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalretra.mdm.callback.ImageBrowseCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片浏览：显示 ImageBrowseCallback 传入的图片（九宫格或轮播）
 */
public class ImageBrowseActivity extends Activity {

	public ImageLoader imageloader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!imageloader.isInited()) {
			imageloader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		String[] imageUrlSet = getIntent().getStringArrayExtra("imageUrlSet");
		if (imageUrlSet == null || imageUrlSet.length == 0) {
			// 没有传入图片
			finish();
			return;
		}
		String activeIndex = getIntent().getStringExtra("activeIndex");
		int showFlag = getIntent().getIntExtra("showFlag", 1);
		new ImageBrowseCallback(this).showImage(activeIndex == null ? "0" : activeIndex, showFlag, imageUrlSet, this);
	}
}
