/*
 * Shows a list of image URLs in a full-screen dialog as a scrolling column of image views, one row
 * per URL. The caller sets the URL list and the starting position before the dialog is shown.
 * onCreate reads both once to build the ListView. Later changes to the position don't move the
 * list. Each row's image loads through ImageLoader into a recycled view, and tapping any row
 * dismisses the dialog.
 */
package com.welvalor.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvalor.sdk.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview of the chosen images, one below the other, opened at the given position; a
 * tap closes it.
 */
public class ListDialog extends Dialog {

    /**
     * Starts as an empty list, so a dialog that was never given URLs shows an empty list.
     * setImageUrls replaces this reference with the caller's list, and the adapter reads that list
     * directly on every call.
     */
    private List<String> imageUrls = new ArrayList<>();
    private int position;

    public ListDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(getContext());
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public Object getItem(int i) {
                return imageUrls.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // Reuses the recycled row when it is already an ImageView, so scrolling a long
                // list doesn't create a new view for every row. Adjusting view bounds lets the
                // row's height follow the image's aspect ratio.
                ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
                        : new ImageView(getContext());
                imageView.setAdjustViewBounds(true);
                ImageLoader.load(getContext(), imageUrls.get(i), null, imageView, null);
                return imageView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                dismiss();
            }
        });
        // Applies the position set before show() once, here, so that row starts at the top of the
        // list.
        listView.setSelection(position);
        setContentView(listView);
    }
}
