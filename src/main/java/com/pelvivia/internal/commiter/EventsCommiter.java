/*
 * Supplies the upload steps that AbsEventsCommiter drives. getPostEvents takes a snapshot of
 * recorded events of the listed types, adds any saved database error and merges them. postEvents
 * groups them into a JSON object keyed by type and sends it. removePostEvents deletes the snapshot
 * rows and the saved error. The snapshot is held in a field between these calls, so they must run
 * in that order, one cycle at a time.
 */
package com.pelvivia.internal.commiter;

import com.pelvivia.internal.HttpRequestHelper;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.client.ability.IEventRecorder;
import com.pelvivia.internal.event.EventJsonData;
import com.pelvivia.internal.event.EventUtils;
import com.pelvivia.internal.event.IEvent;
import com.pelvivia.internal.model.DbErrorModel;
import com.pelvivia.internal.response.SendDataResponse;
import com.pelvivia.util.json.WlbJsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the recorded events of a client: page usages are merged, and the events go out grouped
 * by type ({"3": [...], "9": [...]}). They leave the database only after the server took them.
 */
public class EventsCommiter extends AbsEventsCommiter {

    /**
     * Rows of any type not listed here, such as 4, are never read or deleted by this commiter.
     */
    private static final int[] EVENT_TYPES = {1, 2, 3, 5, 6, 7, 8, 9, 10};

    private final String mTag;
    /**
     * Set by getPostEvents and cleared by removePostEvents. A later getPostEvents replaces a
     * snapshot that was never removed, and its rows are read again next time.
     */
    private IEventRecorder.EventsSnapshot mSnapshot;

    public EventsCommiter(IClientImpl client, IEventRecorder recorder) {
        super(client, recorder);
        mTag = "EvtCmt-" + client.getProjectName();
    }

    @Override
    protected String getLogTag() {
        return mTag;
    }

    @Override
    protected List<IEvent> getPostEvents(IClientImpl client) {
        mSnapshot = mEventRecorder.getEventsSnapshot(EVENT_TYPES);
        List<IEvent> events = new LinkedList<>();
        if (mSnapshot != null) {
            events.addAll(mSnapshot.getEvents());
        }
        // The error is read from preferences on every pass, so it is sent again until
        // removePostEvents clears it.
        IEvent dbError = DbErrorModel.getDbError(getPrefAccessor());
        if (dbError != null) {
            events.add(dbError);
        }
        return EventUtils.mergeEvents(events, true);
    }

    @Override
    protected boolean postEvents(IClientImpl client, List<IEvent> events) {
        try {
            Map<Integer, List<EventJsonData>> jsonEvents = new LinkedHashMap<>();
            JSONObject data = new JSONObject();
            for (IEvent event : events) {
                // EventJsonData items are collected per type so that extractDataList can turn each
                // type's list into JSON objects. Other events are packed one by one straight into
                // their type's array.
                if (event instanceof EventJsonData) {
                    List<EventJsonData> list = jsonEvents.get(event.getEventType());
                    if (list == null) {
                        list = new ArrayList<>();
                        jsonEvents.put(event.getEventType(), list);
                    }
                    list.add((EventJsonData) event);
                } else {
                    typeArray(data, event.getEventType()).put(WlbJsonUtils.packToJson(event));
                }
            }
            // Extracted items are appended after the packed events of the same type. For example,
            // one packed type-3 event plus EventJsonData of type 3 gives "3": [packed, then the
            // extracted items].
            for (Map.Entry<Integer, List<EventJsonData>> entry : jsonEvents.entrySet()) {
                JSONArray array = typeArray(data, entry.getKey());
                for (JSONObject item : extractDataList(entry.getValue())) {
                    array.put(item);
                }
            }
            SendDataResponse response = HttpRequestHelper.postEventsData(client, data);
            // A null response, an unsuccessful response or any exception all return false.
            return response != null && response.isSuccess();
        } catch (Exception e) {
            getLogger().e(e, "postEvents error");
            return false;
        }
    }

    @Override
    protected void removePostEvents() {
        if (mSnapshot != null) {
            mEventRecorder.removeEventsSnapshot(mSnapshot);
            mSnapshot = null;
        }
        // The saved error is cleared even when there was no snapshot.
        DbErrorModel.clearDbError(getPrefAccessor());
    }

    /**
     * Returns the array under the type's key, creating and storing it on first use; type 9 uses
     * the key "9".
     */
    private static JSONArray typeArray(JSONObject data, int type) throws Exception {
        String key = String.valueOf(type);
        JSONArray array = data.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            data.put(key, array);
        }
        return array;
    }
}
