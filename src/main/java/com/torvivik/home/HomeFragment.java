/*
 * Shows the home tab's goods list and runs the home popup sequence. Cached goods from
 * HomeDataCache are shown first, and then GoodsListPresenter is asked for a fresh first page. The
 * presenter answers through showGoods, setHasMore, showRefresh and showEmpty, which update
 * goodsItems and the loading flags the list reads through its SearchPageState. EventBus events
 * arrive only between onCreate and onDestroy; they trigger refreshes and each popup step. onPause
 * arms a 200 ms timer that clears StateFlags flag B.
 */
package com.torvivik.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.torvivik.R;
import com.torvivik.base.BaseFragment;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsData;
import com.torvivik.collect.StateFlags;
import com.torvivik.collect.TaskManager;
import com.torvivik.detail.GoodsDetailActivity;
import com.torvivik.event.CheckAppUpgradeEvent;
import com.torvivik.event.NewUserDialogEvent;
import com.torvivik.event.ShowFullScreenBannerEvent;
import com.torvivik.event.UpdateUserInfoEvent;
import com.torvivik.event.UpdateUserTypeEvent;
import com.torvivik.home.banner.FullScreenBannerDialog;
import com.torvivik.home.banner.manager.AppUpgradeDialogManager;
import com.torvivik.home.banner.manager.FullScreenBannerDialogManager;
import com.torvivik.home.banner.manager.HomeSearchGuideManager;
import com.torvivik.home.banner.manager.NewUserDialogManager;
import com.torvivik.home.callback.FragmentHost;
import com.torvivik.home.callback.GoodsListView;
import com.torvivik.home.callback.HomeCallback;
import com.torvivik.home.goods.GoodsListPresenter;
import com.torvivik.home.goods.IndexPresenter;
import com.torvivik.home.goods2.HomeDataCache;
import com.torvivik.home.newuser.NewUserDialog;
import com.torvivik.home.selection.DialogListener;
import com.torvivik.home.selection.SelectableItem;
import com.torvivik.os.ActivityTracker;
import com.torvivik.search.SearchPageState;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.tools.ListDotExposureManager;
import com.torvivik.util.EventBusUtil;
import com.torvivik.view.CommonGoodsListView;
import com.torvivik.view.FooterView;
import com.torvivik.view.callback.OnItemClickListener;
import com.torvivik.view.callback.ScrollStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements GoodsListView, HomeCallback, OnItemClickListener {

  private static final int SPAN_COUNT = 3;
  private static final int ITEM_SPACING = 2;

  /**
   * Kept across onCreateView calls so the same view tree is returned when the fragment's view is
   * recreated.
   */
  private View rootView2;
  /**
   * Set by reset2 before a page request and cleared by showRefresh; while this or isLoadingMore is
   * true, the page state reports loading.
   */
  private boolean isLoading = false;
  private CommonGoodsListView goodsListView;
  private List<Goods> goodsItems = new ArrayList<>();
  /**
   * Mirrors the last setHasMore value and starts true.
   */
  private boolean hasMore = true;
  private GoodsListPresenter presenter;
  private ImageView goTopButton;
  private FragmentHost pageCallback;
  private FooterView stateView;
  /**
   * Set by showEmpty when items are already shown and cleared by the next showGoods, so a footer
   * retry keeps reporting loading until a page arrives.
   */
  private boolean isLoadingMore = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy, so the @Subscribe methods below receive
    // events only during that span.
    EventBusUtil.register(this);
    presenter = new GoodsListPresenter();
    presenter.setView(this);
    // The index data hands the popups their banners and starts their sequence (events below).
    new IndexPresenter().loadIndexData();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView2 == null) {
      rootView2 = inflater.inflate(R.layout.fragment_home, container, false);
    } else {
      // A View can have only one parent, so the reused root is detached from its old container
      // before being returned; adding it while still attached would throw.
      ViewParent parent = rootView2.getParent();
      if (parent != null) {
        ((ViewGroup) parent).removeAllViews();
      }
    }
    // These run on every call, including when rootView2 is reused, so the listeners are set again
    // and loadData runs again.
    initView();
    setupListeners();
    loadData();
    return rootView2;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  private void initView() {
    goodsListView = rootView2.findViewById(R.id.goods_list);
    goTopButton = rootView2.findViewById(R.id.ivGoTop);
    // A host set through setFragmentListener is told first; the list scrolls back either way.
    goTopButton.setOnClickListener(view -> {
      if (pageCallback != null) {
        pageCallback.attachFragment(this);
      }
      goodsListView.scrollToPosition(0);
      hideGoTopButton();
    });
    goodsListView.setOnItemClickListener(this);
    // Falls back to the application context when the fragment has no activity yet.
    stateView = new FooterView(getActivity() != null ? getActivity() : ActivityTracker.getApplication());
  }

  private void setupListeners() {
    goodsListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          reportExposure();
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (goodsListView != null) {
          // Stores under the key "-1" whether the list is at its top; canScrollVertically(-1) is
          // false only when the list cannot scroll further up.
          HomeDataCache.getInstance().setTagState(String.valueOf(-1), !goodsListView.canScrollVertically(-1));
        }
      }
    });
    goodsListView.setScrollStateListener(new ScrollStateListener() {
      @Override
      public void onScrollUp() {
        showGoTopButton();
      }

      @Override
      public void onScrollDown() {
        hideGoTopButton();
      }
    }, SPAN_COUNT, ITEM_SPACING);
    // The list reads hasMore and isLoading from this state; reset2 shows the idle footer, marks
    // isLoading and requests a non-refresh page, and showRefresh later clears isLoading.
    goodsListView.setPageState(new SearchPageState() {
      @Override
      public boolean hasMore() {
        return hasMore;
      }

      @Override
      public boolean isLoading() {
        return isLoading || isLoadingMore;
      }

      @Override
      public void reset2() {
        stateView.showIdle();
        isLoading = true;
        requestData(false);
      }
    });
    stateView.setRetryListener(view -> {
      // Ignored once the fragment is detached; otherwise the footer goes idle and the non-refresh
      // page request is repeated.
      if (isAdded()) {
        stateView.showIdle();
        requestData(false);
      }
    });
    goodsListView.setFooterView(stateView);
  }

  private void loadData() {
    // Cached goods, if any, are shown at once; a refresh is requested either way, and its
    // showGoods(..., true) replaces them.
    GoodsData goodsData = HomeDataCache.getInstance().getGoodsData();
    if (goodsData != null) {
      if (goodsData.getList() != null && !goodsData.getList().isEmpty()) {
        goodsItems.addAll(goodsData.getList());
        goodsListView.setData(goodsItems);
      }
    }
    requestData(true);
  }

  private void showGoTopButton() {
    int visibility = goTopButton.getVisibility();
    if (visibility == View.GONE || visibility == View.INVISIBLE) {
      goTopButton.setVisibility(View.VISIBLE);
    }
  }

  private void hideGoTopButton() {
    if (goTopButton.getVisibility() == View.VISIBLE) {
      goTopButton.setVisibility(View.GONE);
    }
  }

  private void requestData(boolean refresh) {
    if (presenter != null) {
      presenter.loadGoods(refresh);
    }
  }

  /**
   * Reports each visible item once. The visible range is clamped to goodsItems, each goods id is
   * added to TaskManager if absent, and an event "sy_jingxuan_s_" plus the 1-based position is
   * sent unless ListDotExposureManager already marked that position for this fragment. For
   * example, positions 2 to 7 with 5 items become 2 to 4, which gives events 3, 4 and 5.
   */
  private void reportExposure() {
    if (goodsListView != null) {
      int firstVisiblePosition = goodsListView.getFirstVisiblePosition();
      int lastVisiblePosition = goodsListView.getLastVisiblePosition();
      // Negative positions are raised to 0; with an empty list the end clamps to -1, so the loop
      // does not run.
      if (firstVisiblePosition < 0) {
        firstVisiblePosition = 0;
      }
      if (lastVisiblePosition < 0) {
        lastVisiblePosition = 0;
      }
      List<Goods> goodsTaskList = goodsItems;
      if (goodsTaskList != null) {
        if (lastVisiblePosition > goodsTaskList.size() - 1) {
          lastVisiblePosition = goodsTaskList.size() - 1;
        }
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
          Goods goods = goodsTaskList.get(i);
          if (!TaskManager.getInstance().containsGoodsId(goods.getGoodsId())) {
            TaskManager.getInstance().addGoodsId(goods.getGoodsId());
          }
          if (!ListDotExposureManager.get().hasDoted(HomeFragment.this, i)) {
            WlbStatisticHelper.onEvent("sy_jingxuan_" + "s" + "_" + (i + 1));
            ListDotExposureManager.get().dot(HomeFragment.this, i);
          }
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBusUtil.unregister(this);
    // Clears flag B and cancels any pending pause timer, so the timer cannot fire after the
    // fragment is gone.
    StateFlags.getInstance().setFlagB(false);
    cancelPauseTimer();
    if (presenter != null) {
      presenter.onCallback();
    }
    // The list is released and nulled; later runnables and reportExposure check goodsListView for
    // null before using it.
    if (goodsListView != null) {
      goodsListView.removeAllViews();
      goodsListView.release();
      goodsListView = null;
      goodsItems.clear();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Acts only when flag B is set. Any pending timer is cancelled first, so only one 200 ms
    // countdown to clearing the flag is running.
    if (StateFlags.getInstance().isFlagB()) {
      cancelPauseTimer();
      startPauseTimer();
    }
  }

  /**
   * A TimerTask can be scheduled only once, so cancelPauseTimer drops both objects and
   * startPauseTimer creates new ones.
   */
  private TimerTask pauseTask = null;
  private Timer pauseTimer = null;

  private void startPauseTimer() {
    if (pauseTask == null) {
      pauseTask = new TimerTask() {
        @Override
        public void run() {
          // java.util.Timer runs this on its own background thread, not the main thread.
          StateFlags.getInstance().setFlagB(false);
        }
      };
    }
    if (pauseTimer == null) {
      pauseTimer = new Timer();
    }
    if (pauseTask != null && pauseTimer != null) {
      pauseTimer.schedule(pauseTask, 200);
    }
  }

  private void cancelPauseTimer() {
    if (pauseTask != null) {
      pauseTask.cancel();
      pauseTask = null;
    }
    if (pauseTimer != null) {
      pauseTimer.cancel();
      pauseTimer = null;
    }
  }

  @Override
  public void scheduleDelay() {
    // Reports exposure only while the fragment is attached and isUserVisible() holds, and posts
    // the report so it runs later rather than inline.
    if (isAdded() && isUserVisible()) {
      postRunnable(new Runnable() {
        @Override
        public void run() {
          reportExposure();
        }
      });
    }
  }

  @Override
  public void showGoods(List<Goods> goodsList, boolean isRefresh) {
    if (isAdded()) {
      // A refresh replaces the list. The scroll to the top is delayed 200 ms and checks
      // goodsListView, which onDestroy may have nulled in the meantime.
      if (isRefresh) {
        goodsItems.clear();
        postRunnableDelayed(new Runnable() {
          @Override
          public void run() {
            if (goodsListView != null) {
              goodsListView.scrollToPosition(0);
            }
          }
        }, 200);
      }
      goodsItems.addAll(goodsList);
      goodsListView.setData(goodsItems);
      isLoadingMore = false;
    }
  }

  @Override
  public void setHasMore(boolean hasMore) {
    if (isAdded()) {
      this.hasMore = hasMore;
      // Only the false case changes the footer; true leaves whatever the footer already shows.
      if (!hasMore) {
        stateView.showNoMore();
      }
    }
  }

  @Override
  public void showRefresh(boolean hasNewVersion) {
    // hasNewVersion is not used; the call only ends the loading state that reset2 set.
    if (isAdded()) {
      isLoading = false;
    }
  }

  @Override
  public void showEmpty() {
    // Only with items already shown does this offer the footer's retry and hold paging until it is
    // tapped. An empty list leaves both unchanged.
    if (isAdded() && !goodsItems.isEmpty()) {
      stateView.showError();
      isLoadingMore = true;
    }
  }

  @Override
  public void onItemClick(int position) {
    // Out-of-range positions are ignored; the detail page starts from the application context with
    // the source "hot_page".
    if (isAdded() && (position <= goodsItems.size() - 1) && position >= 0) {
      Goods clickedGoods = goodsItems.get(position);
      GoodsDetailActivity.startWithGoods(ActivityTracker.getApplication(), clickedGoods, "hot_page");
    }
  }

  /**
   * Changes to the user type or user info both reload the first page.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void dealUserTypeUpdate(UpdateUserTypeEvent event) {
    if (isAdded()) {
      requestData(true);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void dealUpdateUserInfoEvent(UpdateUserInfoEvent event) {
    if (isAdded()) {
      requestData(true);
    }
  }

  /**
   * HomeTabEntry.refresh calls this to reload the first page.
   */
  @Override
  public void clearListener() {
    if (isAdded()) {
      requestData(true);
    }
  }

  @Override
  public void setFragmentListener(FragmentHost callback) {
    this.pageCallback = callback;
  }

  /**
   * The home popups, one after another (DialogManager's order): each step shows its dialog or is
   * skipped, and ending it (setPersisted(false)) posts the next step's event. While a popup shows,
   * its step is starred, which DialogManager reports as pending to the other popups.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void showNewUserDialog(NewUserDialogEvent event) {
    final NewUserDialogManager manager = NewUserDialogManager.fromRegistry();
    // Nothing happens if this step is done or its dialog is already showing.
    if (manager.isDone() || manager.isStarred()) {
      return;
    }
    if (!manager.isCached()) {
      // The search guide comes first; this tab has no search box, so that step ends here and
      // its end posts this event again.
      HomeSearchGuideManager.getInstance().setPersisted(false);
      return;
    }
    // disableForever runs before the dialog shows, so this popup is not offered again; a step that
    // cannot show is ended at once so the next one runs.
    if (isAdded() && manager.isEnabled() && manager.isVisible()) {
      NewUserDialog dialog = NewUserDialog.newInstance(getActivity());
      dialog.setImageUrl(manager.getImageUrl());
      dialog.setBanner(manager.getBanner());
      dialog.setListener(new PopupListener(dialog));
      manager.disableForever();
      showPopup(manager, dialog);
    } else {
      manager.setPersisted(false);
    }
  }

  /** MainActivity runs the upgrade check when it starts; the upgrade SDK shows its own dialog. */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void checkAppUpgrade(CheckAppUpgradeEvent event) {
    AppUpgradeDialogManager.fromRegistry().setPersisted(false);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void showFullScreenBanner(ShowFullScreenBannerEvent event) {
    final FullScreenBannerDialogManager manager = FullScreenBannerDialogManager.fromRegistry();
    // Unlike the new-user step, missing cache just returns without ending the step.
    if (manager.isDone() || manager.isStarred() || !manager.isCached()) {
      return;
    }
    if (isAdded() && manager.isVisible() && manager.isEnabled()) {
      // saveRecord runs before the dialog shows, and a banner tap calls handleClick before the
      // dialog is dismissed.
      manager.saveRecord();
      FullScreenBannerDialog dialog = FullScreenBannerDialog.create(getActivity());
      dialog.setPicUrl(manager.getImageUrl());
      dialog.setListener(new PopupListener(dialog) {
        @Override
        public void onJump() {
          manager.handleClick();
          super.onJump();
        }
      });
      showPopup(manager, dialog);
    } else {
      manager.setPersisted(false);
    }
  }

  private void showPopup(SelectableItem step, Dialog dialog) {
    // The step is starred while its dialog shows. On any dismissal it is unstarred before it is
    // ended, so the next step, whose event the end posts, no longer sees it as pending.
    step.setStarred(true);
    dialog.setOnDismissListener(d -> {
      step.setStarred(false);
      step.setPersisted(false);
    });
    dialog.show();
  }

  /** Both exits close the popup; NewUserDialog runs its banner's click itself. */
  private static class PopupListener implements DialogListener {
    private final Dialog dialog;

    PopupListener(Dialog dialog) {
      this.dialog = dialog;
    }

    @Override
    public void onJump() {
      dialog.dismiss();
    }

    @Override
    public void onClose() {
      dialog.dismiss();
    }
  }
}
