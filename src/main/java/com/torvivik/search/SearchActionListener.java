/*
 * Callbacks from the search bar for back, text changes, clearing, submitting and input.
 */
package com.torvivik.search;

public interface SearchActionListener{
    void onBack();
    void onTextChanged2(CharSequence s);
    void onClearHistory();
    void onSearchSubmit(String content);
    void onInputChanged(String rawKeyword);
}
