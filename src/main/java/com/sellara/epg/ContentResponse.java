package com.sellara.epg;

/**
 * Answer of contentlist.do and search.do (Gson).
 */
public class ContentResponse {
	private String resultCode;
	private String resultMsg;
	private ContentPage page;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public ContentPage getPage() {
		return page;
	}

	public void setPage(ContentPage page) {
		this.page = page;
	}
}
