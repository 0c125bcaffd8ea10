/*
 * Shows a keyword field over a company list and lets the user pick a company, with SearchList
 * doing the loading and row handling in select mode. The company loader is started before the list
 * is built. Typing reaches SearchList through its TextWatcher, and the editor action runs a full
 * load or a trimmed search. Pending loads are cancelled when the activity is destroyed.
 */
package com.sellara;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.LoaddataBackground;

public class SelectCompanyActivity extends FragmentActivity {
	private EditText mKeywordInput = null;
	private ListView mListView = null;
	private SearchList mSearchList = null;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		ActivityManager.OnActivityCreate(this);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.search_fragment);
	    mKeywordInput = (EditText)findViewById(R.id.keyword_input);
	    // react only to the key press (ACTION_DOWN) of an editor action
	    mKeywordInput.setOnEditorActionListener( new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(event != null  && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					// Whitespace-only input counts as empty and loads the full list, while
					// SearchList's onTextChanged works on the untrimmed text.
					if(mKeywordInput.getText().toString().trim().length() == 0)
						mSearchList.loadAllCompany();
					else
					    mSearchList.startSearch(mKeywordInput.getText().
							 toString().trim());
				}
				// Returning false leaves the action to the default handling as well.
				return false;
			}
	    	
	    });
	    
	    mListView = (ListView)findViewById(R.id.search_result_list);	 
	    
	    LoaddataBackground.Instance().StrartCompanyLoader(this);
	    mSearchList = new SearchList(this, mListView);
	    mListView.setOnScrollListener(mSearchList);
	    // Must be set before the text listener is attached, since each text change chooses local
	    // or remote search by this flag.
	    mSearchList.mSelectCompany = true;
	    mKeywordInput.addTextChangedListener(mSearchList);
        mKeywordInput.requestFocus();
        mKeywordInput.setHint(R.string.input_company_name);
        // pop up the soft keyboard
        InputMethodManager im = (InputMethodManager)
			   getSystemService( Context.INPUT_METHOD_SERVICE );  
       im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
    		InputMethodManager.HIDE_NOT_ALWAYS );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();				
		ActivityManager.OnActivityDestoryed(this);
		// Cancels this list's remote search and company request so no results are delivered after
		// the activity is gone.
		mSearchList.OnDestroySearchList();
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	
}
