/*
 * Runs a company content search on a background executor and returns either the response or the
 * exception it met. A page number of 0 fetches every result page through SearchAll and merges them
 * into one page. Any other number fetches that single page of Constants.Epg.PAGE_SIZE items.
 */
package com.sellara;

import android.content.Context;
import android.util.Log;

import com.hyperaware.android.talk.concurrency.loader.ExecutorServiceLoader;
import com.hyperaware.android.talk.concurrency.loader.ResultOrException;
import com.sellara.epg.Content;
import com.sellara.epg.ContentPage;
import com.sellara.epg.ContentResponse;
import com.sellara.epg.Epg;
import com.sellara.epg.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchLoader extends ExecutorServiceLoader< ContentResponse > {
	private  String keyword ;
    private  int pageNum ;
	private int categoryId;
    private static final String TAG = "SearchLoader";
	public SearchLoader(Context context, 
			String keyword, int pageNum, int categoryId) {
		super(context);
		this.keyword = keyword ;
		this.pageNum = pageNum ;
		this.categoryId = categoryId;
	}
	
	// fetches every result page (100 per request) and merges them into a single page
	public static ContentResponse SearchAll(String keyword, int categoryId) 
			 throws HttpException, IOException {
		ContentResponse contents = null;
		List< Content > datalist = new ArrayList<Content>();
		
		ContentResponse cp = new ContentResponse();
	    ContentPage pg = null;
		int pagenum = 0, total = 0;
		// Requests pages of 100 until the server's page number reaches its total or a reply has no
		// page or items; a total of 3 asks for pages 1, 2 and 3. The result code and message come
		// from the last reply that had items.
		do{				
			contents = Epg.searchContent(keyword,
				Config.ChannelID.Company,				
				categoryId,
				Constants.Epg.APP_ID, 				
				1,  				
				2, 
				"rate,IncMode", 
				"", 
				/*pageNum*/ pagenum + 1, 
				/*pageSize*/100,
				Config.User.User_Token,
				Config.User.User_Name,
				""
				);
			ContentPage page = contents.getPage();
			if(page == null || page.getItems() == null )
				break;
			cp.setResultCode(contents.getResultCode());
			cp.setResultMsg(contents.getResultMsg());
			
			for(Content c : page.getItems()) {				
				datalist.add(c);
			}
			pagenum = page.getPageNum(); total = page.getTotalPage();
		}while(pagenum < total);
		// The merged page reports page 1 of 1. If the first reply has no page, it is empty with
		// count 0 and no result code is set.
		pg = new ContentPage();
		pg.setCount(datalist.size());
		pg.setPageNum(1);
		pg.setTotalPage(1);
		
		Content[] c = new Content[datalist.size()];
		pg.setItems(datalist.toArray( c));
		cp.setPage(pg);
		return cp;
	}

	@Override
	public ResultOrException<ContentResponse, Exception> loadInBackground() {
		Log.v(TAG, "SearchLoader.loadInBackground");
		ResultOrException<ContentResponse, Exception> ret;
		ContentResponse contents = null ;
	    try {
	    	// pageNum 0 selects the merged full search.
	    	if(pageNum == 0)
	    	    contents = SearchAll(keyword, categoryId);
	    	else {
	    	    contents = Epg.searchContent(keyword,
				Config.ChannelID.Company,				
				categoryId,
				Constants.Epg.APP_ID, 				
				1,  				
				2, 
				"rate,IncMode", 
				"", 
				/*pageNum*/ pageNum, 
				/*pageSize*/Constants.Epg.PAGE_SIZE,
				Config.User.User_Token,
				Config.User.User_Name,
				""
				) ;
	    	}
	    	
		    // IO and HTTP failures come back inside ResultOrException instead of being thrown;
		    // other exceptions are not caught here.
		    ret = new ResultOrException<ContentResponse, Exception>(contents);
		} catch (IOException e) {
			e.printStackTrace();
			ret = new ResultOrException<ContentResponse, Exception>(e);
		} catch ( HttpException e )
        {
            e.printStackTrace();
            ret = new ResultOrException<ContentResponse, Exception>(e);
        }
		
		return ret ;
	}

}
