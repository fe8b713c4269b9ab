/*
 * Supplies banner pages to a looping ViewPager through RecyclingPagerAdapter. With more than one
 * banner the count is Integer.MAX_VALUE, and getRealPosition maps each position back with modulo;
 * with three banners, position 7 shows banner 1. getView inflates a page only when no view is
 * passed in. It binds the banner at the real position, stores it in the image view's tag for the
 * click handler, and logs a show event on every bind. getItemPosition returns POSITION_NONE so
 * notifyDataSetChanged rebuilds every page.
 */
package com.torvivik.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.bean.BaseBanner;
import com.torvivik.image.ImageLoader;
import com.torvivik.os.ActivityTracker;
import com.torvivik.statistic.WlbStatisticHelper;

import java.util.List;

public class HomeAutoPlayPageAdapter extends RecyclingPagerAdapter {

  private List<BaseBanner> banners;
  private Context context;
  private Fragment fragment;
  private int bannerCount;

  public HomeAutoPlayPageAdapter(Fragment fragment) {
    this.fragment = fragment;
    // Uses the activity only if the fragment is attached at construction; otherwise the
    // application context is used.
    if (fragment != null && fragment.isAdded()) {
      this.context = fragment.getActivity();
    } else {
      this.context = ActivityTracker.getApplication();
    }
  }

  public void setBanners(List<BaseBanner> banners) {
    this.banners = banners;
    bannerCount = this.banners == null ? 0 : this.banners.size();
  }

  /**
   * Needed when the list given to setBanners changed in place, because getCount uses the stored
   * count, not the list.
   */
  public void updateBannerCount() {
    bannerCount = this.banners == null ? 0 : this.banners.size();
  }

  @Override
  public int getCount() {
    return bannerCount > 1 ? Integer.MAX_VALUE : bannerCount;
  }

  @Override
  public int getRealPosition(int position) {
    return bannerCount > 0 ? position % bannerCount : position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup container) {
    BannerViewHolder holder;
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.item_view_banner, null);
      holder = new BannerViewHolder();
      holder.imageView = convertView.findViewById(R.id.iv_banner);
      // Set once per inflated view. It reads the banner from the tag on each click, so rebinding
      // the view changes what a tap opens.
      holder.imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v != null) {
            Object tag = v.getTag(R.id.position_item);
            if (tag instanceof BaseBanner) {
              BaseBanner clickedBanner = (BaseBanner) tag;
              WlbStatisticHelper.onEvent("activity_C_banner_" + clickedBanner.getStatistics());
              clickedBanner.dealClick(ActivityTracker.getApplication());
            }
          }
        }
      });
      convertView.setTag(holder);
    } else {
      holder = (BannerViewHolder) convertView.getTag();
    }
    position = getRealPosition(position);
    if (position >= 0 && position < bannerCount) {
      BaseBanner banner = banners.get(position);
      holder.imageView.setTag(R.id.position_item, banner);
      if (banner.getUseLocalRes()) {
        ImageLoader.displayResource(holder.imageView, banner.getLocalResourceId());
      } else {
        ImageLoader.display(holder.imageView, banner.getPicUrl(), true);
      }
      WlbStatisticHelper.onEvent("activity_s_banner_" + banner.getStatistics());
    }
    return convertView;
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    return POSITION_NONE;
  }

  class BannerViewHolder {

    SimpleDraweeView imageView;
  }

}
