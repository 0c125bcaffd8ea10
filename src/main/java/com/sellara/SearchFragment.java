package com.sellara;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellara.XXXXXXXXXX.R;

public class SearchFragment extends Fragment
{
	private static final String TAG = "SearchFragment";
	private EditText mKeywordInput;
	private ListView mListView;
	private SearchList mSearchList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		//Build the main view
		View view = inflater.inflate(R.layout.search_fragment, null);
		mKeywordInput = (EditText)view.findViewById(R.id.keyword_input);
		mKeywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Acts only when a key event with ACTION_DOWN accompanies the action; a null event
				// does nothing, and returning false leaves default editor handling in place.
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					String searchText = mKeywordInput.getText().toString().trim();
					if (searchText.length() == 0)
					{
						mSearchList.loadAllCompany();
					}
					else if (searchText.indexOf("http://") == 0 || searchText.indexOf("www.") == 0)
					{
						if(searchText.indexOf("www.") == 0)
						{
							searchText = "http://" + searchText;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(searchText));
						intent.setClass(getActivity(), BrowserActivity.class);
						startActivity(intent);
					}
					else
					{
						mSearchList.startSearch(mKeywordInput.getText().toString().trim());
					}
				}
				return false;
			}
		});
		
		
		//Find the list view
		//Load all company from database and show
		mListView = (ListView)view.findViewById(R.id.search_result_list);
		// The first view creation builds the list and loads all companies; later ones on the same
		// fragment instance only attach the existing SearchList to the new ListView.
		if (mSearchList == null)
		{
			mSearchList = new SearchList(getActivity(), mListView);
			mSearchList.loadAllCompany();
		}
		else
		{
			mSearchList.Attach(mListView);
		}
		// SearchList is a TextWatcher, so it also receives every edit to the field.
		mKeywordInput.addTextChangedListener(mSearchList);
		
		//Update the search input placeholder
		int resId = R.string.company_name_or_url;
		mKeywordInput.setHint(resId);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v(TAG, "onActivityCreated");
	    super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mSearchList.OnDestroySearchList();
	}
	
}
