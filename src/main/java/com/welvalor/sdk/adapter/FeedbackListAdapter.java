/*
 * Fills a list widget with feedback entries. getView inflates a row or reuses one, keeps its
 * subviews in a holder stored as the tag, and bindView fills in the username, time, text, up to
 * four thumbnails, the reply block and the help-vote block from the FeedbackItem at that position.
 * Tapping a thumbnail opens ImageShowActivity on the item's big-URL list at that index. Tapping a
 * vote button sends the vote through FeedbackApi; on success the item is updated locally and the
 * list redrawn, otherwise a toast asks the user to retry. titleVisible and helpEnabled are read
 * only at bind time.
 */
package com.welvalor.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalor.sdk.R;
import com.welvalor.sdk.activity.ImageShowActivity;
import com.welvalor.sdk.feedback.BaseResponse;
import com.welvalor.sdk.feedback.FeedbackItem;
import com.welvalor.sdk.feedback2.FeedbackApi;
import com.welvalor.sdk.feedback2.FeedbackCallback;
import com.welvalor.sdk.widget.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈列表Adapter
 */
public class FeedbackListAdapter extends BaseAdapter {
	
	/**
	 * Used to inflate rows, show toasts, call FeedbackApi and launch the image viewer.
	 */
	private Context context;
	/**
	 * May be null; getCount and getFeedback then treat the list as empty.
	 */
	private List<FeedbackItem> feedbackList;
	/**
	 * Defaults to false, so the vote block stays hidden until setHelpEnabled(true) is called.
	 */
	private boolean helpEnabled;
	/**
	 * Set to true in the constructor, so usernames show unless turned off.
	 */
	private boolean titleVisible;
	
	public FeedbackListAdapter(Context context, List<FeedbackItem> feedbackList) {
		this.context = context;
		this.feedbackList = feedbackList;
		titleVisible = true;
	}
	
