/*
 * Answers company searches either from memory or from the server. It registers itself with the
 * company data provider and keeps that provider's item list once the last page arrives, so a
 * keyword search can filter that list and answer the caller at once. Without that list, and for
 * every category search, it starts the SEARCH_COMPANY loader through the activity's LoaderManager,
 * whose callback converts the server response and reports to the stored receiver. Only one server
 * search runs at a time: mReceiver stays set until a result or error is delivered or cancelsearch
 * clears it, and requests made in the meantime are ignored.
 */
package com.sellara.loaddata;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.hyperaware.android.talk.concurrency.loader.ResultOrException;
import com.sellara.Config;
import com.sellara.Constants;
import com.sellara.SearchLoader;
import com.sellara.epg.Content;
import com.sellara.epg.ContentPage;
import com.sellara.epg.ContentResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchCompanyLoader implements ContentDataReceiver{

    private String mSearchKeyword = "";
    private int mCategoryID = 0;
    private ContentDataReceiver mReceiver = null;
    private List<ContentItem> mAllCompanyData = null;
    private ContentDataProvider mAllCompany = null;
    
    public SearchCompanyLoader (ContentDataProvider AllCompany) {
        mAllCompany = AllCompany;
    }


    public int ID() {
          return Constants.LoaderID.SEARCH_COMPANY_ID;
    }
    
    public boolean StartSearch(String keyWord,FragmentActivity context,
            ContentDataReceiver receiver){
        boolean result = false;
        
        // Registers this object with the company provider so ReceiveData can fill mAllCompanyData
        // once the provider has the last page.
        mAllCompany.requestdata(this);
        if(mAllCompanyData != null) {
            ContentData rdata = new ContentData();
            rdata.items = new ArrayList<ContentItem> ();
            rdata.totalPage = 1;
            rdata.pageNum = 1;
            for(ContentItem c: mAllCompanyData) {
                // Case-sensitive substring match: the keyword "Tea" matches "Green Tea Co" but not
                // "tea house", and an empty keyword matches every company.
                if(c.Name.indexOf(keyWord) >= 0) {
                    rdata.items.add(c);
                }
            }
            
            receiver.ReceiveData(rdata,ID());
            // true only when the answer was given here; on the server path false is returned and
            // the answer arrives later through the receiver.
            result = true;
        } else {
            // While a server search is pending, the new request is dropped and its receiver is
            // never called.
            if (mReceiver == null){
                mReceiver = receiver;
                // The search fields are set before restartLoader because onCreateLoader reads them
                // when it builds the SearchLoader.
                mCategoryID = 0;
                mSearchKeyword = keyWord;
                context.getSupportLoaderManager().restartLoader (Constants.LoaderID.SEARCH_COMPANY, null, new SearchCompanyLoader.LoadFromServerCallback(context));
            }
        }
        
        return result;
    }
     
    public boolean StartSearch(int categoryID,FragmentActivity context,
            ContentDataReceiver receiver){
        boolean result = false;
        if (mReceiver == null){
            mReceiver = receiver;
            mCategoryID = categoryID;
            mSearchKeyword = "";
            context.getSupportLoaderManager().restartLoader (Constants.LoaderID.SEARCH_COMPANY, null, new SearchCompanyLoader.LoadFromServerCallback(context));
        }
        // Always false; any answer comes later through the receiver.
        return result;
    }
    
    public void DestroyLoader () {
        cancelsearch();
    }
    
    public void cancelsearch(){
        mReceiver = null;
    }
    
    @Override
    public void ReceiveData(ContentData data, int id) {
        // Only the final page is kept, so a partly loaded company list is never searched; with
        // totalPage 3 the list is stored when pageNum reaches 3.
        if(data.totalPage == data.pageNum) {
            mAllCompanyData = data.items;
        }
    }

    @Override
    public void ReceiveError(Exception exp, int providerID) {
    }
    
    /**
     * 在线程中异步处理搜索请求 通过加载器ID 13调用
     */
    private class LoadFromServerCallback implements LoaderManager.LoaderCallbacks<ResultOrException<ContentResponse, Exception>> {
        
        FragmentActivity mActivity = null;
        
        public LoadFromServerCallback(FragmentActivity activity) {
            mActivity = activity;
        }
        @Override
        public Loader<ResultOrException<ContentResponse, Exception>> onCreateLoader(
                int id, Bundle bundle) {
            
             return new SearchLoader(mActivity, mSearchKeyword, 0, mCategoryID);
        }

        /**
         * 服务器端向客户端回传数据时通过调用onLoadFinished接口实现
         */
        @Override
        public void onLoadFinished(
                Loader<ResultOrException<ContentResponse, Exception>> loader,
                ResultOrException<ContentResponse, Exception> result) {
            // Success means a non-null response with result code "0"; anything else, including a
            // null response, goes to ReceiveError with the loader's exception. mReceiver is
            // cleared after either delivery so the next StartSearch can start a new server search.
            if (mReceiver != null &&
                    result.getResult () != null &&
                    result.getResult ().getResultCode().equals ("0")) {
                ContentData data = new ContentData();
                data.items = LoadFromServer(result.getResult());
                mReceiver.ReceiveData(data, SearchCompanyLoader.this.ID());
                mReceiver = null;
            } else if (mReceiver != null) {
                mReceiver.ReceiveError(result.getException (), SearchCompanyLoader.this.ID());
                mReceiver = null;
            }
        }
        
        public List<ContentItem> LoadFromServer(ContentResponse result) {
            List<ContentItem> data = new ArrayList<ContentItem> ();
            ContentPage page = result.getPage ();
            if (page != null && page.getItems () != null) {
                for (Content c : page.getItems ()) {
                    ContentItem item = ContentItem.FromEPGContent (c);
                    String iconUrl = c.getIconUrl ();
                    // A missing or empty icon URL gets the default drawable; any other value is
                    // made absolute by prefixing the server image base.
                    if (iconUrl == null || iconUrl.length () == 0) {
                        item.Icon = Constants.Default.drawable_icon;
                    } else {
                        item.Icon = Config.ServerConfig.Img_Uri_Base + iconUrl;
                    }
                    data.add (item);
                }
            }
            return data;
        }
        @Override
        public void onLoaderReset(
                Loader<ResultOrException<ContentResponse, Exception>> loader) {
            
        }
    }
}
