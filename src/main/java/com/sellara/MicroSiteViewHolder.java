/*
 * Holds references to one micro-site row's views: icon, name, description, rating bar, an add view
 * and a delete image.
 */
package com.sellara;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class MicroSiteViewHolder {
	public ImageView icon;
	public TextView name;
	public TextView description;
	public RatingBar rating;
	public View add;
	public ImageView delete;
}
