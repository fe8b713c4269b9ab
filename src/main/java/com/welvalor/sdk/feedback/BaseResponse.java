/*
 * Holds the status code and message common to every server reply, read from the "ret" and "msg"
 * keys; the list, page and image result classes extend it and call readJson before reading their
 * own fields.
 */
package com.welvalor.sdk.feedback;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import com.welvalor.sdk.util.AppUtils;

public class BaseResponse implements Serializable {
	private int code;
	private String message;

	public static BaseResponse parse(String jsonStr) {
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				BaseResponse response = new BaseResponse();
				response.readJson(jsonObj);
				return response;
			} catch (Exception e) {
			}
		}
		return null;
	}

	public BaseResponse() {

	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void readJson(JSONObject jsonObj) {
		if (jsonObj != null) {
			this.setCode(AppUtils.optInt(jsonObj, "ret"));
			this.setMessage(AppUtils.optString(jsonObj, "msg"));
		}
	}

	/**
	 * Only a code of exactly 200 counts as success.
	 */
	public boolean isSuccess() {
		return code == 200;
	}

	public String getMessage() {
		return message;
	}
}
