/*
 * A static list of activities: create adds an activity once, destroy removes it, and IsTopActivity
 * compares against the first-registered entry.
 */
package com.sellara;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
	
	private static List<Activity> mActivityList=new ArrayList<Activity>();
	
	public static void OnActivityCreate(Activity act)
	{
		for(Activity a : mActivityList)
			if(a.equals(act))return;
		mActivityList.add(act);
	}
	public static void OnActivityDestoryed(Activity act)
	{
		mActivityList.remove(act);
	}
	
	public static boolean IsTopActivity(Activity act)
	{
		// Returns false whenever one or no activity is registered, even if act is that one.
		return mActivityList.size()>1?mActivityList.get(0).equals(act):false;
	}

}
