/*
 * Grid adapter over an array of image URLs. Each cell is a square ImageView one third of the
 * screen width, cropped to fill, whose picture ImageLoader fetches by URL.
 */
package com.dalretra.mdm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 九宫格图片浏览的适配器，缩略图通过 ImageLoader 加载
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private String[] imageUrls;

	public ImageAdapter(Context context, String[] imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// The array must be non-null, and an empty array gives an empty grid.
		return imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return imageUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only newly created views get the size and scale type, while recycled views keep theirs
		// and only load a new image.
		if (convertView == null) {
			imageView = new ImageView(context);
			// A 1080 px wide screen gives 360 px squares, which fit three to a row in a
			// three-column grid.
			int size = context.getResources().getDisplayMetrics().widthPixels / 3;
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		ImageLoader.getInstance().displayImage(imageUrls[position], imageView);
		return imageView;
	}
}
