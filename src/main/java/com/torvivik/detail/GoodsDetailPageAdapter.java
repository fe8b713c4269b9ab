/*
 * Feeds the goods detail top banner pager with one resized image per URL, and loops endlessly when
 * there is more than one image. getCount reports a huge count, and getRealPosition folds each
 * pager position back onto the list. getView reuses pages through a ViewHolder kept in the view
 * tag, loads the folded URL, notifies the OnImageSelectedListener and opens the large picture
 * viewer on tap. setImageUrls must run before pages are built, because it also caches the image
 * count and the screen width.
 */
package com.torvivik.detail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.util.DisplayUtils;
import com.torvivik.home.adapter.RecyclingPagerAdapter;
import com.torvivik.image.ImageLoader;
import com.torvivik.largePicture.ShowLargePictureActivity;
import com.torvivik.os.ActivityTracker;

import java.util.List;

/**
 * 详情主图轮播的adapter
 */

public class GoodsDetailPageAdapter extends RecyclingPagerAdapter {

    private Activity activity;
    private int screenWidth, imageCount;
    private List<String> imageUrls;
    private OnImageSelectedListener listener;

    public GoodsDetailPageAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        // getCount and getRealPosition read this cached count instead of the list.
        this.imageCount = imageUrls == null ? 0 : imageUrls.size();
        screenWidth = DisplayUtils.getScreenWidth();
    }

    public void setOnImageClickListener(OnImageSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // return Integer.MAX_VALUE to implement cycle profile
        return imageCount > 1 ? Integer.MAX_VALUE : imageCount;
    }

    @Override
    public int getRealPosition(int position) {
        // Example: with 3 images, position 7 maps to 1. With no images the position passes through
        // unchanged, and getView then skips it.
        return imageCount > 0 ? position % imageCount : position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder holder;
        if (itemView == null) {
            itemView = View.inflate(activity, R.layout.layout_goods_banner, null);
            holder = new ViewHolder();
            holder.imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        position = getRealPosition(position);
        if (position >= 0 && position < imageCount) {
            // display resize image
            ImageLoader.displayResized(holder.imageView, imageUrls.get(position), screenWidth,
                    ActivityTracker.getApplication().getResources().getDimensionPixelSize(R.dimen.goods_detail_toppage_height),
                    true);
            // A tap opens the pictures in the large picture viewer at this one.
            final int realPosition = position;
            holder.imageView.setOnClickListener(v -> ShowLargePictureActivity.Companion.startActivity(activity, imageUrls, realPosition));

            if (null != listener) {
                // Fires every time a page is built, so the same URL may be reported again and
                // again as the user swipes.
                listener.onImageSelected(imageUrls.get(position));
            }
        }
        return itemView;
    }

    class ViewHolder {
        SimpleDraweeView imageView;
    }
}
