/*
 * Shows search results for one category: the id and display name arrive as Intent extras under
 * CATEGORYID_NAME and CATEGORY_NAME, the name becomes the header text and the id starts a
 * SearchList search.
 */
package com.sellara;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.sellara.XXXXXXXXXX.R;

public class SearchCategoryActivity extends FragmentActivity
{
	private ListView mListView;
	private SearchList mSearchList = null;
	
	public static final String CATEGORY_NAME="category";
	public static final String CATEGORYID_NAME="categoryid";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Paired with OnActivityDestoryed in onDestroy.
		ActivityManager.OnActivityCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_category);
		
		mListView = (ListView)findViewById(R.id.search_result_list);
		mSearchList = new SearchList(this, mListView);
		
		// The Intent must carry extras; a missing category id reads as 0.
		int categoryid = getIntent().getExtras().getInt(CATEGORYID_NAME);
		String category = getIntent().getExtras().getString(CATEGORY_NAME);
		TextView text = (TextView)findViewById(R.id.navigation_text);
		text.setText(category);
		
		mSearchList.startSearch(categoryid);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ActivityManager.OnActivityDestoryed(this);
		// Releases the SearchList created in onCreate.
		mSearchList.OnDestroySearchList();
	}
	
}
