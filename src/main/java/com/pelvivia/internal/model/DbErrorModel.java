/*
 * Keeps at most one database-error event in preferences under a single key. saveDbError overwrites
 * it, getDbError returns it only when EventUtils judges it valid, and clearDbError overwrites it
 * with an empty string.
 */
package com.pelvivia.internal.model;

import com.pelvivia.internal.event.EventJsonData;
import com.pelvivia.internal.event.EventUtils;
import com.pelvivia.internal.event.IEvent;
import com.pelvivia.util.sp.IPrefAccessor;

public class DbErrorModel {

    private static final String KEY_DB_ERROR_EVENT  = "db_error_event";

    public static void clearDbError(IPrefAccessor accessor) {
        if (null != accessor) {
            accessor.putString(KEY_DB_ERROR_EVENT, "");
        }
    }

    public static IEvent getDbError(IPrefAccessor accessor) {
        if (null == accessor) {
            return null;
        }

        // The stored event is read back as EventJsonData; a missing or invalid event yields null.
        IEvent event = accessor.getJsonAbleObject(KEY_DB_ERROR_EVENT, EventJsonData.class);
        if (EventUtils.isEventValid(event)) {
            return event;
        }

        return null;
    }

    public static void saveDbError(IPrefAccessor accessor, IEvent event) {
        if (null == accessor || null == event) {
            return;
        }

        accessor.putJsonAbleObject(KEY_DB_ERROR_EVENT, event);
    }
}
