package com.sellara.epg;

import java.util.List;

/**
 * Answer of category.do (Gson).
 */
public class CategoryResponse {
	private String resultCode;
	private String resultMsg;
	private List<Category> category;

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public List<Category> getCategory() {
		return category;
	}
}
