package com.dalretra.mdm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 单张图片浏览的 ImageView，按比例居中显示
 */
public class SuperImageView extends ImageView {

	public SuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