	/**
	 * 提交帮助投票
	 * @param helpState 1-有效 0-无效
	 */
	private void submitHelpVote(final FeedbackItem feedbackItem, final int helpState) {
		// A vote is sent only for an item in help state 2, the same state that shows the vote
		// buttons. A null item or any other state does nothing, so after a successful vote a
		// second tap sends nothing.
		if (feedbackItem != null && feedbackItem.getHelpState() == 2) {
			// The same task id is passed here and checked in both callbacks, so results carrying
			// any other id are ignored.
			FeedbackApi.updateStatus(context, 24577L, feedbackItem.getId(), helpState, new FeedbackCallback() {

				@Override
				public void onResult(long taskId, String data) {
					if (24577L == taskId) {
						BaseResponse baseResponse = BaseResponse.parse(data);
						if (baseResponse != null && baseResponse.isSuccess()) {
							// The new state (1 or 0) replaces 2, so the redraw shows the success
							// layout instead of the buttons.
							feedbackItem.setHelpState(helpState);
							feedbackItem.setHelp(true);
							notifyDataSetChanged();
						} else {
							// Reached both when the data can't be parsed and when the response is
							// not a success. The item keeps state 2, so the user can tap again.
							Toast.makeText(context, "提交失败，请重试！", Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onError(long taskId, Throwable e) {
					if (24577L == taskId) {
						Toast.makeText(context, "提交失败，请重试！", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * 给View绑定数据
	 */
	private void bindView(FeedbackViewHolder viewHolder, final FeedbackItem feedbackItem) {
		// A null item from an out-of-range position leaves the reused row showing whatever it last
		// held.
		if (viewHolder == null || feedbackItem == null) {
			return ;
		}
		
		// The username is shown only when it is non-empty and titles are enabled. Otherwise it is
		// set GONE so no blank line remains.
		if (!TextUtils.isEmpty(feedbackItem.getUsername()) && titleVisible) {
			viewHolder.userNameView.setText(feedbackItem.getUsername());
			viewHolder.userNameView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.userNameView.setVisibility(View.GONE);
		}
		viewHolder.publishTimeView.setText(feedbackItem.getFeedbackTime());
		
		viewHolder.contentView.setText(feedbackItem.getContent());
		
		final ArrayList<String> smallUrls = feedbackItem.getSmallUrls();		
		final ArrayList<String> bigUrls = feedbackItem.getBigUrls();
		// The picture area is decided by the small URLs alone; bigUrls is only handed on to the
		// click listeners.
		if (smallUrls != null && smallUrls.size() > 0) {
			viewHolder.picturesLayout.setVisibility(View.VISIBLE);
			
			bindPictures(viewHolder, smallUrls, bigUrls);
		} else {
			viewHolder.picturesLayout.setVisibility(View.GONE);
		}
		
		// The reply block is keyed on the reply text only; replier and time are filled in whenever
		// there is a reply.
		if (!TextUtils.isEmpty(feedbackItem.getReply())) {
			viewHolder.replyLayout.setVisibility(View.VISIBLE);
			viewHolder.replyNameView.setText(feedbackItem.getReplier());
			viewHolder.replyTimeView.setText(feedbackItem.getReplyTime());
			viewHolder.replyContentView.setText(feedbackItem.getReply());
		} else {
			viewHolder.replyLayout.setVisibility(View.GONE);
		}
		
		// The vote section needs both a resolved item and helpEnabled.
		if (feedbackItem.isResolved() && helpEnabled) {
			viewHolder.helpLayout.setVisibility(View.VISIBLE);
			
			// The listeners are set again on every bind because row views are reused. Without
			// this, a recycled row would vote on the item it showed before.
			if (feedbackItem.getHelpState() == 2) {
				viewHolder.helpCommitLayout.setVisibility(View.VISIBLE);
				viewHolder.helpSuccessLayout.setVisibility(View.GONE);
				viewHolder.helpUsefulView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitHelpVote(feedbackItem, 1);
					}
				});
				viewHolder.helpNoUsefulView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitHelpVote(feedbackItem, 0);
					}
				});
			} else {
				// Any state other than 2 counts as already voted and shows the success layout.
				viewHolder.helpCommitLayout.setVisibility(View.GONE);
				viewHolder.helpSuccessLayout.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.helpLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载图片
	 */
	private void bindPictures(FeedbackViewHolder viewHolder, ArrayList<String> smallUrls, ArrayList<String> bigUrls) {
		if (viewHolder == null || smallUrls == null || smallUrls.size() == 0) {
			return ;
		}
		
		// All four slots are reset first because a reused row may have shown more pictures for its
		// previous item. INVISIBLE keeps their space in the layout.
		viewHolder.picture1View.setVisibility(View.INVISIBLE);
		viewHolder.picture2View.setVisibility(View.INVISIBLE);
		viewHolder.picture3View.setVisibility(View.INVISIBLE);
		viewHolder.picture4View.setVisibility(View.INVISIBLE);
		
		// Each listener holds the big-URL list and its own slot index, so tapping the second
		// thumbnail opens the viewer at index 1.
		viewHolder.picture1View.setOnClickListener(new ImageClickListener(bigUrls, 0));
		viewHolder.picture2View.setOnClickListener(new ImageClickListener(bigUrls, 1));
		viewHolder.picture3View.setOnClickListener(new ImageClickListener(bigUrls, 2));
		viewHolder.picture4View.setOnClickListener(new ImageClickListener(bigUrls, 3));
		
		// At most four are shown. For example, 6 small URLs fill slots 1–4, while 2 URLs fill
		// slots 1–2 and leave 3–4 invisible.
		for (int i = 0; i < smallUrls.size() && i < 4; i++) {
			switch (i) {
			case 0:
				viewHolder.picture1View.setVisibility(View.VISIBLE);
				viewHolder.picture1View.setDefaultImageResId(R.drawable.feedback_empty_default_image);
				viewHolder.picture1View.setImageUrl(smallUrls.get(i));
				
				break;
			case 1:
				viewHolder.picture2View.setVisibility(View.VISIBLE);
				viewHolder.picture2View.setDefaultImageResId(R.drawable.feedback_empty_default_image);
				viewHolder.picture2View.setImageUrl(smallUrls.get(i));
				
				break;
			case 2:
				viewHolder.picture3View.setVisibility(View.VISIBLE);
				viewHolder.picture3View.setDefaultImageResId(R.drawable.feedback_empty_default_image);
				viewHolder.picture3View.setImageUrl(smallUrls.get(i));
				
				break;
			case 3:
				viewHolder.picture4View.setVisibility(View.VISIBLE);
				viewHolder.picture4View.setDefaultImageResId(R.drawable.feedback_empty_default_image);
				viewHolder.picture4View.setImageUrl(smallUrls.get(i));
				
				break;
			}
		}
	}
	
	@Override
	public int getCount() {
		return feedbackList == null ? 0 : feedbackList.size();
	}

	@Override
	public Object getItem(int position) {
		return getFeedback(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackViewHolder viewHolder = null;
		// Subviews are looked up once, when a row is first inflated. A reused row gets its holder
		// back from the tag.
		if (convertView == null) {
			viewHolder = new FeedbackViewHolder();
			convertView = View.inflate(context, R.layout.feedback_list_item_layout, null);
			
			viewHolder.userNameView = (TextView) convertView.findViewById(R.id.feedback_item_user_name_text_view);
			viewHolder.publishTimeView = (TextView) convertView.findViewById(R.id.feedback_item_publish_time_text_view);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.feedback_item_feedback_content_text_view);
			viewHolder.picturesLayout = convertView.findViewById(R.id.feedback_item_feedback_pictures_layout);
			viewHolder.picture1View = (NetworkImageView) convertView.findViewById(R.id.feedback_item_feedback_picture_1);
			viewHolder.picture2View = (NetworkImageView) convertView.findViewById(R.id.feedback_item_feedback_picture_2);
			viewHolder.picture3View = (NetworkImageView) convertView.findViewById(R.id.feedback_item_feedback_picture_3);
			viewHolder.picture4View = (NetworkImageView) convertView.findViewById(R.id.feedback_item_feedback_picture_4);
			viewHolder.replyLayout = convertView.findViewById(R.id.feedback_item_feedback_reply_layout);
			viewHolder.replyNameView = (TextView) convertView.findViewById(R.id.feedback_item_reply_name_text_view);
			viewHolder.replyTimeView = (TextView) convertView.findViewById(R.id.feedback_item_reply_time_text_view);
			viewHolder.replyContentView = (TextView) convertView.findViewById(R.id.feedback_item_reply_content_text_view);
			viewHolder.helpLayout = convertView.findViewById(R.id.feedback_item_help_layout);
			viewHolder.helpCommitLayout = convertView.findViewById(R.id.feedback_item_help_commit_layout);
			viewHolder.helpSuccessLayout = convertView.findViewById(R.id.feedback_item_help_success_layout);
			viewHolder.helpUsefulView = convertView.findViewById(R.id.feedback_item_help_useful_view);
			viewHolder.helpNoUsefulView = convertView.findViewById(R.id.feedback_item_help_nouseful_view);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FeedbackViewHolder) convertView.getTag();
		}
		
		bindView(viewHolder, getFeedback(position));
		return convertView;
	}
	
	/**
	 * 获取指定位置的反馈
	 */
	public FeedbackItem getFeedback(int position) {
		// Returns null for a null list or an out-of-range position, rather than throwing.
		return feedbackList != null && position >= 0 && position < feedbackList.size() ? feedbackList.get(position) : null;
	}
	
	/**
	 * 设置反馈列表
	 */
	public void setFeedbackList(List<FeedbackItem> feedbackList) {
		// A null argument keeps the current list, but the list is still redrawn.
		if (feedbackList != null) {
			this.feedbackList = feedbackList;
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Does not redraw; rows pick up the change when they are next bound.
	 */
	public void setTitleVisible(boolean titleVisible) {
		this.titleVisible = titleVisible;
	}
	
	public void setHelpEnabled(boolean helpEnabled) {
		this.helpEnabled = helpEnabled;
	}

	/**
	 * Opens the viewer at a fixed index within the big-URL list, and only when that list is
	 * non-empty.
	 */
	private class ImageClickListener implements View.OnClickListener {

        private ArrayList<String> imageUrls;
        private int position;

        ImageClickListener(ArrayList<String> imageUrls, int position) {
            this.imageUrls = imageUrls;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (imageUrls != null && imageUrls.size() > 0) {
                ImageShowActivity.launch(context, imageUrls, position);
            }
        }
    }
	
	/**
	 * Holds every subview that bindView and bindPictures touch, so a reused row needs no further
	 * findViewById calls.
	 */
	private class FeedbackViewHolder {

        TextView userNameView;
        TextView publishTimeView;
        TextView contentView;
        View picturesLayout;
        NetworkImageView picture1View;
        NetworkImageView picture2View;
        NetworkImageView picture3View;
        NetworkImageView picture4View;
        View replyLayout;
        TextView replyNameView;
        TextView replyTimeView;
        TextView replyContentView;
        View helpLayout;
        View helpCommitLayout;
        View helpUsefulView;
        View helpNoUsefulView;
        View helpSuccessLayout;
    }
}
