/*
 * Carries an IBinder inside a Cursor. createCursor builds an empty MatrixCursor with one
 * placeholder column and stores the binder, wrapped in BinderParcelable, in the extras Bundle
 * under the key "binder". extractBinder reads it back out of any Cursor's extras. BinderParcelable
 * writes and reads the binder as a strong binder, so the handle survives when the Bundle is
 * parcelled.
 */
package com.galdetix.magician.loader.process;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cursor from remote to local process
 * <p>
 */
public class BinderCursor extends MatrixCursor {

    /**
     * The cursor has no rows; this single column exists only because MatrixCursor needs a column
     * set.
     */
    private static final String[] FAKE_COLUMNS = {"fake_column"};
    private Bundle extras = new Bundle();

    private BinderCursor(String[] columns, IBinder binder) {
        super(columns);
        // With a null binder nothing is stored, and extractBinder later returns null.
        if (binder != null) {
            extras.putParcelable("binder", new BinderParcelable(binder));
        }
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    static Cursor createCursor(IBinder binder) {
        return new BinderCursor(FAKE_COLUMNS, binder);
    }

    static IBinder extractBinder(Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        Bundle extras = cursor.getExtras();
        // Needed so the Bundle can rebuild BinderParcelable when it unparcels data that came from
        // another process.
        extras.setClassLoader(BinderCursor.class.getClassLoader());
        BinderParcelable p = extras.getParcelable("binder");
        return p == null ? null : p.binder;
    }

    public static class BinderParcelable implements Parcelable {

        IBinder binder;


        BinderParcelable(IBinder binder) {
            this.binder = binder;
        }

        BinderParcelable(Parcel source) {
            binder = source.readStrongBinder();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStrongBinder(binder);
        }

        public static final Creator<BinderParcelable> CREATOR = new Creator<BinderParcelable>() {

            @Override
            public BinderParcelable createFromParcel(Parcel source) {
                return new BinderParcelable(source);
            }

            @Override
            public BinderParcelable[] newArray(int size) {
                return new BinderParcelable[size];
            }

        };
    }
}
