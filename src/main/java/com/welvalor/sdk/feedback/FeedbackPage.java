/*
 * Parses one page of feedback items from a server reply: the base status fields, the "nextindex"
 * cursor and a "list" array turned into FeedbackItem objects. fromJson handles the raw string and
 * returns null when it is empty or not valid JSON, while parse works on an already built object.
 */
package com.welvalor.sdk.feedback;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.welvalor.sdk.util.AppUtils;

public class FeedbackPage extends BaseResponse {
    private int nextIndex;
    private List<FeedbackItem> items;

    public static FeedbackPage fromJson(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                return parse(jsonObj);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    public static FeedbackPage parse(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                FeedbackPage page = new FeedbackPage();
                page.readJson(jsonObj);
                // The cursor for the next request is read whether or not the status is a success.
                page.setNextIndex(AppUtils.optInt(jsonObj, "nextindex"));

                JSONArray arry = AppUtils.getJsonArray(jsonObj, "list");
                // A missing array leaves items null, whereas an empty array gives an empty list;
                // elements that parse to null are dropped, so the list can be shorter than the
                // array.
                if (arry != null) {
                    List<FeedbackItem> tmpList = new ArrayList<>();
                    for (int i = 0; i < arry.length(); i++) {
                        JSONObject obj = AppUtils.getJsonObject(arry, i);
                        FeedbackItem item = FeedbackItem.parse(obj);
                        if (item != null) {
                            tmpList.add(item);
                        }
                    }
                    page.setItems(tmpList);
                }
                return page;
            } catch (Exception e) {
            }
        }
        return null;
    }

    public FeedbackPage() {
        super();
    }

    public int getNextIndex() {
        return nextIndex;
    }

    public void setNextIndex(int value) {
        this.nextIndex = value;
    }

    public void setItems(List<FeedbackItem> items) {
        this.items = items;
    }

    public List<FeedbackItem> getItems() {
        return items;
    }
}
