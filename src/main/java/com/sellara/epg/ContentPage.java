package com.sellara.epg;

/**
 * One page of a content list or a search (Gson). pageNum counts from 1.
 */
public class ContentPage {
	private int count;
	private int pageNum;
	private int totalPage;
	private Content[] items;

	public void setCount(int count) {
		this.count = count;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public Content[] getItems() {
		return items;
	}

	public void setItems(Content[] items) {
		this.items = items;
	}
}
