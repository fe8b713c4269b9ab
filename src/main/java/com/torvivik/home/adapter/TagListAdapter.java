/*
 * Shows tags as icon-and-title items in a RecyclerView and reports taps by adapter position. The
 * constructor copies the given list, so later changes to the caller's list are not seen; a null
 * list would throw there. An icon URL is loaded at 43 by 43 dp; otherwise a positive local
 * resource id is set, and any exception from that is ignored. Each holder captures the click
 * listener when it is created, so setOnTagClickListener must be called before holders are made.
 */
package com.torvivik.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.bean.Tag;
import com.torvivik.image.ImageLoader;
import com.torvivik.os.ActivityTracker;
import com.torvivik.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter {

  private List<Tag> tags;
  private OnTagClickListener listener;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createTagViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    bindTag((TagViewHolder) viewHolder, i);
  }

  public TagListAdapter(List<Tag> tags) {
    this.tags = new ArrayList<>(tags);
  }

  public void setOnTagClickListener(OnTagClickListener listener) {
    this.listener = listener;
  }

  public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(ActivityTracker.getApplication()).inflate(R.layout.home_expand_tag_item, parent, false);
    return new TagViewHolder(view, listener);
  }

  public void bindTag(TagViewHolder holder, int position) {
    // Positions outside the list, and null holders or tags, bind nothing, so the view keeps
    // whatever it showed before.
    if (tags != null && !tags.isEmpty() && position >= 0 && position <= tags.size() - 1) {
      if (holder != null) {
        Tag tag = tags.get(position);
        if (tag != null) {
          holder.titleView.setText(tag.tagName);
          if (TextUtils.isEmpty(tag.icon)) {
            if (tag.iconResId > 0) {
              try {
                holder.iconView.setImageResource(tag.iconResId);
              } catch (Exception e) {
              }
            }
          } else {
            ImageLoader.displayResized(holder.iconView, tag.icon, DisplayUtils.dipToPx(43.0F), DisplayUtils.dipToPx(43.0F), true);
          }
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    return tags == null ? 0 : tags.size();
  }

  static class TagViewHolder extends RecyclerView.ViewHolder {

    SimpleDraweeView iconView;
    TextView titleView;

    public TagViewHolder(View view, OnTagClickListener listener) {
      super(view);
      iconView = view.findViewById(R.id.tag_item_icon);
      titleView = view.findViewById(R.id.tag_item_title);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (listener != null) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1), for example after the
            // item is removed, so the listener must check the value.
            listener.onTagClick(getAdapterPosition());
          }
        }
      });
    }
  }

  public interface OnTagClickListener {

    void onTagClick(int position);
  }
}
