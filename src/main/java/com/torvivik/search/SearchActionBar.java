/*
 * Search bar at the top of the search screen. init must run after inflation and before setHint or
 * any user input, because it looks up the child views and attaches their listeners. Typed text is
 * mirrored into currentText and forwarded to the SearchActionListener. The search button and the
 * Enter key both log a statistic event and submit currentText, falling back to the hint when
 * nothing is typed. onBack and onClearHistory only schedule showing or hiding the keyboard on the
 * main thread.
 */
package com.torvivik.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索顶部栏
 */
public class SearchActionBar extends LinearLayout {

    /**
     * May be null; every callback checks it, so events after removeListener are ignored.
     */
    private SearchActionListener listener;
    /**
     * Application context rather than the activity; it stays null if init gets a null context, and
     * while it is null the Enter key and the keyboard helpers do nothing.
     */
    private Context appContext;
    /**
     * Created in init on the main looper, so the keyboard calls run on the UI thread whoever calls
     * onBack or onClearHistory.
     */
    private Handler handler;

    private ImageView backButton;// 返回按钮
    private EditText searchEditText;// 搜索输入框
    private TextView searchButton;// 搜索按钮
    private ImageView clearButton;// 清空按钮

    /**
     * Updated on each text change and null until the first one, so submitting before typing sends
     * the hint, or null if there is no hint.
     */
    private String currentText;// 当前输入内容

    public SearchActionBar(Context context) {
        this(context, null);
    }

    public SearchActionBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchActionBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchActionBar init(Context activity) {
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }

        handler = new Handler(Looper.getMainLooper());

        // findViews must come first, because setListeners dereferences the views it finds.
        findViews();
        setListeners();
        return this;
    }

    public void setListener(SearchActionListener listener) {
        this.listener = listener;
    }

    public void setHint(CharSequence hint) {
        searchEditText.setHint(hint);
    }

    private void findViews() {
        searchEditText = findViewById(R.id.et_search);
        // The newline filter is installed as soon as the input is found, so pasted multi-line text
        // lands on one line.
        addNewlineFilter();
        searchButton = findViewById(R.id.tv_search);
        clearButton = findViewById(R.id.iv_clear);
        backButton = findViewById(R.id.iv_back);
    }

    private void setListeners() {
        backButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBack();
            }
        });

        searchButton.setOnClickListener(v -> {
            // [统计--搜索按钮点击]
            WlbStatisticHelper.onEvent("search_C");

            submitSearch();
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s.toString();
                // The clear button is visible only while there is text, e.g. hidden again after
                // the last character is deleted.
                clearButton.setVisibility(currentText.length() > 0 ? VISIBLE : GONE);
                if (listener != null) {
                    listener.onTextChanged2(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            if (appContext == null) {
                return false;
            }

            // Reacting only on ACTION_UP submits once per press instead of on both down and up;
            // returning false still lets the EditText handle the key.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                // [统计--搜索键点击]
                WlbStatisticHelper.onEvent("search_C");

                submitSearch();
            }

            return false;
        });

        searchEditText.setOnTouchListener((v, event) -> {
            if (listener != null) {
                // Reports the current text on each touch event and returns false, so normal focus
                // and cursor handling continue.
                listener.onInputChanged(currentText);
            }

            return false;
        });

        clearButton.setOnClickListener(v -> {
            // Clearing fires onTextChanged, which hides the clear button and reports the empty
            // text before onClearHistory is called.
            searchEditText.setText("");

            // [回调]
            if (listener != null) {
                listener.onClearHistory();
            }
        });
    }

    public void onBack() {
        // Does nothing before init or when init got a null context; otherwise the keyboard is
        // shown after a 200 ms delay.
        if (appContext == null || handler == null) {
            return;
        }

        // [显示键盘]
        handler.postDelayed(() ->
                KeyboardUtils.showKeyboard(appContext, searchEditText), 200);
    }

    public void onClearHistory() {
        if (appContext == null || handler == null) {
            return;
        }

        handler.post(() ->
                KeyboardUtils.hideKeyboard(appContext, searchEditText));
    }

    public void setEditTextViewText(String searchTxt) {
        searchEditText.setText(searchTxt);
    }

    public void moveCursorToEnd() {
        if (searchEditText == null) {
            return;
        }

        Editable editable = searchEditText.getText();
        if (editable == null) {
            return;
        }

        String txt = editable.toString();
        if (TextUtils.isEmpty(txt)) {
            return;
        }

        // The caret goes after the last character, e.g. index 5 for "shoes"; any exception from
        // setSelection is ignored.
        try {
            searchEditText.setSelection(txt.length());
        } catch (Exception ignore) {
            // ignore
        }
    }

    private void submitSearch() {
        // The hint is trimmed, e.g. hint " shoes " with nothing typed submits "shoes" and also
        // stores it in currentText.
        String hint = TextUtils.isEmpty(searchEditText.getHint()) ? null : searchEditText.getHint().toString().trim();
        if (!TextUtils.isEmpty(hint) && TextUtils.isEmpty(currentText)) {
            // 未输入时使用提示文字
            currentText = hint;
        }
        // [回调]
        if (listener != null) {
            listener.onSearchSubmit(currentText);
        }
    }

    /**
     * 添加换行过滤器
     */
    private void addNewlineFilter() {
        if (searchEditText == null) {
            return;
        }

        // Returning null keeps the source unchanged; e.g. pasting "a\nb" inserts "ab".
        InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
            if (source == null) {
                return null;
            } else if (source.toString().contains("\n")) {
                return source.toString().replaceAll("\n", "");
            } else {
                return source;
            }
        };

        // Filters already on the EditText are kept, and the newline filter is appended after them.
        InputFilter[] inputFilters = searchEditText.getFilters();
        List<InputFilter> filterList = new ArrayList<>();
        if (inputFilters != null) {
            filterList.addAll(Arrays.asList(inputFilters));
        }

        filterList.add(inputFilter);
        searchEditText.setFilters(filterList.toArray(new InputFilter[filterList.size()]));
    }

    public void removeListener() {
        if (listener != null) {
            listener = null;
        }
    }
}
