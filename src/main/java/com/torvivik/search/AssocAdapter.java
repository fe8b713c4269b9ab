/*
 * Shows search suggestion words in a RecyclerView, drawing the part that matches the typed keyword
 * with highlightSpan and the rest with normalSpan. setAssocs replaces the whole list and the
 * keyword, then triggers a full rebind. bindAssoc builds each row's styled text and wires a click
 * that passes the suggestion word to the KeywordCallback given through setListener.
 */
package com.torvivik.search;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvivik.R;
import com.torvivik.os.ActivityTracker;
import com.torvivik.search.model.SearchAssoc;

import java.util.ArrayList;
import java.util.List;

public class AssocAdapter extends RecyclerView.Adapter<AssocAdapter.AssocViewHolder> {
    /**
     * Owned by the adapter; setAssocs copies entries into it rather than keeping the caller's
     * list.
     */
    private List<SearchAssoc> assocs = new ArrayList<>();
    private String keyword;
    private KeywordCallback listener;
    private LayoutInflater inflater;
    private ForegroundColorSpan highlightSpan;
    private ForegroundColorSpan normalSpan;

    @Override
    public AssocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AssocViewHolder holder, int position) {
        this.bindAssoc(holder, position);
    }

    /**
     * A null context falls back to ActivityTracker's application for the inflater.
     */
    public AssocAdapter(Context context) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context.getApplicationContext());
        } else {
            this.inflater = LayoutInflater.from(ActivityTracker.getApplication());
        }
        // The matched keyword is colored #333333 and the text around it #999999.
        this.highlightSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
        this.normalSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
    }

    public void setListener(KeywordCallback listener) {
        this.listener = listener;
    }

    /**
     * A null list clears the rows but keeps the previous keyword; otherwise both are replaced
     * before notifyDataSetChanged redraws every row.
     */
    public void setAssocs(List<SearchAssoc> assocs, String keyword) {
        this.assocs.clear();
        if (assocs != null) {
            this.keyword = keyword;
            this.assocs.addAll(assocs);
        }

        this.notifyDataSetChanged();
    }

    public AssocViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new AssocViewHolder(this.inflater.inflate(R.layout.search_assoc_list_item, parent, false));
    }

    public void bindAssoc(AssocViewHolder holder, int position) {
        if (holder == null) return;
        SearchAssoc assoc = null;
        // A position outside the list is caught and leaves assoc null, so the row is skipped.
        try {
            assoc = this.assocs.get(position);
        } catch (Exception e) {
        }

        // Nothing is set on the row unless both the item and a keyword exist.
        if (assoc != null && keyword != null) {
            String sourceWord = assoc.word;
            String keyWord = keyword.trim();
            SpannableString spannableString = new SpannableString(sourceWord);
            if (!TextUtils.isEmpty(keyWord)) {
                // Only the first occurrence is styled, and a word that does not contain the
                // keyword is shown unstyled. Example: word "red shoes" with keyword " shoe " trims
                // to "shoe", giving start 4 and length 4, so 0–4 and 8–9 are normal and 4–8 is
                // highlighted.
                if (sourceWord.contains(keyWord)) {
                    int start = sourceWord.indexOf(keyWord);
                    int keyLength = keyWord.length();
                    // a span object can only be attached once per text, so the prefix gets its own wrapper
                    spannableString.setSpan(CharacterStyle.wrap(normalSpan), 0, start, 17);
                    spannableString.setSpan(highlightSpan, start, start + keyLength, 17);
                    spannableString.setSpan(normalSpan, start + keyLength, sourceWord.length(), 17);
                }
            }

            holder.wordView.setText(spannableString);
            // The listener is read at click time, so one set after binding still receives the
            // word.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onKeyword(sourceWord);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return this.assocs.size();
    }

    public static class AssocViewHolder extends RecyclerView.ViewHolder {
        public TextView wordView;

        public AssocViewHolder(View itemView) {
            super(itemView);
            this.wordView = itemView.findViewById(R.id.assoc_word);
        }
    }
}
