/*
 * Filters a company list held by a separate provider by substring match on item names, answering
 * either at once or when that provider delivers. StartSearch always requests the data; if a full
 * list is already cached the result goes straight to the caller, otherwise the keyword and
 * receiver are parked until ReceiveData brings the last page. Only one pending search is kept, so
 * a second StartSearch before delivery replaces the first.
 */
package com.sellara.loaddata;

import com.sellara.Constants;

import java.util.ArrayList;
import java.util.List;

public class SearchCompanyLocally implements ContentDataReceiver
{
	private String mSearchKeyword="";
	private ContentDataReceiver mReceiver =null;
	private List<ContentItem> mAllCompanyData=null;
	private ContentDataProvider mAllCompany=null;
	
	public SearchCompanyLocally(ContentDataProvider allCompany)
	{
		mAllCompany = allCompany;
	}
	
	public int ID()
	{
		return Constants.LoaderID.SEARCH_COMPANY_ID;
	}
	
	public boolean StartSearch(String keyWord,ContentDataReceiver receiver)
	{
		boolean ret = false;
		mAllCompany.requestdata(this);
		if(mAllCompanyData!=null)
		{
			ContentData searchItems = SearchCompany(keyWord);
			receiver.ReceiveData(searchItems, ID());
			ret =true; 
		}
		else
		{
			mReceiver = receiver;
			mSearchKeyword = keyWord;
			ret = false;
		}
		return ret;
	}
	
	private ContentData SearchCompany(String keyWord)
	{
		ContentData data=new ContentData();
		data.items = new ArrayList<ContentItem>();
		data.totalPage = 1;
		data.pageNum = 1;
		for(ContentItem item : mAllCompanyData)
		{
			// Case-sensitive substring match on Name; every hit is kept, in list order, on one
			// page.
			if (item.Name.indexOf(keyWord)<0) continue;
			data.items.add(item);
		}
		return data;
	}
	public void DestroyLoader()
	{
		cancelsearch();
	}
	public void cancelsearch()
	{
		mReceiver = null;
	}

	@Override
	public void ReceiveData(ContentData data, int providerID) 
	{
		// Only a response whose page number equals its page count is cached; earlier pages are
		// ignored.
		if(data.totalPage==data.pageNum)
		{
			mAllCompanyData = data.items;
			if(mReceiver !=null)
			{
				mReceiver.ReceiveData(SearchCompany(mSearchKeyword), ID());
				mReceiver = null;
			}
		}
	}

	@Override
	public void ReceiveError(Exception exp, int providerID) {
	}
}
