/*
 * Parses a server reply whose "list" array holds application records, on top of the base status
 * fields. fromJson returns null for an empty string or malformed JSON; entries that fail to parse
 * are skipped, and a missing array leaves the list null rather than empty.
 */
package com.welvalor.sdk.feedback;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.welvalor.sdk.util.AppUtils;

public class FeedbackList extends BaseResponse{
	private List<AppInfo> list;

	public FeedbackList() {
		super();
	}

	public static FeedbackList fromJson(String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				return parse(jsonObj);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	public static FeedbackList parse(JSONObject jsonObj) {
		if (jsonObj != null) {
			try {
				FeedbackList feedbackList = new FeedbackList();
				feedbackList.readJson(jsonObj);
				JSONArray arry = AppUtils.getJsonArray(jsonObj, "list");
				// An array of three where one element fails to parse yields a list of two.
				if (arry != null) {
					List<AppInfo> tmpList = new ArrayList<>();
					for (int i = 0; i < arry.length(); i++) {
						JSONObject obj = AppUtils.getJsonObject(arry, i);
						AppInfo info = AppInfo.parse(obj);
						if (info != null) {
							tmpList.add(info);
						}
					}
					feedbackList.setList(tmpList);
				}
				return feedbackList;
			} catch (Exception e) {
			}
		}
		return null;
	}

	public List<AppInfo> getList() {
		return list;
	}

	public void setList(List<AppInfo> list) {
		this.list = list;
	}
}
