/*
 * Holds the home search keywords in a process-wide singleton, backed by a JSON copy in
 * SharedPrefs. When the in-memory list is empty, getCurrentKeyWord reloads it from preferences. If
 * nothing usable is stored, it falls back to one keyword built from the search_hint_new string
 * resource. nextKeyWord advances a cursor, which getCurrentKeyWord wraps back to 0.
 */
package com.torvivik.home.search;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torvivik.R;
import com.torvivik.bean.SearchKeyWord;
import com.torvivik.common.SharedPrefs;
import com.torvivik.os.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyWordManager {
    private static final String Home_Search_Words_New = "home_search_words_new";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static SearchKeyWordManager instance = null;

    private List<SearchKeyWord> keyWords = new ArrayList<>();

    private int currentIndex = 0;

    private SearchKeyWordManager() {
    }

    public static SearchKeyWordManager getInstance() {
        if (null == instance) {
            synchronized (SearchKeyWordManager.class) {
                if (null == instance) {
                    instance = new SearchKeyWordManager();
                }
            }
        }
        return instance;
    }

    private void loadKeyWords() {
        String data = SharedPrefs.getString(Home_Search_Words_New, "");
        if (!TextUtils.isEmpty(data)) {
            try {
                keyWords = JSON.parseArray(data, SearchKeyWord.class);
            } catch (Exception e) {
                keyWords = null;
            }
        } else {
            keyWords = null;
        }
        // Ensures a non-empty list after loading, whether the stored value was empty or could not
        // be parsed.
        if (keyWords == null) {
            keyWords = new ArrayList<>();
            keyWords.add(new SearchKeyWord(ActivityTracker.getApplication().getResources().getString(R.string.search_hint_new), 0));
        }
    }

    private void saveKeyWords() {
        if (keyWords != null && !keyWords.isEmpty()) {
            SharedPrefs.putString(Home_Search_Words_New, JSON.toJSONString(keyWords));
        }
    }

    public SearchKeyWord getCurrentKeyWord() {
        if (keyWords.isEmpty()) {
            loadKeyWords();
        }
        SearchKeyWord searchKeyWord = null;
        if (!keyWords.isEmpty()) {
            // Wraps an overrun: with three keywords, index 2 followed by nextKeyWord gives 3,
            // which is reset here to 0.
            if (currentIndex >= keyWords.size() || currentIndex < 0) {
                currentIndex = 0;
            }
            searchKeyWord = keyWords.get(currentIndex);
        }
        return searchKeyWord;
    }

    public void nextKeyWord() {
        currentIndex++;
    }

    /**
     * words must be non-null for the copy. An empty list is kept in memory but not saved, so the
     * next getCurrentKeyWord reloads the previously stored words.
     */
    public void setKeyWords(List<SearchKeyWord> words) {
        keyWords.clear();
        keyWords = new ArrayList<>(words);
        saveKeyWords();
    }
}
