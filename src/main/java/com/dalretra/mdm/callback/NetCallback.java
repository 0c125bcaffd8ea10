/*
 * Lets page JavaScript query connectivity: each method asks NetUtils and immediately answers
 * through a Net callback in the current WebView, passing the result as a quoted string.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.NetUtils;
import com.dalretra.mdm.util.WebViewUtil;

/**
 * 网络连接类
 * 
 */
public class NetCallback extends BaseCallback {

    public NetCallback(Context context, WebView currentWebView) {
        super(context, currentWebView);
    }

    /**
     * 获取当前的网络状态，回调给JS端
     */
    public void getNetState() {
        // The state string comes from NetUtils and is placed inside single quotes as the third
        // argument of cbNetState.
        String result = NetUtils.getNetState(context);
        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Net.cbNetState(0,1,'"+result+"')", currentWebView);
    }
    
    /**
     * 整个手机是否有可用的网络连接 
     */
    public void isNetworkAvailable() {
        boolean result = NetUtils.isNetworkAvailable(context);
        // The boolean is converted to the text 'true' or 'false', so the page receives a string,
        // not a JS boolean.
        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Net.cbNetAvailable(0,1,'"+result+"')", currentWebView);
    }
}
