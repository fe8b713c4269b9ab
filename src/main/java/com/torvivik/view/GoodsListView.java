/*
 * RecyclerView wrapper that holds a GoodsDataController and a GoodsListAdapter built on top of it.
 * bindActivity or bindFragment must run first, because every other method does nothing until those
 * objects exist. Goods go into the controller, and the adapter is then told to refresh. Header and
 * footer rows are added or removed through the adapter. release drops both objects, and a later
 * bind builds fresh ones.
 */
package com.torvivik.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.torvivik.bean.Goods;
import com.torvivik.search.GoodsSearchListener;
import com.torvivik.view.adapter.GoodsDataController;
import com.torvivik.view.adapter.GoodsListAdapter;
import com.torvivik.view.listener.GoodsClickListener;

import java.util.List;

public class GoodsListView extends RecyclerView {

  private Context                 appContext;
  private GoodsDataController     dataController;
  private GoodsListAdapter        adapter;

  public GoodsListView(Context context) {
    this(context, null);
  }

  public GoodsListView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GoodsListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Only the application context is kept, and it is used for the layout managers created in the
    // bind methods.
    appContext = context.getApplicationContext();
  }

  /**
   * The controller and adapter are created only on the first bind. Later calls keep the first
   * owner but still install a new vertical layout manager.
   */
  public void bindActivity(Activity activity) {
    if (dataController == null) {
      dataController = new GoodsDataController(activity);
    }
    if (adapter == null) {
      adapter = new GoodsListAdapter(dataController);
      setAdapter(adapter);
    }
    setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false));
  }

  public void bindFragment(Fragment fragment) {
    if (dataController == null) {
      // Whichever bind method runs first decides whether the controller is tied to an activity or
      // a fragment.
      dataController = new GoodsDataController(fragment);
    }
    if (adapter == null) {
      adapter = new GoodsListAdapter(dataController);
      setAdapter(adapter);
    }
    setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false));
  }

  /**
   * Listeners passed before binding are dropped rather than stored.
   */
  public void setItemClickListener(GoodsClickListener clickListener) {
    if (dataController != null) {
      dataController.setClickListener(clickListener);
    }
  }

  public void setSearchListener(GoodsSearchListener searchListener) {
    if (dataController != null) {
      dataController.setSearchListener(searchListener);
    }
  }

  public void updateHeader(View headerView, boolean shouldRemove) {
    if (adapter != null) {
      // Every add or remove is followed by a full refreshList.
      if (shouldRemove) {
        adapter.removeHeader(headerView);
      } else {
        adapter.addHeader(headerView);
      }
      adapter.refreshList();
    }
  }

  public void updateFooter(View footerView, boolean shouldRemove) {
    if (adapter != null) {
      if (shouldRemove) {
        adapter.removeFooter(footerView);
      } else {
        adapter.addFooter(footerView);
      }
      adapter.refreshList();
    }
  }

  public void setData(List<Goods> goods) {
    if (dataController != null) {
      dataController.setGoods(goods);
      // The adapter is refreshed first, and the controller's own refresh runs after that.
      adapter.refreshList();
      dataController.refresh();
    }
  }

  public void setAdapterData(List<Goods> goods) {
    if (dataController != null) {
      dataController.setGoods(goods);
      // Sets the same adapter on the RecyclerView again instead of calling refreshList.
      setAdapter(adapter);
    }
  }

  // Positions are reported relative to the data items, without the header rows
  public int getFirstVisiblePosition() {
    LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
    // Example: with 2 headers, adapter position 5 maps to 3, and positions 0 and 1 clamp to 0. An
    // empty list's -1 also becomes 0 when an adapter exists.
    return adapter != null ? Math.max(layoutManager.findFirstVisibleItemPosition() - adapter.getHeaderCount(), 0) : layoutManager.findFirstVisibleItemPosition();
  }

  public int getLastVisiblePosition() {
    LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
    // Only headers are subtracted, so a visible footer gives an index past the last data item.
    return adapter != null ? Math.max(layoutManager.findLastVisibleItemPosition() - adapter.getHeaderCount(), 0) : layoutManager.findLastVisibleItemPosition();
  }

  public void release() {
    if (dataController != null) {
      // The goods and click listener are cleared before the controller is dropped.
      dataController.setGoods(null);
      dataController.setClickListener(null);
      dataController = null;
    }
    if (adapter != null) {
      adapter.destroy();
      adapter = null;
    }
  }

}
