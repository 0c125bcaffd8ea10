/*
 * Exposes location operations to the web page and sends geocoding results back to it as JavaScript
 * calls. Both open methods act only when the properties entry module_baidu_loc_key is non-empty.
 * They record the mode in the static CURRENT_TAG, "normal" or "background", before starting the
 * location service. GeocodeCallback reads that tag, so the mode set by the last open call decides
 * whether an address result reaches the page.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.WebViewUtil;

public class LocationCallback extends BaseCallback {
    private static final String TAG = LocationCallback.class.getSimpleName();
    /**
     * Static and shared by every instance; it starts as "currentTag" until an open method
     * overwrites it.
     */
    public static String CURRENT_TAG = "currentTag";

    public LocationCallback(Context context, WebView currentWebView) {
        super(context, currentWebView);
    }

    /**
     * 关闭定位引擎
     */
    public void closeLocation() {
    }

    /**
     * 初始化定位服务
     */
    private void openBaiduLocation() {
    }

    /**
     * 普通模式，无后台定位
     */
    public void openLocation() {

        // Without a configured key nothing happens, and CURRENT_TAG keeps its previous value.
        if (!TextUtils.isEmpty(PropertiesUtil.readValue("module_baidu_loc_key"))) {
            CURRENT_TAG = "normal";
            openBaiduLocation();
        }
    }

    /**
     * 开启后台定位
     */
    public void openBLocation() {
        // Same key check as openLocation, but it marks the mode as "background".
        if (!TextUtils.isEmpty(PropertiesUtil.readValue("module_baidu_loc_key"))) {
            CURRENT_TAG = "background";
            openBaiduLocation();
        }
    }

    /**
     * 根据经纬度获取相关地址信息
     * 
     * @param latitude
     * @param longitude
     */
    public void getAddressInfo(double latitude, double longitude) {
        if (TextUtils.isEmpty(PropertiesUtil.readValue("module_baidu_loc_key"))) {
            return;
        }
    }

    public void getAddress(double latitude, double longitude) {
        if (!TextUtils.isEmpty(PropertiesUtil.readValue("module_baidu_loc_key"))) {
            LogUtil.d(TAG, "转换前经纬度    latitude : " + latitude + "  longitude : " + longitude);
        }

    }

    /**
     * Receives geocoded data as a JSON string and forwards it to the page.
     */
    class AddressInfoCallback {
        public void geocodeAddr(String jsonData) {
        }

        public void getInfo(String jsonData) {
            // Calls the page's cbGetAddressInfo with an empty first argument, 0 as the second, and
            // the JSON inside single quotes as the third.
            WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "BaiduLocation.cbGetAddressInfo(\"\",0,'" + jsonData + "')",
                    currentWebView);
        }
    }

    /**
     * Turns a geocoding result into the page's cbGetAddress call.
     */
    class GeocodeCallback {
        public void geocodeAddr(String jsonData) {
            LogUtil.d(TAG, "解析结果 ：" + jsonData);
            String localtionInfo = Constants.JS_OBJECT_PREFIX + "BaiduLocation.cbGetAddress(\"\",0,'" + jsonData + "')";
            LogUtil.d(TAG, "地址信息：" + localtionInfo);
            // The result goes to the page only in "normal" mode; after openBLocation it is logged
            // but not delivered.
            if (CURRENT_TAG == "normal") {
                WebViewUtil.executeJS(localtionInfo, currentWebView);
            }
        }
    }
}
