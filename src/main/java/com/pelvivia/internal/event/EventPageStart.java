/*
 * Holds a page-start event (type code 10) with the page name, launch session, app version and the
 * creation time in epoch milliseconds.
 */
package com.pelvivia.internal.event;

import com.pelvivia.util.WlbTextUtils;

public class EventPageStart extends AbstractEvent {

	String pageName;
	long timeMillis;
	String launchSession;
	String versionName;

	public static EventPageStart create(String pageName, String launchSession, String versionName) {
		// create checks only the page name and session; an event made with an empty versionName
		// fails isValid, so EventUtils.mergeEvents drops it.
		if (WlbTextUtils.isAnyEmpty(pageName, launchSession)) {
			return null;
		}
		EventPageStart event = new EventPageStart();
		event.pageName = pageName;
		event.launchSession = launchSession;
		event.versionName = versionName;
		event.timeMillis = System.currentTimeMillis();
		return event;
	}

	@Override
	public int getEventType() {
		return 10;
	}

	public String getLaunchSession() {
		return launchSession;
	}

	public String getPageName() {
		return pageName;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public String getVersionName() {
		return versionName;
	}

	@Override
	public boolean isValid() {
		return !WlbTextUtils.isAnyEmpty(pageName, versionName, launchSession) && timeMillis > 0;
	}

}
