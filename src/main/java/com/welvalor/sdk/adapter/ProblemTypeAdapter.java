/*
 * Lists AppInfo entries by name with one TextView per row. getView reuses rows through a
 * ViewHolder tag, and bindView writes the name, or an empty string when the name is empty, so a
 * reused row never keeps an earlier title.
 */
package com.welvalor.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvalor.sdk.R;
import com.welvalor.sdk.feedback.AppInfo;

import java.util.List;

public class ProblemTypeAdapter extends BaseAdapter {
	
	private Context context;
	private List<AppInfo> problemTypes;

	public ProblemTypeAdapter(Context context, List<AppInfo> problemTypes) {
		this.context = context;
		this.problemTypes = problemTypes;
	}
	
	/**
	 * 给View绑定数据
	 */
	private void bindView(ViewHolder viewHolder, AppInfo problemType) {
		if (viewHolder == null || problemType == null) {
			return ;
		}
		
		if (!TextUtils.isEmpty(problemType.getName())) {
			viewHolder.titleView.setText(problemType.getName());
		} else {
			// Clearing explicitly matters because the TextView may still show the previous item's
			// name.
			viewHolder.titleView.setText("");
		}
	}

	@Override
	public int getCount() {
		return problemTypes == null ? 0 : problemTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return getProblemType(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.feedback_problem_type_item_layout, null);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.feedback_problem_type_item_title_view);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		bindView(viewHolder, getProblemType(position));
		return convertView;
	}
	
	/**
	 * 获取指定位置的问题
	 */
	public AppInfo getProblemType(int position) {
		// Returns null for a null list or an out-of-range position; bindView then leaves the row
		// unchanged.
		return problemTypes != null && position >= 0 && position < problemTypes.size() ? problemTypes.get(position) : null;
	}
	
	/**
	 * 设置问题列表
	 */
	public void setProblemTypes(List<AppInfo> problemTypes) {
		// A null argument keeps the current list, but the list is still redrawn.
		if (problemTypes != null) {
			this.problemTypes = problemTypes;
		}
		
		notifyDataSetChanged();
	}
	
	private class ViewHolder {

        TextView titleView;
    }
}
