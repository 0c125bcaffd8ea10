package com.sellara.epg;

import java.util.HashMap;
import java.util.Map;

/**
 * One EPG content item (Gson). categoryid stays -1 when the server sends none.
 */
public class Content {
	private String id;
	private String name;
	private String description;
	private String iconUrl;
	private String actionUrl;
	private int categoryid = -1;
	private Map<String, String> extendedAttr = new HashMap<String, String>();
	private Content subContent;
	private String txt;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public Map<String, String> getExtendedAttr() {
		return extendedAttr;
	}

	public Content getSubContent() {
		return subContent;
	}

	public String gettxt() {
		return txt;
	}
}
