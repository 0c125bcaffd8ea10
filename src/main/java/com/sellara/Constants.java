/*
 * Collects the app's fixed values: a fetch interval, display strings and mode numbers for the
 * server-driven setup, numeric loader ids, and key strings for data versions, ads, fetch times,
 * user details, channel ids and launch settings. Several key groups carry a PreferenceName beside
 * their keys, and many keys share their text with the matching Config field, such as
 * Data.AppVersion and Config.ConfigLocal.AppVersion. Everything here is static final, so these
 * values can be read from anywhere without an instance.
 */
package com.sellara;

import com.sellara.res.ProductConfig;

public class Constants {
	/**
	 * 10 * 60 * 1000 is 600000, ten minutes when read as milliseconds; the product is computed in
	 * int, where it fits, and then widened to long.
	 */
	public static final long FETCH_SERVER_INTERNAL = 10 * 60 * 1000;
	/**
	 * Passed as the duration argument to Toast.makeText.
	 */
	public static final int TOAST_DURATION = 3000;

	public static class Epg {
		public static final String APP_ID = ProductConfig.APP_ID;
		public static final String APP_VERSION_NAME = "Android客户端版本";
		public static final String CLIENT_MODE_NAME = "客户端模式";
		public static final String ABOUTL_NAME = "关于我们";
		public static final String USER_MANUAL_NAME = "使用说明";
		public static final String DATA_VERSION_NAME = "站点版本";
		public static final String EPG_SERVER = "epgserver";
		public static final String IMG_SERVER = "imgserver";
		/**
		 * SUCCESS is the string "0", not a number, so checks against it need String.equals rather
		 * than ==.
		 */
		public static final String SUCCESS = "0";

		public static final String CATEGORY_CHANNEL_NAME = "分类图片";
		public static final String COMPANY_CHANNEL_NAME = "企业";
		public static final String RECOMMANDED_SITE_CHANNEL_NAME = "推荐企业";
		public static final String AD_CHANNEL_NAME = "推荐文章";
		public static final String ARTICLE_CHANNEL_NAME = "文章";
		public static final int PAGE_SIZE = 30;

		/**
		 * Each mode has a name and a number: "site" pairs with MODE_SITE 0 and "mall" with
		 * MODE_MALL 1, which is the default of Config.ConfigOnServer.ServerMode.
		 */
		public static final String MODE_SITE_NAME = "site";
		public static final String MODE_MALL_NAME = "mall";
		public static final int MODE_SITE = 0;
		public static final int MODE_MALL = 1;
	}

	public static class LoaderID {
		/**
		 * The loader numbers, together with MICROSITE_RECOMMENDATION_CHECK_LOCAL_DATA, cover 1 to
		 * 17 with no repeats; a new loader id needs a value outside that range to stay unique.
		 */
		public static final int MICROSITE_RECOMMENDATION_FROM_SERVER = 7;
		public static final int MICROSITE_RECOMMENDATION_FROM_CURSOR = 8;
		public static final int MICROSITE_RECOMMENDATION_SAFE_TODB = 9;
		public static final int MICROSITE_ADS_FROM_SERVER = 10;
		public static final int MICROSITE_ADS_FROM_CURSOR = 11;
		public static final int MICROSITE_ADS_SAFE_TODB = 12;
		public static final int CATEGORY_FROM_SERVER = 1;
		public static final int CATEGORY_FROM_CURSOR = 2;
		public static final int CATEGORY_SAFE_TODB = 3;
		public static final int COMPANY_FROM_SERVER = 4;
		public static final int COMPANY_FROM_CURSOR = 5;
		public static final int COMPANY_SAFE_TODB = 6;
		public static final int LOGIN = 14;
		public static final int SEARCH_COMPANY = 13;
		public static final int CONFIG = 16;
		public static final int CHANNEL = 15;

		/**
		 * These ids run 0 to 4 and reuse values the loader numbers also hold, for example
		 * MICROSITE_RECOMMENDATION_ID 1 equals CATEGORY_FROM_SERVER, so the two sets cannot be
		 * told apart by value.
		 */
		public static final int MICROSITE_RECOMMENDATION_ID = 1;
		public static final int MICROSITE_ADS_ID = 2;
		public static final int CATEGORY_ID = 0;
		public static final int COMPANY_ID = 3;
		public static final int SEARCH_COMPANY_ID = 4;
		public static final int MICROSITE_RECOMMENDATION_CHECK_LOCAL_DATA = 17;
	}

