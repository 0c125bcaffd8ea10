/*
 * Shows categories in a grid filled from the background category loader. It registers for data
 * once the activity is created and cancels that request in onDestroy. Each received non-empty list
 * replaces the grid's items. Tapping a cell opens SearchCategoryActivity with the category's id
 * and name as extras.
 */
package com.sellara;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.ContentData;
import com.sellara.loaddata.ContentDataReceiver;
import com.sellara.loaddata.ContentItem;
import com.sellara.loaddata.LoaddataBackground;

public class CategoryFragment extends Fragment implements ContentDataReceiver {

	private static String TAG = "CategoryFragment";

	private GridView mCategories;
	private ContentAdapter mCategoryAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category_fragment, container,
				false);
		mCategories = (GridView) view.findViewById(R.id.categories);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Resource 0 is never inflated by the base adapter because getView inflates category_item
		// itself.
		mCategoryAdapter = new ContentAdapter(getActivity(), 0);
		mCategories.setAdapter(mCategoryAdapter);

		LoaddataBackground.Instance().getCategory().requestdata(this);

	}

	@Override
	public void onDestroy() {
		// Cancelled before destruction so the loader stops delivering data to this fragment.
		LoaddataBackground.Instance().getCategory().cancelrequestdata(this);
		super.onDestroy();
	}

	@Override
	public void ReceiveData(ContentData data, int providerID) {
		// An empty result leaves the items already shown in place instead of clearing the grid.
		if (data.items.size() > 0) {
			mCategoryAdapter.clear();
			mCategoryAdapter.addAll(data.items);
		}
	}

	@Override
	public void ReceiveError(Exception exp, int providerID) {
	}

	private class ContentAdapter extends ArrayAdapter<ContentItem> {

		private static final String TAG = "ContentAdapter";

		private Context mContext;

		public ContentAdapter(Context context, int resource) {
			super(context, resource);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in the view's tag when the grid passes a recycled view,
			// avoiding repeated findViewById.
			MicroSiteViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.category_item, null);
				holder = new MicroSiteViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (MicroSiteViewHolder) convertView.getTag();
			}

			ContentItem item = getItem(position);
			holder.name.setText(item.Name);

			ImageLoader.getInstance().displayImage(item.Icon, holder.icon);
			// Copied to finals for the click listener; the listener is set again on every bind, so
			// a recycled cell opens its current item.
			final int categoryID = item.CategoryID;
			final String category = item.Name;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = null;

					intent = new Intent(getActivity(),
							SearchCategoryActivity.class);
					intent.putExtra("categoryid", categoryID);
					intent.putExtra("category", category);

					// Started through the adapter's context, which is the hosting activity passed
					// in onActivityCreated.
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}

	}
}
