/*
 * The setters fill the fields, and startForResult copies them into the picker's extras. The
 * defaults are: no camera, single mode, at most 4.
 */
package com.welvalor.sdk.activity;

import android.app.Activity;
import android.content.Intent;

import com.welvalor.sdk.feedback.Attachment;

import java.util.ArrayList;

/**
 * Opens ImageSelectActivity with the picker settings; the picks come back in onActivityResult
 * under "select_result".
 */
public class ImagePickAction {

    private boolean showCamera;
    /**
     * 0 returns the first tapped image, 1 allows several picks.
     */
    private int selectMode = 0;
    /**
     * Stays 4 unless setMaxCount is called.
     */
    private int maxCount = 4;
    private ArrayList<Attachment> selectedImages;

    /**
     * The setters return void, so the calls can't be chained.
     */
    public static ImagePickAction create() {
        return new ImagePickAction();
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void enableMultiSelect() {
        // There is no setter back to 0, so one object stays multi-select after this call.
        selectMode = 1;
    }

    /**
     * The list is kept by reference and only read in startForResult.
     */
    public void setSelectedImages(ArrayList<Attachment> selectedImages) {
        this.selectedImages = selectedImages;
    }

    public void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("select_count_mode", selectMode);
        intent.putExtra("max_select_count", maxCount);
        // With no list, the extra is left out, so the picker starts with nothing selected.
        if (selectedImages != null) {
            intent.putParcelableArrayListExtra("origin_list", selectedImages);
        }
        // The result comes back to this activity's onActivityResult with the given requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
