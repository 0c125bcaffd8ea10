/*
 * Bridges map requests from a WebView page into native code, using the context and WebView kept by
 * the base class. Only addMark has a body. It parses a JSON string into a MapModelVO: a zoom
 * level, a center point, and a MarkInfoVO for each entry of the markInfo array. When no center is
 * given, the first marker's coordinates become the center.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.webkit.WebView;

import com.dalretra.mdm.model.MapModelVO;
import com.dalretra.mdm.model.MarkInfoVO;
import com.dalretra.mdm.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图
 */
public class BaiduMapCallback extends BaseCallback {

	private final static String TAG = BaiduMapCallback.class.getSimpleName();

	public BaiduMapCallback(Context context, WebView currentWebView) {
		super(context, currentWebView);
	}

	/** 打开地图 */
	public void open(String inUrl, int inX, int inY, int inWidth, int inHeight,
			float inLatitude, float inLongitude) {
	}

	/** 设置地图中心点 */
	public void setCenter(float inLongitude, float inLatitude) {
	}

	/** 设置地图缩放级别 */
	public void setZoomLevel(int inLevel) {
	}

	/** 显示路线规划图 */
	public void showRoutePlan(String inLineInfo) {
	}

	/** 添加标记 */
	public void addMark(String inMarkInfo) {
		try {
			LogUtil.d("baidu_map", inMarkInfo);
			JSONObject json = new JSONObject(inMarkInfo);
			JSONArray markInfo = json.getJSONArray("markInfo");
			MapModelVO modelVO = new MapModelVO();
			// optInt gives 0 when zoom is absent or not a number, so both a missing zoom and an
			// explicit 0 become level 5; {"zoom":12} gives 12.
			modelVO.zoomLevel = json.optInt("zoom") == 0 ? 5 : json.getInt("zoom");
			// The center is read as a long before the float cast, so 39.9 becomes 39.0; a missing
			// value or 0 leaves 0.
			modelVO.latitude = (float) (json.optLong("centerLatitude") == 0 ? 0 : json
					.getLong("centerLatitude"));
			modelVO.longitude = (float) (json.optLong("centerLongtitude") == 0 ? 0 : json
					.getLong("centerLongtitude"));
			ArrayList<MarkInfoVO> infos = new ArrayList<MarkInfoVO>();
			for (int i = 0, count = markInfo.length(); i < count; i++) {
				JSONObject markJson = markInfo.getJSONObject(i);
				// Every marker field is required. A missing key makes getString throw
				// JSONException, and the catch then abandons the whole call, so one incomplete
				// entry drops every marker.
				String id = markJson.getString("id");
				float longitude = Float
						.parseFloat(markJson.getString("longitude"));
				float latitude = Float.parseFloat(markJson.getString("latitude"));
				// 未指定中心点时以第一个标记为中心
				if (i == 0
						&& (modelVO.latitude == 0 || modelVO.longitude == 0)) {
					// A zero in either coordinate counts as no center, so a given center of (30,
					// 0) is also replaced by the first marker's position.
					modelVO.latitude = latitude;
					modelVO.longitude = longitude;
				}
				String imageUrl = markJson.getString("imageUrl");
				int imageWidth = Integer.parseInt(markJson
						.getString("imageWidth"));
				int imageHeight = Integer.parseInt(markJson
						.getString("imageHeight"));
				String title = markJson.getString("title");
				String message = markJson.getString("message");
				MarkInfoVO info = new MarkInfoVO(id, latitude, longitude,
						title, imageWidth, imageHeight, imageUrl, message);
				infos.add(info);
			}
			modelVO.markers = infos;

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 清除覆盖物 */
	public void clearMarks(String params) {
	}

	/** 公交路线检索 */
	public void busLineSearch(String city, String keyword) {
	}

}
