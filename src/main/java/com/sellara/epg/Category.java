package com.sellara.epg;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the category tree (Gson). subCategory is never null.
 */
public class Category {
	private int categoryId;
	private String name;
	private List<Category> subCategory = new ArrayList<Category>();

	public int getCategoryId() {
		return categoryId;
	}

	public String getName() {
		return name;
	}

	public List<Category> getSubCategory() {
		return subCategory;
	}
}
