/*
 * Wraps another valid event for a named project under type code 101. It stores the wrapped event's
 * JSON string and type code, and getRawEvent rebuilds it through EventUtils using that code.
 */
package com.pelvivia.internal.event;

import android.text.TextUtils;

import com.pelvivia.util.WlbTextUtils;

public class EventRemote extends AbstractEvent {

	String projectName;
	String rawEventContentStr;
	int rawEventType;

	public static EventRemote create(String projectName, IEvent rawEvent) {
		if (WlbTextUtils.isAnyEmpty(projectName) || !EventUtils.isEventValid(rawEvent)) {
			return null;
		}
		EventRemote event = new EventRemote();
		event.projectName = projectName;
		event.rawEventType = rawEvent.getEventType();
		event.rawEventContentStr = EventUtils.packToStr(rawEvent);
		return event;
	}

	@Override
	public int getEventType() {
		return 101;
	}

	public String getProjectName() {
		return projectName;
	}

	/**
	 * Returns null when the content is empty, the code is not positive, or EventUtils has no class
	 * registered for the code.
	 */
	public AbstractEvent getRawEvent() {
		if (TextUtils.isEmpty(rawEventContentStr) || rawEventType <= 0) {
			return null;
		}
		return EventUtils.unpackFromStr(rawEventContentStr, rawEventType);
	}

	@Override
	public boolean isValid() {
		return !WlbTextUtils.isAnyEmpty(projectName, rawEventContentStr) && rawEventType > 0;
	}

}
