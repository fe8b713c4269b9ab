/*
 * Options and target files of one photo pick. The constructor and reset both clear the options and
 * choose new files named after the current time, in a subdirectory of the app's cache. Calling
 * reset starts the next pick.
 */
package com.zendevan.photo;

import android.app.Activity;

import java.io.File;

/**
 * One pick: whether to crop, whether to delete the taken photo afterwards, and the files of the
 * photo and of the crop (in the app's cache, shared with the camera and crop apps by FileProvider).
 */
public class PhotoPickParams {
    public boolean crop;
    public boolean deleteImageData;
    final Activity activity;
    File photoFile;
    File cropFile;

    public PhotoPickParams(Activity activity) {
        this.activity = activity;
        reset();
    }

    /** Default options and new files for the next pick. */
    public void reset() {
        crop = false;
        deleteImageData = false;
        // The result of mkdirs is ignored, since the directory may already exist.
        File dir = new File(activity.getCacheDir(), PhotoPicker.DIR);
        dir.mkdirs();
        // One timestamp names both files, e.g. now = 42 gives photo_42.jpg and crop_42.jpg, so the
        // photo and crop of one pick share a suffix.
        long now = System.currentTimeMillis();
        photoFile = new File(dir, "photo_" + now + ".jpg");
        cropFile = new File(dir, "crop_" + now + ".jpg");
    }
}
