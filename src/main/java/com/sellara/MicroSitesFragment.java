/*
 * Shows a banner of ads that pages itself every ten seconds, above a grid of recommended sites
 * read from RecommendedTable, plus a popup menu entry and a fixed grid item that both open a QR
 * scanner. Ads arrive through the ContentDataReceiver callback from LoaddataBackground and are
 * swapped into CircularAdAdapter. The grid is fed by a CursorLoader whose cursor goes into
 * MicroSiteAdapter, and a ContentObserver on the table restarts that loader when rows change.
 * Scanned and clicked URLs open in BrowserActivity. Data requests start in onActivityCreated and
 * are cancelled in onDestroy, and the auto-scroll runs only between onResume and onPause.
 */
package com.sellara;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellara.Provider.RecommendedTable;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.epg.HttpException;
import com.sellara.loaddata.ContentData;
import com.sellara.loaddata.ContentDataReceiver;
import com.sellara.loaddata.ContentItem;
import com.sellara.loaddata.LoaddataBackground;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.IOException;
import java.util.List;

public class MicroSitesFragment extends Fragment implements
		ContentDataReceiver, PopupMenu.OnPopupMenuItemClickListener {

	private static String TAG = MicroSitesFragment.class.getSimpleName();
	/**
	 * Delay in milliseconds between automatic banner advances: 10000 ms is ten seconds.
	 */
	private static int SCROLL_INTERNAL = 10000;
	/**
	 * Request code for the scanner activity, matched again in onActivityResult.
	 */
	private static int REQUEST_SCAN = 100;
	/**
	 * Leading icons for a site name, indexed by the MicroSite.Type ordinal; a 0 entry draws no
	 * icon.
	 */
	public static final int[] TYPE_ICONS = { 0, R.drawable.tmall, R.drawable.taobao,
			R.drawable.text_image, R.drawable.video, R.drawable.overall,
			R.drawable.three_d, 0, };
	private ViewPager mPager;
	private GridView mGrid;
	private PageIndicator mIndicator;
	private CircularAdAdapter mAdAdapter;
	private MicroSiteAdapter mSiteAdapter;
	private ImageButton mMicroSiteSetting;
	/**
	 * Shared by the scroll runnables and the content observer's callbacks; onPause removes both
	 * runnables from it.
	 */
	private Handler scrollHandler = new Handler();

	
	/**
	 * Reloads the grid on any change under RecommendedTable.CONTENT_URI: initLoader if the loader
	 * does not exist yet, otherwise restartLoader to query again.
	 */
	private ContentObserver mContentObserver = new ContentObserver(scrollHandler) {
		
        @Override  
        public void onChange(boolean selfChange) {  
            Loader<Cursor> loader = getLoaderManager().getLoader(Constants.LoaderID.MICROSITE_RECOMMENDATION_FROM_CURSOR);
			if (loader == null) {
				getLoaderManager().initLoader(Constants.LoaderID.MICROSITE_RECOMMENDATION_FROM_CURSOR, null,
						mCursorLoaderCallback);
			} else {
				getLoaderManager().restartLoader(Constants.LoaderID.MICROSITE_RECOMMENDATION_FROM_CURSOR, null,
						mCursorLoaderCallback);
			}
			Log.v(TAG, "ContentResolver ContentObserver.onChange " + selfChange);
        }
    };
	
	/**
	 * Advances one page and wraps with modulo: with 3 ads and page 2 showing, (2 + 1) % 3 = 0
	 * returns to the first ad. It then reposts itself through startScroll, even with no ads, so
	 * one post keeps the cycle alive until its callbacks are removed.
	 */
	Runnable runnableScroll = new Runnable() {
		public void run() {
			Log.v(TAG, "runnableScroll.run");
			if(mAdAdapter != null && mAdAdapter.getCount() > 0)
			{
				int index = mPager.getCurrentItem() + 1;
				mPager.setCurrentItem(index % mAdAdapter.getCount());
			}
			startScroll();
		}
	};

	/**
	 * Moves the pager back into the middle band of positions without animation: with 4 ads,
	 * position 9 (at least 8) becomes 5 and position 2 (below 4) becomes 6.
	 */
	Runnable runnableAdjust = new Runnable() {
		public void run() {
			Log.v(TAG, "runnableScroll.run");
			if(mAdAdapter != null && mAdAdapter.getCount() > 0)
			{
				if(mPager.getCurrentItem() >= mAdAdapter.getRealCount() * 2)
				{
					mPager.setCurrentItem(mPager.getCurrentItem() - mAdAdapter.getRealCount(), false);
				}
				else if(mPager.getCurrentItem() < mAdAdapter.getRealCount())
				{
					mPager.setCurrentItem(mPager.getCurrentItem() + mAdAdapter.getRealCount(), false);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.micro_sites_fragment, container,
				false);

		mPager = (ViewPager) view.findViewById(R.id.pager);

		mAdAdapter = new CircularAdAdapter(getActivity());
		mPager.setAdapter(mAdAdapter);

		mGrid = (GridView) view.findViewById(R.id.sites);

		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// scale the ad pager height to the screen width, keeping the ad's aspect ratio
		float w = getResources().getDimension(R.dimen.ad_width);
		float h = getResources().getDimension(R.dimen.ad_height);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example an ad dimension of 320 by 100 on a screen 1080 pixels wide gives 100 * 1080
		// / 320 = 337.5, which the int cast below truncates to 337.
		h = (h * dm.widthPixels) / w;

		ViewGroup.LayoutParams params = mPager.getLayoutParams();
		params.height = (int) h;
		mPager.setLayoutParams(params);

		mMicroSiteSetting = (ImageButton) view.findViewById(R.id.micro_site_additional);
		mMicroSiteSetting.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
				// The popup has a single scan entry; a selection comes back through
				// OnPopupMenuItem.
				PopupMenu popMenu = new PopupMenu(getActivity());
				popMenu.setOnItemClickListener(MicroSitesFragment.this);
				String title = getResources().getString(R.string.microsite_menu_scan);
				popMenu.addItem(title,"drawable://" + R.drawable.ic_menu_scan, 0);		
				popMenu.showAsDropDown(v);
            }
        });
		
		//set background effect while the button is pressed
		mMicroSiteSetting.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					int color = MicroSitesFragment.this.getResources().getColor(R.color.button_pressed);
					v.setBackgroundColor(color);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					// 0x000000 has zero alpha, so the background becomes fully transparent.
					v.setBackgroundColor(0x000000);
				}
				// Returning false leaves the event unconsumed, so the click listener above still
				// fires.
				return false;
			}
			
		});
		
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// request data
		LoaddataBackground.Instance().getAds().requestdata(this);
		LoaddataBackground.Instance().getRecommend().requestdata(this);
		// start loader for the site grid
		getLoaderManager().restartLoader(Constants.LoaderID.MICROSITE_RECOMMENDATION_FROM_CURSOR, null,
				mCursorLoaderCallback);
		
		Uri uri = RecommendedTable.CONTENT_URI;
		// Paired with the unregister in onDestroyView; true also matches descendant URIs, such as
		// a single row's ID URI.
		getActivity().getContentResolver().registerContentObserver(uri, true, mContentObserver);
	}

	@Override
	public void onDestroy() {
		// cancel all data requests
		LoaddataBackground.Instance().getAds().cancelrequestdata(this);
		LoaddataBackground.Instance().getRecommend().cancelrequestdata(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Schedules the first advance ten seconds after resuming; onPause removes any pending
		// runnable so the banner does not move while hidden.
		startScroll();
		super.onResume();
	}

	@Override
	public void onPause() {
		scrollHandler.removeCallbacks(runnableScroll);
		scrollHandler.removeCallbacks(runnableAdjust);
		super.onPause();
	}
	
	@Override
	public void onDestroyView(){
		// mSiteAdapter outlives the view, so edit mode is cleared and a recreated grid starts
		// without delete buttons.
		if (mSiteAdapter != null)
			mSiteAdapter.setEditMode(false);
		Activity parent = getActivity();
		parent.getContentResolver().unregisterContentObserver(mContentObserver);
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scanner returns the decoded text under "SCAN_RESULT", which is parsed as a URI and
		// opened in BrowserActivity; other request codes or results go to the superclass.
		if(requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK)
		{
			String url = data.getStringExtra("SCAN_RESULT");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setClass(getActivity(), BrowserActivity.class);
			getActivity().startActivity(intent);
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void startScroll() {
		// Removing first keeps at most one pending advance, so repeated calls restart the
		// ten-second countdown instead of stacking posts.
		scrollHandler.removeCallbacks(runnableScroll);
		scrollHandler.postDelayed(runnableScroll, SCROLL_INTERNAL);
	}

	private void stopScroll() {
		scrollHandler.removeCallbacks(runnableScroll);
	}

	private void toastNetworkError(Exception e) {
		// Only IOException and HttpException show a toast; the HttpException text reads
		// server_error, then the status code, reason phrase and message, for example "...500
		// Internal Server Error: msg". Other exception types show nothing.
		if (e instanceof java.io.IOException) {
			IOException ex = (IOException) e;
			Toast.makeText(getActivity(),getText(R.string.server_error)+ ex.getMessage(), Constants.TOAST_DURATION).show();
		} else if (e instanceof HttpException) {
			HttpException ex = (HttpException) e;
			String message = "";
			message += "" + getText(R.string.server_error)
					+ ex.getStatusLine().getStatusCode() + " ";
			message += ex.getStatusLine().getReasonPhrase() + ": ";
			message += ex.getMessage();

			Toast.makeText(getActivity(),message, Constants.TOAST_DURATION).show();
		}
	}
	
	public static void ClearCache(Activity firstActivity){
		// Writes zero to both fetch-time keys in the private "FetchTime" preferences; commit
		// writes them synchronously.
		SharedPreferences.Editor pre = firstActivity.getSharedPreferences("FetchTime", Activity.MODE_PRIVATE).edit();
		pre.putLong("MICROSITE_ADS", 0L);
		pre.putLong("MICROSITE_RECOMMENDATION", 0L);
		pre.commit();
	}

	@Override
	public void ReceiveData(ContentData data, int providerID) {
		// Only the ads provider ID is handled, replacing the banner's list. Site recommendations
		// reach the grid through the cursor loader instead.
		if (providerID == Constants.LoaderID.MICROSITE_ADS_ID)
		{			
			mAdAdapter.swapData(data.items);
			mAdAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void ReceiveError(Exception exp, int providerID) {
	}

	@Override
	public void OnPopupMenuItem(int id)
	{
		// Opens the ZXing capture activity in QR mode; its result returns to onActivityResult
		// under REQUEST_SCAN. The id is not checked because the menu has one entry.
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		intent.putExtra("SCAN_FORMATS", "QR_CODE_MODE");
		intent.putExtra("PROMPT_MESSAGE", R.string.scan_prompt_message);
		intent.setAction("com.google.zxing.client.android.SCAN");
		startActivityForResult(intent, REQUEST_SCAN);
	}
	
	//Bind Data to Grid
	private class MicroSiteAdapter extends CursorAdapter {

		private static final String TAG = "MicroSiteAdapter";
		private static final int VIEW_TYPE_SITE = 0;
		private static final int VIEW_TYPE_SCAN = 1;
		private static final int VIEW_TYPE_DONE = 2;
		/**
		 * Read by every bound item: when true, user-defined sites show a delete button and any tap
		 * leaves edit mode instead of opening the item.
		 */
		private boolean mEditMode = false;
		
		public MicroSiteAdapter(FragmentActivity activity, Cursor cursor,
				int flags) {
			super(activity, cursor, flags);
		}

		@Override
		public int getCount() {
			// mDataValid and mCursor are CursorAdapter's protected state; a missing or invalid
			// cursor yields an empty grid.
			if (mDataValid && mCursor != null) {
				Log.v(TAG, "getCount "+mCursor.getCount());
				return mCursor.getCount();
			} else {
				return 0;
			}
		}
		
		@Override
		public int getItemViewType(int position) {
			// Positions inside the cursor are site items; any position outside it maps to DONE in
			// edit mode and to SCAN otherwise.
			if(!mDataValid || mCursor == null  || position < 0 || position >= mCursor.getCount())
				return mEditMode?VIEW_TYPE_DONE:VIEW_TYPE_SCAN;
			return VIEW_TYPE_SITE;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public Object getItem(int position) {
			// The position just past the last row, equal to the cursor count, returns the marker
			// -1; every other position defers to CursorAdapter.
			if(!mDataValid || mCursor == null || position != mCursor.getCount())
				return super.getItem(position);
			return Integer.valueOf(-1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v(TAG, "getView "+position);
			return super.getView(position, convertView, parent);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}
		
		public void setEditMode(boolean enable)
		{
			// Only a real change calls notifyDataSetChanged, which rebinds the visible items so
			// that delete buttons and tap behavior follow the new mode.
			if(mEditMode != enable)
			{
				mEditMode = enable;
				this.notifyDataSetChanged();
			}
		}
		
		private MicroSite getInstance(Cursor cursor)
		{
			// Builds a MicroSite from the cursor's current row. The source and type columns hold
			// enum ordinals mapped back through values(), so a stored number outside an enum's
			// range throws ArrayIndexOutOfBoundsException.
			MicroSite site = new MicroSite();
			site.name = cursor.getString(cursor.getColumnIndex("name"));
			site.icon = cursor.getString(cursor.getColumnIndex("icon"));
			site.site = cursor.getString(cursor.getColumnIndex("site_url"));
			site.rating = cursor.getFloat(cursor.getColumnIndex("rating"));
			int source =  cursor.getInt(cursor.getColumnIndex("source"));
			site.source = MicroSite.Source.values()[source];
			int type =  cursor.getInt(cursor.getColumnIndex("type"));
			site.type = MicroSite.Type.values()[type];
			site.description = cursor.getString(cursor.getColumnIndex("description"));
			return site;
		}
		
		@Override
		public void bindView(View itemView, Context context, Cursor cursor) {
			Log.v(TAG, "bindView " + cursor.getPosition());

			MicroSiteViewHolder holder = (MicroSiteViewHolder) itemView.getTag();
			MicroSite site = getInstance(cursor);
			//only user-defined sites can be deleted
			if(site.source == MicroSite.Source.UserDefined && mEditMode)
			{
				holder.delete.setVisibility(View.VISIBLE);
				// The row's _id is stored in the button's tag for the delete listener set up in
				// newView.
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				holder.delete.setTag(Integer.valueOf(id));
				Log.v(TAG, "setTag to delete button: #"+cursor.getPosition()
					+","+cursor.getPosition());
			}
			else
			{
				holder.delete.setVisibility(View.GONE);
			}
			
			ImageLoader.getInstance().displayImage(site.icon, holder.icon);
			holder.name.setText(site.name);

			if(site.source == MicroSite.Source.Fixed)//a special site for scan
			{
				itemView.setOnClickListener(new View.OnClickListener() {
					
                    @Override
                    public void onClick(View view) {
						// In edit mode a tap only leaves edit mode; otherwise it opens the scanner
						// for REQUEST_SCAN.
						if(mEditMode)
							setEditMode(false);
						else
						{
							Intent intent = new Intent(MicroSiteAdapter.this.mContext, CaptureActivity.class);
							intent.putExtra("SCAN_FORMATS", "QR_CODE_MODE");
							intent.putExtra("PROMPT_MESSAGE", R.string.scan_prompt_message);
							intent.setAction("com.google.zxing.client.android.SCAN");
							startActivityForResult(intent, REQUEST_SCAN);
						}
                    }
	            });	
			}
			else
			{
				// The type ordinal selects the name's leading icon from TYPE_ICONS.
				int res = TYPE_ICONS[site.type.ordinal()];
				holder.name.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
				
				// Copied into finals so that the listener keeps this row's values, because the
				// cursor has moved to other rows by the time of a click.
				final String url = site.site;
    			final String title = site.name;
    			itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
						if(mEditMode)
							setEditMode(false);
						else
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.setClass(context, BrowserActivity.class);
							intent.putExtra("SITETITLE", title);
							context.startActivity(intent);
						}
                    }
	            });
			}
			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			Log.v(TAG, "newView " + cursor.getPosition());
			View view = LayoutInflater.from(context)
					.inflate(R.layout.micro_site_item, null);
			// A long press on any item toggles edit mode for the whole grid.
			view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    MicroSiteAdapter.this.setEditMode(!mEditMode);
					return true;
                }
            });
			// The holder is stored as the view's tag, and bindView reads it back to avoid repeated
			// findViewById calls.
			MicroSiteViewHolder holder = new MicroSiteViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.delete = (ImageView) view.findViewById(R.id.delete_button);
			holder.name = (TextView) view.findViewById(R.id.name);
			view.setTag(holder);
			
			//deletes the site whose id is stored in the button's tag
			holder.delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// Reads the _id that bindView stored and deletes that row through its ID URI
					// under RecommendedTable.CONTENT_URI.
					int id = (Integer) view.getTag();
					Uri uri = ContentUris.withAppendedId(RecommendedTable.CONTENT_URI, id);
					context.getContentResolver().delete(uri, null, null);
				}
			});
			return view;
		}
	}
	
	/**
	 * Ad pager adapter. Each page's view is also its key object, which is why isViewFromObject
	 * compares by identity.
	 */
	private static class CircularAdAdapter extends PagerAdapter{
		private static final String TAG = "CircularAdAdapter";
		private Context mContext;
		private List<ContentItem> mData = null;

		public CircularAdAdapter(Context context) {
			mContext = context;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// getCount equals the list size, so the modulo maps every position to itself; for
			// example, position 2 of 3 stays 2.
			int iPosition = position % mData.size();

			final View view = LayoutInflater.from(mContext).inflate(
					R.layout.adverts_item, null);

			ImageView imageView = (ImageView) view
					.findViewById(R.id.adItemView);
			ContentItem aditem = mData.get(iPosition);
			// A null or empty icon URL falls back to default_icon as the background.
			if (aditem.Icon == null || aditem.Icon.isEmpty()) {
				imageView.setBackgroundResource(R.drawable.default_icon);
			} else {
				ImageLoader.getInstance().displayImage(aditem.Icon, imageView);
			}

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			final String url = aditem.Site;
			final String title = aditem.Name;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setClass(mContext, BrowserActivity.class);
					intent.putExtra("SITETITLE", title);
					mContext.startActivity(intent);
				}
			});

			TextView textView = (TextView) view.findViewById(R.id.adItemText);
			textView.setText(aditem.Name);

			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The list may have been swapped for an empty or null one since the page was made.
			int iPosition = position % Math.max(getCount(), 1);
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			if(mData==null)
				return 0;
			return mData.size();
		}

		/**
		 * Same value as getCount: the number of ads, or 0 before any list is set.
		 */
		public int getRealCount() {
			if(mData==null)
				return 0;
			return mData.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		public void swapData(List<ContentItem> data)
		{
			// Holds the given list by reference; notifyDataSetChanged makes the pager ask for
			// getCount again.
			mData = data;
			notifyDataSetChanged();	
		}
	}

	LoaderManager.LoaderCallbacks<Cursor> mCursorLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Loads every RecommendedTable row, sorted by source ascending and then by newest _id
			// first within each source.
			Uri uri = RecommendedTable.CONTENT_URI;
            String sort = "source,_id DESC";
            return new CursorLoader(getActivity(), uri, null, null, null, sort);

		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			Log.v(TAG, "onLoadFinished ");
			if(cursor != null)
				cursor.setNotificationUri(getActivity().getContentResolver(), RecommendedTable.CONTENT_URI);
			// The adapter is created on the first load and kept; later loads only swap in the new
			// cursor, reattaching the adapter if the grid has none.
			if (mSiteAdapter == null) {
				mSiteAdapter = new MicroSiteAdapter(getActivity(), cursor,
						CursorAdapter.FLAG_AUTO_REQUERY | CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
				mSiteAdapter.setEditMode(false);
				mGrid.setAdapter(mSiteAdapter);
			} else {
				mSiteAdapter.swapCursor(cursor);
				if(mGrid.getAdapter() == null)
					mGrid.setAdapter(mSiteAdapter);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			Log.v(TAG, "onLoaderReset ");
			// Detaches the old cursor so the adapter stops using it once the loader has released
			// it.
			mSiteAdapter.swapCursor(null);
		}
	};
			
}
