/*
 * Provides phone features to the web page. dial opens the system dialer with a number filled in.
 * queryCallLog reads the device call log through the ContentResolver. It turns each row into a
 * CallRecord, serializes the records as a JSON array, and delivers that array to the page's
 * cbCallLog function. Reading the call log requires the matching Android permission.
 */
package com.dalretra.mdm.callback;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话
 * 
 */
public class PhoneCallback extends BaseCallback {
    private static final String TAG = PhoneCallback.class.getSimpleName();

    public PhoneCallback(Context context, WebView currentWebView) {
        super(context, currentWebView);
    }

    /**
     * 给指定telephone打电话 UI界面
     * 
     * @param telephone 电话号码
     */
    public void dial(String telephone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user must still place
        // the call.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.DIAL");
            Uri uri = Uri.parse("tel:" + telephone);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures such as having no dialer app to handle the intent are logged and not
            // rethrown, so the page gets no callback either way.
            LogUtil.e(TAG, "Launch Phone Application occurs errors:" + e);
        }
    }

    /**
     * 查询通话记录
     */
    public void queryCallLog() {
        // Rows are collected first and serialized afterwards, which lets the cursor be closed
        // before the JSON is built.
        List<CallRecord> callRecords = new ArrayList<CallRecord>();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = CallLog.Calls.CONTENT_URI;
        // Reads six columns with no filter, in the provider's default sort order.
        Cursor cursor = resolver.query(uri,
                new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DURATION,
                        CallLog.Calls.DATE }, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);

        // Each column is read as a string, so numeric fields such as type, duration and date reach
        // JSON as text.
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            String type = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
            String duration = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION));
            String date = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));

            CallRecord tmbCall = new CallRecord(id, name, number, type, duration, date);
            callRecords.add(tmbCall);
        }
        cursor.close();

        // Record order is kept, so the JSON array follows the cursor's sort order.
        JSONArray expendArray = new JSONArray();
        for (int i = 0; i < callRecords.size(); i++) {
            expendArray.put(callRecords.get(i).getJSONObject());
        }

        // 转义反斜杠和单引号，使数据能安全放入JS单引号字符串中
        String jsonText = expendArray.toString().replace("\\", "\\\\").replace("'", "\\'");
        // The first two arguments passed to cbCallLog are fixed at 0 and 1, and the escaped array
        // is the third.
        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Call.cbCallLog(0,1,'" + jsonText + "')", currentWebView);
    }

    /**
     * 号码信息
     * 
     * 
     */
    class CallRecord {
        /**
         * Plain holder for one call-log row; every field keeps the raw string read from the
         * cursor.
         */
        String id;// 通话记录索引id
        String name;// 联系人姓名
        String number;// 电话号码
        /**
         * Raw CallLog.Calls.TYPE value, stored as its numeric text.
         */
        String type;
        String duration;// 通话时长
        String date;// 时间

        public CallRecord(String id, String name, String number, String type, String duration, String date) {
            this.id = id;
            this.name = name;
            this.number = number;
            this.type = type;
            this.duration = duration;
            this.date = date;
        }

        /**
         * 获取通话记录组成的json数据返回 JS端
         * 
         * @return
         */
        public JSONObject getJSONObject() {
            // Builds one object with the keys id, name, number, type, duration and date.
            JSONObject object = new JSONObject();

            try {
                object.put("id", id);
                String displayName = name;
                // An empty or null cached name becomes a single space, so "name" always has a
                // non-empty string value.
                if (TextUtils.isEmpty(displayName)) {
                    displayName = " ";
                }
                object.put("name", displayName);
                object.put("number", number);
                object.put("type", type);
                object.put("duration", duration);
                object.put("date", date);

            } catch (JSONException e) {
                // If put fails, the error is logged and the partially filled object is still
                // returned.
                LogUtil.e(TAG, "TmbCall getJSONObject method occurs exception:" + e.getMessage());
            }
            return object;
        }
    }
}
