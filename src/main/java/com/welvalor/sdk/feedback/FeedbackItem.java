/*
 * Models one feedback entry: the user's text, the reply, timestamps, status and two lists of image
 * URLs, filled from a JSON object by parse. Getters for content, times, reply and replier turn
 * null into an empty string, while the id, username and URL lists are returned as stored.
 * isResolved combines the reply with the help state to decide whether the entry counts as solved.
 */
package com.welvalor.sdk.feedback;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.welvalor.sdk.util.AppUtils;

public class FeedbackItem implements Serializable{
	private String id;
	private String username;
	private String content; // feedback
	private String feedbackTime; // feedback_time
	private String reply;
	private String replyTime; // reply_time
	private String status; // sts
	private String mobileId; // mobileid
	private String ip;
	private String area;
	private String replier;

	/**
	 * Numeric helpfulness state read from the JSON; only the value 2 has meaning in isResolved.
	 */
	private int helpState; // isHelp
	/**
	 * Set only through setHelp; parse never assigns it, so after parsing it stays false until a
	 * caller sets it.
	 */
	private boolean isHelp;

	private ArrayList<String> smallUrls;
	private ArrayList<String> bigUrls;

	/**
	 * Returns null for a null object or when any helper call throws; otherwise every listed key is
	 * copied, with the two URL arrays converted to string lists.
	 */
	public static FeedbackItem parse(JSONObject jsonObj) {
		if (jsonObj != null) {
			try {
				FeedbackItem item = new FeedbackItem();
				item.setId(AppUtils.optString(jsonObj, "id"));
				item.setContent(AppUtils.optString(jsonObj, "feedback"));
				item.setFeedbackTime(AppUtils.optString(jsonObj, "feedback_time"));
				item.setReply(AppUtils.optString(jsonObj, "reply"));
				item.setReplyTime(AppUtils.optString(jsonObj, "reply_time"));
				item.setStatus(AppUtils.optString(jsonObj, "sts"));
				item.setMobileId(AppUtils.optString(jsonObj, "mobileid"));
				item.setIp(AppUtils.optString(jsonObj, "ip"));
				item.setArea(AppUtils.optString(jsonObj, "area"));
				item.setReplier(AppUtils.optString(jsonObj, "replier"));
				item.setUsername(AppUtils.optString(jsonObj, "username"));

				item.setHelpState(AppUtils.optInt(jsonObj, "isHelp"));
				JSONArray bigUrlsArry = AppUtils.getJsonArray(jsonObj, "big_url");
				item.setBigUrls(AppUtils.toStringList(bigUrlsArry));
				JSONArray smallUrlsArry = AppUtils.getJsonArray(jsonObj, "small_url");
				item.setSmallUrls(AppUtils.toStringList(smallUrlsArry));
				return item;
			} catch (Exception e) {
			}
		}
		return null;
	}

	public String getReplyTime() {
		return replyTime == null ? "" : replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getId() {
		return id;
	}

	public void setHelpState(int helpState) {
		this.helpState = helpState;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setBigUrls(ArrayList<String> bigUrls) {
		this.bigUrls = bigUrls;
	}

	public void setHelp(boolean isHelp) {
		this.isHelp = isHelp;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * A reply is required first. For example, reply "thanks" with helpState 2 gives true; the same
	 * reply with helpState 1 returns isHelp, false by default; an empty or null reply gives false
	 * whatever the state.
	 */
	public boolean isResolved() {
		if (TextUtils.isEmpty(reply)) {
			return false;
		}

		if (helpState == 2) {
			return true;
		} else {
			return isHelp;
		}
	}

	public String getContent() {
		return content == null ? "" : content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSmallUrls(ArrayList<String> smallUrls) {
		this.smallUrls = smallUrls;
	}

	public ArrayList<String> getSmallUrls() {
		return smallUrls;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getUsername() {
		return username;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReply() {
		return reply == null ? "" : reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public int getHelpState() {
		return helpState;
	}

	public void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	public ArrayList<String> getBigUrls() {
		return bigUrls;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getFeedbackTime() {
		return feedbackTime == null ? "" : feedbackTime;
	}

	public void setFeedbackTime(String feedbackTime) {
		this.feedbackTime = feedbackTime;
	}

	public String getReplier() {
		return replier == null ? "" : replier;
	}

	public void setReplier(String replier) {
		this.replier = replier;
	}
}
