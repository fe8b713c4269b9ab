/*
 * Holds one file picked for upload together with its upload progress, and moves between processes
 * as a Parcelable. A new attachment starts pending with no url; setState and setUrl record
 * progress, and copyFrom carries those results onto another instance that equals matches by path.
 */
package com.welvalor.sdk.feedback;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welvalor.sdk.util.AppUtils;

/**
 * Attachment tracked by state, which is pending, uploading, done or failed. Field order in writeToParcel and
 * in the Parcel constructor must stay identical.
 */
public class Attachment implements Parcelable{

    public static final int STATE_PENDING	=	0;
    public static final int STATE_UPLOADING	=	1;
    public static final int STATE_DONE		=	2;
    public static final int STATE_FAILED	=	3;

    /**
     * Set from AppUtils.nextId() on creation, then overwritten by copyFrom or setTimestamp.
     */
    private long timestamp;
    private String path;
    private String url;
    private String name;
    private long size;
    private String imgId;
    private int type;
    private int state;

    protected Attachment(Parcel in) {
        timestamp = in.readLong();
        path = in.readString();
        url = in.readString();
        name = in.readString();
        size = in.readLong();
        imgId = in.readString();
        type = in.readInt();
        state = in.readInt();
    }

    /**
     * Type starts at 0 and state at STATE_PENDING; url stays null until an upload result is set.
     */
    public Attachment(String path, String name, long size, String imgId) {
        this.timestamp = AppUtils.nextId();
        this.path = path;
        this.url = null;
        this.name = name;
        this.size = size;
        this.imgId = imgId;
        this.type = 0;
        this.state = STATE_PENDING;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two attachments are equal when their paths match under TextUtils.equals, so two null
        // paths also count as equal; an object of another class makes the cast throw and falls
        // through to identity comparison.
        try {
            Attachment a = (Attachment) o;
            return TextUtils.equals(this.path, a.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "imgId = " + imgId + " ; name = " + name + " ; path = " + path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeString(path);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(imgId);
        dest.writeInt(type);
        dest.writeInt(state);
    }

    public int getState() {
        return state;
    }

    public String getPath() {
        return path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Copies id, type, timestamp, state and url but keeps this path, name and size, so a local
     * entry can take over the upload results of a matching one.
     */
    public void copyFrom(Attachment o) {
        this.setImgId(o.getImgId());
        this.setType(o.getType());
        this.setTimestamp(o.getTimestamp());
        this.setState(o.getState());
        this.setUrl(o.getUrl());
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getImgId() {
        return imgId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Each of the four is-methods tests state against one constant; a state set to any other int
     * makes all four false.
     */
    public boolean isPending() {
        return this.state == Attachment.STATE_PENDING;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isUploading() {
        return this.state == Attachment.STATE_UPLOADING;
    }

    public boolean isDone() {
        return this.state == Attachment.STATE_DONE;
    }

    public boolean isFailed() {
        return this.state == Attachment.STATE_FAILED;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Used by Android to recreate attachments from a Parcel; newArray only sizes an empty array
     * for the framework.
     */
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
