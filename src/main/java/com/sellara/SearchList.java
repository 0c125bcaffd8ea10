/*
 * Drives a company list view. It requests company data from the shared LoaddataBackground loaders,
 * takes results through the ContentDataReceiver callbacks, and shows them in an ArrayAdapter 30
 * rows at a time, adding more as the list scrolls near its end. The full result set stays in mData
 * while the adapter holds only the rows shown so far. Text changes cancel running loads and start
 * either a full company load or a keyword search. In select mode a row click saves the chosen
 * company and closes the screens before the site opens in BrowserActivity.
 */
package com.sellara;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellara.Provider.RecommendedTable;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.epg.HttpException;
import com.sellara.loaddata.ConfigUtils;
import com.sellara.loaddata.ContentData;
import com.sellara.loaddata.ContentDataReceiver;
import com.sellara.loaddata.ContentItem;
import com.sellara.loaddata.LoaddataBackground;

import java.io.IOException;

public class SearchList  implements AbsListView.OnScrollListener, TextWatcher,
                         ContentDataReceiver {
	/**
	 * Rows appended to the adapter per step; the result set in mData can be much larger.
	 */
	private static final int PAGE_SIZE = 30;
	private static final String TAG = "SearchList";
	private ContentData mData = null;
	/**
	 * Loader id of the last delivery. It starts as the company loader id, so a first company
	 * result is appended page by page, and scroll paging runs only while it still equals that id.
	 */
	private int mLoaderID = Constants.LoaderID.COMPANY_ID;
	
	/**
	 * Set before every request and cleared in ReceiveData or ReceiveError, or when the text
	 * changes. While it is true, new searches, full loads and page requests are ignored.
	 */
	private boolean mLoading = false;
	/**
	 * Last text seen by onTextChanged; used to detect real changes and, in select mode, to filter
	 * results by exact name.
	 */
	private String keyword = "";
	private FragmentActivity mActivity = null;
	private ContentAdapter mContentAdapter = null;
	
	/**
	 * SelectCompanyActivity sets this true right after construction; it switches keyword searches
	 * to the local search, hides the add button and makes a row click select the company.
	 */
	public boolean mSelectCompany = false;
	
	public SearchList(FragmentActivity activity, ListView list) {
		mActivity = activity;
		if(mContentAdapter == null) {
		    mContentAdapter = new ContentAdapter(mActivity, 0);
		}		
		Attach(list);
	}
	
	public void Attach(ListView list) {
		list.setAdapter(mContentAdapter);
		list.setOnScrollListener(this);
	}
	
	// multiple companies are shown unless a company is being selected
	// while the server mode is 0
	public boolean ShowMultipleCompany() {
		return !mSelectCompany ||
			   Config.ConfigOnServer.ServerMode != Constants.Epg.MODE_SITE;
	}
	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

	
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
		// Fires when the end of the loaded rows is within two screens: first 20, visible 10, total
		// 40 gives 20 + 20 >= 40. Only the full company list pages this way, since other
		// deliveries replace the list whole.
		if(mLoaderID == Constants.LoaderID.COMPANY_ID && !mLoading &&
		   firstVisibleItem + 2 * visibleItemCount >= totalItemCount && 
		   mData != null) {
			
			// If a full page beyond the shown rows is buffered, it is appended locally; otherwise
			// the next server page is fetched if there is one, or the remaining tail is appended.
			// With 75 items and 30 shown, 75 > 60 appends rows 30 to 59.
			if(mData.items.size() > totalItemCount + PAGE_SIZE)
				AddNextPage();
			else {
			    if(mData.pageNum < mData.totalPage) {
			    	mLoading = true;
			    	// no keyword, loading all data(company)
			    	LoaddataBackground.Instance()
			    		.getCompany().requestdata(this);
			    }
			    else
			    	AddNextPage();	
			}			
		}
	}
	
	
    /**
     * splash must not be null. In select mode the choice is saved and this activity and any open
     * browser are finished before the site opens; otherwise only the browser is started.
     */
    public void OnItemClick(String site, boolean incMode, String splash) {
    	if(mSelectCompany) {
    		ConfigUtils.SaveLauchEnterprise(mActivity, site, incMode, splash);
    		if(splash.length() > 0) {
    		    // just preload the splash image
    			ImageLoader.getInstance().loadImage(splash, null);
    		}
    		mActivity.finish();
    		if(BrowserActivity.currentBrowser != null) {
    			// close the current browser too
    			BrowserActivity.currentBrowser.finish();
    		}
    	}
    	// setClass makes the intent explicit, so the site URL goes as data to BrowserActivity and
    	// not to another app handling ACTION_VIEW.
    	Intent intent = new Intent ( Intent.ACTION_VIEW, Uri.parse(site) );
    	intent.setClass(mActivity, BrowserActivity.class);
    	mActivity.startActivity(intent);
    }

	/**
	 * Only IOException and HttpException produce a toast. The HTTP text is server_error followed
	 * by status code, reason phrase and the message, e.g. 404 Not Found: and then the message.
	 */
	private void toastNetworkError(Exception exp) {
		if(exp instanceof IOException) {
			IOException ex = (IOException)exp;
    		Toast.makeText(mActivity, 
    			  mActivity.getText(R.string.server_error) + ex.getMessage(), 
    			  Constants.TOAST_DURATION).show();
    	} else if(exp instanceof HttpException) {
    		HttpException ex = (HttpException)exp;
    		String msg = "";
    		msg += "" + mActivity.getText(R.string.server_error) + 
    				ex.getStatusLine().getStatusCode() + " " +
    				ex.getStatusLine().getReasonPhrase();
    		msg += ": " + ex.getMessage();
    		Toast.makeText(mActivity, msg, Constants.TOAST_DURATION).show();
    	}
	}

	/**
	 * Cancels both the remote keyword search and this receiver's company request. It leaves
	 * mLoading as it is, so a caller that starts a new load must clear it.
	 */
	public void OnDestroySearchList() {
		// cancel any loading is running
		LoaddataBackground.Instance().getSearchCompanyLoader()
			.cancelsearch();
		LoaddataBackground.Instance()
	    	.getCompany().cancelrequestdata(this);
	}
	
	/**
	 * Does nothing while a load runs, or when select mode is on with ServerMode equal to
	 * MODE_SITE.
	 */
	public void loadAllCompany() {
		if(!mLoading) {
			if(ShowMultipleCompany()) {				
				mLoading = true;
				// no keyword, loading all data(company)
				LoaddataBackground.Instance().getCompany().requestdata(this);
			}
		}
	}
	
	/**
	 * The parameter shadows the keyword field, and the select-mode filter in ReceiveData uses the
	 * field, which only onTextChanged updates.
	 */
	public void startSearch(String keyword) {
		if(!mLoading) {				
		    mLoading = true;
		    if(mSelectCompany)
		    	LoaddataBackground.Instance().getSearchCompanyLocally()
		    	    .StartSearch(keyword, this);
		    else
		        LoaddataBackground.Instance().getSearchCompanyLoader()
		         	 .StartSearch(keyword, mActivity, this); 		    
		}
	}
	
	/**
	 * Category searches always use the remote search loader, even in select mode.
	 */
	public void startSearch(int categoryID) {
		Log.v(TAG, "startSearch");
		if(!mLoading) {		
		    mLoading = true;
            LoaddataBackground.Instance().getSearchCompanyLoader()
              .StartSearch(categoryID, mActivity, this);
		}
	}
	
	public static void ClearCache(Context context) {
		SharedPreferences shares = context.getSharedPreferences("FetchTime",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shares.edit();

		// commit writes the 0 synchronously on the calling thread.
		editor.putLong("SEARCH_ALL_COMPANY", 0);
		editor.commit();
	}
	
	@Override
	public void ReceiveData(ContentData data, int LoaderId) {
		mData = data;
		if(ShowMultipleCompany()) {
			// A repeated company delivery appends the next page to the rows already shown. Any
			// other delivery replaces the list with all its items.
			if(mLoaderID == LoaderId && LoaderId == Constants.LoaderID.COMPANY_ID)
			    AddNextPage();
			else {					
			    mContentAdapter.clear();
			    mContentAdapter.addAll(mData.items);					
			}
		}
		else {
		    // A single result is shown as is. With several, only names exactly equal to the
		    // keyword field stay, so Acme keeps Acme but drops Acme Ltd.
		    mContentAdapter.clear();
		    if(mData != null) {
		    	if(mData.items.size() == 1)
		    		mContentAdapter.addAll(mData.items);
		        else {
		            for(ContentItem it : mData.items) {
		            	if(it.Name.equals(keyword))
		            		mContentAdapter.add(it);
		        	}
		        }
		    }
		}
		// The loader id recorded here decides how the next delivery is shown and whether onScroll
		// pages.
		mLoading = false;
		mLoaderID = LoaderId;
	}

	
	@Override
	public void ReceiveError(Exception exp, int LoaderId) {
		mLoading = false;
		// The company list's loader (3) shows its own error.
		if(LoaderId != Constants.LoaderID.COMPANY_ID)
			toastNetworkError(exp);
	}
	
	/**
	 * Copies from index getCount() up to 30 items further, capped at the set size: with 75 items
	 * and 60 shown it adds 60 to 74. Does nothing once every item is shown.
	 */
	private void AddNextPage() {
		if(mData != null && mData.items != null &&
		   mContentAdapter != null &&
		   mData.items.size() > mContentAdapter.getCount()) {
			
			int start = mContentAdapter.getCount();
			int end = start + PAGE_SIZE;
			if(mData.items.size() < start + PAGE_SIZE) {
				end = mData.items.size();
			}
			for(int i = start; i < end; ++i) {				
				mContentAdapter.add(mData.items.get(i));
			}
			mContentAdapter.notifyDataSetChanged();
		}	
	}


	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence cs, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence cs, int start, int before,
			int count) {
		String keyword_new = cs.toString();
		// Empty text reloads the full list; any other text starts a search. Either replaces a
		// load that is still running.
		if(!keyword_new.equals(keyword)) {	
			keyword = cs.toString();
			OnDestroySearchList();
			// loadAllCompany and startSearch return without acting while mLoading is true, so the
			// cancelled load's flag is cleared first.
			mLoading = false;
			if(cs.length() == 0)
				loadAllCompany();
			else
			    startSearch(keyword);
			
		}
	}
	
	
	/**
	 * Resource id 0 is passed because getView inflates its own row layout instead of
	 * ArrayAdapter's default text view.
	 */
	private class ContentAdapter extends ArrayAdapter<ContentItem> {
		
		private Context mContext;
		
		public ContentAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mContext = context;
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			MicroSiteViewHolder holder;
			// On first use the row is inflated and its child views are cached in a holder;
			// recycled rows take the holder from the tag.
			if (convertView == null) {
			    convertView = LayoutInflater.from(mContext)
			        .inflate(R.layout.search_result_item, parent, false);
			    
			    holder = new MicroSiteViewHolder();
			    holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			    holder.name = (TextView)convertView.findViewById(R.id.name);
			    holder.description = 
			    		(TextView)convertView.findViewById(R.id.description); 
			    holder.rating = 
			    		(RatingBar)convertView.findViewById(R.id.rating);
			    holder.add = 
			    		convertView.findViewById(R.id.add);
			    convertView.setTag(holder);
			}
			else {
				holder = (MicroSiteViewHolder)convertView.getTag();
			}
			
			
			final ContentItem item = getItem(position);
			ImageLoader.getInstance().displayImage(item.Icon, holder.icon);			
			holder.name.setText(item.Name);			
			holder.description.setText(item.Description);	
			holder.rating.setRating(item.Rating);
			// Listeners are set on every bind so a recycled row acts on its current item.
			holder.add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addToHomepage(mContext, item);
					Toast.makeText(mContext, mContext.getResources().
		    		    getString(R.string.add_to_homepage), Constants.TOAST_DURATION).show();
				}
			});
			if(mSelectCompany)
				holder.add.setVisibility(View.GONE);
			
			convertView.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					// incMode is true when the description contains private in any letter case,
					// e.g. Private Club.
					OnItemClick(item.Site, 
							    item.Description.toLowerCase().
							      indexOf("private") > -1,
							    item.splash);
				}
			});

			return convertView;
		}
		
	}


	/**
	 * Stores the item as a user-defined entry through the content resolver. type and source are
	 * saved as enum ordinals, so reordering those enums changes what stored rows mean.
	 */
	private static void addToHomepage(Context context, ContentItem item) {
		ContentValues values = new ContentValues();
		values.put("site_url", item.Site);
    	values.put("name", item.Name);
    	values.put("icon", item.Icon);
    	values.put("type", item.Type.ordinal());
		values.put("source", MicroSite.Source.UserDefined.ordinal());
		values.put("rating", item.Rating);
		values.put("description", item.Description);
		context.getContentResolver()
        .insert(RecommendedTable.CONTENT_URI, 
        		values);
	}


}
