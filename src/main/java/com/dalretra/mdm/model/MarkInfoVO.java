/*
 * Serializable description of one map marker: its name, latitude and longitude as floats, snippet
 * text, icon size and icon url, and a longer description, all filled by one constructor and
 * exposed as public fields.
 */
package com.dalretra.mdm.model;

import java.io.Serializable;

public class MarkInfoVO implements Serializable {
	private static final long serialVersionUID = 325913715860194924L;
	public String name;
	public float latitude;
	public float longitude;
	public String snippet;
	public int iconWidth;
	public int iconHeight;
	public String iconUrl;
	public String description;
	
	public MarkInfoVO(String name, float latitude, float longitude,
			String snippet, int iconWidth, int iconHeight, String iconUrl,
			String description) {
		super();
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.snippet = snippet;
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;
		this.iconUrl = iconUrl;
		this.description = description;
	}
}
