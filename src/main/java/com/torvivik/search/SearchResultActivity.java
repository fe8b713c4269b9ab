/*
 * Hosts the search screen. Three fragments share one container, and SearchState decides which one
 * is visible: SearchFragment for history and hot labels, RelatedKeywordsFragment for suggestions,
 * and SearchResultContainerFragment for results. SearchActionBar callbacks, label clicks and
 * suggestion clicks all lead into searchGoods. It trims the keyword, updates the bar, records the
 * history label, starts the result search and switches to RESULT. searchSource records how the
 * latest search or click came about and is passed to GoodsDetailActivity when a result is opened.
 * onCreate must set up the bar and the fragments before handleIntent, which uses both.
 */
package com.torvivik.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.torvivik.R;
import com.torvivik.base.BaseFragmentActivity;
import com.torvivik.bean.Goods;
import com.torvivik.collect.TaskHelper;
import com.torvivik.collect.TaskManager;
import com.torvivik.common.ActivityUtils;
import com.torvivik.detail.GoodsDetailActivity;
import com.torvivik.search.fragment.RelatedKeywordsFragment;
import com.torvivik.search.fragment.SearchFragment;
import com.torvivik.search.fragment.SearchResultContainerFragment;
import com.torvivik.search.model.SearchRecord;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.StatusBarUtil;

import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

