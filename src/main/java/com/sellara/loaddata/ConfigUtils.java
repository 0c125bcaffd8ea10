/*
 * Keeps app configuration in sync between SharedPreferences and the static fields of Config, using
 * three preference files: "Data" for version strings, about and manual text and user info,
 * "ChannelID" for the five channel IDs, and "Launch" for first-launch and enterprise settings.
 * Load methods copy stored values into Config, with empty-string defaults for absent keys. Save
 * methods copy Config back and commit synchronously. IsConfigValid only inspects the in-memory
 * channel IDs, so stored IDs count only after LoadLocalChannelID has run.
 */
package com.sellara.loaddata;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellara.Config;
import com.sellara.Constants;

public class ConfigUtils {
    /**
     * Writes one string to the "Data" file through the application context; commit blocks the
     * calling thread until the write finishes.
     */
    public static void SaveDataPreferences(Context c, String key, String value) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences("Data", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * LoadConfigLocal reads AppDataVersion with getInt, so that key must be saved through this int
     * overload; a string stored under it would make getInt throw ClassCastException.
     */
    public static void SaveDataPreferences(Context c, String key, int value) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences("Data", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Returns false if any of the five channel IDs is empty or exactly "0"; for example, Category
     * "0" fails even when the other four are set. All five fields must be non-null, since length()
     * is called on each.
     */
    public static boolean IsConfigValid() {
		if( Config.ChannelID.Advertisement.length() <= 0 || Config.ChannelID.Advertisement.equals("0") || 
		    Config.ChannelID.Artical.length() <= 0 || Config.ChannelID.Artical.equals("0") || 
		    Config.ChannelID.Category.length() <= 0 || Config.ChannelID.Category.equals("0") || 
		    Config.ChannelID.Company.length() <= 0 || Config.ChannelID.Company.equals("0") || 
		    Config.ChannelID.Recommand_Site.length() <= 0 || Config.ChannelID.Recommand_Site.equals("0") )
		{
			return false;
		}
		return true;
	}
	/**
	 * Absent keys become "", so on a fresh install all five IDs are empty and IsConfigValid
	 * returns false until the server supplies them.
	 */
	public static void LoadLocalChannelID(Context c){
		SharedPreferences sp = c .getSharedPreferences("ChannelID", Context.MODE_PRIVATE);
		Config.ChannelID.Advertisement =  sp.getString("AD_CHANNEL_ID_NAME", "");
		Config.ChannelID.Artical = sp.getString("ARTICLE_CHANNEL_ID_NAME", "");
		Config.ChannelID.Category =  sp.getString("CATEGORY_CHANNEL_ID_NAME", "");
		Config.ChannelID.Company =  sp.getString("COMPANY_CHANNEL_ID_NAME", "");
		Config.ChannelID.Recommand_Site =  sp.getString("RECOMMANED_SITE_CHANNEL_ID_NAME", "");
	}
	/**
	 * Key names must match exactly those read by LoadLocalChannelID, including the RECOMMANED
	 * spelling.
	 */
	public static void SaveLocalChannelID(Context c){
		SharedPreferences sp = c .getSharedPreferences("ChannelID", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sp.edit();
		
		editor.putString("AD_CHANNEL_ID_NAME", Config.ChannelID.Advertisement);
		editor.putString("ARTICLE_CHANNEL_ID_NAME", Config.ChannelID.Artical);
		editor.putString("CATEGORY_CHANNEL_ID_NAME", Config.ChannelID.Category);
		editor.putString("COMPANY_CHANNEL_ID_NAME", Config.ChannelID.Company);
		editor.putString("RECOMMANED_SITE_CHANNEL_ID_NAME", Config.ChannelID.Recommand_Site);
		
		editor.commit();
	}
	/**
	 * Fills Config.ConfigLocal and Config.User from the "Data" and "Launch" files; AppDataVersion
	 * is the only int read, and the rest are strings or booleans.
	 */
	public static void LoadConfigLocal(Context c)
    {
        SharedPreferences sp = c .getSharedPreferences("Data", Context.MODE_PRIVATE);
        Config.ConfigLocal.DataVersion = sp.getString("DataVersion", "");
        Config.ConfigLocal.SkipUpdateAppVersion = sp.getString("SkipUpdateAppVersion", "");
        Config.ConfigLocal.CompanyDataVersion = sp.getString("CompanyDataVersion", "");
        Config.ConfigLocal.AdsDataVersion = sp.getString("AdsDataVersion", "");
        Config.ConfigLocal.RecommendDataVersion = sp.getString("RecommendDataVersion", "");
        Config.ConfigLocal.CategroryDataVersion = sp.getString("CategroryDataVersion", "");
        Config.ConfigLocal.ConfigExDataVersion = sp.getString("ConfigExDataVersion","");
        Config.ConfigLocal.AppDataVersion = sp.getInt("AppDataVersion",0);
        Config.ConfigLocal.AboutText = sp.getString("AboutTxt","");
        Config.ConfigLocal.UserManual = sp.getString("User_Manual_Txt","");
        Config.ConfigLocal.splash_for_mode_mall = sp.getString("splash_for_mode_mall", "");
        //launch
        SharedPreferences launch = c.getSharedPreferences("Launch", Context.MODE_PRIVATE);
        // A missing Launch file counts as a first launch, and the mode then defaults to
        // APPLICATION_MODE_SELLARA.
        Config.ConfigLocal.IsFirstLunch = launch.getBoolean("IS_FIRST_LAUNCH", true);
        Config.ConfigLocal.AppMode = launch.getInt("APPLICATION_MODE", Constants.Launch.APPLICATION_MODE_SELLARA);
        // Enterprise settings are read only in enterprise mode; any other mode resets them to no
        // company, the default drawable splash and Inc_Mode off, whatever is stored.
        if(Config.ConfigLocal.AppMode == Constants.Launch.APPLICATION_MODE_ENTERPRISE)
        {
            Config.ConfigLocal.DefaultCompany = launch.getString("DEFAULT_COMPANY", "");
            Config.ConfigLocal.Splash = launch.getString("SPLASH", "");
            Config.ConfigLocal.Inc_Mode = launch.getBoolean("INC_MODE", false);
        }
        else
        {
        	Config.ConfigLocal.DefaultCompany = "";
        	Config.ConfigLocal.Splash = Constants.Default.drawable_background;
        	Config.ConfigLocal.Inc_Mode = false;
        }
        
        // User fields come from the "Data" file, not "Launch", under the keys SaveUserInfo writes,
        // including the USER_PLAFROM spelling.
        Config.User.User_Name = sp.getString("USER_NAME", "");
        Config.User.User_plaform = sp.getString("USER_PLAFROM", "");
        Config.User.User_Pwd = sp.getString("USER_PWD", "");
        Config.User.User_source = sp.getString("USER_SOURCE", "");
        Config.User.User_version = sp.getString("USER_VERSION", "");
        Config.User.User_iconimg = sp.getString("USER_ICONIMG", "");
        Config.User.User_tdcimg = sp.getString("USER_TDCIMG", "");
        Config.User.User_Token = sp.getString("USER_TOKEN", "");
        Config.User.User_ID = sp.getString("USER_ID", "");
    }
	/**
	 * Persists an enterprise launch and marks first launch as done.
	 */
	public static void SaveLauchEnterprise(Context c, String site, boolean IncMode, String splash)
    {
        SharedPreferences sp = c .getSharedPreferences("Launch", Context.MODE_PRIVATE);
        SharedPreferences.Editor edtor = sp.edit();
        edtor.putBoolean("IS_FIRST_LAUNCH",false);
        edtor.putInt("APPLICATION_MODE", Constants.Launch.APPLICATION_MODE_ENTERPRISE);
        edtor.putString("DEFAULT_COMPANY", site);
        edtor.putBoolean("INC_MODE", IncMode);
        edtor.putString("SPLASH", splash);
        edtor.commit();
        
        // Mirrors the stored values into Config so the running process matches what
        // LoadConfigLocal would read on the next start.
        Config.ConfigLocal.IsFirstLunch = false;
        Config.ConfigLocal.DefaultCompany = site;
        Config.ConfigLocal.Splash = splash;
        Config.ConfigLocal.Inc_Mode = IncMode;
        Config.ConfigLocal.AppMode = Constants.Launch.APPLICATION_MODE_ENTERPRISE;
    }
    /**
     * Tags the saved texts with the server's DataVersion as ConfigExDataVersion;
     * LoadConfigExRunnable compares that tag with ConfigLocal.DataVersion to decide whether to
     * reload.
     */
    public static void SaveConfigEx(Context c) {
        SharedPreferences sp = c .getSharedPreferences("Data", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
        editor.putString("AboutTxt",Config.ConfigLocal.AboutText);
        editor.putString("User_Manual_Txt",Config.ConfigLocal.UserManual);
        editor.putString("splash_for_mode_mall", Config.ConfigLocal.splash_for_mode_mall);
        editor.putString("ConfigExDataVersion",Config.ConfigOnServer.DataVersion);
        editor.commit();
    }
	/**
	 * Writes every Config.User field under the keys LoadConfigLocal reads back.
	 */
	public static void SaveUserInfo(Context c) {
		SharedPreferences sp = c .getSharedPreferences("Data", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();
	    editor.putString("USER_NAME", Config.User.User_Name);
	    editor.putString("USER_PWD", Config.User.User_Pwd);
	    editor.putString("USER_SOURCE", Config.User.User_source);
	    editor.putString("USER_VERSION", Config.User.User_version);
	    editor.putString("USER_PLAFROM", Config.User.User_plaform);
	    editor.putString("USER_ICONIMG", Config.User.User_iconimg);
	    editor.putString("USER_TDCIMG", Config.User.User_tdcimg);
	    editor.putString("USER_ID", Config.User.User_ID);
	    editor.putString("USER_TOKEN",Config.User.User_Token);
        editor.commit();
    }
}
