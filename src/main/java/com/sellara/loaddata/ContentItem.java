/*
 * Converts an EPG Content record into a flat ContentItem, taking icon, splash and rating from the
 * content and its extended attributes.
 */
package com.sellara.loaddata;

import com.sellara.Config;
import com.sellara.Constants;
import com.sellara.MicroSite;
import com.sellara.epg.Content;

public class ContentItem {
	public int ID = 0;
	public String Name = "";
	public String Description;
	public String Site = "";
	public String Icon = "";
	public int CategoryID;
	public float Rating;
	public MicroSite.Type Type = MicroSite.Type.Default;
	public MicroSite.Source Source = MicroSite.Source.Server;
	public String splash = "";
	/**
	 * A null or empty icon falls back to the local default; otherwise the icon, like a non-empty
	 * splash, is prefixed with Img_Uri_Base, so both must be relative paths.
	 */
	public static ContentItem FromEPGContent(Content c){
		ContentItem itm = new ContentItem();
		itm.Name = c.getName();
		itm.Site = c.getActionUrl();
		itm.Icon = c.getIconUrl();
        if(itm.Icon == null || itm.Icon.length() == 0){
            itm.Icon = Constants.Default.drawable_icon;// local default icon
        }else{
            itm.Icon = Config.ServerConfig.Img_Uri_Base + itm.Icon;
        }
		itm.CategoryID = c.getCategoryid();
		int rate = 0;
		// The rate attribute must be an integer: "4" gives Rating 4.0, while "4.5" throws
		// NumberFormatException, which is logged and leaves the rating at 0.
		if(c.getExtendedAttr().containsKey("rate")){
			String strRate = c.getExtendedAttr().get("rate");
			if(strRate.length() > 0){
				try{
					rate = Integer.parseInt(strRate);
				}catch(NumberFormatException e){
						e.printStackTrace();
				}
			}
		}
        // splash stays "" unless the attribute is present and non-empty.
        if(c.getExtendedAttr().containsKey("splash")){
            String strSplash = c.getExtendedAttr().get("splash");
            if(strSplash != null && strSplash.length()>0){
                itm.splash = Config.ServerConfig.Img_Uri_Base + strSplash;
            }
        }
		itm.Rating = rate;
		itm.Description = c.getDescription();
		return itm;
	}
}