@Route(path = "/search/activity")
public class SearchResultActivity extends BaseFragmentActivity implements SearchFragment.LabelClickListener, KeywordCallback,
    SearchActionListener {
    private static final String TAG_SEARCH = "tag_search";
    private static final String TAG_SEARCH_RESULT = "tag_search_result";
    private static final String TAG_SEARCH_RELATED = "tag_search_related";
    private RelatedKeywordsFragment relatedFragment = null;
    private SearchFragment searchFragment = null;
    private SearchResultContainerFragment resultContainerFragment = null;
    private SearchActionBar actionBar;
    /**
     * NONE is only the starting value, so the first switchState always applies.
     */
    private SearchState state = SearchState.NONE;
    private String searchSource= "search_common";
    private String keyword;

    /**
     * Extras are added only when present, except search_type, which is always put.
     */
    public static void start(Context context, String searchContent, int searchType, String hintStr, Goods.ItemType itemType) {
        if (context == null) return;
        HashMap<String, Object> extras = new HashMap<>();
        if (!TextUtils.isEmpty(searchContent)) {
            extras.put("search_content", searchContent);
        }
        if (!TextUtils.isEmpty(hintStr)) {
            extras.put("search_hint", hintStr);
        }
        if (itemType != null) {
            extras.put("search_platform", itemType.goodsSource());
        }
        extras.put("search_type", searchType);
        ActivityUtils.startActivityWithExtras(context, SearchResultActivity.class, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        StatusBarUtil.addStatusBarPadding(findViewById(R.id.ll_title));
        initActionBar();
        initFragments(savedInstanceState);
        handleIntent(getIntent());
        // Only increments TaskManager's search count; no hot words are loaded here.
        loadHotWords();
    }

    private void initActionBar() {
        actionBar = findViewById(R.id.ll_title);
        SearchActionBar initializedBar = actionBar.init(getApplicationContext());
        initializedBar.setListener((SearchActionListener) this);
    }

    private void initFragments(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager already holds the tagged fragments, so they are
        // reused instead of being added a second time.
        if (savedInstanceState != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG_SEARCH);
            if (fragment instanceof SearchFragment) {
                this.searchFragment = (SearchFragment) fragment;
            }
            fragment = fragmentManager.findFragmentByTag(TAG_SEARCH_RESULT);
            if (fragment instanceof SearchResultContainerFragment) {
                resultContainerFragment = (SearchResultContainerFragment) fragment;
            }
            fragment = fragmentManager.findFragmentByTag(TAG_SEARCH_RELATED);
            if (fragment instanceof RelatedKeywordsFragment) {
                this.relatedFragment = (RelatedKeywordsFragment) fragment;
            }
        }

        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        if (fTransaction != null) {
            // Only fragments not found above are created and added, each under the tag the restore
            // lookup uses.
            if (relatedFragment == null) {
                relatedFragment = RelatedKeywordsFragment.Companion.newInstance();
                fTransaction.add(R.id.searchFragmentContainer, relatedFragment, TAG_SEARCH_RELATED);
            }

            if (resultContainerFragment == null) {
                resultContainerFragment = SearchResultContainerFragment.Companion.newInstance();
                fTransaction.add(R.id.searchFragmentContainer, resultContainerFragment, TAG_SEARCH_RESULT);
            }

            if (searchFragment == null) {
                searchFragment = SearchFragment.Companion.newInstance();
                fTransaction.add(R.id.searchFragmentContainer, searchFragment, TAG_SEARCH);
            }

            // Listeners are set after the commit on both new and restored instances, so a restored
            // fragment is wired to this activity again.
            fTransaction.commitAllowingStateLoss();
            relatedFragment.setRelatedKeywordsClickListener(this);
            searchFragment.setLabelClickListener(this);
            // Runs when the result container fires its task listener: records the session start
            // time and sends task info, but only while the activity is usable.
            resultContainerFragment.setTaskListener(() -> {
                if (!ActivityUtils.isUnusable(SearchResultActivity.this)) {
                    TaskManager.getInstance().setSessionStartTime(getElapsedTime());
                    TaskHelper.sendOneTaskInfo(SearchResultActivity.this, 5);
                }
            });
            resultContainerFragment.setOnItemClickListener((goods, isYlsrc, source) -> {
                if (ActivityUtils.isUnusable(SearchResultActivity.this)) return;
                // A result flagged isYlsrc switches searchSource to "search_yl", and it stays that
                // way for later clicks until another search path sets it.
                if (isYlsrc) {
                    searchSource = "search_yl";
                }
                GoodsDetailActivity.startWithGoods(SearchResultActivity.this, goods, searchSource);
            });

        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        String searchContent = intent.getStringExtra("search_content");
        String hint = intent.getStringExtra("search_hint");
        int platform = intent.getIntExtra("search_platform", 0);
        // A missing or 0 platform means TB; any other value means PDD.
        Goods.ItemType itemType = platform == 0 ? Goods.ItemType.TB : Goods.ItemType.PDD;
        int searchType = intent.getIntExtra("search_type", 0);
        if (!TextUtils.isEmpty(hint)) {
            actionBar.setHint(hint);
        }

        // Search type 1 tags searches from this launch as "search_is".
        if (searchType == 1) {
            searchSource = "search_is";
        }
        if (!TextUtils.isEmpty(searchContent)) {
            keyword = searchContent;
            // State goes to RESULT before searching, so the switch inside searchGoods does
            // nothing. The search is posted because searchGoods does nothing until the result
            // container isAdded, and the add transaction above was only committed, which does not
            // run it at once.
            switchState(SearchState.RESULT);
            postRunnable(() -> searchGoods(keyword, itemType));
        } else {
            // Without content, the bar goes through its back handling and the history page is
            // shown.
            if (actionBar != null) {
                actionBar.onBack();
            }
            switchState(SearchState.HISTORY);
        }
    }

    private void loadHotWords() {
        TaskManager.getInstance().incSearchCount();
    }

    /**
     * Suggestion clicks search on the platform the related fragment currently uses.
     */
    @Override
    public void onKeyword(String keyword) {
        if (!ActivityUtils.isUnusable(this)) {
            WlbStatisticHelper.onEvent("search_C_suggest");
            this.searchSource = "search_suggest";
            this.searchGoods(keyword, this.relatedFragment.getMCurrentPlatform());
        }
    }

    /**
     * Nothing happens unless the result container is attached. An empty or whitespace-only keyword
     * shows a toast. Otherwise "  shoes " becomes "shoes" in the bar, in the history label and in
     * this.keyword.
     */
    private void searchGoods(String keyword, Goods.ItemType itemType) {
        if (!ActivityUtils.isUnusable(this)) {
            if (resultContainerFragment != null && resultContainerFragment.isAdded()) {
                if (TextUtils.isEmpty(keyword)) {
                    this.showToast(R.string.search_empty_hint);
                } else {
                    String trimmed = keyword.trim();
                    if (TextUtils.isEmpty(trimmed)) {
                        this.showToast(R.string.search_empty_hint);
                    } else {
                        this.keyword = trimmed;
                        if (this.actionBar != null) {
                            this.actionBar.setEditTextViewText(this.keyword);
                            this.actionBar.moveCursorToEnd();
                            this.actionBar.onClearHistory();
                        }

                        this.setHistoryKeyword(this.keyword);
                        this.resultContainerFragment.search(keyword, itemType);
                        this.switchState(SearchState.RESULT);
                    }
                }
            }
        }
    }

    @Override
    public void onBack() {
        if (!ActivityUtils.isUnusable(this)) {
            this.finish();
        }
    }

    @Override
    public void onSearchSubmit(String content) {
        if (!ActivityUtils.isUnusable(this)) {
            // The platform comes from whichever fragment is showing, so a submit searches on the
            // platform of the current page.
            if (this.state == SearchState.RESULT) {
                this.searchGoods(content, this.resultContainerFragment.getCurrentPlatform());
            } else if (this.state == SearchState.HISTORY) {
                this.searchGoods(content, this.searchFragment.getCurrentPlatform());
            } else {
                this.searchGoods(content, this.relatedFragment.getMCurrentPlatform());
            }

            // Reset after the search; this is the value that a later result click sends to the
            // detail page.
            this.searchSource = "search_common";
        }
    }

    @Override
    public void onTextChanged2(CharSequence s) {
        if (!ActivityUtils.isUnusable(this)) {
            // Non-empty text shows suggestions for it; cleared text returns to history.
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                this.switchState(SearchState.ASSOC);

                this.relatedFragment.updateSearchWord(s.toString());
            } else {
                this.switchState(SearchState.HISTORY);
            }

        }
    }

    @Override
    public void onClearHistory() {
        if (!ActivityUtils.isUnusable(this)) {
            if (this.actionBar != null) {
                this.actionBar.onBack();
            }

            this.switchState(SearchState.HISTORY);
        }
    }

    @Override
    public void onInputChanged(String rawKeyword) {
        if (!ActivityUtils.isUnusable(this)) {
            // Unlike onTextChanged2, empty input is ignored here rather than switching back to
            // history.
            if (!TextUtils.isEmpty(rawKeyword) && this.relatedFragment != null) {
                this.relatedFragment.updateSearchWord(rawKeyword);
                this.switchState(SearchState.ASSOC);
            }
        }
    }

    @Override
    public void onLabelClick(@Nullable SearchRecord searchRecord, int clickType) {
        if (!ActivityUtils.isUnusable(this)) {
            if (this.searchFragment != null) {
                // A null record searches for "", which ends in the empty-keyword toast.
                this.searchGoods(searchRecord == null ? "" : searchRecord.word, this.searchFragment.getCurrentPlatform());
                // Set after searchGoods; click type 0 means a history label, and any other value
                // means a hot label.
                this.searchSource = clickType == 0 ? "search_his_tag" : "search_hot_tag";
            }
        }
    }

    private void setHistoryKeyword(String searchContent) {
        if (!TextUtils.isEmpty(searchContent)) {
            String trimmedContent = searchContent.trim();
            if (this.searchFragment != null) {
                this.searchFragment.insertHistoryLabel(trimmedContent);
            }
        }
    }

    /**
     * applyState assigns the new state before touching the fragments, so an exception is printed
     * and swallowed with the state already changed.
     */
    private void switchState(SearchState nextState) {
        try {
            this.applyState(nextState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyState(SearchState newState) {
        // Repeating the current state does nothing. Each state hides the other two fragments and
        // shows its own in one transaction.
        if (state != newState) {
            SearchState oldState = state;
            state = newState;
            switch (state) {
                case HISTORY:
                    getSupportFragmentManager().beginTransaction().hide(relatedFragment).hide(resultContainerFragment).show(searchFragment).commitAllowingStateLoss();
                    // Leaving for history or results clears the related fragment's words.
                    relatedFragment.clearSearchWords();
                    break;
                case RESULT:
                    getSupportFragmentManager().beginTransaction().hide(searchFragment).hide(relatedFragment).show(resultContainerFragment).commitAllowingStateLoss();
                    relatedFragment.clearSearchWords();
                    break;
                case ASSOC:
                    getSupportFragmentManager().beginTransaction().hide(searchFragment).hide(resultContainerFragment).show(relatedFragment).commitAllowingStateLoss();

                    // The suggestion page takes over the platform of the page it replaces; coming
                    // from NONE keeps the related fragment's own platform.
                    if (oldState == SearchState.HISTORY) {
                        relatedFragment.changeSearchPlatform( searchFragment.getCurrentPlatform());
                    } else if (oldState == SearchState.RESULT) {
                        relatedFragment.changeSearchPlatform( resultContainerFragment.getCurrentPlatform());
                    }

                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listener set in initActionBar.
        if (actionBar != null) {
            actionBar.removeListener();
        }
    }

    enum SearchState {
        HISTORY,
        ASSOC,
        RESULT,
        NONE;
    }
}
