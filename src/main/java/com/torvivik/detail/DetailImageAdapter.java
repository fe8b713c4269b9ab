/*
 * Shows a list of image URLs as full-width detail pictures in a RecyclerView that can have headers
 * and footers. setImages supplies the list, and onCreateContentView inflates one ImageViewHolder
 * per row. onBindContentViewHolder then loads each URL, reports it to the OnImageSelectedListener,
 * and makes a tap open the large picture viewer at that index. The activity given to the
 * constructor is used both for inflating rows and for starting the viewer.
 */
package com.torvivik.detail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.image.ImageLoader;
import com.torvivik.largePicture.ShowLargePictureActivity;
import com.torvivik.view.RecyclerViewPlus;

import java.util.List;

/**
 * 展示商品详情的adapter
 */

public class DetailImageAdapter extends RecyclerViewPlus.HeaderFooterItemAdapter {

    private List<String> images;
    private OnImageSelectedListener listener;
    private Activity activity;
    private LayoutInflater inflater;

    public DetailImageAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null or empty lists are ignored, so an earlier non-empty list stays in place and cannot be
     * cleared through this method.
     */
    public void setImages(List<String> images) {
        if (null != images && !images.isEmpty()) {
            this.images = images;
        }
    }

    public void setOnImageClickListener(OnImageSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getContentItemCount() {
        return null == images ? 0 : images.size();
    }

    @Override
    protected void onBindContentViewHolder(ContentViewHolder holder, int position) {
        // The range check skips positions outside the current list, and holders of any other type
        // are left unbound.
        if (position >= 0 && position < images.size()
                && holder instanceof ImageViewHolder) {
            String url = images.get(position);
            bindImage((ImageViewHolder) holder, url);
            // A tap opens the detail pictures in the large picture viewer at this one.
            holder.itemView.setOnClickListener(v -> ShowLargePictureActivity.Companion.startActivity(activity, images, position));
        }
    }

    @Override
    public ContentViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        // The inflater is created from the activity for the first content view and reused for
        // every later one.
        if (inflater == null) {
            inflater = LayoutInflater.from(activity);
        }

        View v = inflater.inflate(R.layout.layout_detail_image, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    private void bindImage(ImageViewHolder holder, String url) {
        if (holder == null || TextUtils.isEmpty(url)) {
            return;
        }

        ImageLoader.displayFullWidthLowQuality(holder.imageView, url);

        // The listener fires on every bind, so a row scrolled back into view reports its URL
        // again.
        if (listener != null) {
            listener.onImageSelected(url);
        }
    }

    static public class ImageViewHolder extends ContentViewHolder {
        SimpleDraweeView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_detail);
        }
    }
}
