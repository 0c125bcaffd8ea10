/*
 * Builds the app's server addresses and settings once, when the class loads, from values that
 * PropertiesUtil reads. Static initializers run in source order, so each derived field is computed
 * after the fields it reads. SiteUrl and SingleSite come from "siteurl". SERVER, SERVER_EPG and
 * Server_UBSC come from "serverip" plus optional ports. The toolbar style and domainName fall back
 * to defaults when their keys are missing.
 */
package com.sellara.res;

import com.dalretra.mdm.util.PropertiesUtil;

public class ProductConfig {
	public static final String TOOL_BAR_CAN_TO_COMMENT = "1"; //工具条中，能否对url进行评论操作标志 , 1：可以， 2：不可以
    public static String SiteUrl = null;
    static{
    	String siteurl = PropertiesUtil.readValue("siteurl");
    	if(siteurl != null && !siteurl.startsWith("http://")){
    		SiteUrl = "http://" + siteurl;
    	}else{
    		SiteUrl = siteurl;
    	}
    }
	/**
	 * Declared after the block above, so SiteUrl has already been set when this runs. It is true
	 * only for a non-null, non-empty SiteUrl.
	 */
	public static final boolean SingleSite = SiteUrl != null && SiteUrl.length()>0;  //指定站点标志
	
	public static final String SERVERIP = PropertiesUtil.readValue("serverip");
	public static String SERVER = null;
	public static final String SERVER_EPG;
	public static String Server_UBSC = null;
	static {
		String port = PropertiesUtil.readValue("server_port");
		if(port!=null && port.length()>0){
			SERVER = "http://"+SERVERIP+":"+port;
		}else{
			SERVER = "http://"+SERVERIP;
		}
		SERVER_EPG = SERVER + "/epg";
		
		// The port variable is reused for "ubsc_port", so Server_UBSC does not depend on
		// server_port, only on the shared host.
		port = PropertiesUtil.readValue("ubsc_port");
		if(port!=null && port.length()>0){
			Server_UBSC = "http://"+SERVERIP+":"+port+"/ubsc";
		}else{
			Server_UBSC = "http://"+SERVERIP+"/ubsc";
		}
	}
	
	public static final String PROVIDER_AUTHORITY = PropertiesUtil.readValue("provider_authority");
	public static final String APP_ID = PropertiesUtil.readValue("appid"); //应用唯一编号
	public static final String DOWNLOAD_FOLDER = PropertiesUtil.readValue("download_folder"); // 缓存路径
	public static final String SiteID = PropertiesUtil.readValue("siteid"); //频道id
	public static final String MONITOR_PARTNER_ID = PropertiesUtil.readValue("monitor_partner_id"); //监控云平台的合作方编号
	public static final String MONITOR_ACCESS_KEY_SECRET = PropertiesUtil.readValue("monitor_access_key_secret"); //监控云平台的合作方密钥
	public static String toolbarStyle = null; //工具条控件的样式  1:样式1   2：样式2
	
	public static String domainName = null;
	 static {
		 // A present flag is trimmed before use, so " 2 " gives "2". A missing flag gives style
		 // "1".
		 if(PropertiesUtil.readValue("toolbar_flag")!=null && !PropertiesUtil.readValue("toolbar_flag").equals(null)){  
			 toolbarStyle =PropertiesUtil.readValue("toolbar_flag").trim();
		  }else{
			  toolbarStyle ="1";
		  }
		 String dn = PropertiesUtil.readValue("domainName");
		 // A missing or empty domainName falls back to SERVERIP, which is declared above and is
		 // already set.
		 if(dn == null || dn.isEmpty()){
			 domainName = SERVERIP;
		  }else{
			  domainName = dn;
		  }
		 
	 }

	
	
}
