/*
 * Holds per-page usage totals (type code 9): the summed duration in milliseconds and the visit
 * count for one page and app version.
 */
package com.pelvivia.internal.event;

import com.pelvivia.util.WlbTextUtils;

public class EventPageUsage extends AbstractEvent {

	String pageName;
	long durationMillis;
	int count;
	String versionName;

	public static EventPageUsage create(String pageName,
	                                    long durationMillis, int count, String versionName) {
		if (WlbTextUtils.isAnyEmpty(pageName, versionName) || durationMillis <= 0 || count <= 0) {
			return null;
		}
		EventPageUsage usage = new EventPageUsage();
		usage.pageName = pageName;
		usage.versionName = versionName;
		usage.durationMillis = durationMillis;
		usage.count = count;
		return usage;
	}

	/**
	 * Equality and hashCode use only the page name and version, so EventUtils.mergeEventPageUsage
	 * can key a HashMap by the event itself and fold duplicates into the first one seen.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof EventPageUsage) {
			EventPageUsage objUsage = (EventPageUsage) obj;
			return objUsage.pageName.equals(pageName) && objUsage.versionName.equals(versionName);
		}
		return false;
	}

	public int getCount() {
		return count;
	}

	public long getDurationMillis() {
		return durationMillis;
	}

	@Override
	public int getEventType() {
		return 9;
	}

	public String getPageName() {
		return pageName;
	}

	public String getVersionName() {
		return versionName;
	}

	@Override
	public int hashCode() {
		// Dereferences both names, so only events that pass isValid should be hashed or compared.
		return pageName.hashCode() + versionName.hashCode();
	}

	@Override
	public boolean isValid() {
		return !WlbTextUtils.isAnyEmpty(pageName, versionName) && durationMillis > 0 && count > 0;
	}

	/**
	 * Mutates this event, and an invalid argument is ignored. Example: home/1.0 with 3000 ms and
	 * count 1, merged with home/1.0 with 2000 ms and count 2, becomes 5000 ms and count 3.
	 */
	public void merge(EventPageUsage usage) {
		if (EventUtils.isEventValid(usage)) {
			durationMillis += usage.getDurationMillis();
			count += usage.getCount();
		}
	}

}
