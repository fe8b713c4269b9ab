/*
 * Builds the camera and gallery intents for a pick, then turns the activity result into a listener
 * call. A capture or pick result goes either to the crop app, when params.crop is set, or straight
 * to onPhotoResult, and the crop result goes to onCropResult. Files are given to other apps as
 * FileProvider content Uris under the package name plus ".ucphoto", while the listener gets file
 * Uris. The params of the last built intent are kept statically so clear can delete that photo
 * afterwards.
 */
package com.zendevan.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Takes a photo with the camera (request 128) or picks one (129), crops it (130) when asked, and
 * reports the file to the listener.
 */
public class PhotoPicker {
    static final String DIR = "uc_photo";
    public static final int REQUEST_CAPTURE = 128;
    public static final int REQUEST_PICK = 129;
    public static final int REQUEST_CROP = 130;

    /**
     * Set by both build methods and cleared by clear; handleActivityResult uses the listener's
     * params instead.
     */
    private static PhotoPickParams last;

    /**
     * The camera writes into photoFile through a content Uri, and the flag grants it write access.
     */
    public static Intent buildCaptureIntent(PhotoPickParams params) {
        last = params;
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, share(params, params.photoFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * The chosen image comes back as the data Uri of the result Intent, which handleActivityResult
     * reads.
     */
    public static Intent buildPickIntent(PhotoPickParams params) {
        last = params;
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    public static void handleActivityResult(PhotoPickListener listener, int requestCode, int resultCode, Intent data) {
        PhotoPickParams params = listener.getPickerHelper();
        // Other request codes return without calling the listener, so every activity result can be
        // passed in.
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK && requestCode != REQUEST_CROP) {
            return;
        }
        // Any result other than RESULT_OK, including RESULT_CANCELED, counts as a cancel for all
        // three requests.
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return;
        }
        // The crop app wrote cropFile through the shared Uri, and the listener gets that file as a
        // file Uri.
        if (requestCode == REQUEST_CROP) {
            listener.onCropResult(Uri.fromFile(params.cropFile));
            return;
        }
        // A capture reads photoFile back through its FileProvider Uri. A pick uses the returned
        // data Uri, which is null when the result has no intent or no data.
        Uri source = requestCode == REQUEST_CAPTURE ? share(params, params.photoFile) : data == null ? null : data.getData();
        if (source == null) {
            listener.onFailed("没有取得图片");
        } else if (params.crop) {
            // Asks for a square 300 by 300 crop that is written to cropFile instead of returned in
            // the intent. The crop app gets read access to the source and write access to the
            // output.
            listener.startIntentForResult(new Intent("com.android.camera.action.CROP")
                    .setDataAndType(source, "image/*")
                    .putExtra("crop", "true")
                    .putExtra("aspectX", 1)
                    .putExtra("aspectY", 1)
                    .putExtra("outputX", 300)
                    .putExtra("outputY", 300)
                    .putExtra("return-data", false)
                    .putExtra(MediaStore.EXTRA_OUTPUT, share(params, params.cropFile))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CROP);
        } else if (requestCode == REQUEST_CAPTURE) {
            // The taken photo is reported as a file Uri of photoFile, while a picked photo keeps
            // the Uri the gallery returned.
            listener.onPhotoResult(Uri.fromFile(params.photoFile));
        } else {
            listener.onPhotoResult(source);
        }
    }

    /** Deletes the taken photo of the last pick when it asked for that. */
    public static void clear() {
        // Only the taken photo is deleted; the cropped file stays.
        if (last != null && last.deleteImageData) {
            last.photoFile.delete();
        }
        last = null;
    }

    /**
     * The authority must match a FileProvider declared for the app, and the file must lie under a
     * path that provider shares; otherwise getUriForFile throws IllegalArgumentException.
     */
    private static Uri share(PhotoPickParams params, File file) {
        return FileProvider.getUriForFile(params.activity, params.activity.getPackageName() + ".ucphoto", file);
    }
}
