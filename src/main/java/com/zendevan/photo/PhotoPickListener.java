/*
 * Callback contract between PhotoPicker and the screen running the pick. Each handled result ends
 * in exactly one of onCancel, onFailed, onPhotoResult, onCropResult or startIntentForResult for a
 * crop, and getPickerHelper supplies the files of the pick.
 */
package com.zendevan.photo;

import android.content.Intent;
import android.net.Uri;

/** The screen a photo is taken or picked (and cropped) for; PhotoPicker reports to it. */
public interface PhotoPickListener {
    void onCancel();

    void onFailed(String message);

    /** The photo (a file Uri) when no crop was asked for. */
    void onPhotoResult(Uri uri);

    /** The cropped photo (a file Uri). */
    void onCropResult(Uri uri);

    /** Starts the follow-up activity (the crop) so its result comes back to the screen. */
    void startIntentForResult(Intent intent, int requestCode);

    /**
     * Read on every result, so it has to return the same params whose files the intents were built
     * with.
     */
    PhotoPickParams getPickerHelper();
}
