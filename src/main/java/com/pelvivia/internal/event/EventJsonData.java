/*
 * Carries an event type and a JSON object. The no-argument constructor lets unpacking fill the
 * fields, and isValid requires a positive type and non-null data.
 */
package com.pelvivia.internal.event;

import org.json.JSONObject;

/**
 * An event whose content is a JSON object, for the types built by EventFactory.
 */
public class EventJsonData extends AbstractEvent {

	int type;
	JSONObject data;

	/** For unpacking. */
	public EventJsonData() {
	}

	public EventJsonData(int type, JSONObject data) {
		this.type = type;
		this.data = data;
	}

	public JSONObject getData() {
		return data;
	}

	@Override
	public int getEventType() {
		return type;
	}

	@Override
	public boolean isValid() {
		return type > 0 && data != null;
	}
}
