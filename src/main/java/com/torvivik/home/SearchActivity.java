package com.torvivik.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.manager.AppConfig;
import com.torvivik.base.BaseActivity;
import com.torvivik.bean.CommonResponse;
import com.torvivik.bean.SearchWord;
import com.torvivik.net.AccountApi;
import com.torvivik.net.callback.ApiCallback;
import com.torvivik.utils.ActivityNavigator;
import com.torvivik.utils.KeyboardUtils;
import com.torvivik.utils.TitleBarUtils;
import com.torvivik.view.popwindow.SearchPopupWindow;

import java.util.HashMap;

/**
 * This activity provides search
 */
public class SearchActivity extends BaseActivity {

    // the extra key of receiving boolean value from previous activity, indicates whether show the pop hint
    private static final String POP_HINT_KEY = "pophint";

    // delay milliseconds
    private static final int DELAY_MILLIS = 500;

    private EditText searchInput;
    private TextView searchButton;
    private ImageView clearButton;
    private String keyword;
    private SearchPopupWindow popupWindow;
    private LinearLayout searchLayout;

    /**
     * Stays false unless the launching intent asks for it, and is only consulted on the first
     * search.
     */
    private boolean popHint = false;

    /**
     * entrance to this activity from out
     */
    public static void launch(Context context) {
        ActivityNavigator.start(context, SearchActivity.class);
    }

    /**
     * entrance to this activity from out, with extra key-value pair
     */
    public static void launchWithPopHint(Context context, boolean popHint) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put(POP_HINT_KEY, popHint);
        ActivityNavigator.startWithExtras(context, SearchActivity.class, extras);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        TitleBarUtils.fitStatusBar(findViewById(R.id.ll_title));

        readIntentExtras();
        initViews();
        bindListeners();

        showKeyboardDelayed();
        showPopHintIfNeeded();
    }

    /**
     * read data from previous activity
     */
    private void readIntentExtras() {
        // A missing extra reads as false, so launch() never shows the pop hint.
        popHint = getIntent().getBooleanExtra(POP_HINT_KEY, false);
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.et_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        // layout of searchInput (search bar)，works as an anchor view for the pop hint view
        searchLayout = (LinearLayout) findViewById(R.id.lv_search);

        // init the popupWindow (which contains pop hint view)
        // works as a pop hint view
        popupWindow = new SearchPopupWindow(this);
        // get the layout of pop hint view
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.popup_hubble_search, null);
        popupWindow.setPopupView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
    }

    private void bindListeners() {
        // click to back
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // click to search
        searchButton.setOnClickListener(v -> submitSearch());
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Tracks the raw, untrimmed text. Clearing the box gives "", which submitSearch
                // treats as empty so the hint can be searched instead.
                keyword = s.toString();
                clearButton.setVisibility(keyword.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });
        searchInput.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_UP submits, so one Enter press searches once rather than on both down
            // and up.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                KeyboardUtils.hideKeyboard(SearchActivity.this, searchInput);
                submitSearch();
            }
            // The key is never consumed, so the EditText still gets its own Enter handling.
            return false;
        });
        // click to clear search bar
        clearButton.setOnClickListener(v -> {
            searchInput.setText("");
        });
    }

    /**
     * submit the search keyword to the {@link SearchResultActivity}
     */
    private void submitSearch() {
        String hint = null;
        // The hint may come from the layout or from loadSearchHint. It is trimmed before use.
        if (!TextUtils.isEmpty(searchInput.getHint())) {
            hint = searchInput.getHint().toString().trim();
        }
        // Typed text always wins. The hint is used only when nothing was typed. For example, an
        // empty box with hint " shoes " submits "shoes".
        if (!TextUtils.isEmpty(hint) && TextUtils.isEmpty(keyword)) {
            keyword = hint;
        }
        if (TextUtils.isEmpty(keyword)) {
            showToast(R.string.search_empty_hint);
        } else {
            // This screen finishes, so going back from the results skips it.
            SearchResultActivity.launch(this, keyword, 0);
            finish();
        }
    }

    /**
     * show keyboard after a delay
     */
    private void showKeyboardDelayed() {
        // The 200 ms delay gives the input time to be laid out before the keyboard is requested.
        postRunnableDelayed(() -> KeyboardUtils.showKeyboard(this, searchInput), 200);
    }

    private void loadSearchHint() {
        AccountApi.getSearchWord(new ApiCallback<CommonResponse<SearchWord>>() {
            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onSuccess(CommonResponse<SearchWord> response) {
                // Only code 200 with a non-empty word replaces the hint. A failure leaves the
                // current hint in place.
                if (response != null && response.getCode() == 200) {
                    SearchWord searchWord = response.getData();
                    if (searchWord != null && !TextUtils.isEmpty(searchWord.getSearchWord())) {
                        searchInput.setHint(searchWord.getSearchWord());
                    }
                }
            }
        });
    }

    /**
     * load the search hint and show the pop hint (if asked for), only on the first search
     */
    private void showPopHintIfNeeded() {
        if (AppConfig.getInstance().isFirstSearch()) {
            loadSearchHint();
            // The flag is cleared right after the load starts, not when it succeeds, so a failed
            // hint load is not retried on a later search.
            AppConfig.getInstance().setFirstSearch(false);

            // show the pop hint below the search bar after a delay
            if (popHint) {
                // The 500 ms delay lands after the 200 ms keyboard request, so the popup is
                // anchored once the bar is on screen.
                postRunnableDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.showAtAnchor(searchLayout, Gravity.BOTTOM, 0.0F);
                    }
                }, DELAY_MILLIS);
            }
        }
    }
}
