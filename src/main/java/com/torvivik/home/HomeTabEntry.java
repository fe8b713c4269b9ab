/*
 * Describes a home tab and builds its fragment from type: TYPE_HOME gives HomeFragment,
 * TYPE_TAG_LIST gives TagListFragment for the tag's id, and any other type falls back to
 * HomeFragment. The fragment is remembered when it implements HomeCallback, so refresh() can
 * forward to its clearListener. Before createFragment, or for other fragments, refresh does
 * nothing.
 */
package com.torvivik.home;

import android.support.v4.app.Fragment;

import com.torvivik.base.BaseFragment;
import com.torvivik.base.tab.TabItem;
import com.torvivik.bean.Tag;
import com.torvivik.home.callback.HomeCallback;
import com.torvivik.taglist.TagListFragment;

public class HomeTabEntry extends TabItem {

  public String title2;
  public Tag tag;
  public int type;

  public static final int TYPE_HOME = 1;
  public static final int TYPE_TAG_LIST = 2;
  private HomeCallback pageListener;

  @Override
  public Fragment createFragment() {
    BaseFragment fragment = null;
    switch (type) {
      case TYPE_HOME:
        fragment = new HomeFragment();
        break;
      case TYPE_TAG_LIST:
        // A missing tag passes -1 as the id.
        int tagId = tag == null ? -1 : tag.tagId;
        fragment = TagListFragment.newInstance(tagId);
        break;
      default:
        break;
    }
    if (fragment == null) {
      fragment = new HomeFragment();
    }
    if (fragment instanceof HomeCallback) {
      pageListener = (HomeCallback) fragment;
    }
    return fragment;
  }

  public void refresh() {
    if (pageListener != null) {
      pageListener.clearListener();
    }
  }
}
