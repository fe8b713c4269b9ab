/*
 * Full-screen pager that shows a list of image URLs with a "current of total" indicator. launch
 * packs the list and start index into extras; onCreate hides the status bar, reads the extras
 * back, then builds the pager. Each page loads its URL into a NetworkImageView, and tapping any
 * page closes the activity.
 */
package com.welvalor.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvalor.sdk.R;
import com.welvalor.sdk.base.BaseActivity2;
import com.welvalor.sdk.widget.NetworkImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageShowActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener {

  /**
   * Start index from extra_show_position, applied only when it falls inside the list.
   */
  private int position;
  private List<String> imageUrls;
  private ViewPager viewPager;
  private TextView indicatorView;


  private void hideStatusBar() {
    Window myWindow = this.getWindow();
    if (null != myWindow) {
      myWindow.setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  private void setPosition(int position) {
    this.position = position;
  }

  /**
   * A null or empty list starts nothing.
   */
  public static void launch(Context context, ArrayList<String> imgList, int position) {
    if (imgList != null && imgList.size() > 0) {
      Intent intent = new Intent(context, ImageShowActivity.class);
      intent.putStringArrayListExtra("extra_image_urls", imgList);
      intent.putExtra("extra_show_position", position);
      context.startActivity(intent);
    }
  }

  private void initViews(Bundle bundle) {
    viewPager = (ViewPager) findViewById(R.id.feedback_image_view_view_pager);
    indicatorView = (TextView) findViewById(R.id.feedback_image_view_indicator);
    // The indicator starts at the first page; the listener is registered before setCurrentItem so
    // a jump to a later start page can reach onPageSelected and rewrite it.
    updateIndicator(0);
    viewPager.setOnPageChangeListener(this);
    ImagePagerAdapter adapter = new ImagePagerAdapter(this, this);
    viewPager.setAdapter(adapter);
    if (position >= 0 && position < imageUrls.size()) {
      viewPager.setCurrentItem(position);
    }
  }

  private void readIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      List<String> list = intent.getStringArrayListExtra("extra_image_urls");
      setImageUrls(list);
      setPosition(intent.getIntExtra("extra_show_position", 0));
    }
  }

  private void updateIndicator(int position) {
    if (indicatorView != null) {
      int size = imageUrls == null ? 0 : imageUrls.size();
      // Pages are 0-based but the indicator is 1-based: page 0 of 3 URLs is formatted with 1 and
      // 3.
      position += 1;
      String format = getString(R.string.feedback_image_view_count_text);
      indicatorView.setText(
          String.format(Locale.getDefault(), format, position, size));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_image_view_layout);
    hideStatusBar();
    readIntent();
    initViews(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    updateIndicator(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  protected void handleMessage(Message msg) {
    super.handleMessage(msg);
  }

  public void setImageUrls(List<String> imageUrls) {
    // A null or empty list is ignored and the previous value kept.
    if (imageUrls != null && imageUrls.size() > 0) {
      this.imageUrls = imageUrls;
    }
  }

  private class ImagePagerAdapter extends PagerAdapter {

    /**
     * The weak reference does not keep the activity reachable by itself; once it is cleared a page
     * tap does nothing.
     */
    private WeakReference<ImageShowActivity> activityRef;
    private Context context;

    ImagePagerAdapter(Context context, ImageShowActivity activity) {
      this.context = context;
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The key object is the page view itself, so it can be removed directly.
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      // Reads the activity's imageUrls field directly, so the page count follows that field.
      return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      LayoutInflater inflater = LayoutInflater.from(context);
      // Inflated without attaching, then added to the container by hand; the view itself is
      // returned as the page key.
      View view = inflater
          .inflate(R.layout.feedback_image_view_page_item, container, false);
      NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.feedback_image_view_page_image_view);
      // The loading bar and failure view from the same page are handed to the image view as its
      // status views.
      imageView.setStatusViews(view.findViewById(R.id.feedback_image_view_page_loading_bar),
          view.findViewById(R.id.feedback_image_view_page_failed_view));
      imageView.setImageUrl(imageUrls.get(position));
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (activityRef != null) {
            ImageShowActivity activity = activityRef.get();
            if (activity != null) {
              activity.finish();
            }
          }
        }
      });
      container.addView(view);
      return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // A match means the page view is the key object, since instantiateItem returns the view
      // itself.
      return view.equals(object);
    }
  }
}
