/*
 * Gson target for the login reply. Ubsc.login fills each field by its JSON name, and fields absent
 * from the reply stay null.
 */
package com.sellara.ubsc;

import java.util.ArrayList;
import java.util.Map;

public class LoginResponse {
	public String retcode;
	public String retdesc;
	public String userid;
	public String realname;
	public String usertoken;
	public String cardNo;
	public String headimg;
	public String groupid;
	public String tdc_img; //二维码url
	public String extinfo;
	public String intro;
	public ArrayList<String> appIds;
	public String appId;
	public Map<String,String> config;
}
