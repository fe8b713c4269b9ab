/*
 * Keeps each signed-in user's search history and a shared hot-word list. History lives in
 * SharedPreferences as one string joined by "&,&", in a file named from PREF_NAME plus the user
 * key, and is cached per user key in historyMap. Hot words are stored as JSON and topped up from
 * the bundled default_hot_words.json. The constructor loads both for whoever is signed in at that
 * moment. addHistory and clearHistory change the cached list in place and rewrite the stored
 * string along with it.
 */
package com.torvivik.search;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.torvivik.bean.LoginInfo;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.JsonUtils;
import com.torvivik.common.SharedPrefs;
import com.torvivik.search.model.SearchRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHistoryManager {
    private final static String PREF_NAME = "search_history_pref";
    private final static String KEY_KEYWORDS = "search_keywords";
    private final static String SEPARATOR = "&,&";
    private final static String KEY_HOT_WORD = "key_search_hot_word";
    /**
     * addHistory keeps at most this many older entries before putting the new one first, so a
     * history holds up to 30 words.
     */
    private final static int MAX_HISTORY = 29;

    private HashMap<String, ArrayList<SearchRecord>> historyMap = new HashMap();
    private ArrayList<SearchRecord> hotWords = new ArrayList<>();
    private List<SearchRecord> defaultHotWords = new ArrayList<>();
    private Context context;

    public SearchHistoryManager(Context context) {
        this.context = context.getApplicationContext();
        loadHistory();
        loadHotWords();
    }

    private void loadHistory() {
        ArrayList<SearchRecord> withNames = new ArrayList<>();
        String uName = currentUserKey();
        String raw = readHistory(uName);
        if (!TextUtils.isEmpty(raw)) {
            // The separator has no regex metacharacters, so split matches it literally; an empty
            // stored string yields an empty list.
            String[] itemArray = raw.split(SEPARATOR);
            for (String item : itemArray) {
                withNames.add(new SearchRecord(1, item));
            }
        }
        // Only the user signed in at construction, or one who has since searched, gets a list. getHistory returns null for a key
        // that was never loaded.
        historyMap.put(uName, withNames);
    }

    private void loadHotWords() {
        defaultHotWords.clear();
        String data = JsonUtils.readAssetFile(context, "default_hot_words.json");
        try {
            // A parse failure leaves the empty list from the clear above, so only the stored hot
            // words remain.
            defaultHotWords = JSON.parseObject(data, new TypeReference<ArrayList<SearchRecord>>() {
            });
        } catch (Exception e) {

        }
        hotWords.clear();
        String hotJson = readHotWordsPref();
        if (!TextUtils.isEmpty(hotJson)) {
            List<SearchRecord> h = JsonUtils.parseArray(hotJson, SearchRecord.class);
            if (h != null) {
                hotWords.addAll(h);
            }
        }
    }

    /**
     * Moves content to the front and drops any older equal entry. Example: [a, b, c] plus "b"
     * gives [b, a, c] and stores "b&,&a&,&c".
     */
    public void addHistory(String content) {
        if (!TextUtils.isEmpty(content)) {
            SearchRecord searchRecord = new SearchRecord(1, content);
            String uName = currentUserKey();
            ArrayList<SearchRecord> records = historyMap.get(uName);
            if (records == null) {
                // A user who signed in after construction has no cached list yet, so it is read
                // from storage first.
                loadHistory();
                records = historyMap.get(uName);
            }
            StringBuilder rawStr = new StringBuilder(content);
            ArrayList<SearchRecord> orderList = new ArrayList<>();
            for (int i = 0, s = Math.min(records.size(), MAX_HISTORY); i < s; ++i) {
                SearchRecord record = records.get(i);
                if (!content.equals(record.word)) {
                    orderList.add(record);
                    rawStr.append(SEPARATOR).append(record.word);
                }
            }

            orderList.add(0, searchRecord);

            // The cached list object is refilled rather than replaced, so a list returned earlier
            // by getHistory shows the change.
            records.clear();
            records.addAll(orderList);
            saveHistory(rawStr.toString());
        }
    }

    public void saveHotWords(List<SearchRecord> raws) {
        if (raws == null || raws.size() == 0) return;
        List<SearchRecord> delHotWord = new ArrayList();
        for (SearchRecord record : raws) {
            // Duplicates are dropped by equals, keeping the first occurrence. The list is capped
            // at 30.
            if (!delHotWord.contains(record)) {
                delHotWord.add(record);
            }
        }
        if (delHotWord.size() > 30) {
            delHotWord = delHotWord.subList(0, 30);
        }
        hotWords.clear();
        hotWords.addAll(delHotWord);
        // The key literal matches KEY_HOT_WORD, which readHotWordsPref reads back.
        SharedPrefs.putString("key_search_hot_word", JsonUtils.toJson(delHotWord));
    }

    /**
     * Clears only the in-memory list; the stored hot words come back on the next construction.
     */
    public void clearHotWords() {
        if (hotWords != null) {
            hotWords.clear();
        }
    }

    public void clearHistory() {
        if (historyMap != null) {
            ArrayList<SearchRecord> records = historyMap.get(currentUserKey());
            if (records != null && records.size() != 0) {
                records.clear();
            }
        }
        // The stored string is blanked even when no list was cached for this user.
        saveHistory("");
    }

    public ArrayList<SearchRecord> getHistory() {
        try {
            return historyMap.get(currentUserKey());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Tops the list up to 29 with the first defaults, and only when the defaults have more entries
     * than are missing. Example: 10 hot words and 40 defaults give diff 19, so defaults 0 to 18
     * are added for a total of 29. With exactly 19 defaults nothing is added. The added defaults
     * stay in hotWords.
     */
    public ArrayList<SearchRecord> getHotWords() {
        int diff = 29 - hotWords.size();
        if (diff > 0 && defaultHotWords.size() > diff) {
            for (int i = 0; i < diff; i++) {
                SearchRecord record = defaultHotWords.get(i);
                hotWords.add(record);
            }
        }
        return hotWords;
    }

    private void saveHistory(String raws) {
        SharedPrefs.putString(PREF_NAME + currentUserKey(), KEY_KEYWORDS, raws);
    }

    private String readHistory(String uniqueKey) {
        return SharedPrefs.getString(PREF_NAME + uniqueKey, KEY_KEYWORDS, "");
    }

    private String readHotWordsPref() {
        return SharedPrefs.getString(KEY_HOT_WORD);
    }

    /**
     * Without login info the history is filed under "no_user"; otherwise it is filed under the
     * pass id.
     */
    private String currentUserKey() {
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        return loginInfo == null ? "no_user" : String.valueOf(loginInfo.getPassId());
    }
}
