/*
 * Backs an image-picker grid. When cameraEnabled, position 0 is a camera tile with its own view
 * type and images start at position 1; otherwise images start at 0. Each image cell shows a check
 * mark and mask when its Attachment is in selectedImages. Tapping a cell toggles membership and
 * refuses additions once maxSelectCount is reached, reporting both outcomes through
 * OnSelectListener. Thumbnails load through ImageLoader with Glide RequestOptions that use the
 * same drawable as placeholder and error image.
 */
package com.welvalor.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.welvalor.sdk.R;
import com.welvalor.sdk.feedback.Attachment;
import com.welvalor.sdk.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * When true, the count grows by one and every image index shifts by one.
	 */
	private boolean cameraEnabled = true;
	private boolean checkVisible = true;
	private List<Attachment> selectableImages = new ArrayList<Attachment>();
	/**
	 * Membership is tested with contains and remove, so it follows Attachment's equality.
	 */
	private List<Attachment> selectedImages = new ArrayList<Attachment>();
	/**
	 * This default is always overwritten by the constructor.
	 */
	private int maxSelectCount = 4;
	private OnSelectListener listener;
	
	public ImageSelectAdapter(Context context, boolean cameraEnabled, int maxSelectCount) {
		this.context = context;
		this.cameraEnabled = cameraEnabled;
		this.maxSelectCount = maxSelectCount;
	}
	
	/**
	 * 更新Item状态
	 */
	private void bindItem(final ImageViewHolder imageViewHolder, final int position, final Attachment image) {
		if (image == null) {
			return ;
		}
		
		updateCheckState(imageViewHolder, image);
		
		imageViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Removing is always allowed, even at the limit.
				if (selectedImages.contains(image)) {
					selectedImages.remove(image);
				} else {
					// For example, with a maximum of 4 and 4 already selected, a fifth tap only
					// calls onMaxSelectReached and returns. Neither the selection nor the check
					// state changes, and onSelectionChanged is not called.
					if (selectedImages.size() >= maxSelectCount) {
						if (listener != null) {
							listener.onMaxSelectReached();
						}
						return ;
					}
					
					selectedImages.add(image);
				}
				
				updateCheckState(imageViewHolder, image);
				
				if (listener != null) {
					listener.onSelectionChanged(position, image);
				}
			}
		});
		

        RequestOptions options = RequestOptions.placeholderOf(R.drawable.feedback_select_image_default_error)
                .error(R.drawable.feedback_select_image_default_error) ;

        ImageLoader.load(context , image.getPath() ,options, imageViewHolder.imageView );
	}
	
	/**
	 * 更新Check状态
	 */
	private void updateCheckState(ImageViewHolder imageViewHolder, Attachment image) {
		// With checkVisible off, the check mark is hidden but the mask's visibility is left as it
		// was.
		if (checkVisible) {
			imageViewHolder.checkView.setVisibility(View.VISIBLE);
			
			if (selectedImages.contains(image)) {
				imageViewHolder.checkView.setImageResource(R.drawable.feedback_select_image_check_selected);
				imageViewHolder.maskView.setVisibility(View.VISIBLE);
			} else {
				imageViewHolder.checkView.setImageResource(R.drawable.feedback_select_image_check_unselected);
				imageViewHolder.maskView.setVisibility(View.GONE);
			}
		} else {
			imageViewHolder.checkView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getCount() {
		return cameraEnabled ? selectableImages.size() + 1 : selectableImages.size();
	}

	@Override
	public Object getItem(int position) {
		return getImage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is the camera tile and type 1 is an image cell.
		return cameraEnabled && position == 0 ? 0 : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			// The camera tile is inflated anew on every call and carries no holder.
			convertView = View.inflate(context, R.layout.feedback_select_image_item_camera, null);
			
		} else {
			ImageViewHolder imageViewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.feedback_select_image_item_image, null);
				imageViewHolder = new ImageViewHolder(convertView);
			} else {
				imageViewHolder = (ImageViewHolder) convertView.getTag();
			}
			
			// A reused view without an ImageViewHolder tag is returned without being bound.
			if (imageViewHolder != null) {
				bindItem(imageViewHolder, position, getImage(position));
			}
		}
		
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover both values that getItemViewType returns.
		return 2;
	}
	
	public void setMaxSelectCount(int maxSelectCount) {
		this.maxSelectCount = maxSelectCount;
	}
	
	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Copies the given items into the existing list and ignores null. It does not redraw the grid.
	 */
	public void setSelectedImages(ArrayList<Attachment> pictures) {
		if (pictures != null) {
			selectedImages.clear();
			selectedImages.addAll(pictures);
		}
	}
	
	/**
	 * 设置待选择的图片
	 */
	public void setImages(List<Attachment> selectableImages) {
		// A null or empty argument clears the current list instead of replacing it.
		if (selectableImages != null && selectableImages.size() > 0) {
			this.selectableImages = selectableImages;
		} else {
			this.selectableImages.clear();
		}
		
		notifyDataSetChanged();
	}
	
	public void setCheckVisible(boolean checkVisible) {
		this.checkVisible = checkVisible;
	}
	
	public boolean isCameraEnabled() {
		return cameraEnabled;
	}
	
	/**
	 * 根据位置获取Image
	 */
	public Attachment getImage(int position) {
		// For example, with the camera enabled, position 3 maps to selectableImages index 2 and
		// position 0 gives null.
		return cameraEnabled ? (position == 0 ? null : selectableImages.get(position - 1))
				: selectableImages.get(position);
	}
	
	class ImageViewHolder {
		
		FrameLayout itemLayout;
		ImageView imageView;
		ImageView checkView;
		View maskView;
		
		/**
		 * The holder stores itself as the view's tag, which getView reads back when the view is
		 * reused.
		 */
		ImageViewHolder(View convertView) {
			itemLayout = convertView.findViewById(R.id.select_item_layout);
			imageView = convertView.findViewById(R.id.feedback_select_item_image_view);
			checkView = convertView.findViewById(R.id.feedback_select_item_image_check);
			maskView = convertView.findViewById(R.id.feedback_select_item_image_mask);
			convertView.setTag(this);
		}
	}
	
	public interface OnSelectListener {
		/**
		 * 选择发生变化
		 */
		void onSelectionChanged(int position, Attachment image);
		
		/**
		 * 达到最大允许选择数
		 */
		void onMaxSelectReached();
	}
}