	public static class Data {
		public static final String PreferenceName = "Data";
		public static final String AppVersion = "AppVersion";
		public static final String DataVersion = "DataVersion";
		/**
		 * AppDataVersion keys an int version, matching the int Config.ConfigLocal.AppDataVersion,
		 * while the neighbouring keys go with String fields.
		 */
		public static final String AppDataVersion = "AppDataVersion";
		public static final String SkipUpdateAppVersion = "SkipUpdateAppVersion";
		public static final String CompanyDataVersion = "CompanyDataVersion";
		public static final String AdsDataVersion = "AdsDataVersion";
		public static final String RecommendDataVersion = "RecommendDataVersion";
		public static final String CategroryDataVersion = "CategroryDataVersion";
		public static final String ConfigExDataVersion = "ConfigExDataVersion";
		public static final String ServerMode = "ServerMode";
		public static final String User_Manual_Txt = "User_Manual_Txt";
		public static final String AboutTxt = "AboutTxt";
		public static final String splash_for_mode_mall = "splash_for_mode_mall";

		/**
		 * Ads has its own PreferenceName "Ads"; AD_ICON and AD_ACTION hold key text ending in
		 * _URL, so the text differs from the constant names.
		 */
		public static class Ads {
			public static final String PreferenceName = "Ads";
			public static final String AD_COUNT = "AD_COUNT";
			public static final String AD_TITLE = "AD_TITLE";
			public static final String AD_ICON = "AD_ICON_URL";
			public static final String AD_ACTION = "AD_ACTION_URL";
		}
	}

	public static class FetchTime {
		public static final String PreferenceName = "FetchTime";
		public static final String MICROSITE_RECOMMENDATION = "MICROSITE_RECOMMENDATION";
		public static final String MICROSITE_ADS = "MICROSITE_ADS";
		public static final String CATEGORY_LOAD = "CATEGORY_LOAD";
		public static final String SEARCH_ALL_COMPANY = "SEARCH_ALL_COMPANY";
	}

	public static class User {
		public static final String USER_NAME = "USER_NAME";
		public static final String USER_ID = "USER_ID";
		public static final String USER_PWD = "USER_PWD";
		public static final String USER_VERSION = "USER_VERSION";
		public static final String USER_TOKEN = "USER_TOKEN";
		/**
		 * USER_SOUCE holds the text "USER_SOURCE" and USER_PLAFROM holds "USER_PLAFROM"; anything
		 * matched by these keys depends on the exact text, not on the constant names.
		 */
		public static final String USER_SOUCE = "USER_SOURCE";
		public static final String USER_PLAFROM = "USER_PLAFROM";
		public static final String USER_ICONIMG = "USER_ICONIMG";
		public static final String USER_TDCIMG = "USER_TDCIMG";
	}

	public static class ChannelID {
		public static final String PreferenceName = "ChannelID";
		public static final String COMPANY_CHANNEL_ID_NAME = "COMPANY_CHANNEL_ID_NAME";
		public static final String RECOMMANED_SITE_CHANNEL_ID_NAME = "RECOMMANED_SITE_CHANNEL_ID_NAME";
		public static final String AD_CHANNEL_ID_NAME = "AD_CHANNEL_ID_NAME";
		public static final String CATEGORY_CHANNEL_ID_NAME = "CATEGORY_CHANNEL_ID_NAME";
		public static final String ARTICLE_CHANNEL_ID_NAME = "ARTICLE_CHANNEL_ID_NAME";
		/**
		 * The starting value of every Config.ChannelID field.
		 */
		public static final String INVALID_CHANNEL_ID = "0";
	}

	public static class Default {
		public static final String drawable_icon = "drawable://2130837605";
		public static final String drawable_background = "drawable://2130837711";
		public static final String drawable_search_icon = "drawable://2130837606";
	}

	public static class Launch {
		public static final String PreferenceName = "Launch";
		/**
		 * These keys line up with Config.ConfigLocal fields: IS_FIRST_LAUNCH with IsFirstLunch,
		 * DEFAULT_COMPANY with DefaultCompany, INC_MODE with Inc_Mode and SPLASH with Splash.
		 */
		public static final String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";
		public static final String DEFAULT_COMPANY = "DEFAULT_COMPANY";
		public static final String APPLICATION_MODE = "APPLICATION_MODE";
		public static final String INC_MODE = "INC_MODE";
		public static final String SPLASH = "SPLASH";
		/**
		 * These are the stored values for APPLICATION_MODE. Config.ConfigLocal.AppMode starts at
		 * APPLICATION_MODE_SELLARA.
		 */
		public static final int APPLICATION_MODE_SELLARA = 0;
		public static final int APPLICATION_MODE_ENTERPRISE = 1;
	}

	public static class Preference {
	}
}
