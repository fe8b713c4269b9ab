/*
 * Search entry screen: the title bar is a SearchActionBar that reports its events back through the
 * SearchActionListener callbacks. Submitting a non-empty word opens SearchResultActivity and
 * closes this screen, while an empty word only shows a toast. startWithPopHint passes a boolean
 * extra that onCreate reads into popHint before the views are set up. An anchored popup with an
 * empty search layout is prepared during initViews.
 */
package com.torvivik.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torvivik.R;
import com.torvivik.base.BaseActivity;
import com.torvivik.common.ActivityUtils;
import com.torvivik.util.StatusBarUtil;
import com.torvivik.view.popwindow.AnchorPopupWindow;

import java.util.HashMap;

public class SearchActivity extends BaseActivity implements SearchActionListener {

  private static final String POP_HINT_KEY = "pophint";
  private static final int HINT_DELAY_MS = 500;

  private SearchActionBar actionBar;
  private LinearLayout searchLayout;
  private AnchorPopupWindow popWindow;

  private boolean popHint = false;

  public static void start(Context ctx) {
    ActivityUtils.startActivity(ctx, SearchActivity.class);
  }

  public static void startWithPopHint(Context ctx, boolean isPopHint) {
    HashMap<String, Object> params = new HashMap<>();
    params.put(POP_HINT_KEY, isPopHint);
    ActivityUtils.startActivityWithExtras(ctx, SearchActivity.class, params);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Set before super.onCreate so the flag is already in place while the base class's onCreate
    // runs.
    translucentStatusBar = true;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);
    // The same ll_title view receives the status bar padding and later serves as the action bar.
    StatusBarUtil.addStatusBarPadding(this.findViewById(R.id.ll_title));
    readIntentExtras();
    initViews();
  }

  private void readIntentExtras() {
    Intent bundle = getIntent();
    // Falls back to false when the screen was opened via start(), which adds no extras.
    popHint = bundle.getBooleanExtra(POP_HINT_KEY, false);
  }

  private void initViews() {
    searchLayout = (LinearLayout) findViewById(R.id.search_ll);
    actionBar = (SearchActionBar) findViewById(R.id.ll_title);

    // The bar is set up with the application context, and its init returns the bar so the listener
    // can be chained onto it.
    actionBar.init(getApplicationContext()).setListener(this);

    popWindow = new AnchorPopupWindow(SearchActivity.this);
    View emptyPopView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.popup_hubble_search, null);
    popWindow.setContent(emptyPopView);
    // Touches outside dismiss the popup, and because it is not focusable, keyboard focus stays
    // with the search input.
    popWindow.setOutsideTouchable(true);
    popWindow.setFocusable(false);
  }

  @Override
  public void onBack() {
    finish();
  }

  @Override
  public void onSearchSubmit(String word) {
    // TextUtils.isEmpty treats null the same as "", so both only show the hint.
    if (TextUtils.isEmpty(word)) {
      showToast(R.string.search_empty_hint);
    } else {
      SearchResultActivity.start(this, word, 0, null, null);
      // Finishing here means going back from the results skips this screen.
      finish();
    }
  }

  @Override
  public void onTextChanged2(CharSequence charSequence) {

  }

  @Override
  public void onClearHistory() {

  }

  @Override
  public void onInputChanged(String keyWord) {

  }

}
