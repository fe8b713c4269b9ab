/*
 * Loads search suggestions for a keyword through ServerApi and passes the resulting list to the
 * registered AssocListener. Each call remembers its keyword, so the next request also carries the
 * previous one. onCallback drops the listener, and any response that arrives after that reaches no
 * one.
 */
package com.torvivik.search;

import com.torvivik.base.Callback;
import com.torvivik.api.ServerApi;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.search.model.SearchAssoc;
import com.torvivik.search.model.SearchAssocData;

import java.util.List;

/**
 * 搜索联想加载器
 *
 */

public class SearchSuggestLoader implements Callback {

    private static final String SUGGEST_URL = "https://suggest.taobao.com/sug";

    private AssocListener listener;

    /**
     * Previous keyword sent with the next request; the first request sends an empty string.
     */
    private String lastKeyword = "";

    public void setListener(AssocListener listener) {
        this.listener = listener;
    }

    public void loadSuggestions(final String keyword) {
        // Swap before the request: for calls "a" then "ab", the second call sends previous "a" and
        // current "ab".
        String tempLastKey = lastKeyword;
        lastKeyword = keyword;

        ServerApi.getSearchAssoc(tempLastKey, keyword
                , new BaseJsonCallback<CommonResponse<SearchAssocData>>() {

                    @Override
                    public void onSuccessResult(CommonResponse<SearchAssocData> response) {
                        // Null or non-200 responses are dropped, so the listener hears nothing,
                        // just as on error.
                        if(response == null || 200 != response.getCode()){
                            return;
                        }

                        SearchAssocData data = response.getData();
                        if(data == null){
                            // A 200 reply without data still notifies, with a null list.
                            notifyResult(keyword,null);
                            return;
                        }
                        List<SearchAssoc> assocList = data.list;
                        notifyResult(keyword, assocList);
                    }

                    @Override
                    public void onErrorResponse(int errNo, String errMsg) {
                        // do nothing.
                    }
                });
    }


    private void notifyResult(String keyword, List<SearchAssoc> assocList) {
        // Skipped when no listener was set or after onCallback cleared it.
        if (listener != null) {
            listener.onAssocsLoaded(keyword, assocList);
        }
    }

    @Override
    public void onCallback() {
        if(listener != null) {
            listener = null;
        }
    }
}
