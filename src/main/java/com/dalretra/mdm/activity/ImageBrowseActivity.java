/*
 * Shows the images passed in the "imageUrlSet" extra through ImageBrowseCallback. Browsing starts
 * at "activeIndex", which defaults to "0", in the layout chosen by "showFlag", which defaults to
 * 1. With no images, the activity opens the system image picker and shows the picked image the
 * same way.
 */
package com.dalretra.mdm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dalretra.mdm.callback.ImageBrowseCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片浏览：显示 ImageBrowseCallback 传入的图片（九宫格或轮播）
 */
public class ImageBrowseActivity extends Activity {

	public ImageLoader imageloader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] imageUrlSet = getIntent().getStringArrayExtra("imageUrlSet");
		if (imageUrlSet == null || imageUrlSet.length == 0) {
			// 没有传入图片：从本机图片中选取
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ImageBrowseCallback.RESULT_LOAD_IMAGE);
			// Returning here keeps the browse call below from running with a null or empty array.
			return;
		}
		String activeIndex = getIntent().getStringExtra("activeIndex");
		int showFlag = getIntent().getIntExtra("showFlag", 1);
		new ImageBrowseCallback(this).showImage(activeIndex == null ? "0" : activeIndex, showFlag, imageUrlSet, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result, a cancelled pick included, reaches finish().
		if (requestCode == ImageBrowseCallback.RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
			// 显示选取的图片
			new ImageBrowseCallback(this).showImage("0", 1, new String[] { data.getDataString() }, this);
		} else {
			// 取消选取
			finish();
		}
	}
}
