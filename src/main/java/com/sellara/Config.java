/*
 * Holds the app's shared runtime settings as public static fields grouped into nested classes:
 * values reported by the server, values kept on the device, channel ids, base URIs built from
 * ProductConfig, and the current user's details. None of the fields is final, so any code may read
 * or overwrite them, and the values last only as long as the process.
 */
package com.sellara;

import com.sellara.res.ProductConfig;

public class Config {
	public static class ConfigOnServer {
		public static String DataVersion = "";
		public static String AppVersion = "";
		public static String AboutText = "";
		public static String AboutUrl = "";
		/**
		 * Starts as Constants.Epg.MODE_MALL, the number 1, until something assigns a server value.
		 */
		public static int ServerMode = Constants.Epg.MODE_MALL;
		public static String UserManual = "";
		public static String UserManualUrl = "";		
	}

	public static class ConfigLocal {
		public static String AppVersion = "";
		public static String DataVersion = "";
		public static int AppDataVersion = 0;
		public static String SkipUpdateAppVersion = "";
		public static String CompanyDataVersion = "";
		public static String AdsDataVersion = "";
		public static String RecommendDataVersion = "";
		public static String CategroryDataVersion = "";
		public static String ConfigExDataVersion = "";
		public static String AboutText = "";
		public static String UserManual = "";
		public static String splash_for_mode_mall = "";
		public static boolean IsFirstLunch = false;
		public static int AppMode = Constants.Launch.APPLICATION_MODE_SELLARA;
		public static String DefaultCompany = "";
		public static String Splash = "";
		public static boolean Inc_Mode =false;
	}
	
	public static class ChannelID {
		/**
		 * Every channel id starts as Constants.ChannelID.INVALID_CHANNEL_ID, the string "0".
		 */
		public static String Advertisement = Constants.ChannelID.INVALID_CHANNEL_ID;
		public static String Recommand_Site = Constants.ChannelID.INVALID_CHANNEL_ID;
		public static String Company = Constants.ChannelID.INVALID_CHANNEL_ID;
		public static String Category = Constants.ChannelID.INVALID_CHANNEL_ID;
		public static String Artical = Constants.ChannelID.INVALID_CHANNEL_ID;
	}

	public static class ServerConfig {
		public static String Img_Uri_Base = ProductConfig.SERVER + "/img";
		public static String RQS_Uri_Base = "http://" + ProductConfig.SERVERIP + "/qrs";
	}

	public static class User {
		/**
		 * CommentActivity treats the user as logged in only when User_ID and User_Name are both
		 * non-empty, so these empty defaults count as logged out.
		 */
		public static String User_Name="";
		public static String User_Token="";
		public static String User_ID="";
		public static String User_Pwd="";
		public static String User_version="";
		public static String User_source="";
		public static String User_plaform="";
		public static String User_iconimg="";
		public static String User_tdcimg="";
	}
}
