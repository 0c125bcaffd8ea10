/*
 * Holds one page of content items with its page number and page count; the empty constructor
 * leaves items null.
 */
package com.sellara.loaddata;

import java.util.List;

public class ContentData{
	public List<ContentItem>items;
	public int pageNum;
	public int totalPage;
	public ContentData(List<ContentItem> items,int page,int totalpage){
		this.items = items;
		this.pageNum = page;
		this.totalPage = totalpage;
	}
	public ContentData()
	{
		items = null;
		pageNum = 0;
		totalPage = 0;
	}
}
