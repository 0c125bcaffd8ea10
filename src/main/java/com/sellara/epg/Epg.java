/*
 * Static wrappers over the EPG server's HTTP endpoints: each method builds a Client on a path
 * under ProductConfig.SERVER_EPG, adds request parameters by name, calls get() for the response
 * text and parses it with a fresh Gson into a response class. No state is kept between calls, so
 * the methods can be called in any order. Failures in the request surface as the declared
 * IOException or HttpException.
 */
package com.sellara.epg;

import com.google.gson.Gson;
import com.sellara.res.ProductConfig;

import java.io.IOException;

public class Epg {
	
	//获取频道信息
	public static ChannelResponse channels(String channelId, int action, int type, int level,
			String appId, String usertoken, String userid, String jsoncallback) throws HttpException, IOException {
		// Requests channel.do. channelId, userid, usertoken and jsoncallback are sent only when
		// non-null and non-empty, while action, type, level and appId are always sent.
		Client client = new Client(ProductConfig.SERVER_EPG + "/channel.do");
		
		if ((null != channelId) && (channelId.length() > 0)) {
			client.addUrlParam("channelId", channelId);
		}		
		client.addUrlParam("action", action);
		client.addUrlParam("type", type);
		client.addUrlParam("level", level);
		client.addUrlParam("appId", appId);
		if ((null != userid) && (userid.length() > 0)) {
			client.addUrlParam("userid", userid);
		}
		if ((null != usertoken) && (usertoken.length() > 0)) {
			client.addUrlParam("usertoken", usertoken);
		}
		if ((null != jsoncallback) && (jsoncallback.length() > 0)) {
			client.addUrlParam("jsoncallback", jsoncallback);
		}
		
		// A body that isn't valid JSON for ChannelResponse makes Gson throw its own unchecked
		// exception rather than one of the declared ones.
		String json = client.get();
		return new Gson().fromJson(json, ChannelResponse.class);
	}
	
	public static Page<Object> complex(String url, String usertoken, String userid, String jsoncallback) {
		return null;
	}
	
	//获取影片列表
	public static ContentResponse getContentList(String channelId, int action, String extendedAttr, int transFlag, int pageSize, int pageNum, String usertoken, String userid, String jsoncallback) throws HttpException, IOException {
		// Only channelId is optional here. usertoken, userid and jsoncallback are handed to the
		// client even when null or empty, and pageNum with pageSize select the page.
		Client client = new Client(ProductConfig.SERVER_EPG + "/contentlist.do");
		if ((null != channelId) && (channelId.length() > 0)) {
			client.addUrlParam("channelId", channelId);
		}		
		client.addUrlParam("action", action);
		client.addUrlParam("extendedAttr", extendedAttr);
		client.addUrlParam("transFlag", transFlag);
		client.addUrlParam("pageNum", pageNum);
		client.addUrlParam("pageSize", pageSize);
		client.addUrlParam("usertoken", usertoken);
		client.addUrlParam("userid", userid);
		client.addUrlParam("jsoncallback", jsoncallback);
		
		String json = client.get();
		return new Gson().fromJson(json, ContentResponse.class);

	}
	
	/**
	 * Adds contentUrl as a path segment after the server base instead of naming a fixed endpoint,
	 * so the request target comes entirely from the caller's string.
	 */
	public static ContentViewResponse getContentView(String contentUrl) throws HttpException, IOException{
		Client client = new Client(ProductConfig.SERVER_EPG);
		client.addPathSegment(contentUrl);
		String json = client.get();
		return new Gson().fromJson(json, ContentViewResponse.class);
	}
	
	//获取影片详情
	public static ContentViewResponse getContentView(String channelId, String contentId) throws HttpException, IOException {
	
		// Parses into the same ContentViewResponse as the overload above but addresses
		// contentView.do by id. channelId is skipped when null or empty.
		Client client = new Client(ProductConfig.SERVER_EPG + "/contentView.do");
		
		if ((null != channelId) && (channelId.length() > 0)) {
			client.addUrlParam("channelId", channelId);
		}
		client.addUrlParam("contentId", contentId);
		
		String json = client.get();
		return new Gson().fromJson(json, ContentViewResponse.class);
	}
	
	//搜索影片
	public static ContentResponse searchContent(String keywords, String channelId, int categoryId, String appId, int categoryType, int sortBy, String extendedAttr, String searchAttr, int pageNum, int pageSize, String usertoken, String userid, String jsoncallback)throws HttpException, IOException {	
		Client client = new Client(ProductConfig.SERVER_EPG + "/search.do");
		// Keyword and category search are exclusive: a categoryId of 0 sends keywords, and any
		// other value sends categoryId and drops keywords. For example, categoryId 12 searches
		// category 12 whatever keywords holds.
		if(categoryId == 0)
			client.addUrlParam("keywords", keywords);
		else
			client.addUrlParam("categoryId", categoryId);
		client.addUrlParam("channelId", channelId);
		client.addUrlParam("appId", appId);
		client.addUrlParam("sortBy", sortBy);
		client.addUrlParam("extendedAttr", extendedAttr);
		client.addUrlParam("searchAttr", searchAttr);
		client.addUrlParam("pageNum", pageNum);
		client.addUrlParam("pageSize", pageSize);
		client.addUrlParam("usertoken", usertoken);
		client.addUrlParam("userid", userid);
		client.addUrlParam("jsoncallback", jsoncallback);
		
		String json = client.get();
		
		return new Gson().fromJson(json ,ContentResponse.class);
	}
	
	
	public static ContentResponse searchCompany(String keywords, int channelId, int categoryId, String appId, int categoryType, int sortBy, String extendedAttr, String searchAttr, int pageNum, int pageSize, String usertoken, int userid, String jsoncallback)throws HttpException, IOException {	
		// Shares search.do with searchContent but always sends keywords, passes channelId and
		// userid as ints, and adds categoryType, which searchContent does not send.
		Client client = new Client(ProductConfig.SERVER_EPG + "/search.do");
		client.addUrlParam("keywords", keywords);
		client.addUrlParam("channelId", channelId);
		client.addUrlParam("appId", appId);
		client.addUrlParam("categoryType", categoryType);
		client.addUrlParam("sortBy", sortBy);
		client.addUrlParam("extendedAttr", extendedAttr);
		client.addUrlParam("searchAttr", searchAttr);
		client.addUrlParam("pageNum", pageNum);
		client.addUrlParam("pageSize", pageSize);
		client.addUrlParam("usertoken", usertoken);
		client.addUrlParam("userid", userid);
		client.addUrlParam("jsoncallback", jsoncallback);
		
		
		String json = client.get();
		
		return new Gson().fromJson(json ,ContentResponse.class);
		
		
		
		
	}
	
	
	public static CategoryResponse getCategory(String categoryId, String type,String action, String level,String appId,String usertoken,String userid, String jsoncallback)throws HttpException, IOException {	
		// All category parameters arrive as strings and are passed through unchanged. No result
		// code is checked here; CategoryLoaderConfig.LoadFromServer does that.
		Client client = new Client(ProductConfig.SERVER_EPG + "/category.do");
		client.addUrlParam("categoryId", categoryId);
		client.addUrlParam("type", type);
		client.addUrlParam("action", action);
		client.addUrlParam("level", level);
		client.addUrlParam("appId", appId);
		client.addUrlParam("usertoken", usertoken);
		client.addUrlParam("userid", userid);
		client.addUrlParam("jsoncallback", jsoncallback);
		
		String json = client.get();
		
		return new Gson().fromJson(json ,CategoryResponse.class);
		
		
		
		
	}
	

}
