package com.sellara.epg;

/**
 * Answer of contentView.do (Gson).
 */
public class ContentViewResponse {
	private String resultCode;
	private String resultMsg;
	private Content content;

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public Content getContent() {
		return content;
	}
}
