/*
 * Bridges HTTP requests to a TmbXmlHttpMgr created per callback and reports outcomes by executing
 * a JavaScript XmlHttpMgr.onData call in currentWebView. open registers a request by id,
 * setPostData forwards fields by index and key, send dispatches the request with a response
 * handler, and close or cancelAllRequest stop requests. Status 1 marks success and -1 marks
 * failure.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.component.TmbXmlHttpMgr;
import com.dalretra.mdm.exception.MDMException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.util.Iterator;

public class XmlHttpMgrCallback extends BaseCallback {
    private static final String TAG = "XmlHttpMgrCallback";
    private TmbXmlHttpMgr txhm = null;

    public XmlHttpMgrCallback(Context context, WebView webview) {
        super(context, webview);
        txhm = new TmbXmlHttpMgr(context);
    }

    /**
     * Builds a call such as prefix + "XmlHttpMgr.onData(7,1,'payload')". The data is placed inside
     * single quotes while the id and status are numeric.
     */
    private void loadJS(int requestId, int status, String data) {
        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "XmlHttpMgr.onData" + "(" + requestId + "," + status + ",'" + data + "'" + ")", currentWebView);
    }

    public void cancelAllRequest() {
        // Walks every client in the manager's ascMap and cancels its requests for this context
        // with interruption allowed; null entries are skipped.
        Iterator<String> iterator = txhm.ascMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            AsyncHttpClient client = txhm.ascMap.get(key);
            if (client != null) {
                client.cancelRequests(context, true);
            }
        }
    }

    public void close(int id) {
        txhm.close(id);
    }

    public void open(final int requestId, String method, final String url, int flag) {
        LogUtil.d(TAG, "open method was invoked ,request ID:" + requestId + "  URL address:" + url);
        try {
            txhm.open(requestId, method, url, flag);
        } catch (MDMException e) {
            LogUtil.e(TAG, "network occurs errors," + e.getMessage());
            // A failure while opening is reported to the page right away with status -1 and the
            // text "404".
            loadJS(requestId, -1, "404");
        }
    }

    public void send(final int requestId) {
        LogUtil.d(TAG, "send method was invoked,request ID:" + requestId);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.e(TAG, "request ID:" + requestId + " occurs errors:" + content);
                loadJS(requestId, -1, StringUtil.checkJsonStr(content));
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.d(TAG, "request ID:" + requestId + " return Data:" + content);
                String strResult = StringUtil.checkJsonStr(content);
                // An empty result after checkJsonStr ends the callback early, so the page receives
                // no onData call for that success.
                if (TextUtils.isEmpty(strResult)) {
                    return;
                }
                loadJS(requestId, 1, strResult);
            }
        };
        txhm.send(requestId, handler);
    }

    public void setPostData(int requestId, int index, String key, String data) {
        txhm.setPostData(requestId, index, key, data);
    }
}
