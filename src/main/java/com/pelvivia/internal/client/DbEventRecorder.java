/*
 * Stores one project's events as rows of a type and a packed text in a SQLite file of its own.
 * Writers insert a whole list in one transaction. The uploader reads an id-ordered snapshot of the
 * chosen types and later deletes the rows of those types up to the snapshot's highest id. Every
 * database failure is caught and logged, then saved through DbErrorModel instead of thrown.
 */
package com.pelvivia.internal.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.client.ability.IEventRecorder;
import com.pelvivia.internal.event.EventFactory;
import com.pelvivia.internal.event.EventUtils;
import com.pelvivia.internal.event.IEvent;
import com.pelvivia.internal.model.DbErrorModel;
import com.pelvivia.internal.reporter.SelfReporter;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbUtilities;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the events of one project in a database until they are uploaded. A database failure is
 * kept as one pending error event (DbErrorModel) that the next upload carries.
 */
class DbEventRecorder extends SQLiteOpenHelper implements IEventRecorder {

    private static final String TAG = "DbEventRecorder";
    private static final String TABLE = "events";
    /** At most this many events go into one upload. */
    private static final int MAX_EVENTS_OF_SNAPSHOT = 500;

    private final IClientImpl mClient;

    DbEventRecorder(IClientImpl client) {
        // The project name is part of the file name, so each project has its own database. The
        // version is 1 and onUpgrade does nothing.
        super(client.getContext(), "wlb_events_" + client.getProjectName() + ".db", null, 1);
        mClient = client;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, ids keep rising and are never reused. removeEventsSnapshot relies on
        // this: deleting by _id <= maxId cannot touch rows written after the snapshot.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, content TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void recordEvents(List<IEvent> events) {
        // A null or empty list never opens the database.
        if (events == null || events.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Each list is one transaction. If anything throws before setTransactionSuccessful,
            // endTransaction rolls the whole list back and the error goes to onDbError.
            db.beginTransaction();
            try {
                for (IEvent event : events) {
                    String content = EventUtils.packToStr(event);
                    // An event that packs to null is skipped without being stored.
                    if (content != null) {
                        ContentValues values = new ContentValues();
                        values.put("type", event.getEventType());
                        values.put("content", content);
                        db.insert(TABLE, null, values);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Throwable e) {
            onDbError(e);
        }
    }

    @Override
    public EventsSnapshot getEventsSnapshot(int[] wantTypes) {
        // No types means no snapshot. Callers get null, the same as after a database error.
        if (wantTypes == null || wantTypes.length == 0) {
            return null;
        }
        Cursor cursor = null;
        try {
            String[] args = typeArgs(wantTypes);
            // Rows come oldest first, at most 500. With 1200 stored rows of the wanted types, one
            // snapshot holds the first 500 and the other 700 wait for later uploads.
            cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "type", "content"},
                    "type IN (" + placeholders(args.length) + ")", args, null, null, "_id",
                    String.valueOf(MAX_EVENTS_OF_SNAPSHOT));
            long maxId = 0;
            List<IEvent> events = new LinkedList<>();
            while (cursor.moveToNext()) {
                // maxId follows every row read, including rows dropped below as invalid. Those
                // rows are deleted with the snapshot, so they cannot hold up later ones.
                maxId = cursor.getLong(0);
                IEvent event = EventUtils.unpackFromStr(cursor.getString(2), cursor.getInt(1));
                if (EventUtils.isEventValid(event)) {
                    events.add(event);
                }
            }
            return EventsSnapshot.create(maxId, events, wantTypes);
        } catch (Throwable e) {
            onDbError(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void removeEventsSnapshot(EventsSnapshot snapshot) {
        // Only a valid snapshot deletes anything.
        if (snapshot == null || !snapshot.isValid()) {
            return;
        }
        try {
            String[] types = typeArgs(snapshot.getEventTypes());
            String[] args = new String[types.length + 1];
            // The argument order must match the where clause: the id bound comes first, then one
            // value per type placeholder. For example, maxId 42 with types {3, 9} gives args
            // {"42", "3", "9"}.
            args[0] = String.valueOf(snapshot.getMaxId());
            System.arraycopy(types, 0, args, 1, types.length);
            getWritableDatabase().delete(TABLE, "_id <= ? AND type IN (" + placeholders(types.length) + ")", args);
        } catch (Throwable e) {
            onDbError(e);
        }
    }

    /**
     * The stack trace becomes a database-tagged error event saved in the project's preferences,
     * not in the database that failed, and the next upload carries it.
     */
    private void onDbError(Throwable e) {
        WlbLogger.t(TAG).e(e, "database error");
        DbErrorModel.saveDbError(mClient.getProjectPrefAccessor(), EventFactory.createEventError(
                SelfReporter.ERROR_TAG_DB, WlbUtilities.getStackTraceString(e), mClient.getVersionName("unknown")));
    }

    /**
     * Converts type codes to strings so they can be bound as selection arguments.
     */
    private static String[] typeArgs(int[] types) {
        String[] args = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = String.valueOf(types[i]);
        }
        return args;
    }

    /**
     * Joins one "?" per argument with commas, so a count of 3 gives "?,?,?". A count of 0 or 1
     * both give "?".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder("?");
        for (int i = 1; i < count; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }
}
