/*
 * Fetches a channel's content from the EPG service page by page and turns Content records into
 * ContentItem objects.
 */
package com.sellara.loaddata;

import com.sellara.Config;
import com.sellara.Constants;
import com.sellara.epg.Content;
import com.sellara.epg.ContentPage;
import com.sellara.epg.ContentResponse;
import com.sellara.epg.Epg;
import com.sellara.epg.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContentListHelper {
	/**
	 * Returns every item of the channel as a list; any failure discards the pages already
	 * gathered.
	 */
	public  static List<Content> GetContentListAll(String channelID) throws HttpException,IOException,EpgResultError
	{
		List<Content> datalist = new ArrayList<Content>();
		int pageNum = 0;
		do{
			ContentResponse contents = GetContentList(channelID,pageNum + 1,Constants.Epg.PAGE_SIZE);
			if(contents.getResultCode().equals("0")){
				ContentPage page = contents.getPage();
				if(page != null && page.getItems() != null)
				{
					for(Content c : page.getItems())
					{
						datalist.add(c);
					}
					// The next request asks for the server's reported page number plus one; with
					// totalPage 3, the loop stops right after page 3. A null page or a null item
					// list also ends the loop.
					pageNum = page.getPageNum();
					if(pageNum >= page.getTotalPage())
					{
						// Finished
						break;
					}
				}
				else{
					break;
				}
			}
			else
			{
				// A result code other than "0" aborts the whole fetch.
				throw new EpgResultError(contents.getResultCode(),contents.getResultMsg());
			}
		}while(true);
		return datalist;
	}
    public static ContentResponse GetContentList(String channelID,int pagenum,int pagesize) throws HttpException,IOException{
        // Requests the rate, IncMode and splash extended attributes, which
        // ContentItem.FromEPGContent partly reads, and sends the stored user token and name.
        return Epg.getContentList(channelID,1,"rate,IncMode,splash",1,pagesize,pagenum,Config.User.User_Token,Config.User.User_Name,"");
    }
	public static List<ContentItem> ContentToItem(List<Content> pList){
		List<ContentItem> pItems = new ArrayList<ContentItem>();
		for(Content c:pList){
			ContentItem item = ContentItem.FromEPGContent(c);
			pItems.add(item);
		}
		return pItems;
	}
}
