/*
 * Event helpers: validity checks, packing events to JSON strings, unpacking them by type code, and
 * merging page-usage events. mergeEvents edits the caller's list in place. It removes invalid
 * events, and when asked, pulls out every page-usage event, folds them by page and version, and
 * appends the totals at the end.
 */
package com.pelvivia.internal.event;

import android.text.TextUtils;
import android.util.SparseArray;

import com.pelvivia.util.WlbCollectionUtils;
import com.pelvivia.util.json.WlbJsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventUtils {

	/**
	 * Maps type codes to classes for unpacking; a code not listed here, such as 4, unpacks to
	 * null.
	 */
	private static final SparseArray<Class<? extends AbstractEvent>> TYPE_CLASS_MAP = new SparseArray<Class<? extends AbstractEvent>>();
	static {
		TYPE_CLASS_MAP.put(1, EventJsonData.class);
		TYPE_CLASS_MAP.put(2, EventJsonData.class);
		TYPE_CLASS_MAP.put(3, EventJsonData.class);
		TYPE_CLASS_MAP.put(5, EventJsonData.class);
		TYPE_CLASS_MAP.put(6, EventJsonData.class);
		TYPE_CLASS_MAP.put(7, EventJsonData.class);
		TYPE_CLASS_MAP.put(8, EventJsonData.class);
		TYPE_CLASS_MAP.put(9, EventPageUsage.class);
		TYPE_CLASS_MAP.put(10, EventPageStart.class);
		TYPE_CLASS_MAP.put(101, EventRemote.class);
	}

	public static boolean isEventValid(IEvent event) {
		return event != null && event.isValid();
	}

	private static List<EventPageUsage> mergeEventPageUsage(List<EventPageUsage> eventList) {
		List<EventPageUsage> ret = new LinkedList<EventPageUsage>();

		if (WlbCollectionUtils.isNotValid(eventList)) {
			return eventList;
		}
		Map<EventPageUsage, EventPageUsage> map = new HashMap<EventPageUsage, EventPageUsage>();
		for (EventPageUsage rawUsage : eventList) {
			if (isEventValid(rawUsage)) {
				// The first occurrence becomes the map entry and absorbs later equal events, so
				// that input object is changed.
				if (map.get(rawUsage) == null) {
					map.put(rawUsage, rawUsage);
				} else {
					map.get(rawUsage).merge(rawUsage);
				}
			}
		}
		// HashMap key order is unspecified, so merged events do not keep their input order.
		ret.addAll(map.keySet());
		return ret;
	}

	public static List<IEvent> mergeEvents(List<IEvent> eventList, boolean mergePageUsage) {
		// An invalid input list returns null rather than the list itself.
		if (WlbCollectionUtils.isNotValid(eventList)) {
			return null;
		}
		// The same list object, not a copy, so the caller's list is the one modified and returned.
		List<IEvent> outEventList = eventList;

		Iterator<IEvent> iterator = outEventList.iterator();
		List<EventPageUsage> rawUsageEventList = new LinkedList<EventPageUsage>();
		while (iterator.hasNext()) {
			IEvent eachEvent = iterator.next();
			if (!isEventValid(eachEvent)) {
				iterator.remove();
				continue;
			}
			if (mergePageUsage &&
			    eachEvent.getEventType() == 9) {
				iterator.remove();
				rawUsageEventList.add((EventPageUsage) eachEvent);
			}
		}
		if (rawUsageEventList.size() > 0) {
			outEventList.addAll(mergeEventPageUsage(rawUsageEventList));
		}
		return outEventList;
	}

	public static String packToStr(IEvent event) {
		if (!isEventValid(event)) {
			return null;
		}
		return WlbJsonUtils.packToJsonStr(event);
	}

	public static AbstractEvent unpackFromStr(String str, int eventType) {
		if (TextUtils.isEmpty(str) || eventType <= 0) {
			return null;
		}
		Class<? extends AbstractEvent> clazz = TYPE_CLASS_MAP.get(eventType);
		if (clazz == null) {
			return null;
		}
		return WlbJsonUtils.unpackFromJsonStr(str, clazz);
	}

}
